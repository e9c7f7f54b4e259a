package com.lanretix.android.ausdbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretix.android.cmail.MessageStore;
import com.lanretix.android.cmail.backup.api.provider.RoomListProvider;
import com.lanretix.android.mamoru.activities.datamove.RcsChatThreadSelectActivity;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.DevicePreferences;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.UrlInfoManager;
import com.lanretix.android.mamoru.services.SDBackupFileInfoLoadService;
import com.lanretix.android.mamoru.services.SDRestoreFileInfoLoadService;
import com.lanretix.android.mamoru.views.StoreTargetSelectItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.contacts.query.DeviceSupport;
import app.contacts.query.StorageUtils;
import app.dialog.AppStatusDialog;
import app.dialog.SupportInquiryDialog;
import app.ui.binding.CaptionBinding;
import quamevia.ThreadCache;
import app.mail.MailAppRegistry;
import app.ui.binding.StatusTextsBinding;
import testsupport.Device;
import testsupport.PartnerApps;
import testsupport.Screens;

/** The chooser's messages and mail rows when the partner app is missing or too old: the row's button opens the app's own dialog. */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppChooserTest {
    private Application app;
    private ServiceController<? extends Service> loadService;
    private int startId = 1;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.installSystemProviders();
        Device.insertSdCard();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        MessageStore.clear();
        MessageStore.add(new MessageStore.Message("t1", "090-1111-2222", 1700000000000L, "hello"));
    }

    @After
    public void tearDown() {
        // Process-wide state the app keeps in statics goes back to how a fresh start has it.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        DevicePreferences.create(app).setMarketMailModels(Collections.emptySet());
        MessageStore.clear();
        RoomListProvider.messageSize = 1024;
    }

    private SettingActivity openChooser(boolean backup) {
        // The backup chooser and the restore chooser use different load services.
        Class<? extends Service> serviceClass = backup ? SDBackupFileInfoLoadService.class : SDRestoreFileInfoLoadService.class;
        loadService = Robolectric.buildService(serviceClass).create();
        // Binding to the load service hands back this controller's binder, so the activity talks
        // to the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                loadService.get().onBind(new Intent(app, serviceClass)));
        Intent intent = new Intent(app, SettingActivity.class).putExtra("key_process_type", backup).putExtra("key_from_external", false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Intent started;
        // Only start requests for this service that carry an action are run. Each gets its own
        // start id.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getAction() != null && started.getComponent().getClassName().equals(serviceClass.getName())) {
                loadService.withIntent(started).startCommand(0, startId++);
            }
        }
        // The load service's worker waits for the partner app's answers, which come through the main looper.
        List<CountDownLatch> done = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("IntentService[")) {
                CountDownLatch latch = new CountDownLatch(1);
                // The latch counts down only when the worker's looper reaches it, that is, after
                // the work queued before it has run.
                new Handler(looper).post(latch::countDown);
                done.add(latch);
            }
        }
        Screens.waitUntil("rows loaded", () -> done.stream().allMatch(l -> l.getCount() == 0));
        // Delivers to the screen the results the workers posted before they finished.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Every child of the button bar is taken to be a row view. A missing target fails the test.
     */
    private static StoreTargetSelectItemView row(SettingActivity activity, BackupTarget target) {
        for (int i = 0; i < activity.binding.buttonBar.getChildCount(); i++) {
            StoreTargetSelectItemView row = (StoreTargetSelectItemView) activity.binding.buttonBar.getChildAt(i);
            if (row.getTarget() == target) {
                return row;
            }
        }
        throw new AssertionError("no row for " + target);
    }

    /** Taps the row's button and the shown AppStatusDialog's action; returns the dialog's message and the started intent. */
    private Object[] tapThroughAppStatusDialog(SettingActivity activity, BackupTarget target) {
        // The row's right panel is its button.
        row(activity, target).findViewById(R.id.right_panel).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG);
        assertTrue("app status dialog shown: " + dialog, dialog instanceof AppStatusDialog);
        StatusTextsBinding texts = StatusTextsBinding.bind(dialog.getView());
        // fourthText holds the dialog's message and thirdText is its action.
        String message = texts.fourthText.getText().toString();
        texts.thirdText.performClick();
        ShadowLooper.idleMainLooper();
        // The second element is null when the action started no activity.
        return new Object[]{message, shadowOf(activity).getNextStartedActivity()};
    }

    @Test
    public void tooOldMessagingAppAsksForTheUpdateAndOpensItsPage() {
        // RCS-capable, but older than the version the document-tree storage needs.
        PartnerApps.installMessagingApp(520000);
        SettingActivity activity = openChooser(true);

        Object[] shown = tapThroughAppStatusDialog(activity, BackupTarget.SMS);
        String name = app.getString(R.string.AutoBackup_Setting);
        // The dialog's message is formatted with the app name in both places.
        assertEquals(app.getString(2131886126, name, name), shown[0]);
        Intent page = (Intent) shown[1];
        assertNotNull("the dialog's button opens the app's page", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://media2.carrier.example/msg/invitation/invitation_sub.html"), page.getData());
    }

    @Test
    public void missingMailAppAsksForTheInstallAndOpensTheStore() {
        // The model uses the market mail app, which the phone carries only as its store stub.
        DevicePreferences.create(app).setMarketMailModels(Collections.singleton(DeviceSupport.getDeviceModel()));
        PartnerApps.installMailAppStub();
        SettingActivity activity = openChooser(false);

        Object[] shown = tapThroughAppStatusDialog(activity, BackupTarget.MAIL);
        String name = app.getString(MailAppRegistry.getAppLabelRes());
        assertEquals(app.getString(2131886125, name, name), shown[0]);
        Intent store = (Intent) shown[1];
        assertNotNull("the dialog's button opens the store", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("auonemkt://download?id=7312210000003&referer=5129"), store.getData());
    }

    @Test
    public void threadPickerListsTheMessagingAppsThreadsAndReturnsTheChosenOnesWithinTheLimit() {
        PartnerApps.installMessagingApp(530034);
        // Two chat threads holding 3 GiB and 1.5 GiB: together over the 4 GiB an SD backup takes.
        RoomListProvider.messageSize = 1536L * 1024 * 1024;
        MessageStore.add(new MessageStore.Message("t1", "090-1111-2222", 1700000060000L, "see you"));
        MessageStore.add(new MessageStore.Message("t2", "080-3333-4444", 1700000120000L, "ok"));
        SettingActivity chooser = openChooser(true);

        // With every thread counted, the total is over the limit, so tapping the row first shows
        // the over-limit alert.
        row(chooser, BackupTarget.SMS).findViewById(R.id.right_panel).performClick();
        android.app.AlertDialog overLimit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_sdbackup_rcschatgroup_over_alert), shadowOf(overLimit).getMessage().toString());
        // Its positive button leads on to the thread picker.
        overLimit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(RcsChatThreadSelectActivity.class.getName(), request.intent.getComponent().getClassName());

        RcsChatThreadSelectActivity picker = Robolectric.buildActivity(RcsChatThreadSelectActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.item_list);
        // The list fills asynchronously, so the test waits for both threads.
        Screens.waitUntil("the partner's threads listed", () -> list.getChildCount() == 2);
        String rows = Screens.visibleTexts(list);
        assertTrue("newest thread first: " + rows, rows.indexOf("080-3333-4444") >= 0 && rows.indexOf("080-3333-4444") < rows.indexOf("090-1111-2222"));
        View confirm = picker.findViewById(R.id.sub_text);

        // Row 0 is t2, the newest, and row 1 is t1. Selecting both brings back the 4.5 GiB total.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertFalse("both threads are over the limit", confirm.isEnabled());
        // Dropping t1 leaves t2 alone at 1.5 GiB, which is under the limit.
        list.getChildAt(1).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1536L * 1024 * 1024, result.getLongExtra("selected_thread_size", 0));
        assertEquals(Collections.singletonList("t2"), ThreadCache.getInstance(app).getSelectedThreadIds());
        // The picker's result is handed to the chooser by hand, as the row only updates on
        // receiving it.
        shadowOf(chooser).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue("the messages row is ready to back up the chosen threads", row(chooser, BackupTarget.SMS).isItemChecked());
    }

    @Test
    public void startWithMessagesWorksAgainAfterTheBusyDialogRefusedIt() {
        PartnerApps.installMessagingApp(530034);
        SettingActivity activity = openChooser(true);
        // A partner app at this version has the messages row checked from the start.
        assertTrue(row(activity, BackupTarget.SMS).isItemChecked());
        // The messaging app's answer comes while another backup runs: the busy dialog refuses the start.
        ProcessPreferences.create(app).setBackupProcessRunning(2);
        activity.binding.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        // Dialog 3 is the refusal.
        assertEquals(3, (int) shadowOf(activity).getLastShownDialogId());

        // With the running state at 4, the same button has to go through: the refusal must not
        // leave the start blocked.
        ProcessPreferences.create(app).setBackupProcessRunning(4);
        activity.binding.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult run = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the second tap on Start opens the run screen", run);
        assertEquals(RunningProcessActivity.class.getName(), run.intent.getComponent().getClassName());
    }

    @Test
    public void messagingAppWithoutTheBackupPermissionPointsToTheSupportPage() throws Exception {
        PartnerApps.installMessagingApp(530034);
        // The messaging app came after this app, so the permission it defines was never granted to it.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        int index = java.util.Arrays.asList(self.requestedPermissions).indexOf(PartnerApps.CMAIL + ".permission.backup_action");
        // (Robolectric's package manager counts every requested permission as held, so it is taken off the list.)
        self.requestedPermissions[index] = "";
        SettingActivity activity = openChooser(true);

        row(activity, BackupTarget.SMS).findViewById(R.id.right_panel).performClick();
        ShadowLooper.idleMainLooper();
        SupportInquiryDialog dialog = null;
        // Scans every fragment. If more than one matches, the last one is kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportInquiryDialog) {
                dialog = (SupportInquiryDialog) f;
            }
        }
        assertNotNull("support inquiry dialog shown", dialog);
        TextView message = CaptionBinding.bind(dialog.getView()).valueText;
        assertTrue(message.getText().toString(), message.getText().toString().contains(app.getString(R.string.AutoBackup_Setting)));
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The message has to carry exactly one link, and tapping it must open the page.
        assertEquals(1, links.length);
        links[0].onClick(message);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the link opens the support page", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(UrlInfoManager.getInstance().getUrl("au_support_inquiry_page")), page.getData());
        // The page has to be opened over https.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://"));
    }
}
