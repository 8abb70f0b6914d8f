/*
 * Lets the user pick an app from the account's installed-app list, or type a package name, and
 * sends one batch start, stop or uninstall request for that package to every selected cloud phone.
 * initData needs a title string id and a phone id array in the intent extras, and closes the
 * screen if either is missing. The title id later chooses the batch type. onStart reloads the app
 * list into ApksAdapter. The typed name and the list selection cancel each other out, and
 * clickConfirm sends whichever one is set.
 */
package com.belvonor.cloudphone.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BatchOperationReq;
import com.belvonor.cloudphone.data.InstalledApkRes;
import com.belvonor.cloudphone.data.InstalledAppReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseObj;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 批量启动和停止应用。
 */
public class StartAndCloseAppActivity extends BaseActivity {

    private static final String TAG = "StartAndCloseApp";
    /**
     * Each chunk of typed or pasted text must be made up only of letters, digits, underscore and
     * dot. For example "com.demo_1" is kept, while "com-demo" is dropped whole, because the filter
     * returns "" for the entire chunk.
     */
    private static final String PATTERN = "[A-Za-z0-9_.]*";
    private static final int BATCH_OPERATION_TYPE_START_APP = 3;  // 批量启动应用。
    private static final int BATCH_OPERATION_TYPE_STOP_APP = 4;   // 批量停止应用。
    private static final int BATCH_OPERATION_TYPE_INSTALL_APK = 5; // 批量安装应用。

    private static final int BATCH_OPERATION_TYPE_UNINSTALL_APK = 6; // 批量卸载应用。
    /**
     * Adapter position of the selected app. It is reset to 0 when nothing is selected and always
     * changes together with mCurrentSelectApp.
     */
    private int mCurrentIndex;
    /**
     * Target cloud phone ids from the intent. All of them go into a single request.
     */
    private String[] mPhoneIds;

    /**
     * String resource id that serves as the toolbar title, as the action text in logs and toasts,
     * and as the selector of the batch type in clickConfirm.
     */
    private int mTitleTextId;

