package com.lanretix.android.ausdbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanretix.android.mamoru.activities.commons.PermissionCheckActivity;
import com.lanretix.android.mamoru.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.ContactAccountStore;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.UrlInfoManager;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.SDBackupFileInfoLoadService;
import com.lanretix.android.mamoru.services.SDRestoreFileInfoLoadService;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.process.ProcessDataStatus;
import com.lanretix.android.mamoru.views.StoreTargetSelectItemView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.contacts.query.FileUtils;
import backup.process.ProcessContract;
import dialog.ListDialog;
import testsupport.Device;

/**
 * The target chooser (SettingActivity) as the top screen opens it, with the file-info load service
 * bound the way the code binds it and its start requests handed to the service as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private File card;
    private ServiceController<? extends Service> loadService;
    private ActivityController<SettingActivity> chooser;
    private int startId = 1;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.installSystemProviders();
        card = Device.insertSdCard();
        // The user has granted what the app asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest asks for is granted, so each test starts with all rows
        // allowed.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The calendar-support document as the start-up stores it from the info server (it lists this model).
        try (FileReader reader = new FileReader("stubs/infoserver/files/calendar_support.json")) {
            DefaultAppSettings.create(app).save(new Gson().fromJson(reader, CalendarSupportInfoResponse.class),
                    System.currentTimeMillis());
        }
    }

    @Test
    public void backupChooserShowsDeviceDataAndStartsTheRunWithTheCheckedTargets() throws Exception {
        putDeviceData();
        SettingActivity activity = openChooser(true);

        assertEquals("2 items / 2.0KB", rowText(activity, BackupTarget.ADDRESS_BOOK));
        // Sizes count 1024 bytes to a KB: the two images are 1000 + 2000 = 3000 B, or 2.93KB,
        // shown as 2.9KB; the video's 5000 B is 4.88KB, shown as 4.9KB.
        assertEquals("2 photos / 2.9KB", rowText(activity, BackupTarget.IMAGE));
        assertEquals("1 videos / 4.9KB", rowText(activity, BackupTarget.VIDEO));
        assertEquals("3 items", rowText(activity, BackupTarget.CALENDAR));
        // No messaging partner app on the device: its row is hidden and out of the run.
        assertEquals(View.GONE, row(activity, BackupTarget.SMS).getVisibility());
        // With the video the total is about 7.9 + 4.9 = 12.8KB, and a total of this size is shown
        // without decimals.
        assertEquals("13KB", totalSize(activity));

        // Unchecking a row takes it out of the total and out of the run.
        row(activity, BackupTarget.VIDEO).findViewById(R.id.badgeLayout).performClick();
        assertEquals("7.9KB", totalSize(activity));
        assertTrue(activity.binding.actionButton.isEnabled());
        activity.binding.actionButton.performClick();

        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the start button opens the run screen", run);
        assertEquals(RunningProcessActivity.class.getName(), run.intent.getComponent().getClassName());
        assertEquals(8, run.requestCode);
        assertTrue(run.intent.getBooleanExtra("key_process_type", false));
        assertEquals(Arrays.asList(BackupTarget.ADDRESS_BOOK, BackupTarget.IMAGE, BackupTarget.CALENDAR),
                checkedTargets(run.intent));
    }

    @Test
    public void restoreChooserShowsTheBackupOnTheCardAndStartsTheRestoreWithItsInfo() throws Exception {
        putDeviceData();
        makeBackupSet("ADDRESS_BOOK", "CALENDAR");
        SettingActivity activity = openChooser(false);

        File contacts = new File(backupFolder(), "Contacts/Contacts1.json");
        // The size is the backup file's exact byte count, so this file is shown in bytes.
        assertEquals("2 items / " + contacts.length() + "B", rowText(activity, BackupTarget.ADDRESS_BOOK));
        assertEquals("3 items", rowText(activity, BackupTarget.CALENDAR));
        // Nothing of these on the card: shown as such and left out of the restore.
        assertEquals("No data", rowState(activity, BackupTarget.IMAGE));
        assertEquals("No data", rowState(activity, BackupTarget.VIDEO));
        // A row with nothing on the card stays unchecked.
        assertFalse(row(activity, BackupTarget.IMAGE).isItemChecked());

        activity.binding.actionButton.performClick();
        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the start button opens the run screen", run);
        assertEquals(RunningProcessActivity.class.getName(), run.intent.getComponent().getClassName());
        assertEquals(16, run.requestCode);
        // What the run screen receives has crossed a parcel, as it does between activities.
        Intent received = parceled(run.intent);
        assertFalse(received.getBooleanExtra("key_process_type", true));
        assertEquals(Arrays.asList(BackupTarget.ADDRESS_BOOK, BackupTarget.CALENDAR), checkedTargets(received));
        BRTargetFileInfo loaded = received.getParcelableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO");
        assertEquals(2, loaded.getInfo(BackupTarget.ADDRESS_BOOK.toModuleType()).getCount());
    }

    @Test
    public void rowWithoutPermissionIsLeftOutAndShowsItsDataOnceThePermissionIsGiven() throws Exception {
        putDeviceData();
        String[] contactsPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(app).denyPermissions(contactsPermissions);
        SettingActivity activity = openChooser(true);

        StoreTargetSelectItemView contacts = row(activity, BackupTarget.ADDRESS_BOOK);
        // Without the contacts permissions the row starts unchecked, and so it is left out of the
        // run.
        assertFalse(contacts.isItemChecked());
        assertEquals("3 items", rowText(activity, BackupTarget.CALENDAR));
        activity.binding.actionButton.performClick();
        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(BackupTarget.IMAGE, BackupTarget.VIDEO, BackupTarget.CALENDAR), checkedTargets(run.intent));

        // The row's button opens the permission check; granting it reloads the row.
        contacts.findViewById(R.id.right_panel).performClick();
        ShadowActivity.IntentForResult permission = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the row's button opens the permission check", permission);
        assertEquals(PermissionCheckActivity.class.getName(), permission.intent.getComponent().getClassName());
        assertEquals(20548, permission.requestCode);
        // Granted before the result arrives, since the chooser checks the permission again when it
        // reloads the row.
        shadowOf(app).grantPermissions(contactsPermissions);
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null);
        // The reload goes through the load service again, so its start has to be delivered.
        finishLoad();
        assertEquals("2 items / 2.0KB", rowText(activity, BackupTarget.ADDRESS_BOOK));
    }

    @Test
    public void aTapOnARowsCheckBoxUnticksTheRowAsATapOnTheRowDoes() throws Exception {
        putDeviceData();
        SettingActivity activity = openChooser(true);

        tap(activity, row(activity, BackupTarget.ADDRESS_BOOK).findViewById(R.id.check_box));
        assertFalse(row(activity, BackupTarget.ADDRESS_BOOK).isItemChecked());
        activity.binding.actionButton.performClick();
        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(BackupTarget.IMAGE, BackupTarget.VIDEO, BackupTarget.CALENDAR), checkedTargets(run.intent));
    }

    @Test
    public void selectAllClearsAndRefillsTheChecks() throws Exception {
        putDeviceData();
        SettingActivity activity = openChooser(true);
        // The select-all control is looked up from the window's root view.
        View selectAll = activity.binding.infoSection.getRootView().findViewById(R.id.containerLayout);

        selectAll.performClick();
        assertFalse(row(activity, BackupTarget.IMAGE).isItemChecked());
        // With nothing checked the total reads zero bytes.
        assertEquals("0B", totalSize(activity));
        assertFalse("nothing to start", activity.binding.actionButton.isEnabled());

        selectAll.performClick();
        assertEquals("13KB", totalSize(activity));
        assertTrue(activity.binding.actionButton.isEnabled());
        activity.binding.actionButton.performClick();
        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(BackupTarget.ADDRESS_BOOK, BackupTarget.IMAGE, BackupTarget.VIDEO, BackupTarget.CALENDAR),
                checkedTargets(run.intent));
    }

    @Test
    public void contactsAccountIsChosenInItsDialogBeforeTheRestore() throws Exception {
        putContact("Alice", "a@example.com");
        putContact("Bob", "b@example.com");
        makeBackupSet("ADDRESS_BOOK");
        SettingActivity activity = openChooser(false);

        // Two accounts and none of them the phone's: the row waits for a choice.
        StoreTargetSelectItemView contacts = row(activity, BackupTarget.ADDRESS_BOOK);
        // Disabled until an account is chosen.
        assertFalse(contacts.isEnabled());
        contacts.findViewById(R.id.right_panel).performClick();
        // Lets the dialog fragment be added before it is looked for.
        ShadowLooper.idleMainLooper();
        ListDialog dialog = (ListDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ListDialog).findFirst().orElseThrow(() -> new AssertionError("no account dialog"));
        RecyclerView accounts = dialog.getView().findViewById(R.id.list_recycler);
        // The dialog's list has not been laid out, so it holds no item views until it is measured
        // and laid out here; 1000 pixels is enough for both accounts.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        accounts.layout(0, 0, 1000, 1000);
        assertEquals(2, accounts.getChildCount());
        accounts.getChildAt(1).performClick();
        // Choosing an account reloads the row through the load service.
        finishLoad();

        assertEquals("b@example.com", ContactAccountStore.create(app).getSelectedContactAccount().getAccountName());
        assertTrue("the row can be chosen now", row(activity, BackupTarget.ADDRESS_BOOK).isEnabled());
        assertEquals("2 items / " + new File(backupFolder(), "Contacts/Contacts1.json").length() + "B",
                rowText(activity, BackupTarget.ADDRESS_BOOK));
    }

    @Test
    public void hintTextOpensTheBackupFaq() throws Exception {
        SettingActivity activity = openChooser(true);

        activity.binding.hintText.performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the hint opens the FAQ page", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(UrlInfoManager.getInstance().getUrl("faq_backup")), browser.getData());
    }

    @Test
    public void closingTheChooserReleasesTheLoadService() throws Exception {
        openChooser(true);

        chooser.pause().stop().destroy();

        // Exactly one connection was unbound, and none is left bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void startWhileABackupRunsAsksBeforeStoppingIt() throws Exception {
        putDeviceData();
        SettingActivity activity = openChooser(true);
        // Stores the state that the start button reads as a backup already running.
        ProcessPreferences.create(app).setBackupProcessRunning(2);
        activity.binding.actionButton.performClick();

        assertEquals("no run screen while another backup runs", null, shadowOf(activity).getNextStartedActivityForResult());
        // Dialog 3 asks whether to stop the running backup (Robolectric's showDialog records the id
        // but builds dialogs through the one-argument onCreateDialog, which the screen does not use).
        assertEquals(3, (int) shadowOf(activity).getLastShownDialogId());
    }

    @Test
    public void aStartNamingAnUnknownTargetEndsTheRunAndLeavesTheServicesIdle() throws Exception {
        ServiceController<BackupProcessService> backup = Robolectric.buildService(BackupProcessService.class).create();
        ServiceController<RestoreProcessService> restore = Robolectric.buildService(RestoreProcessService.class).create();
        // APP_LIST names a chooser row, not a module (the modules call the app list APPS).
        ArrayList<String> targets = new ArrayList<>(Arrays.asList("APP_LIST"));
        // The same list of targets is handed to both services.
        BackupProcessService.startProcess(app, targets, ProcessContract.BackupCallback.Manual, null, false);
        deliverStarts(backup);
        RestoreProcessService.startProcess(app, targets, ProcessContract.BackupCallback.Manual, null, false);
        deliverStarts(restore);
        awaitWorkers();

        assertTrue("backup run ended", shadowOf(backup.get()).isStoppedBySelf());
        assertEquals(4, ProcessPreferences.create(app).getBackupProcessRunning());
        assertTrue("restore run ended", shadowOf(restore.get()).isStoppedBySelf());
        assertEquals(4, ProcessPreferences.create(app).getRestoreProcessRunning());
    }

    // ---- device and card ----

    private void putDeviceData() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // No account means the contact is kept in the phone itself.
        putContact("Alice", null);
        putContact("Bob", null);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "Phone");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Phone");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "Phone");
        // The new calendar's id is the last segment of the URI the insert returns.
        long calendarId = Long.parseLong(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar).getLastPathSegment());
        for (int i = 0; i < 3; i++) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, "Meeting " + i);
            // Three events an hour apart, each lasting 30 minutes.
            event.put(CalendarContract.Events.DTSTART, 1700000000000L + i * 3600000L);
            event.put(CalendarContract.Events.DTEND, 1700000000000L + i * 3600000L + 1800000L);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        }
        putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 1000, "image/jpeg");
        putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 2000, "image/jpeg");
        putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/c.mp4", 5000, "video/mp4");
    }

    /** A contact with a name and a phone number, kept in the phone or in the given account. */
    private void putContact(String name, String account) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, account);
        // The account type is set only together with an account name.
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account == null ? null : "com.google");
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues structured = new ContentValues();
        structured.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        structured.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        structured.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, structured);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // The raw contact's id makes each phone number different.
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "090000000" + id);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
    }

    /** A media file in the phone's storage and its row in the media provider. */
    private void putMedia(Uri uri, String path, int size, String mimeType) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The folders have to exist before the file can be opened for writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is written at its full size so its length matches the SIZE column given to
            // the provider.
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, 1700000000L);
        app.getContentResolver().insert(uri, values);
    }

    /**
     * The backup set on the card, written by the app's own backup service and moved to the card's root by the
     * migration that the top screen runs before its next action.
     */
    private void makeBackupSet(String... targets) throws Exception {
        ServiceController<BackupProcessService> backup = Robolectric.buildService(BackupProcessService.class).create();
        BackupProcessService.startProcess(app, new ArrayList<>(Arrays.asList(targets)),
                ProcessContract.BackupCallback.Manual, null, false);
        deliverStarts(backup);
        awaitWorkers();
        // Lets the service's posted results run before it is destroyed; destroying it quits its
        // worker, which awaitWorkers then skips.
        ShadowLooper.idleMainLooper();
        backup.destroy();
        // Checked before the migration, which moves the set from the app's folder on the card to
        // the folder that backupFolder names.
        assertTrue("backup written", new File(card, "Android/data/com.lanretix.android.ausdbackup/files/auBackupApps/Contacts/Contacts1.json").exists());
        FileUtils.migrateSdBackupData(app);
    }

    private File backupFolder() {
        return new File(card, "auBackupApps");
    }

    // ---- the chooser and its load service ----

    /** Opens the chooser as the top screen does, and lets the bound load service answer it. */
    private SettingActivity openChooser(boolean backup) throws Exception {
        // Backup and restore each have their own load service.
        Class<? extends Service> serviceClass = backup ? SDBackupFileInfoLoadService.class : SDRestoreFileInfoLoadService.class;
        loadService = Robolectric.buildService(serviceClass).create();
        // Binding hands the chooser the binder of the very service built here, so its requests
        // reach this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                loadService.get().onBind(new Intent(app, serviceClass)));

        Intent intent = new Intent(app, SettingActivity.class)
                .putExtra("key_process_type", backup)
                .putExtra("key_from_external", false);
        // setup takes the activity through creation, start and resume, so it binds the load
        // service here.
        chooser = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        finishLoad();
        return chooser.get();
    }

    /** Lets the bound load service handle what the chooser asked of it, and the chooser take its answers. */
    private void finishLoad() throws InterruptedException {
        // Order matters: idling first lets the chooser's bind and start requests be sent, then
        // they are delivered, the workers finish, and a last idle hands their posted answers to
        // the chooser.
        ShadowLooper.idleMainLooper();
        deliverStarts(loadService);
        awaitWorkers();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the start requests the app sent to the service, as Android would. */
    private void deliverStarts(ServiceController<? extends Service> service) {
        ShadowApplication shadowApp = shadowOf(app);
        Intent started;
        // The loop drains every queued start; starts for a service other than the one given are
        // consumed and dropped, not kept for a later call.
        while ((started = shadowApp.getNextStartedService()) != null) {
            // Robolectric lists bindService's intent among the started ones; binding starts nothing.
            if (started.getAction() != null
                    && started.getComponent().getClassName().equals(service.get().getClass().getName())) {
                // Each start gets the next id, as Android numbers a service's starts, so a service
                // that stops itself by start id sees the latest one.
                service.withIntent(started).startCommand(0, startId++);
            }
        }
    }

    /** Waits (bounded) until the services' worker threads have handled what was queued. */
    private static void awaitWorkers() throws InterruptedException {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only IntentService worker threads are waited on, found by the name IntentService
            // gives its thread.
            if (looper.getThread().getName().startsWith("IntentService[")) {
                CountDownLatch done = new CountDownLatch(1);
                // A service already destroyed has quit its looper: nothing is left to wait for.
                if (new Handler(looper).post(done::countDown)) {
                    // Bounded so that a stuck worker fails the test instead of hanging it.
                    assertTrue(looper.getThread().getName() + " finished", done.await(20, TimeUnit.SECONDS));
                }
            }
        }
    }

    private static StoreTargetSelectItemView row(Activity activity, BackupTarget target) {
        ViewGroup rows = ((SettingActivity) activity).binding.buttonBar;
        for (int i = 0; i < rows.getChildCount(); i++) {
            StoreTargetSelectItemView row = (StoreTargetSelectItemView) rows.getChildAt(i);
            if (row.getTarget() == target) {
                return row;
            }
        }
        // Fails the test when the chooser has no row for the target.
        throw new AssertionError("no row for " + target);
    }

    /** A finger's tap on the middle of the view, given to the window as the touch screen gives it (performClick would skip whether the view takes taps). */
    private static void tap(Activity activity, View view) {
        // Idling first makes sure layout has run, so the view's place and size are real.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after touching down, far shorter than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click on ACTION_UP, so the click only runs once the main looper
        // idles.
        ShadowLooper.idleMainLooper();
    }

    private static String rowText(Activity activity, BackupTarget target) {
        return ((TextView) row(activity, target).findViewById(R.id.extra_text)).getText().toString();
    }

    private static String rowState(Activity activity, BackupTarget target) {
        return ((TextView) row(activity, target).findViewById(R.id.note_text)).getText().toString();
    }

    private static String totalSize(SettingActivity activity) {
        // The total is a number and a unit in two views; joined they read like "13KB".
        return activity.binding.descriptionText.getText().toString() + activity.binding.summaryText.getText();
    }

    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds the parcel so the copy is read from its start, not from where writing ended.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Without the test's class loader the app's parcelable extras, such as the run's check
            // list and file info, cannot be read back from the copy.
            copy.setExtrasClassLoader(SettingActivityTest.class.getClassLoader());
            // The parcel is recycled after the copy is read, even if reading fails.
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private static java.util.List<BackupTarget> checkedTargets(Intent run) {
        // The list holds every row with its check state; only the checked ones are kept, in the
        // list's order.
        ArrayList<ProcessDataStatus> list = run.getParcelableArrayListExtra("key_extra_target_check_list");
        java.util.List<BackupTarget> checked = new ArrayList<>();
        for (ProcessDataStatus status : list) {
            if (status.isChecked()) {
                checked.add(status.getItem());
            }
        }
        return checked;
    }
}
