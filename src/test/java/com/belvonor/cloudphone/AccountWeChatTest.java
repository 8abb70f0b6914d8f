package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.setting.AccountSecurityActivity;
import com.belvonor.cloudphone.ui.setting.ShareActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.standin.AipWeChatStandIn;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torrofen.cloudphone.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Share to WeChat and the WeChat bind, from the account home's rows; WeChat's sign-in API is the AI/WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountWeChatTest {

    /** Opens the account home in the main screen and taps one of its rows; returns the screen that starts. */
    private static <T extends Activity> T fromHome(int row, Class<T> type) throws Exception {
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        tap(main.findViewById(R.id.rd_mind));
        tap(main.findViewById(row));
        return Robolectric.buildActivity(type, nextStarted(main)).setup().get();
    }

    private static void installWeChat(Context app) {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    @Test
    public void shareSendsTheImageToAChat() throws Exception {
        Context app = AccountTestSupport.signIn("user2");
        ShareActivity share = fromHome(R.id.user_share, ShareActivity.class);
        tap(share.findViewById(R.id.share_btn));
        assertEquals("未安装微信", toast());

        installWeChat(app);
        Field api = ShareActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        IWXAPI sdk = (IWXAPI) api.get(share);
        List<Object> sent = new ArrayList<>();
        api.set(share, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add(args[0]);
            return m.invoke(sdk, args);
        }));
        tap(share.findViewById(R.id.share_btn));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.checkArgs());
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void weChatBindShowsAndKeepsTheNickname() throws Exception {
        Context app = AccountTestSupport.signIn("user2");
        PreferenceUtil.saveNickName(app, "");
        installWeChat(app);
        AccountSecurityActivity security = fromHome(R.id.user_safe_setting, AccountSecurityActivity.class);
        tap(security.findViewById(R.id.bind_wechat));

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = AipWeChatStandIn.get().authorize("小明");
        Robolectric.buildActivity(WXEntryActivity.class, WebTestSupport.fromWeChat("WXEntryActivity", granted)).setup();
        waitFor(() -> "小明".equals(AccountTestSupport.text(security, R.id.wx_nickname)));
        assertEquals("小明", PreferenceUtil.getNickName(app));
    }
}
