package com.lanretix.android.mamoru.activities.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.top.TopActivity;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Device;
import testsupport.Screens;

/** The permission check in the modes its callers start it in, through the intent the activity itself builds for them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckActivityTest {
    /**
     * These mode values are single bits and can be combined with bitwise or, as in DIALOG_ONLY |
     * FIRST_RUN.
     */
    private static final int FIRST_RUN = 1;
    private static final int RE_AGREE = 2;
    private static final int CONTACTS_FOR_RESTORE = 4;
    private static final int BATTERY_PANEL = 8;
    private static final int NO_UI = 0x20;
    private static final int DIALOG_ONLY = 0x800;
    private static final int FROM_APP = 0x1000;
    /**
     * The group values go in the group argument, not the mode argument, so STORAGE and FIRST_RUN
     * sharing the value 1 do not clash.
     */
    private static final int STORAGE = 1;
    private static final int CONTACTS = 2;
    private static final int FIRST_RUN_GROUPS = 59;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<PermissionCheckActivity>> started = new ArrayList<>();

    @Before
    public void platformPermissions() {
        Device.installPlatformPermissions();
    }

    @After
    public void tearDown() {
        for (ActivityController<PermissionCheckActivity> controller : started) {
            // Activities that are already destroyed are skipped, so each activity is taken down
            // only once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private ActivityController<PermissionCheckActivity> start(int group, int mode, Intent launch) {
        Intent intent = PermissionCheckActivity.createPermissionCheckIntent(app, group, mode, launch);
        // createPermissionCheckIntent returns null when nothing is left to check, as the last step
        // of deniedAtLaunchOffersTheSettingsOrTheExit shows.
        assertNotNull("something to check", intent);
        ActivityController<PermissionCheckActivity> controller = Robolectric.buildActivity(PermissionCheckActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    /** The last screen the app opened, leaving out the system's permission dialogs; forgets the others. */
    private Intent nextScreen() {
        Intent screen = null;
        // The whole queue is drained, so the next call starts with an empty queue.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // A permission request also shows up as a started activity with this action. It is not
            // one of the app's screens.
            if (screen == null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                screen = intent;
            }
        }
        return screen;
    }

    /** The battery panel: the flavour's settings (isDefaultEnabled) keep createPermissionCheckIntent from building it, so its intent is written out. */
    private ActivityController<PermissionCheckActivity> startBatteryPanel() {
        // Battery optimization is first marked as not ignored, so the panel has something to ask
        // for. Setting it to true later lets the panel end.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        Intent intent = new Intent(app, PermissionCheckActivity.class).putExtra("mode", BATTERY_PANEL).putExtra("items", 0);
        ActivityController<PermissionCheckActivity> controller = Robolectric.buildActivity(PermissionCheckActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    private static String shown(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private static String dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This returns empty text when no dialog is showing, so the contains checks fail instead
        // of throwing.
        return dialog != null && dialog.isShowing() ? Screens.visibleTexts(dialog.getWindow().getDecorView()) : "";
    }

    /** The system's answer to the activity's last permission request. */
    private void answer(PermissionCheckActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permissions were asked for", request);
        int[] results = new int[request.requestedPermissions.length];
        // One result is given per requested permission, all the same, in request order.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant changes the shadow. A denial leaves the shadow's current state in
            // place.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void eachModeOpensItsOwnScreen() {
        String next = app.getString(R.string.permission_check_btn_next);
        String splash = "This app backs your data up to an SD card and restores it.";
        PermissionCheckActivity firstRun = start(FIRST_RUN_GROUPS, FIRST_RUN, new Intent(app, TopActivity.class)).get();
        assertTrue(shown(firstRun), shown(firstRun).contains(app.getString(R.string.permission_check_title_for_launch)));
        assertTrue("the Next button's word: " + shown(firstRun), shown(firstRun).contains(next) && shown(firstRun).contains(splash));
        assertFalse("no denied text yet: " + shown(firstRun), shown(firstRun).contains("cannot start without"));
        // The first run asks nothing until Next is pressed.
        assertNull("waits for Next", shadowOf(firstRun).getLastRequestedPermission());

        // Once the first check is marked done, RE_AGREE shows the denied text straight away and
        // asks at once.
        DefaultAppSettings.create(app).setFirstPermissionCheckDone();
        PermissionCheckActivity reAgree = start(STORAGE, RE_AGREE, new Intent(app, TopActivity.class)).get();
        assertTrue(shown(reAgree), shown(reAgree).contains("This app cannot start without these permissions:"));
        assertFalse("the first run's texts stay hidden: " + shown(reAgree), shown(reAgree).contains(next) || shown(reAgree).contains(splash));
        assertNotNull("asks at once", shadowOf(reAgree).getLastRequestedPermission());

        PermissionCheckActivity contacts = start(CONTACTS, CONTACTS_FOR_RESTORE, null).get();
        assertTrue(shown(contacts).contains("To restore, allow these permissions: Contacts."));
        assertFalse(shown(contacts), shown(contacts).contains(next));

        PermissionCheckActivity battery = startBatteryPanel().get();
        assertTrue(shown(battery).contains(app.getString(R.string.permission_check_title_doze_mode_for_android)));
        assertTrue(shown(battery).contains(app.getString(R.string.app_desc_supervise_android_battery_limit)));
        assertFalse(shown(battery), shown(battery).contains(next));

        PermissionCheckActivity fromApp = start(CONTACTS, FROM_APP, null).get();
        assertTrue(shown(fromApp).contains("This app cannot start without these permissions: Contacts."));
        assertFalse(shown(fromApp), shown(fromApp).contains(next));
        assertArrayEquals(new String[] {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
                shadowOf(fromApp).getLastRequestedPermission().requestedPermissions);

        PermissionCheckActivity noUi = start(STORAGE, NO_UI, null).get();
        assertEquals("", shown(noUi));
        assertNotNull("asks at once", shadowOf(noUi).getLastRequestedPermission());

        // In this mode the activity's own window stays empty, and everything is shown in the
        // dialog.
        PermissionCheckActivity dialogOnly = start(STORAGE, DIALOG_ONLY | FIRST_RUN, null).get();
        assertEquals("", shown(dialogOnly));
        assertTrue(dialogShown().contains(app.getString(R.string.permission_check_title_storage_denied_for_launch)));
    }

    @Test
    public void firstRunGrantedOpensThePendingScreenAndDeniedComesBackDenied() {
        PermissionCheckActivity granted = start(FIRST_RUN_GROUPS, FIRST_RUN, new Intent(app, TopActivity.class)).get();
        // The click on title_text makes the request that answer() replies to.
        granted.findViewById(R.id.title_text).performClick();
        answer(granted, true);
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
        assertEquals(TopActivity.class.getName(), nextScreen().getComponent().getClassName());

        // The shadow denies as well, so the activity's own permission check agrees with the denied
        // results.
        shadowOf(app).denyPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        PermissionCheckActivity denied = start(CONTACTS, FROM_APP, null).get();
        answer(denied, false);
        assertFalse("stays to lead to the settings", denied.isFinishing());
        // On a denial the result is RESULT_FIRST_USER, and the denied_permissions extra lists
        // exactly what was refused.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(denied).getResultCode());
        assertArrayEquals(new String[] {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
                shadowOf(denied).getResultIntent().getStringArrayExtra("denied_permissions"));
        assertNull("nothing opens", nextScreen());
    }

    @Test
    public void deniedAtLaunchOffersTheSettingsOrTheExit() {
        ActivityController<PermissionCheckActivity> controller = start(FIRST_RUN_GROUPS, FIRST_RUN, new Intent(app, TopActivity.class));
        PermissionCheckActivity check = controller.get();
        check.findViewById(R.id.title_text).performClick();
        answer(check, false);
        assertFalse(check.isFinishing());
        // Even a denial marks the first check as done.
        assertFalse("the first check is done", DefaultAppSettings.create(app).isFirstPermissionCheck());
        assertFalse("Next gives way to the denied screen: " + shown(check), shown(check).contains(app.getString(R.string.permission_check_btn_next)));

        // value_two leads to the app's details settings, while value_one exits.
        check.findViewById(R.id.value_two).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextScreen().getAction());
        // Back from the settings with everything allowed: the pending screen opens.
        shadowOf(app).grantPermissions(shadowOf(check).getLastRequestedPermission().requestedPermissions);
        // pause() then resume() plays the return from the settings. The check runs again on
        // resume.
        controller.pause().resume();
        assertTrue(check.isFinishing());
        assertEquals(TopActivity.class.getName(), nextScreen().getComponent().getClassName());

        // With every permission granted, the builder returns null, so callers have nothing to
        // open.
        assertNull("nothing to check any more", PermissionCheckActivity.createPermissionCheckIntent(app, FIRST_RUN_GROUPS, FIRST_RUN, null));
    }

    @Test
    public void exitOnTheDeniedScreenClosesWithoutTheNextScreen() {
        DefaultAppSettings.create(app).setFirstPermissionCheckDone();
        PermissionCheckActivity check = start(STORAGE, RE_AGREE, new Intent(app, TopActivity.class)).get();
        answer(check, false);
        check.findViewById(R.id.value_one).performClick();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(check).getResultCode());
        assertNull(nextScreen());
    }

    @Test
    public void batteryPanelOpensTheSystemSettingAndEndsOnceAllowed() {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ActivityController<PermissionCheckActivity> controller = startBatteryPanel();
        PermissionCheckActivity panel = controller.get();
        // refresh_button opens the system request to ignore battery optimizations. The panel stays
        // open until that is allowed.
        panel.findViewById(R.id.refresh_button).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextScreen().getAction());
        assertFalse(panel.isFinishing());

        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Resuming after the setting is allowed ends the panel with RESULT_OK.
        controller.pause().resume();
        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
    }

    @Test
    public void dialogOnlyModeAsksAndCancelEnds() {
        PermissionCheckActivity check = start(STORAGE, DIALOG_ONLY | FIRST_RUN, null).get();
        // Clicking sub_text in the first dialog sends the permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.sub_text).performClick();
        answer(check, false);
        assertTrue("the denied dialog: " + dialogShown(), dialogShown().contains("This app cannot start without these permissions"));

        ShadowDialog.getLatestDialog().cancel();
        // The cancel is handled through the main looper, so it has to be idled before the activity
        // finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(check).getResultCode());
    }

    @Test
    public void dialogOnlyModeChecksAgainWhenBackFromTheSettings() {
        ActivityController<PermissionCheckActivity> controller = start(STORAGE, DIALOG_ONLY | FIRST_RUN, null);
        PermissionCheckActivity check = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.sub_text).performClick();
        answer(check, false);
        // In the denied dialog the same sub_text now leads to the app's details settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.sub_text).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextScreen().getAction());

        controller.pause().resume();
        // A resume while still denied has to show the dialog again, not a blank frame.
        assertTrue("still denied: the dialog again, not a blank frame", dialogShown().contains("This app cannot start without these permissions"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sub_text).performClick();
        // This grants what was last asked for, so the next resume ends the activity with
        // RESULT_OK.
        shadowOf(app).grantPermissions(shadowOf(check).getLastRequestedPermission().requestedPermissions);
        controller.pause().resume();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }
}
