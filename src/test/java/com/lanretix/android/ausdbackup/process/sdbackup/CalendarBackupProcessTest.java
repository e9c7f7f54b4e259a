package com.lanretix.android.ausdbackup.process.sdbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.backup.modules.CalendarModule;
import app.backup.modules.ModuleType;
import app.contacts.query.StorageUtils;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import com.lanretix.android.mamoru.connection.file.CalendarSupportInfoRequest;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import config.PathConstants;
import infoserver.InfoServer;
import testsupport.Device;

/** Calendar backup to the SD card and restore from it, run as the backup and restore services run a target. */
@RunWith(RobolectricTestRunner.class)
public class CalendarBackupProcessTest {
    private Application app;
    private ContentResolver resolver;
    private InfoServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Device.insertSdCard();
        Device.installSystemProviders();
        resolver = app.getContentResolver();
        loadCalendarRules(new File("stubs/infoserver/files"));
    }

    /** The calendar rules come from the info server at launch, stored as the launch screen stores them. */
    private void loadCalendarRules(File documents) throws Exception {
        // A test that loads other rules calls this a second time, so the server started in setUp
        // is stopped before its replacement starts; tearDown stops only the last one.
        if (server != null) {
            server.stop();
        }
        server = Device.startInfoServer(documents);
        // The fetched rules are saved with the current time, so they count as fresh when the
        // backup and restore targets read them.
        DefaultAppSettings.create(app).save(new CalendarSupportInfoRequest(0).run(), System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long calendar(String name) {
        return calendar(name, "LOCAL");
    }

    private long calendar(String name, String accountType) {
        ContentValues v = new ContentValues();
        v.put("account_name", "Phone");
        v.put("account_type", accountType);
        v.put("name", name);
        v.put("calendar_displayName", name);
        v.put("calendar_color", 0xFF00FF00);
        v.put("calendar_access_level", 700);
        v.put("ownerAccount", "Phone");
        v.put("calendar_timezone", "Asia/Tokyo");
        return ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    private long event(long calendarId, String title, long start, int... reminderMinutes) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendarId);
        v.put("title", title);
        v.put("dtstart", start);
        // Each plain event lasts one hour (3600_000 ms).
        v.put("dtend", start + 3600_000L);
        v.put("eventTimezone", "Asia/Tokyo");
        // Checked unchanged after the restore.
        v.put("accessLevel", 2);
        // The flag is 1 only when reminder rows are inserted below, so it always matches them.
        v.put("hasAlarm", reminderMinutes.length > 0 ? 1 : 0);
        long id = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, v));
        for (int minutes : reminderMinutes) {
            ContentValues r = new ContentValues();
            r.put("event_id", id);
            r.put("minutes", minutes);
            r.put("method", 1);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, r);
        }
        return id;
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private void removeAll() {
        // Reminders go first, then events, then calendars, so no child row is left pointing at a
        // removed parent.
        resolver.delete(CalendarContract.Reminders.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
    }

    @Test
    public void calendarsEventsAndRemindersGoToTheSdCardAndComeBack() throws Exception {
        long work = calendar("Work");
        long home = calendar("Home");
        long now = System.currentTimeMillis();
        // Events fall one to four days ahead (86_400_000 ms is one day), and their reminders total
        // 2 + 1 + 1 + 0 = 4, the count checked after restore.
        event(work, "Meeting", now + 86_400_000L, 10, 30);
        event(work, "Review", now + 2 * 86_400_000L, 15);
        event(home, "Dentist", now + 3 * 86_400_000L, 60);
        event(home, "Walk", now + 4 * 86_400_000L);

        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_BACKUP);

        File file = new File(StorageUtils.getRemovableSDBackupPathDefault(app) + PathConstants.CALENDAR_DIR, "Calendar.json");
        assertTrue("backup file " + file, file.isFile());
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (String held : new String[]{"Work", "Home", "Meeting", "Review", "Dentist", "Walk", "\"reminder\"", "robolectric"}) {
            assertTrue(held + " in " + json, json.contains(held));
        }

        removeAll();
        // The top screen resets the restore path mode each time it comes back, before a restore is chosen.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_RESTORE);

        // Both calendars belong to the device's one calendar account, which gets one calendar back holding every event.
        assertEquals(1, count(CalendarContract.Calendars.CONTENT_URI, "account_name=? and account_type=?", "Phone", "LOCAL"));
        assertEquals(4, count(CalendarContract.Events.CONTENT_URI, "account_name=? and account_type=?", "Phone", "LOCAL"));
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"_id", "title", "accessLevel"}, "title=?", new String[]{"Meeting"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("access level kept", 2, c.getInt(2));
            // Meeting was given two reminders, 10 and 30 minutes.
            assertEquals(2, count(CalendarContract.Reminders.CONTENT_URI, "event_id=?", c.getString(0)));
        }
        // Four reminders in all: two on Meeting, one each on Review and Dentist, none on Walk.
        assertEquals(4, count(CalendarContract.Reminders.CONTENT_URI, null));
    }

    @Test
    public void aJobThatResetsItsSuccessCountCountsEachLaterSuccess() {
        // As the calendar backup does after a failed move to the card: reset, then record its events.
        ProcessBase job = new ProcessBase(ProcessContract.BackupCallback.Manual, "1") {};
        job.resetSuccessCount();
        job.recordCount(2, true);
        // One recordCount of 2 after the reset gives exactly 2.
        assertEquals(2, job.successCount.get());
    }

    @Test
    public void aRepeatingEventComesBackWithItsDurationAndNoEnd() throws Exception {
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendar("Work"));
        v.put("title", "Standup");
        v.put("dtstart", System.currentTimeMillis() + 86_400_000L);
        // A repeating event carries a duration and no dtend, and the restore must keep that shape.
        v.put("duration", "PT1H");
        v.put("rrule", "FREQ=WEEKLY");
        v.put("eventTimezone", "Asia/Tokyo");
        resolver.insert(CalendarContract.Events.CONTENT_URI, v);

        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_BACKUP);
        removeAll();
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_RESTORE);

        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"dtend", "duration", "rrule"}, "title=?", new String[]{"Standup"}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue("no end", c.isNull(0));
            assertEquals("PT1H", c.getString(1));
            assertEquals("FREQ=WEEKLY", c.getString(2));
        }
    }

    @Test
    public void onAMultiAccountModelEachCalendarComesBackUnderItsOwnAccount() throws Exception {
        // This replaces the server that setUp started with rules for a model that holds more than
        // one calendar account.
        loadCalendarRules(new File("stubs/infoserver/files-multi-account"));
        long phone = calendar("Phone", "LOCAL");
        long sub = calendar("Sub", "com.example.phone.sub");
        long now = System.currentTimeMillis();
        event(phone, "Meeting", now + 86_400_000L, 10);
        event(sub, "Dentist", now + 2 * 86_400_000L, 60);

        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_BACKUP);
        removeAll();
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_RESTORE);

        // Unlike the single-account case, the two calendars stay separate.
        assertEquals(2, count(CalendarContract.Calendars.CONTENT_URI, null));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title=? and account_type=?", "Dentist", "com.example.phone.sub"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title=? and account_type=?", "Meeting", "LOCAL"));
        // One reminder each, 10 and 60 minutes.
        assertEquals(2, count(CalendarContract.Reminders.CONTENT_URI, null));
    }

    @Test
    public void missingBackupFileMeansNoDataToRestore() {
        // A calendar exists on the device, but no backup file was written, so the card side
        // reports no data.
        calendar("Work");
        CalendarModule module = new CalendarModule(app, ProcessContract.BackupCallback.Manual);
        BRInfo info = module.getPrimaryInfo();
        assertTrue(info.hasState(BRInfo.BRState.STATE_DATA_NONE));

        Device.runTarget(ModuleType.CALENDAR, ProcessEnums.ProcessType.SD_RESTORE);
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI, null));
    }
}
