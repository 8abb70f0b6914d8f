package com.belvonor.cloudphone;

import androidx.core.content.FileProvider;

import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.belvonor.cloudphone.utils.FastClickUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Robolectric starts this in PhoneApp's place (its "Test" + application class convention). Retrofit
 * picks its callback executor once, from java.vm.name: as on a device, it is to be the main thread.
 * Each test is a new app process, but the app's statics live on in the JVM: they start over here
 * (the screens of earlier tests would otherwise still hear the EventBus, the float button and
 * the click guard keep the last test's app and clock, FileProvider the last test's files folder, and
 * the settings' switches their last state).
 */
public class TestPhoneApp extends PhoneApp {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
            set(EventBus.class, null, "defaultInstance", null);
            set(FastClickUtils.class, null, "lastClickTime", -1000L);
            set(FileProvider.class, null, "sCache", new HashMap<>());
            set(FloatWindowManager.class, FloatWindowManager.getInstance(), "floatButton", null);
            set(FloatWindowManager.class, FloatWindowManager.getInstance(), "showing", false);
            isUseSpeaker = false;
            isWifiNotice = false;
            isNotice = true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }

    /** Sets a private field, static where owner is null. */
    static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
