/*
 * Backs up the device's calendars, events and reminders to a JSON file on removable storage, and
 * restores them into the system calendar provider. A backup first counts items (getModeId), then
 * writes calendar, event, model and reminder sections through BackupWriter, which checks free
 * space before each write. writeCalendars must run before the event and reminder writers, because
 * it fills the holiday calendar id list they filter on. A restore parses the file into a throwaway
 * SQLite database (BackupDatabase), then inserts calendars, then events with their reminders,
 * mapping backed-up accounts onto the current account. WriteListener and RestoreListener scale
 * item counts so that the final progress value equals the event count.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import ContextProvider.AppContext;
import listener.BackupOption;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import config.PathConstants;
import database.TableBase;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import app.backup.modules.ModuleType;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import errors.StorageSpaceException;
import app.contacts.query.AccountHelper;
import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretix.android.ausdbackup.data.calendar.CalendarData;
import com.lanretix.android.ausdbackup.data.calendar.EventData;
import com.lanretix.android.ausdbackup.data.calendar.ReminderData;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.FileModuleBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * カレンダーのバックアップ
 */
public abstract class CalendarBackupProcess extends SdBackupBase {
    /**
     * Tag passed to AppLogger only by the error log for restoreEvents' calendar lookup.
     */
    private static final String logTag = "com.lanretix.android.ausdbackup.process.sdbackup.i";
    /**
     * Gates the extra debug logging in the restore loops.
     */
    private static boolean debugEnabled = false;
    private static final String[] calendarIdProjection = new String[]{"_id"};
    private static final String[] eventIdProjection = new String[]{"_id"};
    /**
     * Used by restoreEvents for the duplicate-event check, which only needs to know whether a
     * matching row exists.
     */
    private static final String[] reminderIdProjection = new String[]{"_id"};
    private static final String[] accountProjection = new String[]{"account_name", "account_type"};

    /**
     * Holds the ids of holiday calendars, collected by writeCalendars as boxed Long values.
     * queryEvents and writeReminders pass it to isOwnedEvent, so calendars must be written before
     * events and reminders.
     */
    private final ArrayList calendarIds = new ArrayList();
    /**
     * Device model from AccountHelper.getDeviceModel(). It is refreshed by backup, getModeId and
     * restoreDatabase, keys the account preference lookups, and is written as the model section of
     * the file.
     */
    protected String userKey;
    /**
     * Counts from the last successful getModeId run. Once set, getModeId and getBackupSizeBytes
     * answer from it without querying the provider again.
     */
    protected ItemCounts backupCounts = null;
    /**
     * Cached result of getRestoreState; -1 means not yet computed.
     */
    private int cachedCount = -1;
    /**
     * Cached result of getBackupFileSize; -1 means not yet computed.
     */
    private long cachedSize = -1;
    public CalendarBackupProcess(Context context, BackupOption backupOption, ProcessContract.BackupCallback backupCallback, String str) {
        super(context, backupOption, backupCallback, str);
    }

    /**
     * Deletes every calendar_temp_*.db file left in the cache directory, including those from
     * restores that never reached deleteDatabase.
     */
    public static void clearTempFiles(Context context) {
        BackupDatabase.deleteTempDbs(context);
    }

