package com.belvonor.cloudphone.ui.setting;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the face quality thresholds of a grade from the asset quality_config.json, an object
 * keyed by grade number.
 */
public class QualityConfigManager {

    private static final String TAG = "QualityConfigManager";
    private static final QualityConfigManager INSTANCE = new QualityConfigManager();
    private QualityConfig config;

    public static QualityConfigManager getInstance() {
        return INSTANCE;
    }

    public void readQualityFile(Context context, int grade) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("quality_config.json"), StandardCharsets.UTF_8)) {
            JsonObject grades = new Gson().fromJson(reader, JsonObject.class);
            config = new Gson().fromJson(grades.get(String.valueOf(grade)), QualityConfig.class);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "读取质量配置失败 " + e.getMessage());
            config = null;
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
