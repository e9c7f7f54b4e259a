package com.lanretix.android.ausdbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.backup.modules.ModuleConfig;
import app.contacts.query.FileUtils;

import com.lanretix.android.mamoru.connection.file.CalendarSupportInfoRequest;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.mamoru.services.process.ProcessDataStatus;

import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import infoserver.InfoServer;
import testsupport.Device;
import testsupport.ShadowSdCardSpace;

/** The run screen driving the backup and restore services, with contacts as the target. */
@RunWith(RobolectricTestRunner.class)
public class RunningProcessActivityTest {
    /**
     * Compared byte for byte after the restore.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    private Application app;
    private File sdCard;
    private File backupDir;
    private ServiceController<? extends Service> service;
    /**
     * Every service built is kept, so tearDown destroys all of them, including both the backup and
     * the restore service in one test.
     */
    private final ArrayList<ServiceController<? extends Service>> services = new ArrayList<>();
    private final PauseAtFirstProgress pause = new PauseAtFirstProgress();
    private ActivityController<RunningProcessActivity> screenController;
    private InfoServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.installSystemProviders();
        sdCard = Device.insertSdCard();
        backupDir = new File(sdCard, "Android/data/com.lanretix.android.ausdbackup/files");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        Device.addContact("Taro Yamada", "09011112222");
        Device.addContact("Hanako Suzuki", "09033334444");
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, PHOTO);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, "Family");
        // A null account makes this a local group.
        group.putNull(ContactsContract.Groups.ACCOUNT_NAME);
        Uri groupUri = app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group);
        ContentValues member = new ContentValues();
        member.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        member.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        member.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, ContentUris.parseId(groupUri));
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, member);
    }

    @After
    public void tearDown() {
        // Releases a worker still held at the pause, so it can end before its services are
        // destroyed.
        pause.go.countDown();
        for (ServiceController<? extends Service> each : services) {
            each.destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Only the tests that register the pause have it on the bus.
        if (ModuleConfig.getConfig().isRegistered(pause)) {
            ModuleConfig.getConfig().unregister(pause);
        }
    }

    @Test
    public void contactsBackUpToTheSdCardAndRestoreIntoTheProvider() throws Exception {
        RunningProcessActivity screen = awaitResult(start(true, BackupProcessService.class));

        String json = readAll(backupDir);
        assertTrue(json, json.contains("Taro Yamada") && json.contains("09033334444"));
        assertEquals("2/2", screen.binding.itemSection.messageText.getText().toString());
        // One target gives a bar of 1 out of 1.
        assertEquals(1, screen.binding.itemSection.progressBar.getProgress());
        assertEquals(1, screen.binding.itemSection.progressBar.getMax());
        assertEquals("[2]", rowCounts(screen));
        // Notifications are read by the ids the services post them under.
        assertEquals(app.getString(R.string.notification_backup_complete), notificationText(230));
        screen.binding.primaryButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Deleting every raw contact and group makes the restore rebuild them. The group comes
        // back with a new id.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        app.getContentResolver().delete(ContactsContract.Groups.CONTENT_URI, null, null);
        awaitResult(start(false, RestoreProcessService.class));
        assertEquals("[Hanako Suzuki, Taro Yamada]", names().toString());
        try (Cursor membership = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
             Cursor groups = app.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID}, ContactsContract.Groups.TITLE + "='Family'", null, null)) {
            assertTrue("group not restored", groups.moveToFirst());
            assertTrue("membership not restored", membership.moveToFirst());
            // The restored membership has to point at the restored group's new id, not the old
            // one.
            assertEquals(groups.getLong(0), membership.getLong(0));
        }
        try (Cursor photo = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null)) {
            assertTrue("photo not restored", photo.moveToFirst());
            assertArrayEquals(PHOTO, photo.getBlob(0));
        }
        assertEquals(app.getString(R.string.notification_restore_complete), notificationText(240));
    }

    @Test
    public void restoreSkipsContactsAlreadyInTheProvider() throws Exception {
        awaitResult(start(true, BackupProcessService.class));
        // One contact is left in place, so the restore meets it as a duplicate.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID + "=1", null);

        RunningProcessActivity screen = awaitResult(start(false, RestoreProcessService.class));
        assertEquals("[Hanako Suzuki, Taro Yamada]", names().toString());
        // A contact already there counts as restored.
        assertEquals("[2]", rowCounts(screen));
    }

    @Test
    public void stopConfirmedOnTheRunScreenStopsTheBackup() throws Exception {
        ModuleConfig.getConfig().register(pause);
        RunningProcessActivity screen = start(true, BackupProcessService.class);
        assertTrue("backup did not start", pause.reached.await(5, TimeUnit.SECONDS));

        // The first tap is declined. The second is confirmed.
        screen.binding.itemSection.actionButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("declining the confirmation keeps the run", View.VISIBLE,
                screen.binding.itemSection.actionButton.getVisibility());
        screen.binding.itemSection.actionButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The worker is released only after the stop, so it sees the stop at its next step.
        pause.go.countDown();
        awaitResult(screen);
        // Dialog 9, the stopped message (Robolectric's showDialog reaches only onCreateDialog(int), so its id is checked).
        assertEquals(Integer.valueOf(9), shadowOf(screen).getLastShownDialogId());
        assertFalse("backup files left on the card", readAll(backupDir).contains("Taro Yamada"));
        assertEquals(app.getString(R.string.notification_backup_stop), notificationText(230));
    }

    @Test
    public void runScreenRecreatedDuringTheBackupWaitsForItAndShowsItsCounts() throws Exception {
        ModuleConfig.getConfig().register(pause);
        start(true, BackupProcessService.class);
        assertTrue("backup did not start", pause.reached.await(5, TimeUnit.SECONDS));

        // As on a rotation: the screen is built again while the run goes on.
        screenController.recreate();
        ShadowLooper.idleMainLooper();
        // Gives the held worker time. While it stays held, the new screen must not show results.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals("no result rows while the run goes on", 0, screenController.get().binding.bottomContainer.getChildCount());
        pause.go.countDown();
        assertEquals("[2]", rowCounts(awaitResult(screenController.get())));
    }

    @Test
    public void stopActionOfTheProgressNotificationStopsTheBackup() throws Exception {
        ModuleConfig.getConfig().register(pause);
        RunningProcessActivity screen = start(true, BackupProcessService.class);
        assertTrue("backup did not start", pause.reached.await(5, TimeUnit.SECONDS));

        Notification progress = shadowOf(notificationManager()).getNotification(200);
        // The action sends a start request to the service. It is handed over by hand with start id
        // 2, since the first start used 1.
        progress.actions[0].actionIntent.send();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        pause.go.countDown();
        awaitResult(screen);

        assertFalse("backup files left on the card", readAll(backupDir).contains("Taro Yamada"));
        assertEquals(app.getString(R.string.notification_backup_stop), notificationText(230));
    }

    @Test
    public void stopActionOfTheRestoreNotificationStopsTheRestore() throws Exception {
        awaitResult(start(true, BackupProcessService.class));
        // The contacts are emptied before the restore, so an empty list afterwards shows nothing
        // was written.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        ModuleConfig.getConfig().register(pause);
        RunningProcessActivity screen = start(false, RestoreProcessService.class);
        assertTrue("restore did not start", pause.reached.await(5, TimeUnit.SECONDS));

        shadowOf(notificationManager()).getNotification(210).actions[0].actionIntent.send();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        pause.go.countDown();
        awaitResult(screen);

        assertEquals("[]", names().toString());
        assertEquals(app.getString(R.string.notification_restore_stop), notificationText(240));
    }

    @Test
    public void backupWithoutContactsPermissionEndsInTheFailureMessage() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        RunningProcessActivity screen = awaitResult(start(true, BackupProcessService.class));

        assertFalse(readAll(backupDir).contains("Taro Yamada"));
        assertEquals("[0]", rowCounts(screen));
        assertEquals(app.getString(R.string.notification_backup_error), notificationText(230));
    }

    @Test
    @Config(shadows = ShadowSdCardSpace.class)
    public void backupOntoAFullSdCardEndsInTheFailureMessage() throws Exception {
        ShadowSdCardSpace.setFreeBytes(sdCard, 100);
        RunningProcessActivity screen = awaitResult(start(true, BackupProcessService.class));

        // With 100 free bytes the backup fails, and no contact reaches the card.
        assertFalse(readAll(backupDir).contains("Taro Yamada"));
        assertEquals("[0]", rowCounts(screen));
        assertEquals(app.getString(R.string.notification_backup_error), notificationText(230));
    }

    @Test
    @Config(shadows = ShadowSdCardSpace.class)
    public void videoBackupOntoAFullSdCardEndsInTheNotEnoughSpaceMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION);
        File movies = new File(Device.mountInternalStorage(), Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File clip = new File(movies, "MOV_0001.mp4");
        Files.write(clip.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        ContentValues video = new ContentValues();
        video.put("_data", clip.getAbsolutePath());
        video.put("_display_name", clip.getName());
        video.put("_size", clip.length());
        video.put("mime_type", "video/mp4");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        ShadowSdCardSpace.setFreeBytes(sdCard, 100);

        RunningProcessActivity screen = awaitResult(start(true, BackupProcessService.class, BackupTarget.VIDEO));

        // Video reports the not-enough-space message, not the generic error the contacts backup
        // gives.
        assertEquals(app.getString(R.string.error_backup_space_not_enough), notificationText(230));
        assertEquals("[0]", rowCounts(screen));
        assertFalse("backup files left on the card", readAll(backupDir).contains("MOV_0001"));
    }

    @Test
    public void calendarBacksUpThroughTheServiceAndRestoresEventsWithReminders() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        server = Device.startInfoServer(new File("stubs/infoserver/files"));
        // The calendar support info from the stub server is stored before the backup.
        DefaultAppSettings.create(app).save(new CalendarSupportInfoRequest(0).run(), System.currentTimeMillis());
        long work = calendar("Work");
        long home = calendar("Home");
        event(work, "Meeting", 1, 10, 30);
        event(home, "Dentist", 2, 60, 1440);
        event(home, "Walk", 3);

        RunningProcessActivity screen = awaitResult(start(true, BackupProcessService.class, BackupTarget.CALENDAR));
        assertEquals("[3]", rowCounts(screen));
        assertEquals(app.getString(R.string.notification_backup_complete), notificationText(230));

        app.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, null, null);
        app.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
        screen = awaitResult(start(false, RestoreProcessService.class, BackupTarget.CALENDAR));
        assertEquals("[3]", rowCounts(screen));
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"_id", "title"}, null, null, "title")) {
            ArrayList<String> restored = new ArrayList<>();
            while (events.moveToNext()) {
                try (Cursor reminders = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                        new String[]{"minutes"}, "event_id=?", new String[]{events.getString(0)}, "minutes")) {
                    StringBuilder minutes = new StringBuilder();
                    while (reminders.moveToNext()) {
                        minutes.append(' ').append(reminders.getInt(0));
                    }
                    restored.add(events.getString(1) + minutes);
                }
            }
            // Walk was made without reminders, so no minutes follow its title.
            assertEquals("[Dentist 60 1440, Meeting 10 30, Walk]", restored.toString());
        }
        assertEquals(app.getString(R.string.notification_restore_complete), notificationText(240));
    }

    /** Holds the run at its first progress event until the test lets it go. */
    public static class PauseAtFirstProgress {
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);

        /**
         * EventBus calls this on the posting thread, so the worker blocks here. After go counts
         * down, later events pass straight through. The 5-second timeout keeps a forgotten release
         * from blocking the run for good.
         */
        @Subscribe
        public void onProgress(ProgressUpdateEvent event) throws InterruptedException {
            reached.countDown();
            go.await(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Opens the run screen for the contacts (or the given) target as the chooser does, with the process service
     * bound to it, and hands the service the start request the screen sends.
     */
    private RunningProcessActivity start(boolean backup, Class<? extends Service> serviceClass) throws Exception {
        return start(backup, serviceClass, BackupTarget.ADDRESS_BOOK);
    }

    private RunningProcessActivity start(boolean backup, Class<? extends Service> serviceClass, BackupTarget target) throws Exception {
        if (!backup) {
            // The top screen's restore row runs the migration first: the backup moves to the card's root.
            FileUtils.migrateSdBackupData(app);
        }
        service = Robolectric.buildService(serviceClass).create();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.get().onBind(null));
        ArrayList<ProcessDataStatus> targets = new ArrayList<>();
        targets.add(new ProcessDataStatus(target, true, true));
        Intent intent = new Intent(app, RunningProcessActivity.class)
                .putExtra("key_process_type", backup)
                .putParcelableArrayListExtra("key_extra_target_check_list", targets);
        ActivityController<RunningProcessActivity> screen = Robolectric.buildActivity(RunningProcessActivity.class, intent).setup();
        // Kept so a test can recreate this screen.
        screenController = screen;
        Intent[] started = new Intent[1];
        await("service start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getAction() != null);
        // Lets the screen take the binding before the service starts working.
        ShadowLooper.idleMainLooper();
        // The screen's start request is run by hand with start id 1.
        service.get().onStartCommand(started[0], 0, 1);
        return screen.get();
    }

    private static RunningProcessActivity awaitResult(RunningProcessActivity screen) throws Exception {
        await("result rows", () -> screen.binding.bottomContainer.getChildCount() > 0);
        return screen;
    }

    /**
     * Polls for up to 10 seconds. Each pass idles the main looper so results posted from workers
     * reach the screen.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static String rowCounts(RunningProcessActivity screen) {
        ArrayList<String> counts = new ArrayList<>();
        for (int i = 0; i < screen.binding.bottomContainer.getChildCount(); i++) {
            TextView date = screen.binding.bottomContainer.getChildAt(i).findViewById(R.id.date_text);
            String text = date.getText().toString();
            // Keeps only the digits of each row's count. The not-protected text counts as 0.
            counts.add(text.equals(screen.getString(R.string.StatusProtectionNotProtected)) ? "0" : text.replaceAll("\\D", ""));
        }
        return counts.toString();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Service.NOTIFICATION_SERVICE);
    }

    private String notificationText(int id) {
        Notification notification = shadowOf(notificationManager()).getNotification(id);
        assertNotNull("no notification " + id, notification);
        // Gives "null" when the notification has no text.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private long calendar(String name) {
        ContentValues v = new ContentValues();
        v.put("account_name", "Phone");
        v.put("account_type", "LOCAL");
        v.put("name", name);
        v.put("calendar_displayName", name);
        // 700 is the owner access level in CalendarContract.
        v.put("calendar_access_level", 700);
        v.put("ownerAccount", "Phone");
        return ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    /** An event the given number of days ahead, with reminders the given minutes before it. */
    private void event(long calendarId, String title, int daysAhead, int... reminderMinutes) {
        // Milliseconds per day as a long, so the product cannot overflow int.
        long start = System.currentTimeMillis() + daysAhead * 86_400_000L;
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendarId);
        v.put("title", title);
        v.put("dtstart", start);
        v.put("dtend", start + 3600_000L);
        v.put("eventTimezone", "Asia/Tokyo");
        // Events with reminders have hasAlarm set. Walk has none.
        v.put("hasAlarm", reminderMinutes.length > 0 ? 1 : 0);
        long id = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v));
        for (int minutes : reminderMinutes) {
            ContentValues r = new ContentValues();
            r.put("event_id", id);
            r.put("minutes", minutes);
            // Method 1 is an alert reminder.
            r.put("method", 1);
            app.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, r);
        }
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME},
                ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, "data1")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /**
     * Joins the path and contents of every file below dir. A missing directory gives an empty
     * string.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                text.append(file.isDirectory() ? readAll(file)
                        : file.getPath() + ":" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) + "\n");
            }
        }
        return text.toString();
    }
}