    /**
     * App picked in the list. It is null when nothing is picked or after the user types in the
     * package field.
     */
    private InstalledApkRes.InstalledApkInfo mCurrentSelectApp;
    private LinearLayout mInputPackageNameLl;
    private LinearLayout mSelectAppLl;
    private Button mConfirmBt;
    private EditText mPackageNameEt;
    private ApksAdapter mApksAdapter;
    private DefaultWaitDialog mDefaultWaitDialog;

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
        return R.layout.activity_app_start_and_close;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // 0 means the caller supplied no title id. The activity logs a stack trace and finishes
        // before any view is wired.
        mTitleTextId = intent.getIntExtra("StartAndCloseApp", 0);
        if (mTitleTextId == 0){
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("请设置标题")));
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();

        // Checked before setTitleText, so a launch without phone ids shows nothing and just
        // closes.
        if (bundle == null || bundle.getStringArray("StartAndCloseAppPhoneId") == null){
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("没有选中云手机")));
            finish();
            return;
        }
        setTitleText(mTitleTextId);
        setTitleBackgroundColor(R.color.white);
        mPhoneIds = bundle.getStringArray("StartAndCloseAppPhoneId");

        LogUtils.iTag(TAG, getString(mTitleTextId) + "，手机数量" + mPhoneIds.length );
        // The hint format gets the phone count, e.g. three selected phones put 3 into the hint
        // text.
        String hintText = String.format(getResources().getString(R.string.start_and_close_app_hint), mPhoneIds.length);
        TextView hintTv = (TextView) this.findViewById(R.id.hint_tv);
        hintTv.setText(hintText);

        mConfirmBt = (Button) this.findViewById(R.id.confirm_bt);
        mPackageNameEt = (EditText) this.findViewById(R.id.package_name_et);
        mPackageNameEt.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source, and returning "" for them still lets the
                // deletion happen. Whitespace-only input is rejected here without touching the
                // list selection.
                if (TextUtils.isEmpty(source.toString().trim())){
                    return "";
                }else {
                    // Any non-blank input clears the list selection before validation, so even a
                    // rejected character deselects the app. mApksAdapter is assigned later in
                    // initData, but the filter only runs on user edits made after that.
                    mCurrentSelectApp = null;
                    mCurrentIndex = 0;
                    // 取消RecyclerView中的item选中状态。
                    mApksAdapter.setSelectApkItem(-1, "");

                    Pattern p = Pattern.compile(PATTERN);
                    Matcher m = p.matcher(source);
                    if (m.matches()){
                        return source;
                    }else{
                        return "";
                    }
                }
            }
        };
        mPackageNameEt.setFilters( new InputFilter[] { inputFilter });
        mConfirmBt.setOnClickListener(v -> clickConfirm(v));

        mDefaultWaitDialog = new DefaultWaitDialog(this, getWindowManager());

        mInputPackageNameLl = (LinearLayout) this.findViewById(R.id.input_package_name_ll);
        mSelectAppLl = (LinearLayout) this.findViewById(R.id.select_app_ll);

        RecyclerView apkListRv = (RecyclerView) this.findViewById(R.id.apk_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        apkListRv.setLayoutManager(layoutManager);
        mApksAdapter = new ApksAdapter(this);
        mApksAdapter.setListener((index, app) -> {
            // Toggle: tapping a different app (compared by package and name) selects it, while
            // tapping the current app again deselects it.
            if (mCurrentSelectApp == null || !TextUtils.equals(app.getPackageName(), mCurrentSelectApp.getPackageName()) || !TextUtils.equals(app.getAppName(), mCurrentSelectApp.getAppName()) ){
                // Clearing the text sends an empty source through the filter, which returns ""
                // without resetting the selection, so the new pick survives.
                mPackageNameEt.getText().clear();
                mCurrentSelectApp = app;
                mCurrentIndex = index;
                mApksAdapter.setSelectApkItem(index, app.getAppName());
            }else {
                mCurrentSelectApp = null;
                mCurrentIndex = 0;
                mApksAdapter.setSelectApkItem(-1, app.getAppName());
            }
        });
        apkListRv.setAdapter(mApksAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the list is fetched again each time the screen becomes
        // visible.
        getInstalledApk();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that no batch operation was sent.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void getInstalledApk(){
        LogUtils.iTag(TAG, "getInstalledApk()");
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()){
            LogUtils.eTag(TAG, "clickConfirm() token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        // -1 is the default for a missing user_type and 0 for a missing user_id. Either default
        // means stored user data is absent and is handled like an invalid token.
        Integer iField = -1;
        int userType =(int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", iField);
        int userId =(int)PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        if (userType == iField || userId == 0){
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("用户数据异常。")));
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }
        mDefaultWaitDialog.show();
        LogUtils.iTag(TAG, "向web端发送“查询安装应用列表”接口。");
        InstalledAppReq installedAppReq = new InstalledAppReq(userType, userId);
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<BaseObj<InstalledApkRes>> call = phoneService.getInstalledApp(token.getJWT(), installedAppReq );
        call.enqueue(new Callback<BaseObj<InstalledApkRes>>(){
            @Override
            public void onResponse(Call<BaseObj<InstalledApkRes>> call, Response<BaseObj<InstalledApkRes>> response) {
                LogUtils.iTag(TAG, "接收web端“查询安装应用列表”接口响应。");
                // Dismissed before any result check, so every response path closes the wait
                // dialog.
                mDefaultWaitDialog.dismiss();
                int responseCode = response.code();
                BaseObj<InstalledApkRes> baseObj = response.body();
                // Success needs both HTTP 200 and a body code of 200. Either failure shows a popup
                // and falls through to clear the list.
                if (responseCode != 200 ){
                    LogUtils.eTag(TAG, "查询安装应用列表接口请求失败，responseCode == "+ responseCode);
                    showTipsPopup("获取已安装应用失败。");
                }else if (baseObj == null || baseObj.getCode() != 200){
                    LogUtils.eTag(TAG, "查询安装应用列表接口请求失败，接口返回数据异常。");
                    showTipsPopup("获取已安装应用失败。");
                }else{
                    InstalledApkRes result = baseObj.getData();
                    // An empty or missing list also shows a popup and ends with an empty adapter.
                    if (result == null || result.getList() ==  null || result.getList().size() == 0){
                        showTipsPopup("用户还没有安装应用。");
                    }else{
                        LogUtils.eTag(TAG, "接口返回数据：" + result.toString());
                        mApksAdapter.setApkData(result.getList());
                        // Returning here skips the reset to an empty list below.
                        return;
                    }
                }
                // Reached only on failure or an empty result, and replaces any list shown earlier.
                mApksAdapter.setApkData(new ArrayList<>());
            }

            @Override
            public void onFailure(Call<BaseObj<InstalledApkRes>> call, Throwable t) {
                LogUtils.eTag(TAG, "查询安装应用列表失败，" + Log.getStackTraceString(t));
                mDefaultWaitDialog.dismiss();
                // A network failure leaves the adapter's previous data in place.
                showTipsPopup("查询安装应用列表失败,请检查网络。");
            }
        });
    }

    private void showTipsPopup(String content){
        XPopup.Builder builder = new XPopup.Builder(this);
        ConfirmPopupView popupView = builder.asConfirm("", content, null, "知道了",
                null, null, true);
        popupView.show();
    }

    private void clickConfirm(View v){
        // Typed text wins and the list selection is the fallback. Since typing clears the
        // selection, normally only one of the two is set.
        String packageName = mPackageNameEt.getText().toString();
        if (TextUtils.isEmpty(packageName)) {
            packageName = (mCurrentSelectApp != null) ? mCurrentSelectApp.getPackageName() : "";
        }
        LogUtils.iTag(TAG, "clickConfirm() 当前操作的应用："  + packageName);

        if (TextUtils.isEmpty(packageName)){
            ToastUtils.showToast("请选择应用或者输入包名。");
            return;
        }

        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()){
            LogUtils.eTag(TAG, "clickConfirm() token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        mDefaultWaitDialog.show();
        // Resolved before the call so the callbacks can use it in their log and toast text.
        String action = getResources().getString(mTitleTextId);
        LogUtils.iTag(TAG, "向web端发送"+ action +"请求。");

        int type = 0; // 批量操作类型。

        // Title ids other than these three leave type at 0.
        switch(mTitleTextId){
            case R.string.select_start_app_item:
                type = BATCH_OPERATION_TYPE_START_APP;
                break;
            case R.string.select_stop_app_item:
                type = BATCH_OPERATION_TYPE_STOP_APP;
                break;
            case R.string.uninstall_app:
                type = BATCH_OPERATION_TYPE_UNINSTALL_APK;
                break;
        }
        // The one package name is applied to every phone in mPhoneIds.
        String []packageNames = new String[]{packageName};
        BatchOperationReq req = new BatchOperationReq(mPhoneIds, type, null, packageNames, null);
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<ResponseBody> call = phoneService.batchOperation(token.getJWT(), req);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                LogUtils.iTag(TAG, action + "接口请求返回，responseCode == " + responseCode);
                mDefaultWaitDialog.dismiss();
                if (responseCode == 200){
                    try {
                        // HTTP 200 alone is not success: the body is parsed as JSON and its "code"
                        // must also be 200. optInt gives 0 when "code" is missing, and that 0 then
                        // shows in the failure toast.
                        byte[] data = response.body().bytes();
                        String result = new String(data);
                        LogUtils.iTag(TAG, action + "接口，ResponseBody = " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        responseCode = jsonObject.optInt("code");
                        if (responseCode == 200){
                            ToastUtils.showToast("操作成功");
                            // RESULT_OK lets the caller know the operation was accepted before
                            // this screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, action + ",数据解析失败。" + Log.getStackTraceString(e));
                    }
                }
                // The toast shows the last code seen, e.g. HTTP 500 shows 500, while HTTP 200 with
                // body {"code":403} shows 403.
                ToastUtils.showToast(action + ",操作失败，" + ", code:" + responseCode);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, action + "请求失败。" + Log.getStackTraceString(t));
                mDefaultWaitDialog.dismiss();
                // Transport failures show no code, because no response was received.
                ToastUtils.showToast(action + ",操作失败");
            }
        });
    }
}
