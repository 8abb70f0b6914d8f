package com.belvonor.cloudphone;

/**
 * Robolectric starts this in PhoneApp's place (its "Test" + application class convention). Retrofit
 * picks its callback executor once, from java.vm.name: as on a device, it is to be the main thread.
 */
public class TestPhoneApp extends PhoneApp {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }
}
