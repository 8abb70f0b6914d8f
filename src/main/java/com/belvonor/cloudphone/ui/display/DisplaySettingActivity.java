package com.belvonor.cloudphone.ui.display;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;

/**
 * Lets the user choose the stream definition (SD / HD / FHD) of the own cloud phones. The choice is
 * stored in the "definition" preference, which the session screen reads when it comes back.
 */
public class DisplaySettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DisplaySettingActivity.class.getName();
    private final HashMap<String, CheckBox> mResolutionCheckboxMap = new HashMap<>();

    @Override
    protected int setLayoutId() {
        return R.layout.activity_display_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.toolbar_title_definition_setting);

        mResolutionCheckboxMap.put("SD", findViewById(R.id.sd_resolution_checkbox));
        mResolutionCheckboxMap.put("HD", findViewById(R.id.hd_resolution_checkbox));
        mResolutionCheckboxMap.put("FHD", findViewById(R.id.fhd_resolution_checkbox));

        findViewById(R.id.definition_sd_rl).setOnClickListener(this);
        findViewById(R.id.definition_hd_rl).setOnClickListener(this);
        findViewById(R.id.definition_fhd_rl).setOnClickListener(this);

        saveDefinitionStatus((String) PreferenceUtil.get(getApplicationContext(), "definition", "HD"));
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View v) {
        String definition;
        if (v.getId() == R.id.definition_sd_rl) {
            definition = "SD";
        } else if (v.getId() == R.id.definition_hd_rl) {
            definition = "HD";
        } else {
            definition = "FHD";
        }
        saveDefinitionStatus(definition);
        PreferenceUtil.put(getApplicationContext(), "definition", definition);
        LogUtils.iTag(TAG, "选中的清晰度: " + definition);
    }

    /**
     * Checks the box of the given definition and clears the others.
     */
    private void saveDefinitionStatus(String key) {
        mResolutionCheckboxMap.forEach((definition, checkBox) -> checkBox.setChecked(TextUtils.equals(key, definition)));
    }
}
