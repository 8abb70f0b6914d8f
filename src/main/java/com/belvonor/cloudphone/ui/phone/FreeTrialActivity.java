/*
 * Lets a user with a valid stored token ask the server for a free-trial cloud phone, then waits
 * for that phone to appear. requestFreeTrial shows a wait dialog and posts the request. A server
 * code of 200 or 202 starts a poll that calls getPhoneList every 3 seconds through mHandler and
 * mMyRunnable. Each empty poll goes through refreshTimeOut, which reposts until mRefreshMillis
 * passes 20, while finding any phone stops the poll and shows a success popup that closes the
 * screen. Refusal codes lead to a tip popup or to a contact popup built from stored customer
 * information, and onStop drops the wait dialog and any pending poll.
 */
package com.belvonor.cloudphone.ui.phone;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.BelvonorPhone;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.CloudPhoneList;
import com.belvonor.cloudphone.data.ContactInformation;
import com.belvonor.cloudphone.data.RequestUserId;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.databinding.ActivityFreeTrialBinding;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.webview.PayWebViewActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeTrialActivity extends BaseActivity {

    private static final String TAG = "FreeTrialActivity";
    private ActivityFreeTrialBinding mActivityBinding;
    private DefaultWaitDialog mWaitDialog;
    /**
     * Runs the delayed polls on the thread that creates the activity; the success path sets it to
     * null once polling is over.
     */
    private Handler mHandler = new Handler();
    /**
     * The pending poll. Null means no further poll may be scheduled, and refreshTimeOut checks
     * this before reposting.
     */
    private MyRunnable mMyRunnable;
    /**
     * Gains 3 for each scheduled 3000 ms poll, so it tracks roughly the seconds spent polling;
     * refreshTimeOut stops once it exceeds 20.
     */
    private int mRefreshMillis;
    /**
     * Kept so that opening a new contact popup can dismiss the previous one.
     */
    private ConfirmPopupView mBuyPopupView;

    @Override
    protected int setLayoutId() {
        // Inflates the layout through data binding and sets the content view directly, returning 0
        // in place of a layout id.
        mActivityBinding = DataBindingUtil.inflate(LayoutInflater.from(this),
                R.layout.activity_free_trial, null, false);
        setContentView(mActivityBinding.getRoot());
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.free_trial);
        setTitleBackgroundColor(R.color.white);

        // Makes this activity the layout's trial variable, which lets the layout reach public
        // methods such as requestFreeTrial.
        mActivityBinding.setTrial(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stopping drops the wait dialog and cancels any scheduled poll. Nulling mMyRunnable also
        // stops refreshTimeOut from rescheduling when a poll that is already in flight returns
        // empty.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        if (mMyRunnable != null) {
            mHandler.removeCallbacks(mMyRunnable);
            mMyRunnable = null;
        }
    }

    /**
     * 申请免费试用点击事件
     *
     * @param v
     */
    public void requestFreeTrial(View v) {
        // Repeated taps within the fast-click window are ignored, so that only one request goes
        // out.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // Without a valid stored token no request is made; instead, an EventMessageInfo with code
        // 500 is posted on the default EventBus.
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "requestFreeTrial: token == null.");
            EventBus.getDefault().post(new EventMessageInfo<>(null, 500));
            return;
        }

        if (mWaitDialog == null) {
            mWaitDialog = new DefaultWaitDialog(this, getWindowManager());
        }
        mWaitDialog.show();
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        // The stored user id, read as 0 when none is saved, goes into the request body, and the
        // token's JWT is sent alongside it.
        int user_id = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        LogUtils.iTag(TAG, "向WEB端发送免费使用接口。");
        Call<ResponseBody> freeTrialPhone = phoneService.getFreeTrialPhone(token.getJWT(), new RequestUserId(user_id));
        freeTrialPhone.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                LogUtils.iTag(TAG, "免费试用接口调用成功，responseCode = " + responseCode);
                ResponseBody body = response.body();
                if (responseCode == 200 && body != null) {
                    // Stays 0 when the body cannot be read or parsed, or when it has no code
                    // field, since optInt returns 0 for a missing key; 0 then selects the
                    // data-error popup.
                    int serviceCode = 0;
                    String serviceMsg = null;
                    try {
                        String bodyString = new String(body.bytes());
                        LogUtils.iTag(TAG, "免费试用接口，body = " + bodyString);
                        JSONObject jsonObject = new JSONObject(bodyString);
                        serviceCode = jsonObject.optInt("code");
                        serviceMsg = jsonObject.optString("msg");
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "服务器数据异常：" + Log.getStackTraceString(e));
                    }
                    // Codes 200 and 202 both lead to polling, and every other code is handled as a
                    // refusal.
                    if (serviceCode != 200 && serviceCode != 202) {
                        if (serviceCode == 0) {
                            LogUtils.eTag(TAG, "免费试用,服务器数据解析异常。");
                            new XPopup.Builder(FreeTrialActivity.this).asConfirm("", "服务器数据异常,请稍候重试。",
                                    null, "知道了", null, null, true).show();
                        } else {
                            LogUtils.eTag(TAG, "免费试用申请失败，code = " + serviceCode);
                            if (mWaitDialog != null) mWaitDialog.dismiss();
                            // Code 201 gets a plain tip, while 400, 501 and 502 open the contact
                            // popup with a prefix. Only 502 uses the server's msg, so a msg X
                            // becomes X plus the fixed suffix plus the phone_pay_tips text.
                            if (serviceCode == 201) {
                                showTipsPopup(getResources().getString(R.string.do_not_apply_again));
                            }  else if (serviceCode == 400) {
                                initPayPhoneView("试用资源不足申请失败，如需使用");
                            }  else if (serviceCode == 501) {
                                initPayPhoneView("距离最近一次试用超过24小时才可以再次申请，如需使用");
                            }  else if (serviceCode == 502) {
                                initPayPhoneView(serviceMsg + "，如需使用");
                            }else {
                                showTipsPopup(getResources().getString(R.string.apply_fail));
                            }
                        }
                    } else {
                        // Only 200 shows the still-generating notice; 202 goes straight to
                        // polling.
                        if (serviceCode == 200) {
                            LogUtils.iTag(TAG, "免费试用，云手机正在生成中，请稍候。");
                            new XPopup.Builder(FreeTrialActivity.this).asConfirm("", "云手机正在生成中，请稍候。",
                                    null, "知道了", null, null, true).show();
                        }
                        // The first poll runs after 3 seconds and the count starts at 3. Starting
                        // from 0, the chain gives up on the seventh empty result, about 21 seconds
                        // in.
                        mMyRunnable = new MyRunnable();
                        mRefreshMillis += 3;
                        mHandler.postDelayed(mMyRunnable, 3000L);
                    }
                } else {
                    // A non-200 HTTP status or a missing body is treated as a generic failure.
                    LogUtils.eTag(TAG, "免费试用申请失败，responseCode = " + responseCode);
                    if (mWaitDialog != null) mWaitDialog.dismiss();
                    showTipsPopup(getResources().getString(R.string.apply_fail));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "免费试用接口调用失败," + Log.getStackTraceString(t));
                // On a network or conversion failure, the wait dialog closes and a check-network
                // popup appears, and no poll is started.
                if (mWaitDialog != null) mWaitDialog.dismiss();
                new XPopup.Builder(FreeTrialActivity.this).asConfirm("", "请检查网络后重试。", null,
                        "知道了", null, null, true).show();
            }
        });

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }


    /**
     * Each run sends one list request, and that request's result decides whether another run is
     * posted.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            getPhoneList();
        }
    }


    /**
     * 获取已有手机数据
     */
    private void getPhoneList() {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        PhoneService service = ApiClient.getClient().create(PhoneService.class);
        LogUtils.iTag(TAG, "向WEB端发送请求，获取云手机列表数据。");
        Call<CloudPhoneList> call = service.getPhoneList(token.getJWT());
        // Captured so that both callbacks can log the request URL.
        Request request = call.request();
        call.enqueue(new Callback<CloudPhoneList>() {
            @Override
            public void onResponse(Call<CloudPhoneList> call, Response<CloudPhoneList> response) {
                // A reply without a body (204 before the phone exists, or an error) counts as an
                // empty list.
                CloudPhoneList cloudPhoneList = response.body() != null ? response.body() : new CloudPhoneList();
                // Raw list holding both phone kinds, tagged 1 for Belvonor and 2 for Baidu. Baidu
                // fields are mapped onto the shared ones: status from statusonline, vm_id from the
                // numeric id as text, vm_info from phoneName.
                List phoneList = new ArrayList<>();
                //获取 Belvonor 云手机
                for (BelvonorPhone phone : cloudPhoneList.getBelvonorPhones()) {
                    // Each field is passed back through its own setter, and the item is tagged 1
                    // before it joins the combined list.
                    phone.setPhoneType(1);
                    phone.setLastTrialEndTime(phone.lastTrialEndTime);
                    phone.setTrialEndDate(phone.trialEndDate);
                    phone.setCity(phone.city);
                    phone.setCountry(phone.country);
                    phone.setPhone_status(phone.phone_status);
                    phone.setVm_id(phone.vm_id);
                    phone.setVm_info(phone.vm_info);
                    phoneList.add(phone);
                }
                //获取百度云手机
                for (BaiduPhone baiduPhone : cloudPhoneList.getBaiduPhones()) {
                    baiduPhone.setPhoneType(2);
                    baiduPhone.setLastTrialEndTime(baiduPhone.lastTrialEndTime);
                    baiduPhone.setCity(baiduPhone.city);
                    baiduPhone.setCountry(baiduPhone.country);
                    baiduPhone.setPhone_status(baiduPhone.getStatusonline());
                    baiduPhone.setVm_id(baiduPhone.id + "");
                    baiduPhone.setVm_info(baiduPhone.phoneName);
                    phoneList.add(baiduPhone);
                }
                LogUtils.iTag(TAG, "获取云手机列表 onResponse code: " + response.code() + ", url: " + request.url());
                // A phone of either kind counts as success; only a completely empty list keeps
                // polling.
                if (phoneList.size() <= 0) {
                    refreshTimeOut();
                } else {
                    // Resets the counter and clears the callback, the runnable and the handler, so
                    // that no further poll can be posted.
                    mRefreshMillis = 0;
                    mHandler.removeCallbacks(mMyRunnable);
                    mMyRunnable = null;
                    mHandler = null;
                    // Confirming the success popup finishes the activity.
                    new XPopup.Builder(FreeTrialActivity.this).asConfirm("", "申请成功。", null, "知道了", () -> {
                        finish();
                    }, null, true).show();
                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<CloudPhoneList> call, Throwable t) {
                LogUtils.eTag(TAG, "请求云手机参数失败，url: " + request.url() + ", onFailure: " + t.getMessage());
                // A failed poll is handled like an empty list, so it also counts toward the
                // 20-second limit.
                refreshTimeOut();
            }
        });
    }

    /**
     * 拉取使用手机数据阶段刷新时间是否超出，如果到了限制则停止请求
     */
    private void refreshTimeOut() {
        //超过限制仍获取不到，则不再刷新
        if (mRefreshMillis > 20) {
            // Gives up and resets the counter for a later request, closes the wait dialog, and
            // tells the user to look for the phone later.
            mRefreshMillis = 0;
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            showTipsPopup("云手机仍在生成中，请稍后到云手机页面查看，如果一段时间仍未生成云手机请再次申请。");
            LogUtils.iTag(TAG, "没有查询到使用手机，申请失败。");
        } else {
            // Reposts only while a poll is active; after onStop or success, mMyRunnable is null
            // and the chain ends.
            if (mMyRunnable != null) {
                mRefreshMillis += 3;
                mHandler.postDelayed(mMyRunnable, 3000);
            }
        }
    }

    private void showTipsPopup(String message) {
        // Puts the message in the title slot of a confirm popup that uses popup_tips_layout, with
        // no content text and no button text.
        new XPopup.Builder(FreeTrialActivity.this).asConfirm(message, null, null,
                null, null, null, true, R.layout.popup_tips_layout).show();
    }

    private void initPayPhoneView(String tips) {
        // Contact details come from preferences under customer_information. When they are absent,
        // nothing is shown at all, not even the tip.
        final ContactInformation information = (ContactInformation) PreferenceUtil.getObject(PhoneApp.getAppContext(), "customer_information");
        if (information == null) {
            LogUtils.iTag(TAG, "客服联系方式获取失败。");
            return;
        }
        // Example: tips "A" gives "A" followed by the phone_pay_tips text, while empty tips give
        // the phone_pay_tips text alone.
        String content = TextUtils.isEmpty(tips) ? getResources().getString(R.string.phone_pay_tips) : tips + getResources().getString(R.string.phone_pay_tips);
        // Closes an earlier popup that is still open, so only one contact popup is on screen.
        if (mBuyPopupView != null && mBuyPopupView.isShow()) {
            mBuyPopupView.dismiss();
        }
        mBuyPopupView = null;
        mBuyPopupView = new XPopup.Builder(this).asConfirm("", content,
                        null, null, null, null, true, R.layout.popup_contact_information)
                ;
        // 服务电话
        TextView phoneView = mBuyPopupView.findViewById(R.id.tv_phone);
        phoneView.setText(information.telephone);
        mBuyPopupView.setBackgroundDrawable(getDrawable(R.drawable.shape_dialog_edit_bg));

        phoneView.setOnClickListener(v -> {
            // The call is placed only when CALL_PHONE is already granted; otherwise the tap does
            // nothing here.
            if (PermissionUtils.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + information.telephone);
                intent.setData(data);
                startActivity(intent);
            }
        });

        // QQ
        TextView qqNumView = mBuyPopupView.findViewById(R.id.tv_qq_num);
        qqNumView.setText(information.qqGroupNum);
        qqNumView.setOnClickListener(v -> {
            // Without the stored key no link can be built, so the tap only logs.
            if (TextUtils.isEmpty(information.qqKeyAndroid)) {
                LogUtils.eTag(TAG, "QQ 群号没有生成key，跳转失败。");
                return;
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + information.qqKeyAndroid));
            //加群跳转异常操作：如果加群失败
            try {
                // startActivity throws when no installed app handles the deep link, so the error
                // is logged rather than crashing the screen.
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.eTag(TAG, Log.getStackTraceString(e));
            }
        });
        mBuyPopupView.show();
    }

    private void jumpPayActivity() {
        // Network is checked first, so the payment page is not opened while offline.
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())) {
            new XPopup.Builder(this).asConfirm("", "网络异常，请检查网络。", null,
                    "知道了", null, null, true).show();
            return;
        }
        // Opens the payment web view with pay_type "order" and the order page under the HTTP host
        // URL.
        Intent intent = new Intent(FreeTrialActivity.this, PayWebViewActivity.class);
        intent.putExtra("pay_type", "order");
        intent.putExtra("web_url", BaseHost.getHttpHostUrl()+"/order/#/");
        startActivity(intent);
    }
}
