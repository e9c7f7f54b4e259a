package com.lanretix.android.mamoru.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupReceiverTest {

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anUpdateMovesTheOldEditionsBackupToTheCardsBackupFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdCard = Device.insertSdCard();
        // The Google Play edition kept its backup folder in its own app folder on the card.
        File oldFiles = new File(sdCard, "Android/data/com.lanretix.android.ausdbackupforgp/files");
        write(new File(oldFiles, "Contacts/Contacts0.json"), "[]");
        File oldBackup = new File(oldFiles, "auBackupApps");
        write(new File(oldBackup, "Contacts/Contacts0.json"), "[{\"name\":\"A\"}]");

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        File moved = new File(sdCard, "auBackupApps/Contacts/Contacts0.json");
        waitFor("the moved backup", moved::exists);
        assertEquals("[{\"name\":\"A\"}]", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
        assertFalse(oldBackup.exists());
    }
}