    /**
     * Recreates each backed-up calendar whose resolved account has no calendar on the device.
     * queryCalendars returns a cursor already on its first row, or null, so the do-while reads a
     * row before advancing. Each row's account is first mapped to the current device's account. A
     * row counts toward progress when a matching calendar exists or an insert is attempted. A row
     * with a restore-ignored type reports nothing.
     */
    private void restoreCalendars(BackupDatabase database, ProcessEnums.ProcessType processType, RestoreListener listener) {
        // Model recorded in the backup file, as opposed to this.userKey, which is the current
        // device's model. The two are compared below for multi-account handling.
        String userKey = database.getModel();
        Cursor allCalendars;
        try {
            allCalendars = database.queryCalendars();
        } catch (Throwable e) {
            AppLogger.error(e);
            return;
        }
        try (Cursor cursor = allCalendars) {
            ContentResolver contentResolver = context.getContentResolver();
            // The current account name and type for this device are the defaults for every
            // restored calendar.
            String currentAccountName = AccountHelper.getPreferenceValue(context, this.userKey);
            String currentAccountType = AccountHelper.getCachedModelValue(context, this.userKey);
            // Caches the account name for each backed-up account type in the multi-account case,
            // so that preference is read once per type during this run.
            HashMap hashMap = new HashMap();
            // Null means the backup holds no calendar rows.
            if (cursor == null) {
                return;
            }
            int i = 0;
            do {
                // Stops as soon as the process has finished or failed, and leaves the remaining
                // calendars unrestored.
                if (isSuccess() || isErrorState()) {
                    return;
                }
                CalendarData readCalendar = database.readCalendar(cursor);
                String accountType = readCalendar.getAccountType();
                if (debugEnabled) {
                    AppLogger.debug("\n\tisPhoneCalendarType" + "=" + DefaultAppSettings.create(context).isBodyCalendarAccount(accountType) + "\n\tisHTCMulti" + "=" + DefaultAppSettings.create(context).isMultiAccount(this.userKey) + "\n\tisHTCMulti(backup)" + "=" + DefaultAppSettings.create(context).isMultiAccount(userKey));
                }
                // Account resolution works as follows. A body calendar account type keeps its type
                // when both the current model and the backed-up model are multi-account, and its
                // name is then looked up under userKey+accountType. Otherwise the type becomes the
                // current account type. Restore-ignored types are skipped, and any other type is
                // also switched to the current type.
                String accountName = currentAccountName;
                if (DefaultAppSettings.create(context).isBodyCalendarAccount(accountType)) {
                    if (DefaultAppSettings.create(context).isMultiAccount(this.userKey) && DefaultAppSettings.create(context).isMultiAccount(userKey)) {
                        if (hashMap.containsKey(accountType)) {
                            accountName = (String) hashMap.get(accountType);
                        } else {
                            accountName = AccountHelper.getPreferenceValue(context, this.userKey + accountType);
                            hashMap.put(accountType, accountName);
                        }
                    } else {
                        accountType = currentAccountType;
                    }
                } else if (DefaultAppSettings.create(context).isRestoreIgnore(accountType)) {
                    // continue inside a do-while jumps to the moveToNext() condition, so the
                    // cursor still advances and the loop ends after the last row.
                    continue;
                } else {
                    accountType = currentAccountType;
                }
                if (debugEnabled) {
                    AppLogger.debug("\n\taccountType" + "=" + accountType + "\n\taccountName" + "=" + accountName);
                }
                // onEnd is called once for each calendar row; the listener from
                // createRestoreListener does nothing there.
                listener.onEnd(processType);
                // an existing calendar (or no result cursor) counts as restored
                boolean exists = true;
                // Existence is checked by resolved account name and type only. Once any calendar
                // exists on that account, every later backed-up calendar for the same account
                // counts as already present and is not inserted.
                try (Cursor query = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, calendarIdProjection, "account_name=? and account_type=?", new String[]{accountName, accountType}, null)) {
                    if (query != null && !query.moveToFirst()) {
                        exists = false;
                    } else {
                        // Counted as a success for progress, with nothing inserted.
                        i++;
                        listener.onProgress(processType, i, true);
                    }
                } catch (Exception e2) {
                    AppLogger.error(e2);
                    // A failed lookup skips the row without reporting progress.
                    continue;
                }
                if (exists) {
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", readCalendar.getName());
                // sync_events is always set to 1 here, whatever value the backup holds.
                contentValues.put("sync_events", 1);
                contentValues.put("account_name", accountName);
                contentValues.put("account_type", accountType);
                contentValues.put("calendar_displayName", readCalendar.getCalendarDisplayName());
                contentValues.put("calendar_color", Integer.valueOf(readCalendar.getCalendarColor()));
                contentValues.put("calendar_access_level", readCalendar.getCalendarAccessLevel());
                contentValues.put("calendar_timezone", readCalendar.getCalendarTimeZone());
                // Empty or null cal_sync values are left out of the insert; non-empty ones are
                // copied as stored.
                if (StringUtils.isNotEmpty(readCalendar.getCalSync1())) {
                    contentValues.put("cal_sync1", readCalendar.getCalSync1());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync2())) {
                    contentValues.put("cal_sync2", readCalendar.getCalSync2());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync3())) {
                    contentValues.put("cal_sync3", readCalendar.getCalSync3());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync4())) {
                    contentValues.put("cal_sync4", readCalendar.getCalSync4());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync5())) {
                    contentValues.put("cal_sync5", readCalendar.getCalSync5());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync6())) {
                    contentValues.put("cal_sync6", readCalendar.getCalSync6());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync7())) {
                    contentValues.put("cal_sync7", readCalendar.getCalSync7());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync8())) {
                    contentValues.put("cal_sync8", readCalendar.getCalSync8());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync9())) {
                    contentValues.put("cal_sync9", readCalendar.getCalSync9());
                }
                if (StringUtils.isNotEmpty(readCalendar.getCalSync10())) {
                    contentValues.put("cal_sync10", readCalendar.getCalSync10());
                }
                // Whitespace is stripped from the account name to form the lookup key; for example
                // "my cal" becomes "mycal". On multi-account models the key is prefixed with
                // this.userKey.
                String trimmedName = accountName != null ? accountName.replaceAll("\\s", "") : "";
                String ownerAccount = DefaultAppSettings.create(context).isMultiAccount(this.userKey) ? AccountHelper.getCachedModelName(context, this.userKey + trimmedName) : AccountHelper.getCachedModelName(context, trimmedName);
                // An empty owner is replaced by a single space instead of being left out of the
                // row.
                if (StringUtils.isEmpty(ownerAccount)) {
                    ownerAccount = " ";
                }
                contentValues.put("ownerAccount", ownerAccount);
                Uri insert = null;
                try {
                    // Inserting through buildSyncUri marks the call as coming from a sync adapter
                    // for the account name and type read from the backup, while the row values
                    // carry the resolved ones. Any exception is logged and treated as a failed
                    // insert.
                    insert = contentResolver.insert(buildSyncUri(CalendarContract.Calendars.CONTENT_URI, readCalendar.getAccountName(), readCalendar.getAccountType()), contentValues);
                    if (debugEnabled && insert != null) {
                        AppLogger.debug("\n\tid" + "=" + ContentUris.parseId(insert) + "\n\tCalendarDisplayName" + "=" + readCalendar.getCalendarDisplayName());
                    }
                } catch (Throwable th2) {
                    AppLogger.warn(th2);
                }
                // A null Uri, from a provider refusal or an exception above, calls the
                // onInsertFailed hook. The row still counts toward progress, as a failure.
                if (insert == null) {
                    onInsertFailed();
                }
                i++;
                listener.onProgress(processType, i, insert != null);
            } while (cursor.moveToNext());
        } catch (Throwable th3) {
            // An error while walking the backup cursor ends the calendar pass; restoreDatabase
            // still runs restoreEvents afterwards.
            AppLogger.error(th3);
        }
    }

    /**
     * Inserts each backed-up event into the calendar found for its resolved account. Events that
     * already exist with the same calendar, title, start and end are skipped, and reminders are
     * restored for inserted events that had an alarm. Progress values are offset by the backed-up
     * calendar count so they continue where restoreCalendars stopped. onBegin is called at the
     * end, or at once when there are no events, so the listener can mark the remaining total as
     * done.
     */
    private void restoreEvents(BackupDatabase database, ProcessEnums.ProcessType processType, BRInfo brInfo, RestoreListener listener) {
        String userKey = database.getModel();
        Cursor allEvents;
        try {
            allEvents = database.queryEvents();
        } catch (Throwable e) {
            AppLogger.error(e);
            return;
        }
        try (Cursor cursor = allEvents) {
            ContentResolver contentResolver = context.getContentResolver();
            // When isRestoreSearch is true for this device, events go only into the calendar
            // displayed as "Phone" on the resolved account. Otherwise they go into the first
            // calendar row returned for that account.
            boolean isPhoneOnly = DefaultAppSettings.create(context).isRestoreSearch(this.userKey);
            String currentAccountName = AccountHelper.getPreferenceValue(context, this.userKey);
            String currentAccountType = AccountHelper.getCachedModelValue(context, this.userKey);
            HashMap hashMap = new HashMap();
            String selection = isPhoneOnly ? "account_name=? and account_type=? and calendar_displayName=?" : "account_name=? and account_type=?";
            // The account name and type placeholders are filled in for each row below; the
            // optional third argument stays fixed.
            String[] strArr = isPhoneOnly ? new String[]{null, null, "Phone"} : new String[]{null, null};
            // With no event rows, onBegin still runs so the listener can complete pending
            // progress.
            if (cursor == null) {
                listener.onBegin(processType);
                return;
            }
            int i = 0;
            do {
                if (isSuccess() || isErrorState()) {
                    return;
                }
                EventData readEvent = database.readEvent(cursor);
                ContentValues contentValues = new ContentValues();
                String accountType = readEvent.getAccountType();
                if (debugEnabled) {
                    AppLogger.debug("\n\tisPhoneCalendarType" + "=" + DefaultAppSettings.create(context).isBodyCalendarAccount(accountType) + "\n\tisHTCMulti" + "=" + DefaultAppSettings.create(context).isMultiAccount(this.userKey) + "\n\tisHTCMulti(backup)" + "=" + DefaultAppSettings.create(context).isMultiAccount(userKey));
                }
                String accountName = currentAccountName;
                // Uses the same account mapping as restoreCalendars, with the backup's model as
                // the second multi-account test.
                if (DefaultAppSettings.create(context).isBodyCalendarAccount(accountType)) {
                    if (DefaultAppSettings.create(context).isMultiAccount(this.userKey) && DefaultAppSettings.create(context).isMultiAccount(userKey)) {
                        if (hashMap.containsKey(accountType)) {
                            accountName = (String) hashMap.get(accountType);
                        } else {
                            accountName = AccountHelper.getPreferenceValue(context, this.userKey + accountType);
                            hashMap.put(accountType, accountName);
                        }
                    } else {
                        accountType = currentAccountType;
                    }
                } else if (DefaultAppSettings.create(context).isRestoreIgnore(accountType)) {
                    continue;
                } else {
                    accountType = currentAccountType;
                }
                if (debugEnabled) {
                    AppLogger.debug("\n\taccountType" + "=" + accountType + "\n\taccountName" + accountName);
                }
                strArr[0] = accountName;
                strArr[1] = accountType;
                listener.onEnd(processType);
                // -1 marks that no target calendar was found. Events that find no calendar are
                // counted as successes and are not inserted.
                long calendarId = -1;
                try (Cursor query = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, calendarIdProjection, selection, strArr, null)) {
                    if (query != null && query.moveToFirst()) {
                        calendarId = query.getLong(0);
                    } else {
                        // Counted as done without inserting anything; the calendar count offset
                        // keeps progress after the calendar pass.
                        i++;
                        listener.onProgress(processType, i + BackupDatabase.getCalendarCount(database), true);
                    }
                } catch (Exception e2) {
                    // A failed lookup leaves calendarId at -1, so the event is skipped without any
                    // progress report.
                    AppLogger.error(logTag, "[restoreEvents]", e2);
                }
                if (calendarId < 0) {
                    continue;
                }
                // an identical event already in the calendar counts as restored
                try (Cursor query2 = contentResolver.query(CalendarContract.Events.CONTENT_URI, reminderIdProjection, "calendar_id=? AND title=? AND dtstart=? AND dtend=? AND deleted=0", new String[]{Long.toString(calendarId), readEvent.getTitle(), String.valueOf(readEvent.getDtstart()), String.valueOf(readEvent.getDtend())}, null)) {
                    if (query2 != null && query2.moveToFirst()) {
                        i++;
                        listener.onProgress(processType, i + BackupDatabase.getCalendarCount(database), true);
                        continue;
                    }
                } catch (SecurityException e6) {
                    AppLogger.warn(e6);
                } catch (Throwable th) {
                    AppLogger.error(th);
                }
                // calendar_id points at the calendar resolved on this device, not at the backed-up
                // calendarId.
                contentValues.put("calendar_id", Long.valueOf(calendarId));
                contentValues.put("title", readEvent.getTitle());
                contentValues.put("description", readEvent.getDescription());
                contentValues.put("eventLocation", readEvent.getEventLocation());
                contentValues.put("eventTimezone", readEvent.getEventTimeZone());
                contentValues.put("dtstart", Long.valueOf(readEvent.getDtstart()));
                // lastDate is copied only for non-repeating events with a positive value;
                // repeating events are inserted without it.
                if (StringUtils.isEmpty(readEvent.getRrule()) && readEvent.getLastDate() > 0) {
                    contentValues.put("lastDate", Long.valueOf(readEvent.getLastDate()));
                }
                // the backup reads an event without an end (a repeating one) as 0: it comes back without one
                if (readEvent.getDtend() != 0) {
                    contentValues.put("dtend", Long.valueOf(readEvent.getDtend()));
                }
                // duration is always copied, even when null. rrule is copied only when present, so
                // a one-off event carries no rule.
                contentValues.put("duration", readEvent.getDuration());
                if (StringUtils.isNotEmpty(readEvent.getRrule())) {
                    contentValues.put("rrule", readEvent.getRrule());
                }
                contentValues.put("hasAlarm", Integer.valueOf(readEvent.getHasAlarm()));
                contentValues.put("allDay", Integer.valueOf(readEvent.getAllDay()));
                // An accessLevel of -1 is left out of the insert; any other value, including 0, is
                // copied.
                if (-1 != readEvent.getAccessLevel()) {
                    contentValues.put("accessLevel", Integer.valueOf(readEvent.getAccessLevel()));
                }
                Uri uri = null;
                try {
                    // The sync URI uses the event's backed-up account name together with the
                    // resolved account type.
                    uri = contentResolver.insert(buildSyncUri(CalendarContract.Events.CONTENT_URI, readEvent.getAccountName(), accountType), contentValues);
                    if (uri != null) {
                        long parseId = ContentUris.parseId(uri);
                        if (debugEnabled) {
                            AppLogger.debug("insert event\n\tid" + "=" + parseId + "\n\tTitle" + "=" + readEvent.getTitle());
                        }
                        // Reminders are looked up by the event's id in the backup and attached to
                        // the provider id just returned. An event whose hasAlarm is anything other
                        // than 1 gets no reminders.
                        if (readEvent.getHasAlarm() == 1) {
                            restoreReminders(database, readEvent.getId(), parseId);
                        }
                    }
                } catch (Throwable th2) {
                    AppLogger.warn(th2);
                }
                if (uri == null) {
                    onInsertFailed();
                }
                i++;
                // For example, with 2 backed-up calendars the third event reports 3 + 2 = 5.
                listener.onProgress(processType, i + BackupDatabase.getCalendarCount(database), uri != null);
            } while (cursor.moveToNext());
            // Tells the listener that the event pass has finished, so it can record any results
            // still outstanding.
            listener.onBegin(processType);
        } catch (Throwable th4) {
            AppLogger.error(th4);
        }
    }

    /**
     * Copies every backed-up reminder whose eventId equals id (the event's id in the backup) onto
     * the provider event eventId. queryReminders returns a cursor on its first row, or null, so
     * the do-while reads before advancing. A failed reminder insert calls onInsertFailed and does
     * not change restore progress.
     */
    private void restoreReminders(BackupDatabase backupDatabase, long id, long eventId) {
        try (Cursor queryReminders = backupDatabase.queryReminders(id)) {
            ContentResolver contentResolver = context.getContentResolver();
            if (queryReminders != null) {
                do {
                    ReminderData readReminder = backupDatabase.readReminder(queryReminders);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("event_id", Long.valueOf(eventId));
                    contentValues.put("method", Integer.valueOf(readReminder.getMethod()));
                    contentValues.put("minutes", Integer.valueOf(readReminder.getMinutes()));
                    Uri insert = null;
                    try {
                        insert = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, contentValues);
                        if (debugEnabled && insert != null) {
                            AppLogger.debug("insert reminder\n\tid" + "=" + ContentUris.parseId(insert) + "\n\tMINUTES" + "=" + readReminder.getMinutes() + "\n\tMETHOD" + "=" + readReminder.getMethod() + "\n\teventId" + "=" + eventId);
                        }
                    } catch (Throwable th) {
                        AppLogger.error(th);
                    }
                    if (insert == null) {
                        onInsertFailed();
                    }
                } while (queryReminders.moveToNext());
            }
        } catch (Throwable e) {
            AppLogger.error(e);
        }
    }

    /**
     * Adds the caller_is_syncadapter flag together with account_name and account_type query
     * parameters. The calendar provider requires all three when a caller acts as a sync adapter.
     * For example, the calendars URI gains
     * ?caller_is_syncadapter=true&account_name=...&account_type=....
     */
    private Uri buildSyncUri(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
    }

    /**
     * Counts the restorable events in the backup file by streaming its event section, and caches
     * the count. A nonexistent backup file returns 0 but resets the cache to -1, so the next call
     * checks again. An invalid user key caches 0. A read failure is logged and returns the 0 that
     * was cached before reading.
     */
    @Override
    public int getRestoreState() {
        int i = cachedCount;
        if (i != -1) {
            return i;
        }
        cachedCount = 0;
        if (!hasValidUserKey(ProcessEnums.ProcessType.SD_RESTORE)) {
            return cachedCount;
        }
        File file = new File(getBackupFilePath());
        if (!file.exists()) {
            cachedCount = -1;
            return 0;
        }
        try {
            // The stream is closed on both the normal path and the error path. On the error path,
            // a failure while closing is attached to the original error as suppressed.
            InputStream openFileInputStream = StorageUtils.openFileInputStream(file);
            if (openFileInputStream != null) {
                try {
                    // Counts only events whose account type passes the same filter that
                    // restoreEvents applies.
                    cachedCount = BackupDatabase.countEventsInStream(openFileInputStream);
                } catch (Throwable th) {
                    try {
                        openFileInputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (openFileInputStream != null) {
                openFileInputStream.close();
            }
        } catch (Throwable th3) {
            AppLogger.error(th3);
        }
        return cachedCount;
    }

    /**
     * Writes the top-level object in this order: calendar array, event array, model string,
     * reminder array. Returns the count for each section, or null when a section was cancelled or
     * any write failed. str names the current section, so the error log shows where a failure
     * happened. Event progress continues from the calendar count, and reminder progress from
     * calendars plus events.
     */
    protected ItemCounts writeBackup(BackupWriter backupWriter, WriteListener writeListener) {
        String str = "start";
        try {
            // Passes backupCounts from getModeId, which is null if that method never ran; the
            // backup listener turns it into a progress ratio.
            writeListener.onStart(backupCounts);
            backupWriter.beginNested(BackupWriter.Enclosure.OBJECT);
            str = "calendar";
            backupWriter.name("calendar");
            BackupWriter.Enclosure enclosure = BackupWriter.Enclosure.ARRAY;
            backupWriter.beginNested(enclosure);
            int writeCalendars = writeCalendars(backupWriter, writeListener);
            // The flag only changes the space reserved for closing; the array is closed either
            // way.
            backupWriter.endNested(writeCalendars >= 0);
            str = "abort";
            // A negative count means writeCalendars was cancelled partway.
            if (writeCalendars >= 0) {
                str = "event";
                backupWriter.name("event");
                backupWriter.beginNested(enclosure);
                int writeEvents = writeEvents(backupWriter, writeListener, writeCalendars);
                backupWriter.endNested(writeEvents >= 0);
                if (writeEvents < 0) {
                    str = "abort";
                    // Closes the outer object so the brackets stay balanced before returning null.
                    backupWriter.endNested(false);
                    return null;
                }
                // Reminder progress starts after all calendars and events; for example, 2
                // calendars and 98 events give 100.
                int i = writeCalendars + writeEvents;
                str = "model";
                // Stores the device model so a restore can compare it with the current device's
                // model. The true flag reserves one byte for a comma.
                backupWriter.writeModelName("model", userKey, true);
                str = "reminder";
                backupWriter.name("reminder");
                backupWriter.beginNested(enclosure);
                int writeReminders = writeReminders(backupWriter, writeListener, i);
                backupWriter.endNested(false);
                // writeReminders returns -1 on cancellation, which fails the whole backup.
                if (writeReminders >= 0) {
                    str = "end";
                    backupWriter.endNested(false);
                    return new ItemCounts(writeCalendars, writeEvents, writeReminders);
                }
                str = "abort";
                backupWriter.endNested(false);
                return null;
            }
            backupWriter.endNested(false);
            return null;
        } catch (Throwable th) {
            AppLogger.error(th, str);
            writeListener.onError(th);
            try {
                backupWriter.closeAll();
                return null;
            } catch (Throwable th2) {
                // A failure while closing is logged with the original error; the result is null in
                // both cases.
                AppLogger.error(th, "errorLast");
                return null;
            }
        }
    }

    /**
     * Opens the output file and a BackupWriter whose space checker measures that file's storage,
     * then delegates to writeBackup. try-with-resources closes the BackupWriter first, then the
     * FileWriter. A failure while opening or closing is logged, reported to the listener, and
     * returns null.
     */
    protected ItemCounts writeBackupFile(File file, WriteListener writeListener) {
        try (FileWriter fileWriter = new FileWriter(file);
             BackupWriter backupWriter = new BackupWriter(new StorageSpaceChecker(file), fileWriter)) {
            return writeBackup(backupWriter, writeListener);
        } catch (Throwable th3) {
            AppLogger.error(th3, "file=" + file);
            writeListener.onError(th3);
            return null;
        }
    }

    /**
     * Runs one backup. It counts items, reports the expected size, and writes Calendar.json into
     * the target directory. On success it moves the file to the SD card when scoped storage allows
     * and records the event count; on failure it deletes the whole target directory. Nothing
     * happens once the process has ended.
     */
    public void backup() {
        if (isSuccess() || isErrorState()) {
            return;
        }
        listener.onStart(getTitle(BackupTarget.CALENDAR.getName()));
        // A non-null result means at least one required permission is denied, and the run stops
        // after onStart without reporting a result.
        if (PermissionChecker.getDeniedPermissions(context, 8) != null) {
            return;
        }
        // Must be set before getModeId and the writers run, because they read account preferences
        // through it.
        userKey = AccountHelper.getDeviceModel();
        // getModeId also stores backupCounts, which writeBackup later hands to the listener.
        int backupCount = getModeId();
        long backupSizeBytes = getBackupSizeBytes();
        // Reports the event count, with an estimated size of 1024 bytes per event.
        reportResult(ModuleType.CALENDAR, backupCount, backupSizeBytes, backupSizeBytes);
        // The temp file sits inside the target directory, so the directory is created first.
        File file = new File(getTempFilePath());
        File file2 = new File(getTargetPath());
        AppLogger.debug(file2 + "\n\tmkdirs result=" + file2.mkdirs());
        ItemCounts writeBackupFile = writeBackupFile(file, new WriteListener() {
            // Scales raw progress (calendars + events + reminders) down to the event count. For
            // example, 2 calendars, 98 events and 100 reminders give a ratio of 98 / 200 = 0.49,
            // so 200 becomes 98.
            float ratio = 1.0F;

            @Override
            public void onSectionDone(int i) {
            }

            @Override
            public void onProgress(int i) {
                updateProgress((int) (i * ratio));
            }

            @Override
            public void onStart(ItemCounts itemCounts) {
                // Without counts the ratio stays at 1 and raw progress is shown.
                ratio = itemCounts == null ? 1.0f : itemCounts.getEventProgress();
            }

            @Override
            public void onError(Throwable th) {
            }
        });
        if (writeBackupFile != null) {
            // When scoped storage can be used for the SD card, moveBackupToSd moves the file
            // there.
            if (FileUtils.canUseScopedStorageForSd()) {
                moveBackupToSd();
            }
            recordCount(writeBackupFile.eventCount, true);
            // Sets progress to the pre-counted event count, so the bar ends full even when
            // rounding stopped short of it.
            updateProgress(backupCount);
            return;
        }
        // A failed write can leave a partial file behind; deleting the target directory removes it
        // along with the directory.
        FileUtils.deleteFileOrDirectory(file2);
    }

    /**
     * Writes each calendar owned by the current account (same account name and a body calendar
     * account type) as one JSON object. Holiday calendars are not written; their ids go into
     * calendarIds instead. Returns the number written, 0 when the provider gives no cursor or no
     * rows, or -1 when the process ends mid-loop. The cursor is closed on every path, including
     * exceptions, which are rethrown to writeBackup.
     */
    protected int writeCalendars(BackupWriter backupWriter, WriteListener writeListener) throws IOException {
        Cursor query = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    int i = 0;
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("account_name");
                    int columnIndexOrThrow2 = query.getColumnIndexOrThrow("account_type");
                    int columnIndexOrThrow3 = query.getColumnIndexOrThrow("calendar_displayName");
                    int columnIndexOrThrow4 = query.getColumnIndexOrThrow("calendar_color");
                    int columnIndexOrThrow5 = query.getColumnIndexOrThrow("calendar_access_level");
                    int columnIndexOrThrow6 = query.getColumnIndexOrThrow("calendar_timezone");
                    int columnIndexOrThrow7 = query.getColumnIndexOrThrow("_id");
                    int columnIndexOrThrow8 = query.getColumnIndexOrThrow("name");
                    int columnIndexOrThrow9 = query.getColumnIndexOrThrow("sync_events");
                    int columnIndexOrThrow10 = query.getColumnIndexOrThrow("ownerAccount");
                    int columnIndexOrThrow11 = query.getColumnIndexOrThrow("cal_sync1");
                    int columnIndexOrThrow12 = query.getColumnIndexOrThrow("cal_sync2");
                    int columnIndexOrThrow13 = query.getColumnIndexOrThrow("cal_sync3");
                    int columnIndexOrThrow14 = query.getColumnIndexOrThrow("cal_sync4");
                    int columnIndexOrThrow15 = query.getColumnIndexOrThrow("cal_sync5");
                    int columnIndexOrThrow16 = query.getColumnIndexOrThrow("cal_sync6");
                    int columnIndexOrThrow17 = query.getColumnIndexOrThrow("cal_sync7");
                    int columnIndexOrThrow18 = query.getColumnIndexOrThrow("cal_sync8");
                    int columnIndexOrThrow19 = query.getColumnIndexOrThrow("cal_sync9");
                    int columnIndexOrThrow20 = query.getColumnIndexOrThrow("cal_sync10");
                    String accountName = AccountHelper.getPreferenceValue(context, userKey);
                    do {
                        if (isSuccess() || isErrorState()) {
                            query.close();
                            return -1;
                        } else if (DefaultAppSettings.create(context).isHolidayCalendarDisplay(query.getString(columnIndexOrThrow3))) {
                            calendarIds.add(Long.valueOf(query.getLong(columnIndexOrThrow7)));
                        } else if (TextUtils.equals(query.getString(columnIndexOrThrow), accountName) && DefaultAppSettings.create(context).isBodyCalendarAccount(query.getString(columnIndexOrThrow2))) {
                            CalendarData calendarData = new CalendarData();
                            calendarData.setAccountName(query.getString(columnIndexOrThrow));
                            calendarData.setAccountType(query.getString(columnIndexOrThrow2));
                            calendarData.setCalendarAccessLevel(query.getString(columnIndexOrThrow5));
                            calendarData.setCalendarColor(query.getInt(columnIndexOrThrow4));
                            calendarData.setCalendarDisplayName(query.getString(columnIndexOrThrow3));
                            calendarData.setCalendarTimeZone(query.getString(columnIndexOrThrow6));
                            calendarData.setName(query.getString(columnIndexOrThrow8));
                            calendarData.setOwnerAccount(query.getString(columnIndexOrThrow10));
                            calendarData.setSyncEvents(query.getInt(columnIndexOrThrow9));
                            calendarData.setCalSync1(query.getString(columnIndexOrThrow11));
                            calendarData.setCalSync2(query.getString(columnIndexOrThrow12));
                            calendarData.setCalSync3(query.getString(columnIndexOrThrow13));
                            calendarData.setCalSync4(query.getString(columnIndexOrThrow14));
                            calendarData.setCalSync5(query.getString(columnIndexOrThrow15));
                            calendarData.setCalSync6(query.getString(columnIndexOrThrow16));
                            calendarData.setCalSync7(query.getString(columnIndexOrThrow17));
                            calendarData.setCalSync8(query.getString(columnIndexOrThrow18));
                            calendarData.setCalSync9(query.getString(columnIndexOrThrow19));
                            calendarData.setCalSync10(query.getString(columnIndexOrThrow20));
                            // Commas are written by hand because writeObject bypasses JsonWriter's
                            // own separator tracking; the first object in the array gets none.
                            if (i > 0) {
                                backupWriter.writeSeparator();
                            }
                            backupWriter.writeObject(calendarData);
                            i++;
                            // Progress counts written calendars only, starting at 1.
                            writeListener.onProgress(i);
                        }
                    } while (query.moveToNext());
                    query.close();
                    return i;
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        }
        if (query != null) {
            query.close();
            return 0;
        }
        return 0;
    }

    /**
     * Writes owned events in three passes that share one running count, capped at 10000. The
     * passes are: repeating events still active (no lastDate, or one after now), then one-off
     * events with the latest end first, then repeating events that have ended. A pass runs only
     * while the count is below the cap, so the later groups are the ones dropped when there are
     * too many events. Both repeating passes use the same now, so no event falls between them.
     */
    protected int writeEvents(BackupWriter backupWriter, WriteListener writeListener, int i) throws IOException {
        String[] strArr = {String.valueOf(System.currentTimeMillis())};
        int queryEvents = queryEvents(backupWriter, writeListener, i, 0, "deleted=0 and rrule is not null and (lastDate is null or lastDate>?)", strArr, "lastDate desc,dtstart desc");
        AppLogger.debug("repeat event count=" + queryEvents);
        if (queryEvents < 10000) {
            // Passing the running count lets queryEvents decide whether to write a comma before
            // its first object, and when to stop at 10000.
            queryEvents = queryEvents(backupWriter, writeListener, i, queryEvents, "deleted=0 and rrule is null", null, "dtend DESC");
        }
        AppLogger.debug("event count=" + queryEvents);
        if (queryEvents < 10000) {
            queryEvents = queryEvents(backupWriter, writeListener, i, queryEvents, "deleted=0 and rrule is not null and lastDate<=?", strArr, "lastDate desc,dtstart desc");
        }
        AppLogger.debug("repeat end event count=" + queryEvents);
        return queryEvents;
    }

    /**
     * Writes each provider reminder whose event is owned by the current account, checked through
     * isOwnedEvent with the holiday ids from writeCalendars. Each reminder is written as eventId,
     * minutes and method, and its event is looked up with one query per reminder. Returns the
     * count written, 0 when there are no reminders, or -1 on cancellation. Progress continues from
     * i, the number of calendars and events already written.
     */
    protected int writeReminders(BackupWriter backupWriter, WriteListener writeListener, int i) throws IOException {
        try (Cursor query = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null)) {
            if (query == null || !query.moveToFirst()) {
                return 0;
            }
            int columnIndexOrThrow = query.getColumnIndexOrThrow("event_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("minutes");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("method");
            String accountName = AccountHelper.getPreferenceValue(context, userKey);
            int i2 = 0;
            do {
                if (isSuccess() || isErrorState()) {
                    return -1;
                }
                String string = query.getString(columnIndexOrThrow);
                // A reminder without an event id is skipped.
                if (!StringUtils.isEmpty(string)) {
                    try (Cursor query2 = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, "_id=?", new String[]{string}, null)) {
                        if (query2 != null && query2.moveToFirst()) {
                            int columnIndexOrThrow4 = query2.getColumnIndexOrThrow("account_name");
                            int columnIndexOrThrow5 = query2.getColumnIndexOrThrow("account_type");
                            int columnIndexOrThrow6 = query2.getColumnIndexOrThrow("calendar_id");
                            do {
                                if (isSuccess() || isErrorState()) {
                                    return -1;
                                }
                                if (isOwnedEvent(calendarIds, accountName, query2.getString(columnIndexOrThrow4), query2.getString(columnIndexOrThrow5), query2.getLong(columnIndexOrThrow6))) {
                                    ReminderData reminderData = new ReminderData();
                                    // eventId keeps the provider's event id, which matches the id
                                    // field written for events, so restore can pair each reminder
                                    // with its event.
                                    reminderData.setEventId(query.getInt(columnIndexOrThrow));
                                    reminderData.setMinutes(query.getInt(columnIndexOrThrow2));
                                    reminderData.setMethod(query.getInt(columnIndexOrThrow3));
                                    if (i2 > 0) {
                                        backupWriter.writeSeparator();
                                    }
                                    backupWriter.writeObject(reminderData);
                                    i2++;
                                    writeListener.onProgress(i + i2);
                                    // An _id lookup yields at most one event, so the break only
                                    // ends the loop once this reminder has been written.
                                    break;
                                }
                            } while (query2.moveToNext());
                        }
                    }
                }
            } while (query.moveToNext());
            return i2;
        }
    }

    /**
     * Parses a backup file into a new temporary SQLite database and returns it. Returns null when
     * the file does not exist, cannot be opened, or fails to parse. On every null path after the
     * database was created, the finally block deletes it, so only a successful caller owns the
     * database and must call deleteDatabase.
     */
    protected BackupDatabase openBackupDatabase(File file) {
        boolean z = false;
        BackupDatabase backupDatabase = null;
        try {
            if (!file.exists()) {
                return null;
            }
            // hashCode() together with the current time names the temp file, so separate instances
            // and separate runs get separate files.
            backupDatabase = new BackupDatabase(context, hashCode());
            try (InputStream openFileInputStream = StorageUtils.openFileInputStream(file)) {
                if (openFileInputStream == null) {
                    return null;
                }
                // No EventReader is passed, so Gson parses events straight into EventData.
                z = backupDatabase.readBackup(openFileInputStream, null);
                if (z) {
                    return backupDatabase;
                }
            }
            return null;
        } catch (Throwable th) {
            AppLogger.error(th);
            return null;
        } finally {
            if (!z && backupDatabase != null) {
                backupDatabase.deleteDatabase();
            }
        }
    }

    /**
     * The backup is written under the removable SD backup path, while restore reads
     * getBackupFilePath under the restore path.
     */
    protected String getTempFilePath() {
        return getTargetPath() + "Calendar.json";
    }

    /**
     * Estimates the backup size at 1024 bytes per event. Without cached counts it calls getModeId,
     * which also caches them. The ternary mixes int and long, so the multiplication is done as a
     * long; for example, 98 events gives 100352.
     */
    public long getBackupSizeBytes() {
        ItemCounts itemCounts = backupCounts;
        long j = 0;
        if (itemCounts == null) {
            j = getModeId();
        }
        return (itemCounts != null ? itemCounts.eventCount : j) * 1024;
    }

    /**
     * Directory on removable storage that restore reads from.
     */
    public String getBackupRoot() {
        return StorageUtils.getRemovableSDRestorePath() + PathConstants.CALENDAR_DIR;
    }

    /**
     * Builds the listener that turns restore progress into results. ratio scales combined
     * calendar-plus-event progress down to the event count, done is the last scaled value
     * recorded, and total is the event count. A result is recorded each time the scaled value
     * changes, and onBegin marks every remaining step up to total as a success.
     */
    RestoreListener createRestoreListener() {
        return new RestoreListener() {
            float ratio = 1.0F;
            int done = 0;
            int total = 0;

            @Override
            public void onBegin(ProcessEnums.ProcessType processType2) {
                // For example, with total 98 and done 95, three more successes are recorded.
                while (done < total) {
                    recordResult(true);
                    done++;
                }
            }

            @Override
            public void onProgress(ProcessEnums.ProcessType processType2, int i, boolean z) {
                // For example, 2 calendars and 98 events give a ratio of 0.98, so the last event's
                // report of 100 scales to 98.
                int i2 = (int) (i * ratio);
                // Only SD restores move the progress bar, but results are recorded for any process
                // type.
                if (processType2 == ProcessEnums.ProcessType.SD_RESTORE) {
                    updateProgress(i2);
                }
                // When scaling maps two items to the same value, only the first item's result is
                // recorded, so results never exceed the event count.
                if (done != i2) {
                    recordResult(z);
                    done = i2;
                }
            }

            @Override
            public void onStart(ProcessEnums.ProcessType processType2, BRInfo brInfo, ItemCounts itemCounts) {
                // itemCounts must not be null; restoreDatabase always passes one. Each start
                // resets done to 0.
                this.ratio = itemCounts.getReminderProgress();
                done = 0;
                total = itemCounts.eventCount;
                reportResult(ModuleType.CALENDAR, total, total, total);
            }

            @Override
            public void onEnd(ProcessEnums.ProcessType processType2) {
            }
        };
    }

    /**
     * Path of the file that restore reads: the restore root plus Calendar.json.
     */
    protected String getBackupFilePath() {
        return getBackupRoot() + "Calendar.json";
    }

    /**
     * Returns the backup file's length in bytes, cached after the first call. An invalid user key
     * or a nonexistent file gives 0, and unlike getRestoreState, the 0 for a nonexistent file is
     * cached too.
     */
    public long getBackupFileSize() {
        long j = this.cachedSize;
        if (j != -1) {
            return j;
        }
        long j2 = 0;
        this.cachedSize = 0L;
        if (!hasValidUserKey(ProcessEnums.ProcessType.SD_RESTORE)) {
            return this.cachedSize;
        }
        File file = new File(getBackupFilePath());
        if (file.exists()) {
            j2 = file.length();
        }
        this.cachedSize = j2;
        return this.cachedSize;
    }

    /**
     * Decides whether an event belongs in the backup. Its account name must equal the current
     * account name and its account type must be a body calendar account type. An event in one of
     * the excluded holiday calendars is rejected when isHolidayCalendarModel holds for this
     * device. getModeId and countEvents pass their own id list, while the writers pass
     * calendarIds.
     */
    protected boolean isOwnedEvent(ArrayList excludedCalendarIds, String accountName, String eventAccountName, String eventAccountType, long calendarId) {
        if (!TextUtils.equals(eventAccountName, accountName) && DefaultAppSettings.create(context).isBodyCalendarAccount(eventAccountType) && DefaultAppSettings.create(context).isNoBackupCalendarDisplayName(userKey)) {
            return false;
        }
        // excludedCalendarIds holds boxed Long ids, so the long argument is autoboxed to Long for
        // contains() to match.
        if (excludedCalendarIds.contains(calendarId) && DefaultAppSettings.create(context).isHolidayCalendarModel(userKey)) {
            return false;
        }
        return TextUtils.equals(eventAccountName, accountName) && DefaultAppSettings.create(context).isBodyCalendarAccount(eventAccountType);
    }

    /**
     * Checks only that the current user key is valid. It does not measure free space, and the
     * process type is ignored.
     */
    public boolean hasValidUserKey(ProcessEnums.ProcessType processType2) {
        return AccountHelper.isValueSet(AccountHelper.getDeviceModel());
    }

    /**
     * Runs one restore. It checks permissions, builds the temp database from the backup file,
     * restores from it, and deletes it. Nothing is restored when the user key is invalid or the
     * file cannot be parsed. getBackupFileSize and getRestoreState supply the BRInfo;
     * getRestoreState may read the file a second time if its count is not cached.
     */
    public void restore() {
        if (isSuccess() || isErrorState()) {
            return;
        }
        BackupOption moduleManager = this.listener;
        BackupTarget backupTarget = BackupTarget.CALENDAR;
        moduleManager.onStart(getLabel(backupTarget.getName(), backupTarget.toModuleType()));
        if (PermissionChecker.getDeniedPermissions(context, 8) != null) {
            return;
        }
        ProcessEnums.ProcessType processType = ProcessEnums.ProcessType.SD_RESTORE;
        if (hasValidUserKey(processType)) {
            File file = new File(getBackupFilePath());
            BackupDatabase openBackupDatabase = openBackupDatabase(file);
            if (openBackupDatabase != null) {
                restoreDatabase(openBackupDatabase, processType, FileModuleBase.createBRInfoWithData(ModuleType.CALENDAR, getBackupFileSize(), getRestoreState()));
                openBackupDatabase.deleteDatabase();
            }
        }
    }

    /**
     * Hook called for each calendar, event or reminder the provider did not insert. It is empty
     * here, and subclasses can override it.
     */
    protected void onInsertFailed() {
    }

    /**
     * Restores calendars before events, because each event is inserted into a calendar found by
     * account on the device. The listener starts with the calendar and event counts recorded while
     * parsing; reminders are not counted for progress. userKey is refreshed so account lookups use
     * the current device.
     */
    protected void restoreDatabase(BackupDatabase backupDatabase, ProcessEnums.ProcessType processType, BRInfo brInfo) {
        AppLogger.debug("start processType:" + processType);
        userKey = AccountHelper.getDeviceModel();
        RestoreListener createRestoreListener = createRestoreListener();
        createRestoreListener.onStart(processType, brInfo, new ItemCounts(BackupDatabase.getCalendarCount(backupDatabase), BackupDatabase.getEventCount(backupDatabase), 0));
        restoreCalendars(backupDatabase, processType, createRestoreListener);
        restoreEvents(backupDatabase, processType, brInfo, createRestoreListener);
    }

    /**
     * Counts what a backup would write, without writing it, and caches the result in backupCounts.
     * It counts calendars of the current account, reminders whose event is owned, and owned events
     * using the same three passes and 10000 cap as writeEvents. Returns the event count, or 0 when
     * a permission is denied or a query fails. Once the counts are cached, later calls return them
     * even if the calendar has changed since.
     */
    @Override
    public int getModeId() {
        if (backupCounts != null) {
            return backupCounts.eventCount;
        }
        if (PermissionChecker.getDeniedPermissions(context, 8) != null) {
            return 0;
        }
        userKey = AccountHelper.getDeviceModel();
        String accountName = AccountHelper.getPreferenceValue(context, userKey);
        // Holiday calendar ids go into a local list here, so calendarIds stays untouched until
        // writeCalendars runs.
        ArrayList arrayList = new ArrayList();
        try {
            int i2 = 0;
            try (Cursor query = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
                if (query != null && query.moveToFirst()) {
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("account_name");
                    int columnIndexOrThrow2 = query.getColumnIndexOrThrow("account_type");
                    int columnIndexOrThrow3 = query.getColumnIndexOrThrow("calendar_displayName");
                    int columnIndexOrThrow4 = query.getColumnIndexOrThrow("_id");
                    do {
                        if (DefaultAppSettings.create(context).isHolidayCalendarDisplay(query.getString(columnIndexOrThrow3))) {
                            arrayList.add(Long.valueOf(query.getLong(columnIndexOrThrow4)));
                        } else if (TextUtils.equals(query.getString(columnIndexOrThrow), accountName) && DefaultAppSettings.create(context).isBodyCalendarAccount(query.getString(columnIndexOrThrow2))) {
                            // A holiday calendar on the current account is not counted, matching
                            // writeCalendars.
                            i2++;
                        }
                    } while (query.moveToNext());
                }
            }
            int i4 = 0;
            try (Cursor query2 = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null)) {
                if (query2 != null && query2.moveToFirst()) {
                    int columnIndexOrThrow5 = query2.getColumnIndexOrThrow("event_id");
                    do {
                        String string = query2.getString(columnIndexOrThrow5);
                        if (!StringUtils.isEmpty(string)) {
                            try (Cursor query3 = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, "_id=?", new String[]{string}, null)) {
                                if (query3 != null && query3.moveToFirst()) {
                                    int columnIndexOrThrow6 = query3.getColumnIndexOrThrow("account_name");
                                    int columnIndexOrThrow7 = query3.getColumnIndexOrThrow("account_type");
                                    int columnIndexOrThrow8 = query3.getColumnIndexOrThrow("calendar_id");
                                    do {
                                        // Each reminder is counted at most once, as in
                                        // writeReminders.
                                        if (isOwnedEvent(arrayList, accountName, query3.getString(columnIndexOrThrow6), query3.getString(columnIndexOrThrow7), query3.getLong(columnIndexOrThrow8))) {
                                            i4++;
                                            break;
                                        }
                                    } while (query3.moveToNext());
                                }
                            }
                        }
                    } while (query2.moveToNext());
                }
            }
            String[] strArr = {String.valueOf(System.currentTimeMillis())};
            int countEvents = countEvents(accountName, arrayList, 0, "deleted=0 and rrule is not null and (lastDate is null or lastDate>?)", strArr, "lastDate desc,dtstart desc");
            AppLogger.debug("event repeat count=" + countEvents);
            if (countEvents < 10000) {
                countEvents = countEvents(accountName, arrayList, countEvents, "deleted=0 and rrule is null", null, "dtend DESC");
            }
            if (countEvents < 10000) {
                countEvents = countEvents(accountName, arrayList, countEvents, "deleted=0 and rrule is not null and lastDate<=?", strArr, "lastDate desc,dtstart desc");
            }
            // backupCounts is stored after all three passes, so its eventCount equals the value
            // returned here.
            backupCounts = new ItemCounts(i2, countEvents, i4);
            AppLogger.debug("mBackupCount=" + backupCounts);
            return countEvents;
        } catch (Throwable th4) {
            AppLogger.error(th4);
            return 0;
        }
    }

    /**
     * Same filter and cap as queryEvents without writing anything. count is the running total from
     * earlier passes, and the return value never goes above 10000.
     */
    private int countEvents(String accountName, ArrayList excludedCalendarIds, int count, String selection, String[] selectionArgs, String sortOrder) {
        try (Cursor query = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, selection, selectionArgs, sortOrder)) {
            if (query != null && query.moveToFirst()) {
                int columnIndexOrThrow = query.getColumnIndexOrThrow("account_name");
                int columnIndexOrThrow2 = query.getColumnIndexOrThrow("account_type");
                int columnIndexOrThrow3 = query.getColumnIndexOrThrow("calendar_id");
                do {
                    if (isOwnedEvent(excludedCalendarIds, accountName, query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getLong(columnIndexOrThrow3))) {
                        count++;
                        // The cap is checked after the increment, so a pass that starts at 9999
                        // counts one more event and then stops at 10000.
                        if (count >= 10000) {
                            break;
                        }
                    }
                } while (query.moveToNext());
            }
        }
        return count;
    }

    /**
     * Receives backup progress. onStart gets the counts from getModeId, which may be null.
     * onProgress gets a running item count across sections, onSectionDone gets the running event
     * count after each queryEvents pass, and onError gets any failure.
     */
    protected interface WriteListener {
        void onError(Throwable th);

        void onProgress(int i);

        void onSectionDone(int i);

        void onStart(ItemCounts itemCounts);
    }

    /**
     * Runs one event query and writes each owned event as JSON. It continues the running count i2
     * from earlier passes and reports progress as i + i2. Returns i2 unchanged when the query has
     * no rows, the new count when the rows run out or the 10000 cap is reached, or -1 when the
     * process has ended. Column indexes are looked up once per pass; if the provider lacks any
     * named column, getColumnIndexOrThrow throws up to writeBackup.
     */
    private int queryEvents(BackupWriter backupWriter, WriteListener writeListener, int i, int i2, String str, String[] strArr, String str2) throws IOException {
        try (Cursor query = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, str, strArr, str2)) {
            if (query == null || !query.moveToFirst()) {
                return i2;
            }
            // Checked before reading any columns, so a run that has already ended does no further
            // work.
            if (isSuccess() || isErrorState()) {
                return -1;
            }
            int columnIndexOrThrow = query.getColumnIndexOrThrow("account_name");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("account_type");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("accessLevel");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("title");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("description");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("dtstart");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("dtend");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("calendar_id");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("eventTimezone");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("hasAlarm");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("rrule");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("duration");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("lastDate");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("eventLocation");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("organizer");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("allDay");
            String accountName = AccountHelper.getPreferenceValue(context, userKey);
            while (true) {
                if (isSuccess() || isErrorState()) {
                    return -1;
                }
                String string = query.getString(columnIndexOrThrow);
                String string2 = query.getString(columnIndexOrThrow2);
                long j = query.getLong(columnIndexOrThrow9);
                // Only owned events are written and counted; other events are skipped without
                // progress.
                if (isOwnedEvent(calendarIds, accountName, string, string2, j)) {
                    EventData eventData = new EventData();
                    eventData.setId(query.getLong(columnIndexOrThrow4));
                    eventData.setAccountName(string);
                    eventData.setAccountType(string2);
                    eventData.setTitle(query.getString(columnIndexOrThrow5));
                    eventData.setDescription(query.getString(columnIndexOrThrow6));
                    eventData.setDtstart(query.getLong(columnIndexOrThrow7));
                    eventData.setDtend(query.getLong(columnIndexOrThrow8));
                    eventData.setAccessLevel(query.getInt(columnIndexOrThrow3));
                    eventData.setCalendarId(j);
                    eventData.setEventTimeZone(query.getString(columnIndexOrThrow10));
                    eventData.setHasAlarm(query.getInt(columnIndexOrThrow11));
                    eventData.setRrule(query.getString(columnIndexOrThrow12));
                    eventData.setDuration(query.getString(columnIndexOrThrow13));
                    eventData.setLastDate(query.getLong(columnIndexOrThrow14));
                    eventData.setEventLocation(query.getString(columnIndexOrThrow15));
                    eventData.setOrganizer(query.getString(columnIndexOrThrow16));
                    eventData.setAllDay(query.getInt(columnIndexOrThrow17));
                    // i2 includes events from earlier passes, so the first event of a later pass
                    // is separated from the previous pass's last event by a comma.
                    if (i2 > 0) {
                        backupWriter.writeSeparator();
                    }
                    backupWriter.writeObject(eventData);
                    i2++;
                    writeListener.onProgress(i + i2);
                    // Stops at 10000 events in total across all passes.
                    if (i2 >= 10000) {
                        break;
                    }
                }
                if (!query.moveToNext()) {
                    break;
                }
            }
            // The backup's listener ignores this call.
            writeListener.onSectionDone(i2);
            return i2;
        }
    }

    /**
     * Backup output directory: the default removable SD backup path plus the calendar directory.
     */
    @Override
    protected String getTargetPath() {
        return StorageUtils.getRemovableSDBackupPathDefault(context) + PathConstants.CALENDAR_DIR;
    }

    /**
     * Schema of the temporary event table used during restore. The column names double as
     * ContentValues keys in readEvents and as cursor column names in readEvent, so renaming a
     * constant changes both the schema and the keys.
     */
    private static abstract class EventTable extends TableBase {

        /**
         * Enum order is the column order in CREATE TABLE. Each constant carries its SQLite type
         * and an optional init clause.
         */
        enum EventColumn {
            id(ColumnType.INTEGER, ColumnInit.NONE),
            title(ColumnType.TEXT, ColumnInit.NONE),
            description(ColumnType.TEXT, ColumnInit.NONE),
            dtstart(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            dtend(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            accessLevel(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            calendarId(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            eventTimeZone(ColumnType.TEXT, ColumnInit.NONE),
            hasAlarm(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            rrule(ColumnType.TEXT, ColumnInit.NONE),
            duration(ColumnType.TEXT, ColumnInit.NONE),
            lastDate(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            eventLocation(ColumnType.TEXT, ColumnInit.NONE),
            organizer(ColumnType.TEXT, ColumnInit.NONE),
            allDay(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            accountName(ColumnType.TEXT, ColumnInit.NONE),
            accountType(ColumnType.TEXT, ColumnInit.NONE);

            private final ColumnType type;
            private final ColumnInit init;

            EventColumn(ColumnType type, ColumnInit init) {
                this.type = type;
                this.init = init;
            }

            /**
             * Builds one column definition: the name, the type name, then the init clause unless
             * it is NONE. For example, a NONE column gives "title TEXT".
             */
            String getCreateColumn() {
                return name() + " " + type.name() + (init == ColumnInit.NONE ? "" : " " + init.init());
            }
        }

        public static String dropSql() {
            return "DROP TABLE event;";
        }

        /**
         * Joins every column definition with commas inside CREATE TABLE event(...). i only decides
         * whether a comma goes first, giving for example CREATE TABLE event(id INTEGER,title
         * TEXT,description TEXT,dtstart INTEGER ...).
         */
        public static String createSql() {
            int i = 0;
            StringBuilder sb = new StringBuilder("CREATE TABLE event(");
            for (EventColumn eventColumn : EventColumn.values()) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(eventColumn.getCreateColumn());
                i++;
            }
            sb.append(");");
            return sb.toString();
        }
    }

    /**
     * Schema of the temporary calendar table, following the same pattern as EventTable. Its names
     * match the keys used in readCalendars and readCalendar.
     */
    private static abstract class CalendarTable extends TableBase {

        enum CalendarColumn {
            name(ColumnType.TEXT, ColumnInit.NONE),
            calendarDisplayName(ColumnType.TEXT, ColumnInit.NONE),
            calendarColor(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            syncEvents(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            accountName(ColumnType.TEXT, ColumnInit.NONE),
            accountType(ColumnType.TEXT, ColumnInit.NONE),
            calendarAccessLevel(ColumnType.TEXT, ColumnInit.NONE),
            calendarTimeZone(ColumnType.TEXT, ColumnInit.NONE),
            ownerAccount(ColumnType.TEXT, ColumnInit.NONE),
            calSync1(ColumnType.TEXT, ColumnInit.NONE),
            calSync2(ColumnType.TEXT, ColumnInit.NONE),
            calSync3(ColumnType.TEXT, ColumnInit.NONE),
            calSync4(ColumnType.TEXT, ColumnInit.NONE),
            calSync5(ColumnType.TEXT, ColumnInit.NONE),
            calSync6(ColumnType.TEXT, ColumnInit.NONE),
            calSync7(ColumnType.TEXT, ColumnInit.NONE),
            calSync8(ColumnType.TEXT, ColumnInit.NONE),
            calSync9(ColumnType.TEXT, ColumnInit.NONE),
            calSync10(ColumnType.TEXT, ColumnInit.NONE);

            private final ColumnType type;
            private final ColumnInit init;

            CalendarColumn(ColumnType type, ColumnInit init) {
                this.type = type;
                this.init = init;
            }

            String getCreateColumn() {
                return name() + " " + type.name() + (init == ColumnInit.NONE ? "" : " " + init.init());
            }
        }

        public static String dropSql() {
            return "DROP TABLE calendar;";
        }

        /**
         * Produces CREATE TABLE calendar(name TEXT,calendarDisplayName TEXT,...) with the columns
         * in enum order.
         */
        public static String createSql() {
            int i = 0;
            StringBuilder sb = new StringBuilder("CREATE TABLE calendar(");
            for (CalendarColumn calendarColumn : CalendarColumn.values()) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(calendarColumn.getCreateColumn());
                i++;
            }
            sb.append(");");
            return sb.toString();
        }
    }

    /**
     * Schema of the temporary reminder table. eventId holds the backed-up event id that
     * queryReminders matches against.
     */
    private static abstract class ReminderTable extends TableBase {

        enum ReminderColumn {
            eventId(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            minutes(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO),
            method(ColumnType.INTEGER, ColumnInit.DEFAULT_ZERO);

            private final ColumnType type;
            private final ColumnInit init;

            ReminderColumn(ColumnType type, ColumnInit init) {
                this.type = type;
                this.init = init;
            }

            String getCreateColumn() {
                return name() + " " + type.name() + (init == ColumnInit.NONE ? "" : " " + init.init());
            }
        }

        public static String dropSql() {
            return "DROP TABLE reminder;";
        }

        /**
         * Produces CREATE TABLE reminder(...) with the three columns in enum order.
         */
        public static String createSql() {
            int i = 0;
            StringBuilder sb = new StringBuilder("CREATE TABLE reminder(");
            for (ReminderColumn reminderColumn : ReminderColumn.values()) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(reminderColumn.getCreateColumn());
                i++;
            }
            sb.append(");");
            return sb.toString();
        }
    }

    /**
     * Throws StorageSpaceException when j more bytes cannot be written. BackupWriter calls it with
     * an estimated size before each write.
     */
    protected interface SpaceChecker {
        void checkSpace(long j) throws StorageSpaceException;
    }

    /**
     * Immutable counts of calendars, events and reminders. Used both for the pre-backup count and
     * for restore progress.
     */
    protected static class ItemCounts {
        public final int calendarCount;
        public final int eventCount;
        public final int reminderCount;

        public ItemCounts(int i, int i2, int i3) {
            calendarCount = i;
            eventCount = i2;
            reminderCount = i3;
        }

        public int getTotal() {
            return calendarCount + eventCount + reminderCount;
        }

        /**
         * Ratio of events to all items, or 1 when there are no events. For example, 2, 98 and 100
         * give 98 / 200 = 0.49. It scales backup progress so that the final value equals the event
         * count.
         */
        public float getEventProgress() {
            return eventCount == 0 ? 1.0f : (float) eventCount / getTotal();
        }

        public int getCalendarAndEventCount() {
            return calendarCount + eventCount;
        }

        /**
         * Ratio of events to calendars plus events, or 1 when there are no events. For example, 2
         * and 98 give 0.98. It scales restore progress, which never counts reminders.
         */
        public float getReminderProgress() {
            return eventCount == 0 ? 1.0f : (float) eventCount / getCalendarAndEventCount();
        }

        @Override
        public String toString() {
            return "Count{calendar=" + calendarCount + ", event=" + eventCount + ", reminder=" + reminderCount + "}";
        }
    }

    /**
     * Optional custom parser for one element of the event array; readBackup falls back to Gson
     * when none is given.
     */
    protected interface EventReader {
        EventData readEvent(JsonReader reader, Gson gson);
    }

    /**
     * Checks free space on the volume that holds the output file. The file may not exist yet, so
     * the nearest existing ancestor of the file is fixed as mountDir at construction. Under scoped
     * storage, the ancestor of the file's app path is used instead.
     */
    protected static class StorageSpaceChecker implements SpaceChecker {
        final File file;
        final File mountDir;
        final StorageManager storageManager;
        UUID storageUuid = null;

        public StorageSpaceChecker(File file) {
            this.file = file;
            this.storageManager = (StorageManager) AppContext.getAppContext().getSystemService("storage");
            File parentFile = file;
            // Under scoped storage, space is measured from the app path that StorageUtils gives
            // for the file, rather than from the file's own path.
            if (FileUtils.usesScopedStorage) {
                parentFile = StorageUtils.getAppPath(file);
            }
            if (parentFile != null) {
                do {
                    if (parentFile.exists()) {
                        break;
                    }
                    parentFile = parentFile.getParentFile();
                } while (parentFile != null);
            }
            // Null when no ancestor exists, which makes the fallback report 0 bytes.
            this.mountDir = parentFile;
        }

        @Override
        public void checkSpace(long j) throws StorageSpaceException {
            // A request of 0 or less is checked as 4096 bytes.
            if (j <= 0) {
                j = 4096;
            }
            long allocatableSpace = getAllocatableSpace();
            // Passes only when the request is strictly less than the space available; for example,
            // a 100-byte request with 100 bytes available throws.
            if (j < allocatableSpace) {
                return;
            }
            throw new StorageSpaceException("writeSize(" + j + ") >= space(" + allocatableSpace + ")");
        }

        /**
         * Prefers StorageManager.getAllocatableBytes for the volume's UUID, which also counts
         * space the system could free, and falls back to mountDir.getUsableSpace(). The UUID is
         * looked up once and then reused. A FileNotFoundException from the lookup falls back
         * silently; other errors are logged first.
         */
        private long getAllocatableSpace() {
            StorageManager storageManager;
            if (FileUtils.canCopyFiles && (storageManager = this.storageManager) != null) {
                try {
                    if (this.storageUuid == null) {
                        this.storageUuid = storageManager.getUuidForPath(this.mountDir);
                    }
                    return this.storageManager.getAllocatableBytes(this.storageUuid);
                } catch (FileNotFoundException e) {
                } catch (Exception e2) {
                    AppLogger.error(e2);
                }
            }
            File file = this.mountDir;
            // With no mountDir, every checkSpace call throws, since every request is at least 1
            // byte.
            return file == null ? 0L : file.getUsableSpace();
        }
    }

    /**
     * JsonWriter that checks free space before each write and keeps its own stack of open objects
     * and arrays. Objects and separators are written raw to the underlying writer, outside
     * JsonWriter's state, so callers must use writeSeparator between array items. Size estimates
     * are rough character counts; for example, name("event") checks 5 + 3 bytes for the quotes and
     * colon.
     */
    protected static class BackupWriter extends JsonWriter {
        final Gson gson = new Gson();
        SpaceChecker sizeChecker;
        /**
         * Open containers in the order they were opened. endNested closes the last one, and
         * closeAll closes them all.
         */
        final ArrayList enclosures = new ArrayList();
        final OutputStreamWriter out;

        public BackupWriter(SpaceChecker spaceChecker, OutputStreamWriter outputStreamWriter) {
            super(outputStreamWriter);
            sizeChecker = spaceChecker;
            out = outputStreamWriter;
        }

        /**
         * Opens an object or array after checking one byte of space, and records it on the stack.
         * An unknown enclosure is only logged and is not opened.
         */
        public JsonWriter beginNested(Enclosure enclosure) throws IOException {
            if (sizeChecker != null) {
                sizeChecker.checkSpace(1L);
            }
            if (Enclosure.OBJECT.equals(enclosure)) {
                beginObject();
            } else if (Enclosure.ARRAY.equals(enclosure)) {
                beginArray();
            } else {
                AppLogger.warn(new Throwable(), "unknown enclose=" + enclosure);
                return this;
            }
            enclosures.add(enclosure);
            return this;
        }

        /**
         * Closes the most recently opened container. The flag only adds one byte to the space
         * check. With nothing open, the call is logged and ignored.
         */
        public JsonWriter endNested(boolean z) throws IOException {
            if (enclosures.isEmpty()) {
                AppLogger.warn(new Throwable(), "empty encloses");
                return this;
            }
            if (sizeChecker != null) {
                sizeChecker.checkSpace((z ? 1 : 0) + 1);
            }
            int size = enclosures.size() - 1;
            Enclosure enclosure = (Enclosure) enclosures.get(size);
            if (Enclosure.OBJECT.equals(enclosure)) {
                endObject();
            } else if (Enclosure.ARRAY.equals(enclosure)) {
                endArray();
            }
            enclosures.remove(size);
            return this;
        }

        /**
         * Writes a bare comma straight to the output between raw objects.
         */
        public JsonWriter writeSeparator() throws IOException {
            if (sizeChecker != null) {
                sizeChecker.checkSpace(1L);
            }
            out.write(",");
            return this;
        }

        /**
         * Writes the name and its string value through JsonWriter; value must not be null. The
         * estimate counts the name with its quotes and colon, the value with its quotes, and one
         * extra byte when z is true. For example, name "model", value "abc" and z true give
         * 5+3+3+2+1 = 14.
         */
        public JsonWriter writeModelName(String name, String value, boolean z) throws IOException {
            if (sizeChecker != null) {
                sizeChecker.checkSpace(name.length() + 1 + 1 + 1 + value.length() + 2 + (z ? 1 : 0));
            }
            super.name(name).value(value);
            return this;
        }

        /**
         * Serializes obj with Gson and writes the text unchanged, after checking space for its
         * full length. JsonWriter does not see this value.
         */
        public JsonWriter writeObject(Object obj) throws IOException {
            String json = gson.toJson(obj);
            if (sizeChecker != null) {
                sizeChecker.checkSpace(json.length());
            }
            out.write(json);
            return this;
        }

        /**
         * Checks space for the name plus its quotes and colon, then lets JsonWriter write it,
         * along with any comma JsonWriter adds.
         */
        @Override
        public JsonWriter name(String str) throws IOException {
            if (sizeChecker != null) {
                sizeChecker.checkSpace(str.length() + 1 + 1 + 1);
            }
            return super.name(str);
        }

        /**
         * Closes every open container, innermost first, through JsonWriter, then empties the
         * stack. writeBackup calls it after a failure.
         */
        public void closeAll() throws IOException {
            for (int size = enclosures.size() - 1; size >= 0; size--) {
                Enclosure enclosure = (Enclosure) enclosures.get(size);
                if (Enclosure.OBJECT.equals(enclosure)) {
                    endObject();
                } else if (Enclosure.ARRAY.equals(enclosure)) {
                    endArray();
                }
            }
            enclosures.clear();
        }

        enum Enclosure {
            OBJECT,
            ARRAY
        }
    }

    /**
     * Temporary SQLite database in the cache directory that holds a parsed backup during restore.
     * readBackup fills the calendar, event and reminder tables and records the model and section
     * counts. The query methods then hand cursors to the restore loops. Each instance gets its own
     * file, removed by deleteDatabase or deleteTempDbs.
     */
    protected static class BackupDatabase extends SQLiteOpenHelper {
        /**
         * Selection eventId=?, used by queryReminders.
         */
        private static final String eventIdSelection = ReminderTable.ReminderColumn.eventId.name() + "=?";
        /**
         * Model string from the backup's model key; null when the file has none.
         */
        String model = null;
        /**
         * Rows inserted by the last read of the calendar and event sections; restore progress uses
         * them.
         */
        private int calendarCount = 0;
        private int eventCount = 0;

        /**
         * Builds calendar_temp_<i><millis>.db in the cache directory, with the two numbers written
         * back to back and no separator.
         */
        private static File getTempDbFile(Context context, int i) {
            return new File(context.getCacheDir(), String.format(Locale.JAPANESE, "calendar_temp_%1$d%2$d.db", Integer.valueOf(i), Long.valueOf(System.currentTimeMillis())));
        }

        /**
         * Streams the backup up to the event array and returns how many events pass the restore
         * filter, without building the database. Keys before the event array are skipped. Returns
         * 0 when there is no event key or parsing fails.
         */
        public static int countEventsInStream(InputStream inputStream) {
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                Gson gson = new Gson();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("event".equals(name)) {
                        int i = 0;
                        reader.beginArray();
                        while (reader.hasNext()) {
                            EventData eventData = (EventData) gson.fromJson(reader, EventData.class);
                            if (eventData != null) {
                                String accountType = eventData.getAccountType();
                                // An event is counted when its type is a body calendar account
                                // type or is not restore-ignored, which are the rows restoreEvents
                                // does not skip.
                                if (DefaultAppSettings.create(AppContext.getAppContext()).isBodyCalendarAccount(accountType) || !DefaultAppSettings.create(AppContext.getAppContext()).isRestoreIgnore(accountType)) {
                                    i++;
                                }
                            }
                        }
                        reader.endArray();
                        AppLogger.debug("event count=" + i);
                        return i;
                    }
                    AppLogger.debug("skip name=" + name);
                    reader.skipValue();
                }
                reader.endObject();
            } catch (Throwable th) {
                AppLogger.error(th);
            }
            return 0;
        }

        /**
         * Matches the files that getTempDbFile creates.
         */
        private static boolean isTempDbFile(File file) {
            return file.isFile() && file.getName().startsWith("calendar_temp_") && file.getName().endsWith(".db");
        }

        public static void deleteTempDbs(Context context) {
            File[] listFiles = context.getCacheDir().listFiles(BackupDatabase::isTempDbFile);
            if (listFiles != null) {
                for (File file : listFiles) {
                    AppLogger.debug("delete " + file + " result=" + file.delete());
                }
            }
        }

        static int getCalendarCount(BackupDatabase backupDatabase) {
            return backupDatabase.calendarCount;
        }

        static int getEventCount(BackupDatabase backupDatabase) {
            return backupDatabase.eventCount;
        }

        /**
         * Uses database version 1. A fresh temp file always goes through onCreate; onUpgrade runs
         * only when an existing file has a different version.
         */
        public BackupDatabase(Context context, int i) {
            super(context, getTempDbFile(context, i).getAbsolutePath(), null, 1);
            AppLogger.debug("db file=" + getDatabaseName());
        }

        /**
         * Inserts every calendar in the JSON array into the calendar table and counts them. Null
         * array entries are skipped. Returns false as soon as an insert fails, which stops
         * readBackup while the reader is still inside the array.
         */
        private boolean readCalendars(JsonReader reader, Gson gson) throws IOException {
            calendarCount = 0;
            SQLiteDatabase writableDatabase = getWritableDatabase();
            reader.beginArray();
            while (reader.hasNext()) {
                CalendarData calendarData = (CalendarData) gson.fromJson(reader, CalendarData.class);
                if (calendarData != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(CalendarTable.CalendarColumn.name.name(), calendarData.getName());
                    contentValues.put(CalendarTable.CalendarColumn.calendarDisplayName.name(), calendarData.getCalendarDisplayName());
                    contentValues.put(CalendarTable.CalendarColumn.calendarColor.name(), Integer.valueOf(calendarData.getCalendarColor()));
                    contentValues.put(CalendarTable.CalendarColumn.syncEvents.name(), Integer.valueOf(calendarData.getSyncEvents()));
                    contentValues.put(CalendarTable.CalendarColumn.accountName.name(), calendarData.getAccountName());
                    contentValues.put(CalendarTable.CalendarColumn.accountType.name(), calendarData.getAccountType());
                    contentValues.put(CalendarTable.CalendarColumn.calendarAccessLevel.name(), calendarData.getCalendarAccessLevel());
                    contentValues.put(CalendarTable.CalendarColumn.calendarTimeZone.name(), calendarData.getCalendarTimeZone());
                    contentValues.put(CalendarTable.CalendarColumn.ownerAccount.name(), calendarData.getOwnerAccount());
                    contentValues.put(CalendarTable.CalendarColumn.calSync1.name(), calendarData.getCalSync1());
                    contentValues.put(CalendarTable.CalendarColumn.calSync2.name(), calendarData.getCalSync2());
                    contentValues.put(CalendarTable.CalendarColumn.calSync3.name(), calendarData.getCalSync3());
                    contentValues.put(CalendarTable.CalendarColumn.calSync4.name(), calendarData.getCalSync4());
                    contentValues.put(CalendarTable.CalendarColumn.calSync5.name(), calendarData.getCalSync5());
                    contentValues.put(CalendarTable.CalendarColumn.calSync6.name(), calendarData.getCalSync6());
                    contentValues.put(CalendarTable.CalendarColumn.calSync7.name(), calendarData.getCalSync7());
                    contentValues.put(CalendarTable.CalendarColumn.calSync8.name(), calendarData.getCalSync8());
                    contentValues.put(CalendarTable.CalendarColumn.calSync9.name(), calendarData.getCalSync9());
                    contentValues.put(CalendarTable.CalendarColumn.calSync10.name(), calendarData.getCalSync10());
                    // insert returns the new rowid, or -1 on error; any non-positive value is
                    // treated as a failure.
                    if (writableDatabase.insert("calendar", null, contentValues) <= 0) {
                        return false;
                    }
                    calendarCount++;
                } else {
                    continue;
                }
            }
            reader.endArray();
            return true;
        }

        /**
         * Works like readCalendars for events, using the given EventReader when there is one.
         * Every field is stored, including the id, the account and the backed-up calendarId, so
         * restore can rebuild each event and match its reminders by id.
         */
        private boolean readEvents(JsonReader reader, Gson gson, EventReader eventReader) throws IOException {
            eventCount = 0;
            SQLiteDatabase writableDatabase = getWritableDatabase();
            reader.beginArray();
            while (reader.hasNext()) {
                EventData readEvent = eventReader == null ? (EventData) gson.fromJson(reader, EventData.class) : eventReader.readEvent(reader, gson);
                if (readEvent != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(EventTable.EventColumn.id.name(), Long.valueOf(readEvent.getId()));
                    contentValues.put(EventTable.EventColumn.title.name(), readEvent.getTitle());
                    contentValues.put(EventTable.EventColumn.description.name(), readEvent.getDescription());
                    contentValues.put(EventTable.EventColumn.dtstart.name(), Long.valueOf(readEvent.getDtstart()));
                    contentValues.put(EventTable.EventColumn.dtend.name(), Long.valueOf(readEvent.getDtend()));
                    contentValues.put(EventTable.EventColumn.accessLevel.name(), Integer.valueOf(readEvent.getAccessLevel()));
                    contentValues.put(EventTable.EventColumn.calendarId.name(), Long.valueOf(readEvent.getCalendarId()));
                    contentValues.put(EventTable.EventColumn.eventTimeZone.name(), readEvent.getEventTimeZone());
                    contentValues.put(EventTable.EventColumn.hasAlarm.name(), Integer.valueOf(readEvent.getHasAlarm()));
                    contentValues.put(EventTable.EventColumn.rrule.name(), readEvent.getRrule());
                    contentValues.put(EventTable.EventColumn.duration.name(), readEvent.getDuration());
                    contentValues.put(EventTable.EventColumn.lastDate.name(), Long.valueOf(readEvent.getLastDate()));
                    contentValues.put(EventTable.EventColumn.eventLocation.name(), readEvent.getEventLocation());
                    contentValues.put(EventTable.EventColumn.organizer.name(), readEvent.getOrganizer());
                    contentValues.put(EventTable.EventColumn.allDay.name(), Integer.valueOf(readEvent.getAllDay()));
                    contentValues.put(EventTable.EventColumn.accountName.name(), readEvent.getAccountName());
                    contentValues.put(EventTable.EventColumn.accountType.name(), readEvent.getAccountType());
                    if (writableDatabase.insert("event", null, contentValues) <= 0) {
                        return false;
                    }
                    eventCount++;
                }
            }
            reader.endArray();
            return true;
        }

        /**
         * Stores each reminder's eventId, minutes and method. No count is kept, because restore
         * progress ignores reminders.
         */
        private boolean readReminders(JsonReader reader, Gson gson) throws IOException {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            reader.beginArray();
            while (reader.hasNext()) {
                ReminderData reminderData = (ReminderData) gson.fromJson(reader, ReminderData.class);
                if (reminderData != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ReminderTable.ReminderColumn.eventId.name(), Integer.valueOf(reminderData.getEventId()));
                    contentValues.put(ReminderTable.ReminderColumn.minutes.name(), Integer.valueOf(reminderData.getMinutes()));
                    contentValues.put(ReminderTable.ReminderColumn.method.name(), Integer.valueOf(reminderData.getMethod()));
                    if (writableDatabase.insert("reminder", null, contentValues) <= 0) {
                        return false;
                    }
                } else {
                    continue;
                }
            }
            reader.endArray();
            return true;
        }

        /**
         * Creates the three tables in a fresh database; a failure is only logged.
         */
        private void createTables(SQLiteDatabase sQLiteDatabase) {
            try {
                sQLiteDatabase.execSQL(CalendarTable.createSql());
                sQLiteDatabase.execSQL(EventTable.createSql());
                sQLiteDatabase.execSQL(ReminderTable.createSql());
            } catch (Throwable th) {
                AppLogger.error(th);
            }
        }

        public String getModel() {
            return model;
        }

        /**
         * Returns the reminders for one backed-up event id, with the cursor on its first row.
         * Returns null, after closing the cursor, when there are none. Callers read a row before
         * calling moveToNext.
         */
        Cursor queryReminders(long j) {
            Cursor query = getReadableDatabase().query("reminder", null, eventIdSelection, new String[]{String.valueOf(j)}, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    return query;
                }
                FileUtils.closeCursor(query);
            }
            return null;
        }

        ReminderData readReminder(Cursor cursor) {
            ReminderData reminderData = new ReminderData();
            reminderData.setEventId(cursor.getInt(cursor.getColumnIndexOrThrow(ReminderTable.ReminderColumn.eventId.name())));
            reminderData.setMinutes(cursor.getInt(cursor.getColumnIndexOrThrow(ReminderTable.ReminderColumn.minutes.name())));
            reminderData.setMethod(cursor.getInt(cursor.getColumnIndexOrThrow(ReminderTable.ReminderColumn.method.name())));
            return reminderData;
        }

        /**
         * Parses the top-level JSON object key by key, in any order. The calendar, event and
         * reminder (or reminderData) arrays go into their tables, model is stored, and any other
         * key is skipped. Returns true only when every key has been read and the object closes,
         * and false when a section insert fails. Parse errors are thrown to the caller.
         */
        public boolean readBackup(InputStream inputStream, EventReader eventReader) throws IOException {
            try {
                AppLogger.logStart();
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                Gson gson = new Gson();
                reader.beginObject();
                boolean z = true;
                // z turns false when a section reports an insert failure, which ends the loop and
                // returns false.
                while (z) {
                    if (!reader.hasNext()) {
                        reader.endObject();
                        return true;
                    }
                    String name = reader.nextName();
                    if ("calendar".equals(name)) {
                        z = readCalendars(reader, gson);
                    } else if ("event".equals(name)) {
                        z = readEvents(reader, gson, eventReader);
                    } else if ("model".equals(name)) {
                        model = reader.nextString();
                    } else if ("reminder".equals(name) || "reminderData".equals(name)) {
                        z = readReminders(reader, gson);
                    } else {
                        AppLogger.verbose("skip name=" + name);
                        reader.skipValue();
                    }
                }
                return false;
            } finally {
                AppLogger.logEnd();
            }
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            createTables(sQLiteDatabase);
        }

        /**
         * Drops and recreates all three tables; a failed drop is logged, and the tables are still
         * created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
            try {
                sQLiteDatabase.execSQL(CalendarTable.dropSql());
                sQLiteDatabase.execSQL(EventTable.dropSql());
                sQLiteDatabase.execSQL(ReminderTable.dropSql());
            } catch (Throwable th) {
                AppLogger.error(th, "drop");
            }
            createTables(sQLiteDatabase);
        }

        /**
         * Closes the helper and deletes its file. Each step logs its own failure, so the other
         * step still runs.
         */
        public void deleteDatabase() {
            try {
                close();
            } catch (Throwable th) {
                AppLogger.error(th, "close");
            }
            try {
                File file = new File(getDatabaseName());
                AppLogger.debug("file=" + file + " exists=" + file.exists());
                if (file.exists()) {
                    AppLogger.debug("delete=" + file.delete());
                }
            } catch (Throwable th2) {
                AppLogger.error(th2, "delete");
            }
        }

        /**
         * Returns every calendar row with the cursor on its first row, or null, after closing the
         * cursor, when the table is empty.
         */
        Cursor queryCalendars() {
            Cursor query = getReadableDatabase().query("calendar", null, null, null, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    return query;
                }
                FileUtils.closeCursor(query);
            }
            return null;
        }

        /**
         * Maps one row back into CalendarData, using the same column names the schema was built
         * from.
         */
        CalendarData readCalendar(Cursor cursor) {
            CalendarData calendarData = new CalendarData();
            calendarData.setName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.name.name())));
            calendarData.setCalendarDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarDisplayName.name())));
            calendarData.setCalendarColor(cursor.getInt(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarColor.name())));
            calendarData.setSyncEvents(cursor.getInt(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.syncEvents.name())));
            calendarData.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.accountName.name())));
            calendarData.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.accountType.name())));
            calendarData.setCalendarAccessLevel(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarAccessLevel.name())));
            calendarData.setCalendarTimeZone(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calendarTimeZone.name())));
            calendarData.setOwnerAccount(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.ownerAccount.name())));
            calendarData.setCalSync1(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync1.name())));
            calendarData.setCalSync2(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync2.name())));
            calendarData.setCalSync3(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync3.name())));
            calendarData.setCalSync4(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync4.name())));
            calendarData.setCalSync5(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync5.name())));
            calendarData.setCalSync6(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync6.name())));
            calendarData.setCalSync7(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync7.name())));
            calendarData.setCalSync8(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync8.name())));
            calendarData.setCalSync9(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync9.name())));
            calendarData.setCalSync10(cursor.getString(cursor.getColumnIndexOrThrow(CalendarTable.CalendarColumn.calSync10.name())));
            return calendarData;
        }

        /**
         * Returns every event row with the cursor on its first row, or null, after closing the
         * cursor, when the table is empty.
         */
        Cursor queryEvents() {
            Cursor query = getReadableDatabase().query("event", null, null, null, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    return query;
                }
                FileUtils.closeCursor(query);
            }
            return null;
        }

        /**
         * Maps one row back into EventData. The id is the event's id from the backup, which
         * restoreReminders uses as the reminder key.
         */
        EventData readEvent(Cursor cursor) {
            EventData eventData = new EventData();
            eventData.setId(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.id.name())));
            eventData.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.title.name())));
            eventData.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.description.name())));
            eventData.setDtstart(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.dtstart.name())));
            eventData.setDtend(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.dtend.name())));
            eventData.setAccessLevel(cursor.getInt(cursor.getColumnIndexOrThrow(EventTable.EventColumn.accessLevel.name())));
            eventData.setCalendarId(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.calendarId.name())));
            eventData.setEventTimeZone(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.eventTimeZone.name())));
            eventData.setHasAlarm(cursor.getInt(cursor.getColumnIndexOrThrow(EventTable.EventColumn.hasAlarm.name())));
            eventData.setRrule(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.rrule.name())));
            eventData.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.duration.name())));
            eventData.setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow(EventTable.EventColumn.lastDate.name())));
            eventData.setEventLocation(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.eventLocation.name())));
            eventData.setOrganizer(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.organizer.name())));
            eventData.setAllDay(cursor.getInt(cursor.getColumnIndexOrThrow(EventTable.EventColumn.allDay.name())));
            eventData.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.accountName.name())));
            eventData.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(EventTable.EventColumn.accountType.name())));
            return eventData;
        }
    }

    /**
     * Receives restore progress. onStart gets the parsed counts, and onProgress gets a running
     * count and whether that item succeeded. onEnd is called for each item about to be processed,
     * and onBegin once the event pass ends.
     */
    interface RestoreListener {
        void onBegin(ProcessEnums.ProcessType processType2);

        void onEnd(ProcessEnums.ProcessType processType2);

        void onProgress(ProcessEnums.ProcessType processType2, int i, boolean z);

        void onStart(ProcessEnums.ProcessType processType2, BRInfo brInfo, ItemCounts itemCounts);
    }
}
