package com.lanretix.android.mamoru;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationFromTheManifestStarts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DataDefenderApplication);
    }
}
