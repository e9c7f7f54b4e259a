package com.lanretix.android.mamoru.activities.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.logsave.LogSaverBase;
import app.logsave.LogContextProvider;
import app.logsave.Logger;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.EnvironmentSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class VersionInformationActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** What a debug build's application does at its start: logging on, with the log queue to files. */
    private void startAsDebugBuild() {
        // Logcat output is turned off, so the log only goes to the queue that writes the files.
        LogSaverBase.setLogcatEnabled(app, false);
        // The test application must implement LogContextProvider, or the cast throws.
        AppLogger.init((LogContextProvider) app, true, true);
        EnvironmentSettings.init(app);
    }

    @After
    public void tearDown() throws Exception {
        // The logger's state is static and outlives this test's application: stop it and drop its writer.
        AppLogger.setDebugMode(true);
        // Debug mode is switched on and then off, so it ends off whatever state the test left it
        // in.
        AppLogger.setDebugMode(false);
        // The static writer is cleared, so the next test opens a file in its own log directory
        // instead of writing through this one.
        java.lang.reflect.Field writer = Logger.class.getDeclaredField("writer");
        writer.setAccessible(true);
        writer.set(null, null);
        Logger.configure(null, true);
        AppLogger.init((LogContextProvider) app, false, false);
        EnvironmentSettings.init(app);
    }

    /**
     * Polls for up to 5 seconds. Between checks it idles the main looper, so callbacks that worker
     * threads post to it get to run.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns the name and content of every file in the log directory. It returns an empty string
     * when the directory does not exist, because listFiles() is null then.
     */
    private String logText() {
        StringBuilder text = new StringBuilder();
        File[] files = LogSaverBase.getLogDir(app).listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    text.append(f.getName()).append('\n').append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return text.toString();
    }

    @Test
    public void aReleaseBuildShowsOnlyTheVersion() {
        VersionInformationActivity activity = Robolectric.buildActivity(VersionInformationActivity.class).setup().get();
        // Logging is never started here, so no log directory may be created.
        assertEquals("Version 8.09.94", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        assertFalse(LogSaverBase.getLogDir(app).exists());
    }

    @Test
    public void aDebugBuildFillsTheLogFilesAndExportsThemAsAZip() throws Exception {
        // A log file from long ago, past the seven days kept.
        File logDir = LogSaverBase.getLogDir(app);
        // Serial 5 is the highest on the card before the logger starts.
        logDir.mkdirs();
        File expired = new File(logDir, "AppLog_000000005_20200101.txt");
        Files.write(expired.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));

        startAsDebugBuild();
        VersionInformationActivity activity = Robolectric.buildActivity(VersionInformationActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.subtitle)).getText().toString().contains("App setting server:Product"));

        // The log queue writes on another thread, so the line shows up in the file only some time
        // later.
        waitFor("the log file", () -> logText().contains("App setting server:Product"));
        // Numbered after the highest serial left when it opens (6, or 1 once the cleanup thread has removed the expired one).
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // The date is formatted in the default time zone. The pattern accepts serial 6 or serial
        // 1.
        File[] current = logDir.listFiles((dir, name) -> name.matches("AppLog_00000000[16]_" + today + "\\.txt"));
        assertEquals("today's log file: " + logText(), 1, current.length);
        waitFor("the expired log's removal", () -> !expired.exists());

        ((CheckBox) activity.findViewById(R.id.optionCheckBox)).setChecked(true);
        // The checkbox is set before the tap.
        activity.findViewById(R.id.optionLayout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertTrue(pick.getStringExtra(Intent.EXTRA_TITLE).contains("_SdBackup_log_"));

        // The user picks a document; the documents provider hands its stream to the app.
        File document = new File(app.getCacheDir(), "picked.zip");
        // The ContentResolver shadow opens this URI through the supplier below, so the export is
        // written to the local file.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Apicked.zip");
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(document);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The export runs off the main thread, and its result dialog only appears after the looper
        // is idled.
        waitFor("the export result", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        StringBuilder zipped = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(document))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                zipped.append(entry.getName()).append('\n');
                zipped.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // current[0] is the single file matched by the assert above.
        assertTrue("zip: " + zipped, zipped.toString().contains(current[0].getName()));
        assertTrue("zip: " + zipped, zipped.toString().contains("App setting server:Product"));
    }

    @Test
    public void aDebugBuildKeepsTheCommentAndSaveDaysAndDeletesTheLogs() throws Exception {
        startAsDebugBuild();
        VersionInformationActivity activity = Robolectric.buildActivity(VersionInformationActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.input_two)).setText("3");
        // The value in input_two is saved only when row_one is tapped.
        activity.findViewById(R.id.row_one).performClick();
        assertEquals(3, LogSaverBase.getSaveDays(app));

        ((EditText) activity.findViewById(R.id.input_one)).setText("tested the export");
        activity.findViewById(R.id.row_two).performClick();
        assertEquals("tested the export", LogSaverBase.getComment(app));
        waitFor("the comment in the log", () -> logText().contains("tested the export"));

        activity.findViewById(R.id.row_four).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes the whole log directory, not just its files.
        waitFor("the logs' removal", () -> !LogSaverBase.getLogDir(app).exists());

        // Logging goes on into a new file afterwards.
        AppLogger.debug("after the delete");
        // The logger has to open a new file in a directory that it recreates.
        waitFor("the next log file", () -> logText().contains("after the delete"));
    }
}
