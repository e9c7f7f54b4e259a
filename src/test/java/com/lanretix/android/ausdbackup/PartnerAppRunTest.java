package com.lanretix.android.ausdbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanretix.android.auemail.MailStore;
import com.lanretix.android.cmail.MessageStore;
import com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.DevicePreferences;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.modules.FileModuleBase;
import com.lanretix.android.mamoru.services.modules.ModuleFactory;
import com.lanretix.android.mamoru.services.process.ProcessDataStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.backup.modules.BackupModule;
import app.contacts.query.DeviceSupport;
import app.contacts.query.StorageUtils;
import testsupport.Device;
import testsupport.PartnerApps;
import testsupport.Screens;
import testsupport.ShadowSdCardSpace;

/** Messages and mail go to the SD card through their partner apps and come back, run from the run screen as the chooser starts it. */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppRunTest {
    private Application app;
    private File card;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        card = Device.insertSdCard();
        PackageInfo info;
        try {
            // The checked exception is rethrown as an assertion, so setUp needs no throws clause.
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The info server's account document names this model as one using the market mail app.
        DevicePreferences.create(app).setMarketMailModels(Collections.singleton(DeviceSupport.getDeviceModel()));
        // These are the permissions the mail partner app defines. Backup and restore need them
        // granted.
        shadowOf(app).grantPermissions(PartnerApps.AUEMAIL + ".permission.vmessage", PartnerApps.AUEMAIL + ".permission.READ_MAILINFO");
        ProcessPreferences.create(app).setEmailPermission(true);
        ProcessPreferences.create(app).setSmsPermission(true);
        MessageStore.clear();
        MessageStore.add(new MessageStore.Message("t1", "090-1111-2222", 1700000000000L, "hello"));
        // The two-line body checks that line breaks survive the export and the import.
        MessageStore.add(new MessageStore.Message("t1", "090-1111-2222", 1700000060000L, "see you\nat six"));
        MessageStore.add(new MessageStore.Message("t2", "080-3333-4444", 1700000120000L, "ok"));
        MailStore.clear();
        MailStore.add(new MailStore.Mail("a@example.com", "Lunch", "Noon at the usual place."));
        // The CR LF in the body checks that the mail archive keeps line ends byte for byte.
        MailStore.add(new MailStore.Mail("b@example.com", "Report", "Attached.\r\nRegards"));
        MailStore.add(new MailStore.Mail("c@example.com", "Hi", "Long time no see."));
    }

    @After
    public void tearDown() {
        // Process-wide state the app keeps in statics goes back to how a fresh start has it.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        DevicePreferences.create(app).setMarketMailModels(Collections.emptySet());
        BackupRestoreReceiverDangerous.failExport = false;
        MessageStore.clear();
        MailStore.clear();
    }

    private RunningProcessActivity run(BackupTarget target, boolean backup, Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass).create();
        // The run screen binds to this controller's service, not to one it starts itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), service.get().onBind(null));
        ArrayList<ProcessDataStatus> targets = new ArrayList<>();
        targets.add(new ProcessDataStatus(target, true, true));
        Intent intent = new Intent(app, RunningProcessActivity.class).putExtra("key_process_type", backup)
                .putParcelableArrayListExtra("key_extra_target_check_list", targets);
        ActivityController<RunningProcessActivity> screen = Robolectric.buildActivity(RunningProcessActivity.class, intent).setup();
        Intent[] started = new Intent[1];
        // Start requests without an action are passed over until one with an action arrives.
        Screens.waitUntil("service start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null && started[0].getAction() != null);
        service.get().onStartCommand(started[0], 0, 1);
        // Result rows appear only once the run has finished.
        Screens.waitUntil("result rows", () -> screen.get().binding.bottomContainer.getChildCount() > 0);
        return screen.get();
    }

    /**
     * Walks the tree and collects files whose names start with the prefix. A missing directory
     * gives an empty list.
     */
    private static List<File> find(File dir, String prefix) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) found.addAll(find(f, prefix));
                else if (f.getName().startsWith(prefix)) found.add(f);
            }
        }
        return found;
    }

    @Test
    public void messagesBackupLeavesTheExportOnTheCardAndRestoreHandsItBack() {
        PartnerApps.installMessagingApp(530034);

        RunningProcessActivity backupScreen = run(BackupTarget.SMS, true, BackupProcessService.class);
        // One item finished out of one.
        assertEquals("1/1", backupScreen.binding.itemSection.messageText.getText().toString());
        List<File> exports = find(card, "rcs_");
        assertEquals("exports on the card: " + exports, 1, exports.size());
        // The export lands in an RCS folder, with a 14-digit stamp in its name.
        assertTrue(exports.get(0).getPath(), exports.get(0).getPath().matches(".*/RCS/rcs_[0-9]{14}\\.backup"));

        MessageStore.clear();
        // Without document access to the card, the backup stays in the app's folder on it: the restore reads that layout.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.KITKAT);
        run(BackupTarget.SMS, false, RestoreProcessService.class);
        List<MessageStore.Message> back = MessageStore.all();
        // The messages come back in the order they were added. Index 1 is the two-line one.
        assertEquals(3, back.size());
        assertEquals("see you\nat six", back.get(1).body);
        assertEquals("t2", back.get(2).threadId);
    }

    @Test
    public void olderMessagingAppExportsAndImportsPlainSms() {
        // Before RCS (version 500000) the app answers the vmessage backup broadcasts with a zip in the folder named to it.
        PartnerApps.installMessagingApp(400000);

        run(BackupTarget.SMS, true, BackupProcessService.class);
        // This version writes sms_ zips, not rcs_ exports.
        List<File> exports = find(card, "sms_");
        assertEquals("exports on the card: " + exports, 1, exports.size());
        assertTrue(exports.get(0).getPath(), exports.get(0).getPath().matches(".*/SMS/sms_[0-9]{14}\\.zip"));

        MessageStore.clear();
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.KITKAT);
        run(BackupTarget.SMS, false, RestoreProcessService.class);
        // Only the count is checked for this path.
        assertEquals(3, MessageStore.all().size());
    }

    @Test
    public void failedExportLeavesNothingOnTheCard() {
        PartnerApps.installMessagingApp(530034);
        BackupRestoreReceiverDangerous.failExport = true;

        RunningProcessActivity screen = run(BackupTarget.SMS, true, BackupProcessService.class);

        assertEquals(Collections.emptyList(), find(card, "rcs_"));
        // Zero of one item succeeded, and no partial export is left behind.
        assertEquals("0/1", screen.binding.itemSection.messageText.getText().toString());
    }

    @Test
    public void mailBackupLeavesTheArchiveOnTheCardAndRestoreHandsItBack() {
        PartnerApps.installMailApp(10214);
        run(BackupTarget.MAIL, true, BackupProcessService.class);
        List<File> archives = find(card, "mail_");
        assertEquals("archives on the card: " + archives, 1, archives.size());
        // The archive has to be non-empty.
        assertTrue(archives.get(0).getPath(), archives.get(0).getPath().contains("/Mail/") && archives.get(0).length() > 0);

        MailStore.clear();
        // Without document access to the card, the backup stays in the app's folder on it: the restore reads that layout.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.KITKAT);
        run(BackupTarget.MAIL, false, RestoreProcessService.class);
        List<MailStore.Mail> back = MailStore.all();
        assertEquals(3, back.size());
        assertEquals("Report", back.get(1).subject);
        assertEquals("Attached.\r\nRegards", back.get(1).body);
    }

    @Test
    @Config(shadows = ShadowSdCardSpace.class)
    public void copyOntoAFullCardIsRefusedAndLeavesNoFile() throws Exception {
        // The mail backup falls back to this copy when the export cannot be renamed onto the card.
        File src = new File(app.getFilesDir(), "mail_export.zip");
        // The 100-byte source is bigger than the 1 free byte the card reports.
        Files.write(src.toPath(), new byte[100]);
        File dest = new File(card, "Android/data/com.lanretix.android.ausdbackup/files/mail_export.zip");
        ShadowSdCardSpace.setFreeBytes(card, 1);
        // The module's file mover and its copy are package-private.
        Constructor<ModuleFactory> mover = ModuleFactory.class.getDeclaredConstructor(Context.class, BackupModule.class);
        mover.setAccessible(true);
        Method copyFile = FileModuleBase.class.getDeclaredMethod("copyFile", File.class, File.class);
        copyFile.setAccessible(true);

        // A null module is enough for the copy. It has to report false, not throw.
        assertFalse((Boolean) copyFile.invoke(mover.newInstance(app, null), src, dest));
        // A refused copy must not leave a partial file.
        assertFalse(dest.exists());
    }
}
