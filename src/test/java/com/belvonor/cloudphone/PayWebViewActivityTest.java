package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.WebTestSupport.callFromPage;
import static com.belvonor.cloudphone.WebTestSupport.scriptArgs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.webview.PayWebViewActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torrofen.cloudphone.wxapi.WXPayEntryActivity;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void renewalPageGetsUserTypeAndPhonesAndPayStaysUnpaid() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        Token token = StartTestSupport.signIn("user2");
        String url = BaseHost.getHttpHostUrl() + "/order/#/";
        // As the phone list's renew menu opens it.
        Intent intent = new Intent(app, PayWebViewActivity.class).putExtra("pay_type", "renewal")
                .putExtra("phone_id", new String[]{"101", "102"}).putExtra("web_url", url);
        PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
        BridgeWebView page = pay.findViewById(R.id.pay_web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);

        JSONObject init = decode(callFromPage(page, "init", ""));
        assertEquals(3, init.getInt("userid"));
        assertEquals(token.getJWT(), init.getString("token"));
        assertEquals("renewal", init.getString("type"));
        assertEquals("[\"101\",\"102\"]", init.getString("phone_ids"));

        // The page orders at the server and hands WeChat's pay request over; WeChat is there.
        OkHttpClient http = (OkHttpClient) ApiClient.getNewClient().callFactory();
        String order = http.newCall(new Request.Builder().url(BaseHost.getHttpHostUrl() + "/api/order/wxpay")
                .header("Authorization", token.getJWT())
                .post(RequestBody.create(init.toString(), MediaType.get("application/json"))).build())
                .execute().body().string();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(app.getPackageManager()).installPackage(wx);
        callFromPage(page, "pay", Base64.encodeToString(order.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        assertNull("no pay result without WeChat's answer", scriptArgs(shadowOf(page).getLastEvaluatedJavascript(), "_handle"));

        // WeChat's answer, when one comes, reaches the page: here the user backed out.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class, WebTestSupport.fromWeChat("WXPayEntryActivity", cancelled)).setup();
        JSONArray handled = scriptArgs(shadowOf(page).getLastEvaluatedJavascript(), "_handle");
        assertEquals("pay_result", handled.getString(0));
        JSONObject result = decode(handled.getString(1));
        assertEquals("-2", result.getString("status"));
        assertEquals(new JSONObject(order).getString("out_trade_no"), result.getString("out_trade_no"));
    }

    private static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }
}
