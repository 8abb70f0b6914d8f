/*
 * Lets the user choose a display resolution for one or more cloud phones whose ids, and optionally
 * current width and height, arrive as intent extras. initData validates the ids, wires five option
 * rows to checkboxes and pre-ticks the row that matches the current size. A click on a preset row
 * (onClick) or on the custom row (setDiyResolution) asks for confirmation and then calls
 * updateDefinitionHeight, which sends one batch request for all selected ids. mCurrentClickId
 * carries the chosen row from the click handler to the response callback, which ticks that row,
 * sets the activity result and finishes only on success.
 */
package com.belvonor.cloudphone.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BatchOperationReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Arrays;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分辨率设置页
 *
 */
public class ResolutionSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; the width and height keys are also used for the result intent returned on
     * a changed resolution.
     */
    private static final String TAG = "ResolutionSetting";
    public static final String SELECT_PHONE_IDS = "select_phone_ids";
    public static final String SELECT_PHONE_WIDTH = "select_phone_width";
    public static final String SELECT_PHONE_HEIGHT = "select_phone_height";

    private String[] mSelectPhoneIds;
    private int mSelectPhoneWidth;
    private int mSelectPhoneHeight;
    /**
     * Maps each option row's view id to its checkbox so saveDefinitionStatus can tick exactly one
     * row by id.
     */
    private final HashMap<Integer, CheckBox> mResolutionCheckboxMap = new HashMap<>();
    private DefaultWaitDialog mDefaultWaitDialog;
    /**
     * Row id of the most recent click, read later by the asynchronous response callback to tick
     * the confirmed row.
     */
    private int mCurrentClickId;
    private EditText mDiyResolutionWidthEt;
    private EditText mDiyResolutionHeightEt;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_resolution_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.toolbar_title_resolution_setting);
        mSelectPhoneIds = getIntent().getStringArrayExtra(SELECT_PHONE_IDS);
        // -1 marks an unknown current size; 0x0 is treated below as screen-adaptive.
        mSelectPhoneWidth = getIntent().getIntExtra(SELECT_PHONE_WIDTH, -1);
        mSelectPhoneHeight = getIntent().getIntExtra(SELECT_PHONE_HEIGHT, -1);

        LogUtils.iTag(TAG, "initData mSelectPhoneWidth: " + mSelectPhoneWidth + ", mSelectPhoneHeight = " + mSelectPhoneHeight);

        // Without ids there is nothing to send, so the page closes with RESULT_CANCELED before any
        // view is wired.
        if (mSelectPhoneIds == null || mSelectPhoneIds.length == 0) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("数据异常，手机id为空。")));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LogUtils.iTag(TAG, "选中云手机：" + Arrays.toString(mSelectPhoneIds));

        RelativeLayout adaptiveRl = findViewById(R.id.adaptive_rl);
        adaptiveRl.setOnClickListener(this);
        CheckBox adaptiveResolutionCb = findViewById(R.id.adaptive_resolution_cb);
        mResolutionCheckboxMap.put(R.id.adaptive_rl, adaptiveResolutionCb);

        RelativeLayout heightResolutionRl = findViewById(R.id.height_resolution_rl);
        heightResolutionRl.setOnClickListener(this);
        CheckBox heightResolutionCb = findViewById(R.id.height_resolution_cb);
        mResolutionCheckboxMap.put(R.id.height_resolution_rl, heightResolutionCb);

        RelativeLayout lowResolutionRl = findViewById(R.id.low_resolution_rl);
        lowResolutionRl.setOnClickListener(this);
        CheckBox lowResolutionCb = findViewById(R.id.low_resolution_cb);
        mResolutionCheckboxMap.put(R.id.low_resolution_rl, lowResolutionCb);

        RelativeLayout defResolutionRl = findViewById(R.id.def_resolution_rl);
        defResolutionRl.setOnClickListener(this);
        CheckBox defResolutionCb = findViewById(R.id.def_resolution_cb);
        mResolutionCheckboxMap.put(R.id.def_resolution_rl, defResolutionCb);

        RelativeLayout diyResolutionRl = findViewById(R.id.diy_resolution_rl);
        // The custom row uses its own handler because it must read and validate the two text
        // fields before confirming.
        diyResolutionRl.setOnClickListener(this::setDiyResolution);
        CheckBox diyResolutionCb = findViewById(R.id.diy_resolution_cb);
        mResolutionCheckboxMap.put(R.id.diy_resolution_rl, diyResolutionCb);
        mDiyResolutionWidthEt = findViewById(R.id.diy_resolution_width_et);
        mDiyResolutionHeightEt = findViewById(R.id.diy_resolution_height_et);

        TextView tipsTv = findViewById(R.id.tips_tv);
        // 已知当前分辨率时显示并勾选对应选项
        if (mSelectPhoneWidth != -1 && mSelectPhoneHeight != -1) {
            tipsTv.setText(String.format(getResources().getString(R.string.current_resolution),
                    mSelectPhoneWidth, mSelectPhoneHeight));

            // Presets are matched by exact pairs; any other known size, e.g. 800x1400, selects the
            // custom row and fills its fields so the user sees the current value.
            if (mSelectPhoneWidth == 0 && mSelectPhoneHeight == 0) {
                mCurrentClickId = R.id.adaptive_rl;
                tipsTv.setText("当前分辨率为屏幕自适应。");
            } else if (mSelectPhoneWidth == 1080 && mSelectPhoneHeight == 1920) {
                mCurrentClickId = R.id.height_resolution_rl;
            } else if (mSelectPhoneWidth == 960 && mSelectPhoneHeight == 1600) {
                mCurrentClickId = R.id.low_resolution_rl;
            } else if (mSelectPhoneWidth == 720 && mSelectPhoneHeight == 1280) {
                mCurrentClickId = R.id.def_resolution_rl;
            }else {
                mCurrentClickId = R.id.diy_resolution_rl;
                mDiyResolutionWidthEt.setText(String.valueOf(mSelectPhoneWidth));
                mDiyResolutionHeightEt.setText(String.valueOf(mSelectPhoneHeight));
            }

            // Only ticks the matching checkbox; no request is sent here.
            saveDefinitionStatus(mCurrentClickId);
        }else {
            tipsTv.setText("注意：该设置会改变云手机的显示区域，并且批量操作会对所有选中的云手机生效，设置之前请再次确认。");
        }

        mDefaultWaitDialog = new DefaultWaitDialog(this, getWindowManager());
    }

    /**
     * Validates the typed width and height in order: non-empty, parsable, positive, height not
     * below width, then the allowed ranges. Each failure shows a toast and returns without a
     * request. Example: 1000x900 is rejected as height below width; 800x1400 passes every check
     * and goes to confirmation.
     */
    private void setDiyResolution(View view) {
        String diyResolutionWidth = mDiyResolutionWidthEt.getText().toString();
        String diyResolutionHeight = mDiyResolutionHeightEt.getText().toString();
        LogUtils.iTag(TAG, String.format("用户设置自定义分辨率：%s x %s", diyResolutionWidth, diyResolutionHeight));
        if (TextUtils.isEmpty(diyResolutionWidth) || TextUtils.isEmpty(diyResolutionHeight)) {
            ToastUtils.showToast("请输入宽高。");
            return;
        }
        // A number too long for an int is outside the bounds checked below.
        int diyResolutionWidthInt;
        int diyResolutionHeightInt;
        try {
            // A parse failure shows the same range message as the later bound check, so the user
            // sees one consistent rule.
            diyResolutionWidthInt = Integer.parseInt(diyResolutionWidth);
        } catch (NumberFormatException e) {
            ToastUtils.showToast("宽度必须在720到1440之间。");
            return;
        }
        try {
            diyResolutionHeightInt = Integer.parseInt(diyResolutionHeight);
        } catch (NumberFormatException e) {
            ToastUtils.showToast("高度必须在1280到2560之间。");
            return;
        }

        if (diyResolutionWidthInt <= 0 || diyResolutionHeightInt <= 0) {
            ToastUtils.showToast("宽高必须大于0。");
            return;
        }

        // Checked before the range test, so a landscape pair such as 1440x1280 gets the height
        // message, not a range message.
        if (diyResolutionHeightInt < diyResolutionWidthInt) {
            ToastUtils.showToast("高必须大于宽。");
            return;
        }

        // Recorded before the range checks, so it reflects this click even when a later check
        // returns early.
        mCurrentClickId = view.getId();

        if(mCurrentClickId == R.id.diy_resolution_rl){
            // Width must be within 720..1440 and height within 1280..2560, both inclusive.
            if (diyResolutionWidthInt < 720 || diyResolutionWidthInt > 1440) {
                ToastUtils.showToast("宽度必须在720到1440之间。");
                return;
            }

            if (diyResolutionHeightInt < 1280 || diyResolutionHeightInt > 2560) {
                ToastUtils.showToast("高度必须在1280到2560之间。");
                return;
            }
        }

        // The values are effectively final locals, so the listener can capture them directly; the
        // request only starts on confirm.
        new XPopup.Builder(this).asConfirm("", "是否将云手机的分辨率修改为" + diyResolutionWidthInt + "x" + diyResolutionHeightInt + "？", "取消", "确认", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                updateDefinitionHeight(diyResolutionWidthInt, diyResolutionHeightInt);
            }
        }, null, false).show();
    }

    @Override
    public void onClick(View view) {
        // Handles the three preset rows and the adaptive row; the adaptive row matches none of the
        // branches, so it keeps 0x0, which the request sends as screen-adaptive.
        int clickId = view.getId();
        mCurrentClickId = clickId;
        int width = 0, height = 0;
        if (clickId == R.id.height_resolution_rl) {
            width = 1080;
            height = 1920;
        }

        if (clickId == R.id.low_resolution_rl) {
            width = 960;
            height = 1600;
        }

        if (clickId == R.id.def_resolution_rl) {
            width = 720;
            height = 1280;
        }

        LogUtils.iTag(TAG, "修改云手机分辨率为" + width + "x" + height);

        // width == 0 can only mean the adaptive row here, so it gets its own wording instead of
        // "0x0".
        String title = width == 0 ? "是否将云手机的分辨率修改为屏幕自适应？" : "是否将云手机的分辨率修改为" + width + "x" + height + "？";

        // Copies into effectively final locals because the anonymous listener cannot capture width
        // and height, which are reassigned above.
        int finalWidth = width;
        int finalHeight = height;

        new XPopup.Builder(this).asConfirm("", title, "取消", "确认", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                updateDefinitionHeight(finalWidth, finalHeight);
            }
        }, null, false).show();
    }

    /**
     * 修改手机分辨率
     */
    private void updateDefinitionHeight(int width, int height) {
        // Without a valid token no request is made and no dialog is shown; an EventBus event is
        // posted so another part of the app can react to the invalid token.
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken == null || !prefToken.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        // The wait dialog is dismissed in both onResponse and onFailure, so it stays up exactly
        // for the duration of the call.
        showWaitDialog();

        LogUtils.iTag(TAG, "向web端发送设置分辨率请求。");

        // 发送批量操作，设置分辨率
        BatchOperationReq batchOperationReq = new BatchOperationReq(width, height);
        // Operation type 9 is the value this request sends for a resolution change; the ids make
        // it apply to every selected phone at once.
        batchOperationReq.setType(9);
        batchOperationReq.setIds(mSelectPhoneIds);

        ApiClient.getClient().create(PhoneService.class)
                .batchOperation(prefToken.getJWT(), batchOperationReq)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        ResponseBody body = response.body();
                        LogUtils.iTag(TAG, "接收web端设置分辨率接口请求响应，responseCode == " + responseCode);
                        dismissWaitDialog();
                        // Success needs both HTTP 200 and a JSON field "code" equal to 200; optInt
                        // yields 0 when the field is missing, which counts as failure.
                        if (responseCode == 200 && body != null) {
                            try {
                                byte[] bytes = body.bytes();
                                String jsonStr = new String(bytes);
                                LogUtils.iTag(TAG, "onResponse: 设置分辨率接口返回，" + jsonStr);

                                JSONObject jsonObject = new JSONObject(jsonStr);
                                int resultCode = jsonObject.optInt("code");
                                if (resultCode == 200) {
                                    LogUtils.iTag(TAG, "分辨率设置成功。");
                                    // Ticks the row whose click led to this request, so the
                                    // checkboxes match the new setting before the page closes.
                                    saveDefinitionStatus(mCurrentClickId);
                                    ToastUtils.showToast("设置成功。");
                                    // Comparing against the size passed in avoids reporting a
                                    // change when the user confirmed the current value; RESULT_OK
                                    // carries the new width and height for the caller.
                                    if (mSelectPhoneWidth == width && mSelectPhoneHeight == height) {
                                        LogUtils.iTag(TAG, "分辨率没有变化，不用重连显示通道");
                                        setResult(RESULT_CANCELED);
                                    }else{
                                        Intent intent = new Intent();
                                        intent.putExtra(SELECT_PHONE_WIDTH, width);
                                        intent.putExtra(SELECT_PHONE_HEIGHT, height);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                    // Returning here skips the failure toast below; every other
                                    // path, including HTTP errors and JSON parse errors, falls
                                    // through to it.
                                    return;
                                } else {
                                    LogUtils.eTag(TAG, "设置分辨率接口请求失败。code == " + resultCode);
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "设置分辨率接口请求数据解析失败。" + Log.getStackTraceString(e));
                            }
                        } else {
                            LogUtils.eTag(TAG, "设置分辨率接口请求失败。responseCode == " + responseCode);
                        }

                        ToastUtils.showToast("设置失败。");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures leave the page open so the user can
                        // retry.
                        LogUtils.iTag(TAG, "设置分辨率接口接口调用失败" + Log.getStackTraceString(t));
                        ToastUtils.showToast("设置失败，请检查网络。");
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * 只勾选与给定选项对应的复选框
     */
    public void saveDefinitionStatus(int clickId) {
        // Every checkbox is set, so passing an id not in the map unticks all rows.
        mResolutionCheckboxMap.forEach((keyId, checkBox) -> checkBox.setChecked(clickId == keyId));
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the caller leaves the display unchanged.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A response may still be pending when the page closes; dismissing here keeps the dialog
        // from staying on screen after the activity is gone.
        dismissWaitDialog();
    }

    private void showWaitDialog() {
        // The isShowing guards make show and dismiss safe to call repeatedly, e.g. from both
        // onDestroy and a late callback.
        if (mDefaultWaitDialog != null && !mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.dismiss();
        }
    }
}
