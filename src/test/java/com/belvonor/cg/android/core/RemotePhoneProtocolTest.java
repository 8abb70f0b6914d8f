package com.belvonor.cg.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.belvonor.cg.android.core.message.BaseMsg;
import com.belvonor.cg.android.core.message.ClipboardMsg;
import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.pojo.ClipboardContentObj;
import com.belvonor.cg.android.core.message.pojo.HandshakeStatus;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.standin.RemotePhoneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RemotePhoneProtocolTest {
    private final RemotePhoneStandIn phone = new RemotePhoneStandIn();
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    private LifecycleRegistry lifecycle;
    private final LifecycleOwner owner = () -> lifecycle;
    private SocketLifecycleObserver control;

    @Before
    public void connect() throws Exception {
        phone.start(0, 0);
        lifecycle = new LifecycleRegistry(owner);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        control = new SocketLifecycleObserver(RuntimeEnvironment.getApplication(), "127.0.0.1", phone.controlPort(), "", 0);
        control.setSocketLifecycleListener((SocketLifecycleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SocketLifecycleListener.class}, (p, m, a) -> calls.add(new Object[]{m.getName(), a})));
        lifecycle.addObserver(control);
        await(() -> count("onConnect") == 1);
    }

    @After
    public void close() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        phone.stop();
    }

    @Test
    public void frameIsBigEndianTypeLengthAndUtf8Json() throws Exception {
        byte[] frame = ClipboardMsg.from(new ClipboardContentObj("剪贴板")).toBuff();
        assertEquals(0x00, frame[0]);
        assertEquals(0x4D, frame[1]);
        assertEquals(frame.length - 4, ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        BaseMsg back = BaseMsg.read(new DataInputStream(new ByteArrayInputStream(frame)));
        assertEquals(Message.MSG_TYPE_CLIPBOARD_CONTENT_C2S, back.getMsgType());
        assertEquals("{\"Clipboard\":\"剪贴板\"}", back.getLoadString());
    }

    @Test
    public void handshakeHeartbeatAndInputReachThePhone() throws Exception {
        String token = jwt();
        control.handshake("user1", token, 0, 0, 480);
        await(() -> count("onScreenChange") == 1);
        assertEquals("200", ((HandshakeStatus) args("onHandshakeResponse")[0]).Code);
        assertTrue(phone.waitFor("control", 0x0001, 1000).load.contains(token));
        await(() -> control.getHeartbeatDelay() >= 0 && count("onHeartbeat") > 0);

        control.sendMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        RemotePhoneStandIn.Frame touch = phone.waitFor("control", 0x000F, 5000);
        assertNotNull(touch);
        assertTrue(touch.load, touch.load.contains("\"x\":10.0,\"y\":20.0"));
    }

    @Test
    public void lostConnectionIsReportedAndReconnects() throws Exception {
        phone.dropConnections();
        await(() -> count("onError") == 1);
        control.setReConnect();
        await(() -> count("onConnect") == 2);
        assertEquals(0, args("onReConnect")[0]);
    }

    private static String jwt() {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"username\":\"user1\",\"user_id\":1,\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    private int count(String method) {
        synchronized (calls) {
            int n = 0;
            for (Object[] c : calls) {
                n += c[0].equals(method) ? 1 : 0;
            }
            return n;
        }
    }

    private Object[] args(String method) {
        synchronized (calls) {
            for (Object[] c : calls) {
                if (c[0].equals(method)) {
                    return (Object[]) c[1];
                }
            }
        }
        throw new AssertionError(method + " not called");
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
