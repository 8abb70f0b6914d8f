package com.belvonor.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/** What the web, WeChat and push tests share: the page side of the bridge, WeChat's side of its callbacks. */
final class WebTestSupport {

    /** The page's callHandler(name, data, cb) as the bridge's JS side sends it; returns what reached cb, or null. */
    static String callFromPage(BridgeWebView view, String name, String data) throws Exception {
        String before = shadowOf(view).getLastEvaluatedJavascript();
        ((BridgeWebView.NativeSide) shadowOf(view).getJavascriptInterface("__jsbridge")).send(name, data, "js_" + name);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js == null || js.equals(before) ? null : scriptArgs(js, "_reply").getString(1);
    }

    /** The arguments of the last bridge call of this kind (_reply or _handle) the app ran in the page. */
    static JSONArray scriptArgs(String js, String call) throws Exception {
        String prefix = "WebViewJavascriptBridge." + call + "(";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        return new JSONArray("[" + js.substring(prefix.length(), js.length() - 2) + "]");
    }

    /** The intent WeChat sends back through its SDK channel to this app's callback activity. */
    static Intent fromWeChat(String activity, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + activity;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
