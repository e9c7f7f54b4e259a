package com.lanretix.android.mamoru.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.commons.PermissionCheckActivity;
import com.lanretix.android.mamoru.activities.top.TopActivity;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.preferences.UrlInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.consent.BaseAgreeFragment;
import app.contacts.query.PermissionMapper;
import infoserver.InfoServer;
import testsupport.Device;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in a test goes here, so tearDown takes each one down. The turning
     * tests read started.get(0) as the first launch's controller.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private InfoServer server;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // This follows the lifecycle order. Finishing activities are still paused, stopped and
            // destroyed here.
            controller.pause().stop().destroy();
        }
        // The server is null in offline tests and in serverDown tests, where the server was
        // stopped at once.
        if (server != null) {
            server.stop();
        }
    }

    /** The launcher's intent, as the home screen sends it. */
    private LaunchActivity launch() {
        // setClass targets LaunchActivity directly, so these tests do not rely on the manifest
        // lookup that StartApp performs.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LaunchActivity.class);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static Fragment consent(LaunchActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(BaseAgreeFragment.TAG);
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app does not fetch. offlineFirstStartStillReachesConsent
        // relies on this and expects nothing stored.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void firstStartStoresTheServersDocumentsThenGoesConsentPermissionCheckTop() throws Exception {
        server = Device.startInfoServer();
        LaunchActivity launch = launch();
        // The settings are read right after consent appears, so the fetched documents must already
        // be stored by the time the consent fragment is attached.
        Screens.waitUntil("the consent screen", () -> consent(launch) != null);

        SharedPreferences settings = app.getSharedPreferences("app", Context.MODE_PRIVATE);
        assertEquals("terms version from the info XML", "3", settings.getString("termsVersion", null));
        assertEquals("policy version from the info XML", "2", settings.getString("privacyPolicyVersion", null));
        assertTrue("notices", settings.getString("appInformation", "").contains("Maintenance on December 20"));
        assertTrue("accounts from the account XML", settings.getString("appContactAccount", "").contains("com.lanretix.android.contacts.phone"));
        assertEquals("calendar support JSON", "LOCAL", settings.getString("body_callendar_account", null));
        assertEquals("URL list", "https://example.com/sdbackup/faq.html", UrlInfoManager.getInstance().getUrl("faq_backup"));
        assertTrue(Screens.visibleTexts(consent(launch).getView()).contains("Before you use this app"));

        // Clicking image_second_text agrees. The agreed version must then equal the fetched terms
        // version, 3.
        consent(launch).getView().findViewById(R.id.image_second_text).performClick();
        Screens.waitUntil("the launch screen to finish", launch::isFinishing);
        assertEquals("agreed terms version", "3", settings.getString("termsAgreedVersion", null));
        // getNextStartedActivity takes the intent off the queue, so each later call sees the next
        // intent.
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());

        ActivityController<PermissionCheckActivity> checkController = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup();
        started.add(checkController);
        PermissionCheckActivity checkActivity = checkController.get();
        checkActivity.findViewById(R.id.title_text).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(checkActivity).getLastRequestedPermission();
        // The shadow is granted before the callback, so a fresh permission check inside the
        // activity agrees with the results array.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reports a
        // grant.
        int[] granted = new int[request.requestedPermissions.length];
        checkActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertTrue(checkActivity.isFinishing());
        Intent top = shadowOf(app).getNextStartedActivity();
        // The launch intent handed through the check screen decides where the check screen goes
        // next.
        assertEquals("the pending launch intent opens the top screen", TopActivity.class.getName(), top.getComponent().getClassName());
        ActivityController<TopActivity> topController = Robolectric.buildActivity(TopActivity.class, top).setup();
        started.add(topController);
        assertTrue(Screens.visibleTexts(topController.get().getWindow().getDecorView()).contains("Maintenance on December 20"));
    }

    @Test
    public void offlineFirstStartStillReachesConsent() {
        goOffline();
        LaunchActivity launch = launch();
        Screens.waitUntil("the consent screen", () -> consent(launch) != null);
        assertNull("nothing fetched", app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("termsVersion", null));
    }

    /** An info server that does not answer: started and stopped again, so its port is closed. */
    private void serverDown() throws Exception {
        // The network still counts as connected, so this takes the failed-connection path and not
        // the offline one.
        Device.startInfoServer().stop();
    }

    @Test
    public void failedFetchKeepsTheStoredDocumentsAndGoesOn() throws Exception {
        // The terms are stored before the start, so the failed fetch has earlier documents to
        // keep.
        DefaultAppSettings.create(app).saveTerms("3", "1", "https://example.com/sdbackup/terms.html");
        serverDown();
        LaunchActivity launch = launch();
        Screens.waitUntil("the consent screen", () -> consent(launch) != null);
        assertEquals("3", DefaultAppSettings.create(app).getTermsVersion());
    }

    @Test
    public void failedFetchStillForcesAnUpdateStoredBefore() throws Exception {
        // An update notice stored earlier must still block consent when the server cannot be
        // reached. The dialog shows the stored message.
        DefaultAppSettings.create(app).saveAppUpdateInfo("80995", "https://example.com/sdbackup/app.html", "Please update.", "Update");
        serverDown();
        LaunchActivity launch = launch();
        Screens.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please update.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(consent(launch));
    }

    @Test
    public void laterStartWhenAgreedAndPermittedOpensTopDirectly() {
        goOffline();
        LaunchActivity first = launch();
        Screens.waitUntil("the consent screen", () -> consent(first) != null);
        consent(first).getView().findViewById(R.id.image_second_text).performClick();
        Screens.waitUntil("the first launch to finish", first::isFinishing);
        // This drops the permission check's intent, so the final assertion reads only the second
        // launch's intent.
        shadowOf(app).getNextStartedActivity();
        // With the terms agreed and every permission granted, the second launch has nothing to
        // check and goes straight to the top screen.
        shadowOf(app).grantPermissions(PermissionMapper.getAllPermissions());

        LaunchActivity second = launch();
        Screens.waitUntil("the second launch to finish", second::isFinishing);
        assertNull("no consent again", consent(second));
        assertEquals(TopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerAppVersionOnTheServerForcesTheUpdate() throws Exception {
        // The folder selects the server's files. This set asks for a forced update.
        server = Device.startInfoServer(new File("stubs/infoserver/files-force-update"));
        LaunchActivity launch = launch();
        Screens.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update SD Backup to go on using it.", shadowOf(dialog).getMessage().toString());
        assertFalse("cannot be cancelled", shadowOf(dialog).isCancelable());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // There must be exactly one notice, so it must not be posted twice.
        assertEquals("the update notice", 1, shadowOf(notifications).getAllNotifications().size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work runs on the main looper. Idling runs it before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.com/sdbackup/app.html", store.getDataString());
        assertTrue("the app does not go on", launch.isFinishing());
        assertNull(consent(launch));
    }

    @Test
    public void turningThePhoneKeepsTheForcedUpdate() throws Exception {
        server = Device.startInfoServer(new File("stubs/infoserver/files-force-update"));
        LaunchActivity launch = launch();
        Screens.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The reset makes the dialog found after recreate the rebuilt one, not the one shown
        // before the turn.
        ShadowAlertDialog.reset();

        ActivityController<?> controller = started.get(0);
        // recreate replaces the instance, so get() returns a new activity and launch is no longer
        // the screen shown.
        controller.recreate();
        LaunchActivity turned = (LaunchActivity) controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the dialog is built again", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Please update SD Backup to go on using it.", shadowOf(dialog).getMessage().toString());
        assertNull(consent(turned));
    }

    @Test
    public void turningThePhoneWhileFetchingStillReachesConsent() throws Exception {
        server = Device.startInfoServer();
        launch();
        ActivityController<?> controller = started.get(0);
        // This recreates before consent appears, so the fetch started by the old instance must
        // still lead the new one to consent.
        controller.recreate();
        LaunchActivity turned = (LaunchActivity) controller.get();
        Screens.waitUntil("the consent screen after turning", () -> consent(turned) != null);
    }

    @Test
    public void optionalUpdateIsOfferedAndLaterGoesOn() throws Exception {
        server = Device.startInfoServer(new File("stubs/infoserver/files-optional-update"));
        LaunchActivity launch = launch();
        Screens.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of SD Backup is available.", shadowOf(dialog).getMessage().toString());
        assertNull("no consent under the dialog yet", consent(launch));

        // The negative button puts the update off, and the start goes on to consent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitUntil("the consent screen", () -> consent(launch) != null);
    }
}
