package com.lanretix.android.mamoru.activities.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.ConfirmDialog;
import app.dialog.ProcessDialog;

import com.lanretix.android.ausdbackup.SettingActivity;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.others.OtherFuncActivity;
import com.lanretix.android.mamoru.connection.file.MamoruInfoResponse;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Grants or denies all-files access the way the system's settings screen does. */
    private void allFilesAccess(boolean granted) {
        // The mode is set for this app's uid and package, the pair the app-op check is made for.
        // Denial uses MODE_ERRORED rather than MODE_IGNORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Stores the info server's notices the way the launch screen does. */
    private void storeServerNotices() throws Exception {
        // Non-strict read: elements the response class does not map are skipped.
        MamoruInfoResponse response = new Persister().read(MamoruInfoResponse.class,
                new File("stubs/infoserver/files/mamoru_info.xml"), false);
        DefaultAppSettings.create(app).saveInformation(response.items.getInformationList());
    }

    /** Runs the main looper until the condition holds; the screen's work hops through worker threads. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns null when no fragment with that tag is attached.
     */
    private static Fragment dialog(TopActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The message of the newest message dialog on screen, 0 with none. */
    private static int messageOf(TopActivity activity) {
        int message = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                message = f.getArguments().getInt("messageRes");
            }
        }
        return message;
    }

    /**
     * A contacts backup on the card, where the backup run writes it; the migration that each of the screen's actions
     * runs first moves it to auBackupApps at the card's root.
     */
    private static void makeBackup(File sdCard) throws Exception {
        // This is the folder under the ausdbackup package where the backup run writes. It is not
        // the card root.
        File dir = new File(sdCard, "Android/data/com.lanretix.android.ausdbackup/files/auBackupApps/Contacts");
        dir.mkdirs();
        File file = new File(dir, "Contacts0.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("[{\"name\":\"A\"}]".getBytes("UTF-8"));
        }
    }

    @Test
    public void everyNoticeIsShownAndATapOpensItsLink() throws Exception {
        Device.insertSdCard();
        storeServerNotices();
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();

        ViewGroup container = activity.findViewById(R.id.list_section).findViewById(R.id.container);
        // The stub file holds exactly two notices, shown in stored order.
        assertEquals(2, container.getChildCount());
        assertEquals("Videos are now backed up with their dates",
                ((TextView) container.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Maintenance on December 20",
                ((TextView) container.getChildAt(1).findViewById(R.id.text)).getText().toString());

        // The second notice is tapped, so the link checked is not simply the first one.
        container.getChildAt(1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the notice's link was not opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/sdbackup/notice1.html"), browser.getData());
    }

    @Test
    public void storeAndRestoreRowsOpenTheTargetChooserInTheirModes() throws Exception {
        File sdCard = Device.insertSdCard();
        allFilesAccess(true);
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.row_four).performClick();
        // Each action first runs the migration on a worker thread, so the chooser starts only
        // later.
        waitFor("the store chooser", () -> screen.peekNextStartedActivity() != null);
        Intent store = screen.getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), store.getComponent().getClassName());
        // The default is false, the opposite of the expected value, so a missing extra fails the
        // assert.
        assertTrue("backup mode", store.getBooleanExtra("key_process_type", false));

        // No backup on the card: restore tells so and opens nothing.
        activity.findViewById(R.id.row_three).performClick();
        // Without a backup on the card, the restore check ends in a message instead of the
        // chooser.
        waitFor("the no-backup message", () -> dialog(activity, ConfirmDialog.TAG) != null);
        assertEquals(R.string.sd_restore_failed_message, messageOf(activity));
        assertTrue(screen.peekNextStartedActivity() == null);
        ((DialogFragment) dialog(activity, ConfirmDialog.TAG)).dismiss();
        // The dismissal runs as a fragment transaction. Idling removes the dialog, so messageOf()
        // cannot see it on later checks.
        ShadowLooper.idleMainLooper();

        makeBackup(sdCard);
        activity.findViewById(R.id.row_three).performClick();
        waitFor("the restore chooser", () -> screen.peekNextStartedActivity() != null);
        Intent restore = screen.getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), restore.getComponent().getClassName());
        // The default is true here, so a missing extra cannot pass as restore mode.
        assertFalse("restore mode", restore.getBooleanExtra("key_process_type", true));
    }

    @Test
    public void deleteRemovesTheBackupMadeBeforehand() throws Exception {
        File sdCard = Device.insertSdCard();
        allFilesAccess(true);
        makeBackup(sdCard);
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();

        activity.findViewById(R.id.row_one).performClick();
        waitFor("the delete confirm", () -> dialog(activity, ConfirmDialog.TAG) != null);
        // This is the message that the delete confirm dialog carries.
        assertEquals(R.string.sd_store_failed_message, messageOf(activity));
        // sub_text_3_2 is the view in the dialog that confirms the delete.
        View yes = ((DialogFragment) dialog(activity, ConfirmDialog.TAG)).getDialog().findViewById(R.id.sub_text_3_2);
        yes.performClick();

        waitFor("the delete result", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.sd_clean_result_success), ShadowToast.getTextOfLatestToast());
        // The migration moved the backup to the card root, so the delete must remove it there.
        assertFalse("backup still on the card", new File(sdCard, "auBackupApps").exists());
    }

    @Test
    public void aCardPulledOutBeforeTheDeleteIsTold() throws Exception {
        File sdCard = Device.insertSdCard();
        allFilesAccess(true);
        makeBackup(sdCard);
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();

        activity.findViewById(R.id.row_one).performClick();
        waitFor("the delete confirm", () -> dialog(activity, ConfirmDialog.TAG) != null);
        // Resetting the shadowed environment drops the card that Device.insertSdCard mounted. The
        // card is gone after the confirm is shown but before the delete runs.
        ShadowEnvironment.reset();
        ((DialogFragment) dialog(activity, ConfirmDialog.TAG)).getDialog().findViewById(R.id.sub_text_3_2).performClick();

        waitFor("the delete result", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.sd_clean_result_no_card), ShadowToast.getTextOfLatestToast());
        // The backup is checked at the root path because the migration had already run before the
        // confirm.
        assertTrue(new File(sdCard, "auBackupApps/Contacts/Contacts0.json").exists());
    }

    @Test
    public void withoutAllFilesAccessTheRowAsksForItAndGoesOnOnceGranted() throws Exception {
        File sdCard = Device.insertSdCard();
        makeBackup(sdCard);
        // Access is denied after the backup is written, so only the screen's own check is
        // affected.
        allFilesAccess(false);
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();

        activity.findViewById(R.id.row_one).performClick();
        ShadowLooper.idleMainLooper();
        ProcessDialog step = (ProcessDialog) dialog(activity, ProcessDialog.TAG);
        assertNotNull("no permission step", step);
        assertEquals(ProcessDialog.Mode.DELETE, step.getArguments().getSerializable("mode"));
        // Until access is granted, the permission step is the only dialog and no message is shown.
        assertEquals(0, messageOf(activity));

        ((android.app.AlertDialog) step.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button sends the user to the system screen for this permission.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // The user grants the access on the system screen and comes back: the delete goes on.
        allFilesAccess(true);
        // Coming back from the settings screen makes the activity check access again and go on
        // with the delete it held.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        waitFor("the delete confirm", () -> messageOf(activity) != 0);
        assertEquals(R.string.sd_store_failed_message, messageOf(activity));
    }

    @Test
    public void withoutACardTheScreenSaysSo() throws Exception {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Without Device.insertSdCard, the screen shows the no-card message as soon as it starts.
        assertEquals(R.string.sd_no_card_message, messageOf(activity));

        activity.findViewById(R.id.row_four).performClick();
        ShadowLooper.idleMainLooper();
        // The tapped row shows a different message from the one shown at start, and opens no
        // chooser.
        assertEquals(R.string.sd_card_not_found_message, messageOf(activity));
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void otherFunctionsRowOpensItsScreen() {
        Device.insertSdCard();
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        activity.findViewById(R.id.row_two).performClick();
        assertEquals(OtherFuncActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
