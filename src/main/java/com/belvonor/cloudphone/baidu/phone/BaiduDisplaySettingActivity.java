/*
 * Shows a stream definition picker. It reads the incoming "display" code, maps it to a definition
 * key and ticks the matching checkbox. Tapping the SD or HD row re-ticks the boxes, stores the key
 * under the "definition" preference and sets a result intent carrying the matching code. The codes
 * and keys are paired in both directions as 1 = HD, 2 = FHD and 3 = SD, so any change must keep
 * both mappings in step. The FHD row and the network speed section are hidden.
 */
package com.belvonor.cloudphone.baidu.phone;

import android.content.Intent;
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
 * Lets the user choose the stream definition (SD / HD) and returns the choice as the "display" extra.
 */
public class BaiduDisplaySettingActivity extends BaseActivity implements View.OnClickListener {

    private String currentDefinition;
    private static final String TAG = BaiduDisplaySettingActivity.class.getName();
    /**
     * Maps each definition key to its checkbox. saveDefinitionStatus ticks only the boxes stored
     * here, so the map must be filled before that method is first called.
     */
    private final HashMap<String, CheckBox> mResolutionCheckboxMap = new HashMap<>();
    private Boolean isDisplay = false;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_cloud_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.toolbar_title_definition_setting);

        Intent intent = getIntent();
        // A missing extra falls back to 3, which means SD. A code outside 1–3 leaves
        // currentDefinition null, and saveDefinitionStatus(null) then leaves every box unchecked.
        int display = intent.getIntExtra("display", 3);
        switch (display) {
            case 1:
                currentDefinition = "HD";
                break;
            case 2:
                currentDefinition = "FHD";
                break;
            case 3:
                currentDefinition = "SD";
                break;
        }

        CheckBox resolutionSDCheckBox = findViewById(R.id.sd_resolution_checkbox);
        CheckBox resolutionHDCheckBox = findViewById(R.id.hd_resolution_checkbox);
        CheckBox resolutionFHDCheckBox = findViewById(R.id.fhd_resolution_checkbox);

        mResolutionCheckboxMap.put("SD", resolutionSDCheckBox);
        mResolutionCheckboxMap.put("HD", resolutionHDCheckBox);
        mResolutionCheckboxMap.put("FHD", resolutionFHDCheckBox);

        findViewById(R.id.definition_sd_rl).setOnClickListener(this);
        findViewById(R.id.definition_hd_rl).setOnClickListener(this);
        findViewById(R.id.definition_fhd_rl).setVisibility(View.GONE);

        // Placed after the map is filled, so the incoming definition is shown as ticked when the
        // screen opens.
        saveDefinitionStatus(currentDefinition);

        findViewById(R.id.net_speed_ll).setVisibility(View.GONE);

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
        if (v.getId() == R.id.definition_sd_rl) {
            saveDefinitionStatus("SD");
            PreferenceUtil.put(getApplicationContext(), "definition", "SD");
            LogUtils.iTag(TAG, "选中的分辨率: SD");
            Intent intent = new Intent();
            intent.putExtra("display", 3);
            // setResult does not close the screen. The caller gets the last code set once the
            // activity finishes, so tapping HD and then SD returns 3.
            setResult(RESULT_OK, intent);
        } else if (v.getId() == R.id.definition_hd_rl) {
            saveDefinitionStatus("HD");
            PreferenceUtil.put(getApplicationContext(), "definition", "HD");
            LogUtils.iTag(TAG, "选中的分辨率: HD");
            Intent intent = new Intent();
            intent.putExtra("display", 1);
            setResult(RESULT_OK, intent);
        } else {
            saveDefinitionStatus("FHD");
            PreferenceUtil.put(getApplicationContext(), "definition", "FHD");
            LogUtils.iTag(TAG, "选中的分辨率: FHD");
            Intent intent = new Intent();
            intent.putExtra("display", 2);
            setResult(RESULT_OK, intent);
        }
    }

    public void saveDefinitionStatus(String key) {
        // Works like a radio group: each box is checked only when its key equals the given one.
        // For example, "HD" checks HD and clears SD and FHD. TextUtils.equals accepts a null key.
        mResolutionCheckboxMap.forEach((definition, checkBox) -> {
            checkBox.setChecked(TextUtils.equals(key, definition));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
