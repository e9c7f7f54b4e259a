package com.lanretix.android.mamoru.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.backup.modules.ModuleType;
import app.contacts.query.StorageUtils;
import backup.process.ProcessEnums;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupReceiverTest {

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String contactName(ContentResolver resolver) {
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}, ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)) {
            // Returns null when no structured name row exists.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void anUpdateMovesTheOldEditionsBackupToTheCardRootWhereItIsRestoredFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backup reads the contact and the restore writes it back, so both permissions are
        // needed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        Device.installSystemProviders();
        File sdCard = Device.insertSdCard();
        Device.addContact("Taro Yamada", "09011112222");
        ContentResolver resolver = app.getContentResolver();

        // The Google Play edition left its backup (and its status file, Contacts/*.json) in its own app folder on the card.
        Device.runTarget(ModuleType.ADDRESS_BOOK, ProcessEnums.ProcessType.SD_BACKUP);
        // This is where the backup run just wrote. It is renamed below into the other edition's
        // app folder.
        File written = new File(sdCard, "Android/data/com.lanretix.android.ausdbackup/files/auBackupApps");
        File oldBackup = new File(sdCard, "Android/data/com.lanretix.android.ausdbackupforgp/files/auBackupApps");
        oldBackup.getParentFile().mkdirs();
        // renameTo() reports failure by returning false, so the result is asserted.
        assertTrue(written.renameTo(oldBackup));
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);

        // MY_PACKAGE_REPLACED is sent to the app after an update, and setPackage limits the
        // broadcast to this app.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        File moved = new File(sdCard, "auBackupApps/Contacts");
        // The move runs off the main thread, so the test waits for it.
        waitFor("the moved backup", moved::exists);
        assertFalse(oldBackup.exists());
        // The restore path mode is static, so it is set here rather than left to whatever another
        // test chose.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        // The contacts were deleted before the update, so the name can only come back from the
        // moved backup.
        Device.runTarget(ModuleType.ADDRESS_BOOK, ProcessEnums.ProcessType.SD_RESTORE);
        assertEquals("Taro Yamada", contactName(resolver));
    }
}
