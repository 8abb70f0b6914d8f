/*
 * Drives the account page: it shows the cached user name and ID-verification state, refreshes them
 * from the server once per view creation, and routes each menu row to another screen. initUserInfo
 * only reads values stored through PreferenceUtil. getUsersInfo writes the server's values there
 * and then calls initUserInfo again on the UI thread, so the preferences are the store both paths
 * share. Navigation rows are guarded by FastClickUtils.isFastClick. Signing out clears stored
 * identity values and posts a TOKEN_UN_VALID event through EventBus; this fragment takes no
 * further step itself.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.UserInfoRes;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.phone.GroupingManagementActivity;
import com.belvonor.cloudphone.ui.webview.PayWebViewActivity;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends Fragment {

    private static final String TAG = MainFragment.class.getCanonicalName();
    private TextView userNameTv;
    private TextView userAuthTv;
    private LinearLayout userAuthLl;
    private ImageView userAuthIv;
    /**
     * token is refreshed on each getUsersInfo call; user is assigned only by a successful
     * response.
     */
    private Token token;
    private UserInfoRes user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the fragment's context rather than the given inflater. attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.settings_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        userNameTv = view.findViewById(R.id.user_name_tv);
        userAuthTv = view.findViewById(R.id.user_authentication_tv);
        userAuthLl = view.findViewById(R.id.user_authentication_ll);
        userAuthIv = view.findViewById(R.id.user_authentication_iv);
        LinearLayout safeSetting = view.findViewById(R.id.user_safe_setting);
        // This and the other row handlers skip the click when FastClickUtils.isFastClick() reports
        // a fast click.
        safeSetting.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getActivity(), AccountSecurityActivity.class));
            }
        });
        LinearLayout buyPhone = view.findViewById(R.id.buy_phone_ll);
        buyPhone.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                jumpPayActivity();
            }
        });
        LinearLayout renew = view.findViewById(R.id.user_renew);
        // Renewal opens the same order page as buying, with pay_type "renewal". It uses a plain
        // startActivity, with no connectivity check and no request code.
        renew.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                Intent intent = new Intent(getActivity(), PayWebViewActivity.class);
                intent.putExtra("pay_type", "renewal");
                intent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/order/#/");
                startActivity(intent);
            }
        });
        LinearLayout userShare = view.findViewById(R.id.user_share);
        userShare.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getActivity(), ShareActivity.class));
            }
        });
        LinearLayout groupingManager = view.findViewById(R.id.grouping_manager);
        groupingManager.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getContext(), GroupingManagementActivity.class));
            }
        });
        LinearLayout feedBack = view.findViewById(R.id.feedback);
        feedBack.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getContext(), FeedBackActivity.class));
            }
        });
        LinearLayout hotLine = view.findViewById(R.id.hot_line_rv);
        hotLine.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
            }
        });
        view.findViewById(R.id.user_settings).setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        LinearLayout about = view.findViewById(R.id.about);
        about.setOnClickListener(view1 -> {
            if (!FastClickUtils.isFastClick()) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
        Button signOutBtn = view.findViewById(R.id.sign_out_btn);
        // Not guarded by isFastClick. It resets user_type to -1 and clears email, phone and the
        // bind flag, then posts TOKEN_UN_VALID with a null payload.
        signOutBtn.setOnClickListener(view1 -> {
            LogUtils.iTag(TAG, "退出登录");
            PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", -1);
            PreferenceUtil.saveEmail(PhoneApp.getAppContext(), "");
            PreferenceUtil.savePhone(PhoneApp.getAppContext(), "");
            PreferenceUtil.saveBind(PhoneApp.getAppContext(), false);
            EventBus.getDefault().post(new EventMessageInfo<String>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        });
        // Forces these rows and the hot-line entry visible in code.
        userShare.setVisibility(View.VISIBLE);
        hotLine.setVisibility(View.VISIBLE);
        view.findViewById(R.id.hot_line).setVisibility(View.VISIBLE);
        // Cached values are shown at once; getUsersInfo replaces them when its response arrives.
        initUserInfo();
        getUsersInfo();
    }

    @Override
    public void onResume() {
        // Re-reads the preferences each time the fragment returns to the foreground, so values
        // saved by other screens are shown.
        super.onResume();
        initUserInfo();
    }

    private void initUserInfo() {
        String userName = PreferenceUtil.getUsername(PhoneApp.getAppContext());
        // An empty stored name leaves the TextView as it was, so a previous name or the layout
        // text stays.
        if (!TextUtils.isEmpty(userName)) {
            userNameTv.setText(userName);
        }
        // The bind flag picks one of two full sets of label, color, icon and background.
        // getActivity() must be non-null here, so this has to run while the fragment is attached.
        if (PreferenceUtil.getBind(PhoneApp.getAppContext())) {
            userAuthTv.setText("已认证");
            userAuthTv.setTextColor(getActivity().getColor(R.color.text_authentication));
            userAuthIv.setImageResource(R.mipmap.icon_authentication);
            userAuthLl.setBackgroundResource(R.drawable.bg_authentication_tv);
        } else {
            userAuthTv.setText("未认证");
            userAuthTv.setTextColor(getActivity().getColor(R.color.text_unauthorized));
            userAuthIv.setImageResource(R.mipmap.icon_unauthorized);
            userAuthLl.setBackgroundResource(R.drawable.bg_unauthorized_tv);
        }
    }

    private void getUsersInfo() {
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // Without a stored, valid token no request is made and the cached values stay on screen.
        if (token == null || !token.isValid()) {
            return;
        }
        ApiClient.getClient().create(PhoneService.class).getUserInfo(token.getJWT()).enqueue(new Callback<UserInfoRes>() {
            @Override
            public void onResponse(Call<UserInfoRes> call, Response<UserInfoRes> response) {
                int code = response.code();
                UserInfoRes userInfoRes = response.body();
                // Retrofit leaves body() null for non-2xx replies, so those return here silently.
                // The toast below is reached only for other 2xx codes that carry a body.
                if (userInfoRes == null) {
                    return;
                }
                if (code == 200 || code == 201) {
                    LogUtils.iTag(TAG, "获取用户信息成功");
                    user = response.body();

                    // Objects.toString(value, "") saves "" in place of null; a null email, for
                    // example, is stored as "".
                    PreferenceUtil.saveUsername(PhoneApp.getAppContext(), Objects.toString(user.getUserName(), ""));
                    PreferenceUtil.saveEmail(PhoneApp.getAppContext(), Objects.toString(user.getEmail(), ""));
                    PreferenceUtil.savePhone(PhoneApp.getAppContext(), Objects.toString(user.getMobile(), ""));
                    PreferenceUtil.saveBind(PhoneApp.getAppContext(), user.isIdCard());
                    PreferenceUtil.saveBind(PhoneApp.getAppContext(), user.isIdCard());
                    PreferenceUtil.saveResetPwd(PhoneApp.getAppContext(), user.isPassword_reset());
                    try {
                        // requireActivity throws IllegalStateException if the fragment was
                        // detached before the reply arrived. The catch absorbs it, and the saved
                        // values appear on the next initUserInfo, for example in onResume.
                        requireActivity().runOnUiThread(() -> {
                            initUserInfo();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<UserInfoRes> call, Throwable t) {
                // No HTTP response arrived, so nothing is saved and the cached values stay.
                ToastUtils.showCustomToast("网络异常，请检查网络");
                LogUtils.eTag(TAG, "获取信息失败 " + t.getMessage());
            }
        });
    }

    private void jumpPayActivity() {
        // Checks connectivity before opening the order page and stops with a toast when offline.
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())) {
            ToastUtils.showCustomToast("网络异常，请检查网络");
            return;
        }
        Intent intent = new Intent(getContext(), PayWebViewActivity.class);
        intent.putExtra("pay_type", "order");
        intent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/order/#/");
        // Same page as renewal but with pay_type "order", started with request code 101.
        startActivityForResult(intent, 101);
    }
}
