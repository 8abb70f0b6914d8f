package com.belvonor.cloudphone.ui.setting;

import android.app.Activity;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Liveness settings shared by the verification screens, and the screens to close by name once
 * the liveness result has been used.
 */
public class ExampleApplication {

    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    public static boolean isLivenessRandom = false;
    public static boolean isOpenSound = true;

    private static final Map<String, Activity> destroyMap = new HashMap<>();

    public static void addDestroyActivity(Activity activity, String name) {
        destroyMap.put(name, activity);
    }

    public static void destroyActivity(String name) {
        Activity activity = destroyMap.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
