package com.belvonor.cloudphone.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FastClickUtilsTest {

    @Test
    public void secondClickInsideTheWindowIsRefused() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(FastClickUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(FastClickUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertFalse(FastClickUtils.isFastClick());
    }
}
