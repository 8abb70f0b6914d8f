package com.belvonor.cloudphone;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals("com.torrofen.cloudphone", c.getPackageName());
        assertEquals("云手机", c.getString(R.string.app_name));
    }
}
