package com.belvonor.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrofen.cloudphone.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {
    private final List<EventMessageInfo> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessageInfo event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void authCodeIsHandedOnAndCancelSaysSo() {
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-code-1";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WebTestSupport.fromWeChat("WXEntryActivity", granted)).setup().get();
        assertTrue(entry.isFinishing());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, WebTestSupport.fromWeChat("WXEntryActivity", cancelled)).setup();

        assertEquals(2, events.size());
        assertEquals(505, events.get(0).getType());
        assertEquals("wx-code-1", events.get(0).getMessage());
        assertEquals(508, events.get(1).getType());
    }

    @Test
    public void otherAuthErrorClosesTheScreenAsAFailure() {
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WebTestSupport.fromWeChat("WXEntryActivity", failed)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(1, events.size());
        assertEquals(506, events.get(0).getType());
    }
}
