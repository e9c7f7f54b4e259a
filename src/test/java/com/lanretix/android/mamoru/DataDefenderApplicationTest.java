package com.lanretix.android.mamoru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.lanretix.android.mamoru.commons.NotificationBuilder;
import com.lanretix.android.mamoru.preferences.BaseProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.provider.MediaStoreSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ContextProvider.AppContext;

/** The Application named in the manifest, as Robolectric creates it for each test like a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class DataDefenderApplicationTest {
    @Test
    public void startRunsEachStepToTheEnd() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DataDefenderApplication);
        // The Application's onCreate must have set the static context to this very instance,
        // because assertSame checks identity and not equality.
        assertSame("the static context", app, AppContext.getAppContext());

        BaseProcessPreferences process = ProcessPreferences.create(app);
        // The expected 4 is the value these messages call no backup or restore running. A fresh
        // install must not start with either one marked as running.
        assertEquals("no backup running", 4, process.getBackupProcessRunning());
        assertEquals("no restore running", 4, process.getRestoreProcessRunning());

        assertEquals("notifications go to the app's channel", "com.lanretix.android.ausdbackup.APP",
                NotificationBuilder.createServiceNotification(app).getChannelId());
        assertNotNull("media sync set up", MediaStoreSync.getInstance());
        // The user agent is passed as the message so that a failure shows the real value. The
        // prefix is model, release, then the fixed datamamoru_8.09.94 part, joined by underscores.
        assertTrue(AppContext.buildUserAgent(),
                AppContext.buildUserAgent().startsWith(Build.MODEL + "_" + Build.VERSION.RELEASE + "_datamamoru_8.09.94_"));
    }
}
