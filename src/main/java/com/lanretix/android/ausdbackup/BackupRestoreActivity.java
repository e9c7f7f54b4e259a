/*
 * Drives a screen where the user picks data categories and either backs them up to an SD card or
 * restores them from one; isBackup, taken from saved state or the launching intent, selects the
 * direction for the whole class. onCreate builds one row per target and binds a loader service
 * through ServiceStarter, and LoaderCallback feeds each BRTargetFileInfo back into the rows and
 * into onFileInfoLoaded, which stores it in targetInfo and enables starting. checkedList is the
 * shared per-target checked state read by the rows, the select-all box, the size total and the
 * process launch. Starting passes through guards, optional mail and SMS permission activities, an
 * optional SMS export broadcast and a busy-process limit dialog before RunningProcessActivity
 * opens. Row text buttons open dialogs or permission screens chosen by each row's BRState, and
 * most returning activity results trigger reloadData.
 */
package com.lanretix.android.ausdbackup;

import app.ui.binding.SectionScreenBinding;
import app.ui.binding.StoreTargetSelectItemBinding;
import app.dialog.AppStatusDialog;
import app.dialog.ConfirmDialog;
import dialog.ListDialog;
import app.dialog.RecyclerDialogFragment;
import app.dialog.SupportInquiryDialog;
import service.ServiceStarter;
import app.mail.MailAppRegistry;
import app.mail.MailIntentSender;
import app.backup.modules.ModuleType;
import app.backup.sender.BackupBroadcastSender;
import app.backup.sender.DeviceInfo;
import backup.process.ProcessEnums;
import app.contacts.query.FileUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanretix.android.ausdbackup.process.mail.MailAddress;
import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.mamoru.activities.commons.PermissionCheckActivity;
import com.lanretix.android.mamoru.activities.datamove.RcsChatThreadSelectActivity;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.ContextChecker;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.FragmentHost;
import com.lanretix.android.mamoru.commons.LowMemoryChecker;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.AppSettings;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessType;
import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.preferences.UrlInfoManager;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.SDBackupFileInfoLoadService;
import com.lanretix.android.mamoru.services.SDRestoreFileInfoLoadService;
import com.lanretix.android.mamoru.services.info.ErrorInfo;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.BaseContactsModule;
import com.lanretix.android.mamoru.services.modules.BaseSmsModule;
import com.lanretix.android.mamoru.services.process.ProcessDataStatus;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;
import com.lanretix.android.mamoru.views.SimpleCheckBoxSelectItemView;
import com.lanretix.android.mamoru.views.StoreTargetSelectItemView;
import com.lanretix.android.mamoru.views.StoreTargetSelectItemViewBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply only onHeaderButtonClick. The three provider interfaces let dialog fragments
 * fetch their listeners from this host, so the listeners still reach the current activity after
 * the fragments are recreated.
 */
public abstract class BackupRestoreActivity extends ProcessBaseActivity implements AppStatusDialog.HostListenerProvider, RecyclerDialogFragment.DialogHostProvider, ConfirmDialog.ListenerProvider {

    /**
     * Used as the fragment tag for ConfirmDialog, SupportInquiryDialog and the contacts
     * ListDialog.
     */
    private static final String TAG = "d";

    /**
     * Bundle key under which targetInfo is saved in onSaveInstanceState and read back in onCreate.
     */
    private final String stateKey = "key_br_info";

    /**
     * true for backup and false for restore; onCreate overwrites it before any view or loader is
     * set up.
     */
    protected boolean isBackup = true;
    /**
     * Raw list of ProcessDataStatus entries, one per SD target, holding each target's checked
     * state. onCreate fills it, but it stays null when there is neither saved state nor a
     * launching intent.
     */
    private ArrayList checkedList = null;
    /**
     * Set in onCreate. It holds the mail and SMS permission flags, the running state of each
     * process and the stored SD results.
     */
    private ProcessPreferences processLauncher = null;
    /**
     * false while a reload is in progress; updateStartButton keeps the start button disabled until
     * onFileInfoLoaded sets it back to true.
     */
    private boolean viewLoaded = false;
    /**
     * Chat thread handed to RcsChatThreadSelectActivity. It is read from the SMS row's info or the
     * selection result, and the toolbar refresh clears it.
     */
    private ChatThread selectedChatThread = null;
    /**
     * Becomes true once a thread selection has returned RESULT_OK. The selection activity receives
     * its negation.
     */
    private boolean rcsThreadSelected = false;

    /**
     * Latest loaded file info. It is null before the first load, replaced or merged by
     * onFileInfoLoaded and updateTargetViews, and read when sizes are summed and restore starts.
     */
    private BRTargetFileInfo targetInfo;
    /**
     * Created in onCreate and unbound and nulled in onDestroy. Static accessors and callbacks must
     * therefore allow for null.
     */
    private ServiceStarter loaderBinder = null;
    SectionScreenBinding binding = null;

    /**
     * Guards against double taps on the start button. Every path that ends without starting a
     * process sets it back to true, and onResume also resets it.
     */
    private boolean clickEnabled = true;
    /**
     * Set when a mail permission activity must run before the process starts. launchPendingIntent
     * clears it when it uses it.
     */
    private boolean mailPending = false;
    /**
     * Set when an SMS permission activity must run before the process starts. launchPendingIntent
     * clears it only when no RCS is present.
     */
    private boolean smsPending = false;
    abstract void onHeaderButtonClick(View view);

    /**
     * Runs on the worker thread started by updateContactsInBackground. It asks BaseContactsModule
     * to re-scan contact accounts only while the activity is alive and an application context is
     * available.
     */
    private void startContactsUpdate(boolean isBackup) {
        if (isActivityAlive()) {
            Context ctx = getApplicationContext();
            if (ctx != null) {
                BaseContactsModule.researchContactsAccount(ctx, isBackup, false);
            }
        }
    }

    /**
     * Runs the start chain: low-memory check, SD card presence, readiness, at least one checked
     * target, pending permission activities, and then backup or restore. While a permission
     * activity is open clickEnabled stays false, and onResume resets it on return.
     */
    private void onStartButtonClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            // When the checker reports low memory, the start is abandoned.
            if (!LowMemoryChecker.showIfLowMemory(this)) {
                // With no external SD card, dialog 2 is shown. Its listener sets RESULT_OK and
                // closes the screen.
                if (FileUtils.hasExternalSdCard()) {
                    // When the readiness check fails, dialog 1 is shown. Its listener closes the
                    // screen.
                    if (ContextChecker.checkReady(this)) {
                        DummyAnalytics.sendClick(getClickLabel(), getActionLabel(), null);

                        // The unchecked cast requires checkedList to be non-null and to hold only
                        // ProcessDataStatus items.
                        boolean backupChecked = false;
                        for (ProcessDataStatus item : (ArrayList<ProcessDataStatus>) checkedList) {
                            if (item.isChecked()) {
                                backupChecked = true;
                                break;
                            }
                        }
                        if (backupChecked) {

                            // Check if mail and SMS permission requests are needed.
                            if (FileUtils.canWriteExternal && !FileUtils.supportsDocumentTree) {
                                mailPending = hasActiveStatus(BackupTarget.MAIL, checkedList);
                                smsPending = hasActiveStatus(BackupTarget.SMS, checkedList);
                            } else {
                                smsPending = mailPending = false;
                            }

                            // When a permission activity was launched, the flow continues from
                            // onActivityResult through resumeProcess instead of here.
                            if (!launchPendingIntent()) {
                                if (isBackup) {
                                    // A true result means the SMS export broadcast was sent, and
                                    // its receiver starts the backup itself.
                                    if (!checkRcsStatus()) {
                                        // Mode 0 is a first attempt. false means the limit dialog
                                        // was shown instead, so taps are allowed again.
                                        if (!startBackupProcess(0)) {
                                            clickEnabled = true;
                                        }
                                    }

                                } else {
                                    if (!startRestoreProcess(0)) {
                                        clickEnabled = true;
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.message_check_item, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showDialog(1);
                        clickEnabled = true;
                    }
                } else {
                    showDialog(2);
                    clickEnabled = true;
                }
            } else {
                clickEnabled = true;
            }
        }
    }

    /**
     * Maps the tapped row's BRState to a dialog or activity for its target. A data-conform error
     * takes precedence for every target, and states not listed for a target do nothing.
     */
    private void handleTargetTextButton(StoreTargetSelectItemView view, BackupTarget target) {
        BRInfo.BRState state = view.getState();
        if (BRInfo.BRState.STATE_DATA_CONFORM_ERROR == state) {
            ConfirmDialog.newInstance(R.string.sdbackup_message_data_conforms_alert, R.string.app_btn_ok).show(getSupportFragmentManager(), TAG);
        } else {
            switch (target) {
                case MAIL: {
                    if (BRInfo.BRState.STATE_NEED_PROVISIONING == state) {
                        String message = getString(R.string.mail_error_provision_msg, MailAppRegistry.getLabel());
                        new AlertDialog.Builder(this)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_launch_settings, this::onOpenMailSettingsClick)
                                .setNegativeButton(R.string.app_btn_cancel, BackupRestoreActivity::dismissDialog)
                                .create()
                                .show();
                    } else if (BRInfo.BRState.STATE_NEED_APP_INSTALL == state
                            || BRInfo.BRState.STATE_NEED_APP_UPDATE == state
                            || BRInfo.BRState.STATE_NEED_APP_ACTIVATION == state) {
                        // Install, update and activation states for mail all open the same
                        // AppStatusDialog. Its result reaches getListener, which starts the
                        // returned intent.
                        AppStatusDialog.newInstance(0, 0, null).show(getSupportFragmentManager(), AppStatusDialog.TAG);
                    } else if (BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
                        String targetInfo = getString(target.getName());
                        SupportInquiryDialog.newInstance(targetInfo, isBackup, "sd").show(getSupportFragmentManager(), TAG);
                    }
                    break;
                }
                case SMS: {
                    // isSmsDefault holds DeviceInfo.hasRcs(). It picks between the AppStatusDialog
                    // path and the plain update messages below.
                    boolean isSmsDefault = DeviceInfo.hasRcs();
                    boolean isRcs = false;
                    BRInfo info = view.getBRInfo();
                    // The chat thread is copied from the row's info so that the thread selection
                    // opened below starts from it.
                    if (info instanceof BaseSmsModule.SmsBRInfo) {
                        BaseSmsModule.SmsBRInfo smsInfo = (BaseSmsModule.SmsBRInfo) info;
                        isRcs = smsInfo.isRcs();
                        selectedChatThread = smsInfo.getChatThread();
                    }

                    if (BRInfo.BRState.STATE_NEED_MESSAGE_DATA_PERMISSION == state) {
                        // Uses request code 20548. onActivityResult reloads all data when this
                        // returns RESULT_OK.
                        PermissionCheckActivity.startPermissionCheckForResult(this, 32, 4096, 20548);
                    } else if (BRInfo.BRState.STATE_RCS_APP_PERMISSION == state) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // For backup, or when the SMS info is RCS, only the RCS message is shown.
                        // For a restore of non-RCS data, the SMS import message comes first,
                        // separated by a blank line.
                        String message = (isBackup || isRcs) ?
                                getString(R.string.dialog_sdbackup_rcsinstallap_alert) :
                                getString(R.string.dialog_sdbackup_smsimportapp_alert) + "\n\n" + getString(R.string.dialog_sdbackup_rcsinstallap_alert);

                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_launch_settings, this::onOpenRcsAppClick)
                                .setNegativeButton(R.string.app_btn_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRState.STATE_RCS_BACKUP_SIZE_OVER == state) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.dialog_sdbackup_rcschatgroup_over_alert)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_launch_settings, this::onRcsThreadRetry)
                                .setNegativeButton(R.string.app_btn_cancel, BackupRestoreActivity::dismissDialogStatic)
                                .create()
                                .show();
                    } else if (BRInfo.BRState.STATE_RCS_CHAT_THREAD_CONFIRM == state) {
                        // Request 400. The last argument is true only until a selection has
                        // succeeded once in this activity.
                        RcsChatThreadSelectActivity.startForResult(this, 400, selectedChatThread, ProcessEnums.ProcessType.SD_BACKUP, !rcsThreadSelected);
                    } else if (BRInfo.BRState.STATE_APP_BUSY == state) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.dialog_sdbackup_smsbusy_alert)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_continue, null)
                                .create().show();
                    } else if (BRInfo.BRState.STATE_NEED_APP_UPDATE == state) {
                        // The AppStatusDialog path needs all three of hasRcs, document tree
                        // support and backup. Otherwise the message is picked by the nested
                        // ternary: with hasRcs false, document tree support and a restore, it
                        // gives sdrestore_smsupdateap_alert.
                        if (isSmsDefault && FileUtils.supportsDocumentTree && isBackup) {
                            AppStatusDialog.newInstance(2, 1, null).show(getSupportFragmentManager(), AppStatusDialog.TAG);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            int messageId = isSmsDefault ?
                                    R.string.dialog_sdbackup_smssettingundefault_alert :
                                    FileUtils.supportsDocumentTree ?
                                            (isBackup ? R.string.dialog_sdbackup_smsupdateap_alert : R.string.dialog_sdrestore_smsupdateap_alert) :
                                            R.string.app_update_confirm_message;

                            builder.setMessage(messageId)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.app_btn_launch_settings, this::onOpenSettingsClick)
                                    .setNegativeButton(R.string.app_btn_cancel, null)
                                    .create()
                                    .show();
                        }
                    } else if (BRInfo.BRState.STATE_NEED_APP_INSTALL == state) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.dialog_sdbackup_withoutsmsap_alert)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_launch_settings, this::onOpenAppInstallClick)
                                .setNegativeButton(R.string.app_btn_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRState.STATE_NEED_PROVISIONING == state) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        int messageId = isRcs ?
                                R.string.dialog_sdbackup_archiveapcreateerror_alert :
                                R.string.dialog_sdbackup_importapcreateerror_alert;

                        builder.setMessage(messageId)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_launch_settings, this::onOpenAppUpdateClick)
                                .setNegativeButton(R.string.app_btn_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRState.STATE_RCS_PASS_CODE_LOCKED == state) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String message = isRcs ?
                                getString(R.string.dialog_sdbackup_unlockingrcs_alert) :
                                getString(R.string.dialog_sdbackup_smsimportapp_alert) + "\n\n" + getString(R.string.dialog_sdbackup_unlockingrcs_alert);

                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_launch_settings, this::onOpenPassCodeClick)
                                .setNegativeButton(R.string.app_btn_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRState.STATE_NEED_APP_ACTIVATION == state) {
                        AppStatusDialog.newInstance(1, 0, null).show(getSupportFragmentManager(), AppStatusDialog.TAG);
                    } else if (BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
                        // Unlike the mail branch, the SMS target name is resolved with the hasRcs
                        // variant of getName.
                        String targetInfo = getString(target.getName(DeviceInfo.hasRcs()));
                        SupportInquiryDialog.newInstance(targetInfo, isBackup, "sd").show(getSupportFragmentManager(), TAG);
                    }
                    break;
                }
                case CALENDAR: {
                    if (BRInfo.BRState.STATE_NEED_CALENDAR_PERMISSION == state) {
                        PermissionCheckActivity.startPermissionCheckForResult(this, 8, 4096, 20548);
                    }
                    break;
                }
                case ADDRESS_BOOK: {
                    BRInfo brInfo = view.getBRInfo();
                    // Both account states show the contacts choice list, but only when the row's
                    // info really is a ContactsBRInfo.
                    if (BRInfo.BRState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE == state
                            || BRInfo.BRState.STATE_ADDRESS_ACCOUNT_CHANGE == state) {
                        if (brInfo instanceof BaseContactsModule.ContactsBRInfo) {
                            BaseContactsModule.ContactsBRInfo contactsBRInfo = (BaseContactsModule.ContactsBRInfo) brInfo;
                            showContactsChoiceDialog(contactsBRInfo.getContactsInfoList());
                        }
                    } else if (BRInfo.BRState.STATE_NEED_CONTACTS_PERMISSION == state) {
                        PermissionCheckActivity.startPermissionCheckForResult(this, 2, 4096, 20548);
                    }
                    break;
                }
                // IMAGE and VIDEO share one storage permission request.
                case IMAGE:
                case VIDEO: {
                    if (BRInfo.BRState.STATE_NEED_STORAGE_PERMISSION == state) {
                        PermissionCheckActivity.startPermissionCheckForResult(this, 1, 4096, 20548);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each call starts a new, unjoined thread, so the re-scan runs in parallel with the rest of
     * onCreate.
     */
    private void updateContactsInBackground(final boolean isBackup) {
        new Thread(() -> startContactsUpdate(isBackup)).start();
    }

    /**
     * Collects the targets active in checkedList, in valuesOfSD order, and reports them with the
     * current targetInfo. It is called right after RunningProcessActivity is launched.
     */
    private void startProcessWithTargets() {
        ArrayList<BackupTarget> selected = new ArrayList<>();

        for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ProcessType.Backup : ProcessType.Restore)) {
            if (hasActiveStatus(target, checkedList)) {
                selected.add(target);
            }
        }

        reportModuleSizes(isBackup, selected.toArray(new BackupTarget[0]), targetInfo);
    }

    /**
     * Sent from every onResume, so the screen view is reported again each time the user returns.
     */
    private void reportScreenTitle() {
        String title = isBackup ? "SDカードに保存する" : "SDカードから戻す";
        DummyAnalytics.sendScreenView(title);
    }

    /**
     * Restore only. A row whose target is in the restore-only-when-data-exists list is hidden when
     * its loaded size is 0 and shown otherwise. A missing BRInfo for such a target is not guarded.
     */
    private void hideEmptyRestoreTargets() {
        if (targetInfo == null || binding == null) {
            return;
        }

        List<BackupTarget> restoreTargets = Arrays.asList(BackupTarget.valuesOfSDRestoreOnlyWhenDataExist());
        for (BackupTarget backupTarget : BackupTarget.valuesOfSDMain(ProcessType.Restore)) {
            if (restoreTargets.contains(backupTarget)) {
                AppLogger.debug("target = " + getString(backupTarget.getName()));
                BRInfo brInfo = targetInfo.getInfo(backupTarget.toModuleType());

                for (int i = 0; i < binding.buttonBar.getChildCount(); i++) {
                    View child = binding.buttonBar.getChildAt(i);
                    if (!(child instanceof StoreTargetSelectItemView)) {
                        continue;
                    }

                    if (backupTarget.equals(((StoreTargetSelectItemView) child).getTarget())) {
                        child.setVisibility(brInfo.getSize() > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A null filter makes updateTargetViews update every row.
     */
    private void updateAllTargetViews(ViewGroup layoutButtons, BRTargetFileInfo brTargetFileInfo) {
        updateTargetViews(layoutButtons, brTargetFileInfo, null);
    }

    /**
     * With updatePartial, each non-null entry of the new map replaces only its module in the
     * existing targetInfo. For example, a map holding only SMS updates SMS and keeps the other
     * modules. When nothing is merged, because targetInfo or the map is null or every entry is
     * null, the whole object replaces targetInfo.
     */
    protected void onFileInfoLoaded(BRTargetFileInfo info, boolean updatePartial) {
        boolean patched = false;
        if (updatePartial) {
            HashMap<ModuleType, BRInfo> infoMap = info.getInfoMap();
            if (targetInfo != null && infoMap != null) {
                for (ModuleType moduleType : infoMap.keySet()) {
                    if (moduleType != null) {
                        BRInfo brInfo = info.getInfo(moduleType);
                        if (brInfo != null) {
                            targetInfo.putInfo(moduleType, brInfo);
                            patched = true;
                        }
                    }
                }
            }
        }

        if (!patched) {
            targetInfo = info;
        }

        // viewLoaded must be set before updateStartButton runs, or the button would stay disabled.
        viewLoaded = true;
        updateStartButton();
        enableTextButtons();
        checkTargetStates();
        if (!isBackup) {
            hideEmptyRestoreTargets();
        }

        // Hides the progress shown when the load began. This matters for restore, where
        // requestFileInfoLoad shows progress first.
        hideProgress();

        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            // The refresh button was hidden by reloadData and comes back only once data has
            // arrived.
            toolbar.setRefreshButtonVisible(true);
        }
    }

    /**
     * Static bridge used by the RecyclerDialogFragment callback to rerun the full reload.
     */
    static void reloadFromCallback(BackupRestoreActivity activity) {
        activity.reloadData();
    }

    /**
     * Used as a negative-button listener. Null is tolerated because the builder may pass any
     * interface.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as dismissDialog, used by the RCS size-over dialog.
     */
    private static void dismissDialogStatic(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns null once onDestroy has run, so callers check before using it.
     */
    static ServiceStarter getLoader(BackupRestoreActivity activity) {
        return activity.loaderBinder;
    }

    /**
     * Static bridges let the inner callbacks and the receiver start the file info service and the
     * processes.
     */
    static void startFileInfoStatic(BackupRestoreActivity activity, ArrayList types) {
        activity.startFileInfoService(types);
    }

    static boolean startBackupStatic(BackupRestoreActivity activity, int mode) {
        return activity.startBackupProcess(mode);
    }

    static boolean startRestoreStatic(BackupRestoreActivity activity, int mode) {
        return activity.startRestoreProcess(mode);
    }

    /**
     * Returns a new listener on each call. onResult starts the supplied intent only while the
     * activity is alive. A launch failure is logged and shown as a toast instead of propagating.
     */
    @Override
    public AppStatusDialog.ResultListener getListener() {
        return new AppStatusDialog.ResultListener() {
            @Override
            public void onResult(int request, Intent intent) {
                if (isActivityAlive() && intent != null) {
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                        AppLogger.warn(e);
                        Toast.makeText(BackupRestoreActivity.this, R.string.error_launch_activity, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(int request) {
            }
        };
    }

    /**
     * Looks up the URL stored under "faq_backup" and opens it in a browser. Any throwable,
     * including a missing URL, is only logged.
     */
    public void openFaq() {
        try {
            FileUtils.openBrowser(this, UrlInfoManager.getInstance().getUrl("faq_backup"));
        } catch (Throwable e) {
            AppLogger.error(e);
        }
    }

    /**
     * Shows a single toast for the first row whose state is not empty, hidden, completed or
     * checkable. For example, a row in a permission-needed state that reports isCheckable() false
     * triggers the toast. Later rows are not inspected.
     */
    private void checkTargetStates() {
        if (binding == null) return;
        for (int i = 0; i < binding.buttonBar.getChildCount(); i++) {
            View child = binding.buttonBar.getChildAt(i);
            if (!(child instanceof StoreTargetSelectItemView)) continue;
            StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
            BRInfo.BRState state = item.getState();
            if (BRInfo.BRState.STATE_DATA_NONE == state
                    || BRInfo.BRState.STATE_VIEW_GONE == state
                    || BRInfo.BRState.STATE_BACKUP_COMPLETED == state
                    || BRInfo.BRState.STATE_RESTORE_COMPLETED == state
                    || state.isCheckable()) {
                continue;
            }
            AppLogger.debug("BRInfo=" + item.getBRInfo());
            Toast.makeText(this, isBackup ? R.string.done_err_start_backup : R.string.done_err_start_restore, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Called after a permission activity returns with any result other than cancel. It re-enters
     * the start flow, which may launch the next pending permission.
     */
    private void resumeProcess() {
        hideProgress();
        startProcessFlow();
    }

    /**
     * Returns true when a limit dialog was shown and the caller must stop. Modes 0 and 1 check for
     * a running backup first (dialog 3) and then a running restore (dialog 10), whatever the
     * current direction. Modes 2 and above never show one. For example, mode 0 with the backup
     * flag at 2 shows dialog 3 and returns true.
     */
    protected boolean shouldShowLimitDialog(int mode) {
        if (mode < 2 && isProcessBusy(true)) {
            showDialog(3);
        } else {
            if (mode >= 2 || !isProcessBusy(false)) {
                return false;
            }
            showDialog(10);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Returning null while the activity is not alive means no dialog is built during teardown.
        if (!isActivityAlive())
            return null;

        if (1 == id) {

            // Dialog 1, for storage not ready. The listener given closes the screen without
            // setting a result.
            return FileUtils.createConfirmDialog(this, R.string.app_title, R.string.sdbackup_storage_permissions_invalid, this::onExitDialogCancel, null).create();

        } else if (2 == id) {

            return FileUtils.createConfirmDialog(this, R.string.app_title, R.string.message_no_sdcard, this::onExitDialogOk, null).create();

        } else if (3 == id) {

            // Dialog 3. Confirming stops the running backup and polls until it ends, and
            // ProcessResultListener then retries with mode 1.
            return FileUtils.createConfirmDialog(this, R.string.app_title, R.string.limitation_backup_confirm_message, this::onConfirmBackupDialog, this::onCancelBackupDialog).create();

        } else if (10 == id) {

            // Dialog 10, the restore counterpart of dialog 3.
            return FileUtils.createConfirmDialog(this, R.string.app_title, R.string.limitation_restore_confirm_message, this::onConfirmRestoreDialog, this::onCancelRestoreDialog).create();

        } else if (13 == id) {

            // Dialog 13 cannot be cancelled. Its OK button restarts the restore in mode 4, which
            // skips both the limit dialog and this SMS check.
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_sdbackup_smsimportapp_alert)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, this::onSmsContinue)
                    .create();
        } else {
            return super.onCreateDialog(id, args);
        }
    }

    private void onExitDialogCancel(DialogInterface dialog, int which) {
        finish();
    }

    private void onExitDialogOk(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }

    private void onConfirmBackupDialog(DialogInterface unused, int which) {
        // removeDialog discards the managed dialog so that a later showDialog(3) builds it afresh.
        removeDialog(3);
        // The service is stopped first. Polling then waits for the stop before the retry in mode
        // 1.
        BackupProcessService.stopProcess(this);
        startPolling(true, new ProcessResultListener());
    }

    private void onCancelBackupDialog(DialogInterface unused, int which) {
        removeDialog(3);
    }

    private void onConfirmRestoreDialog(DialogInterface unused, int which) {
        removeDialog(10);
        RestoreProcessService.stopProcess(this);
        startPolling(false, new ProcessResultListener());
    }

    private void onCancelRestoreDialog(DialogInterface unused, int which) {
        removeDialog(10);
    }

    private void onSmsContinue(DialogInterface dialog, int which) {
        // Mode 4 skips both the limit dialog (4 >= 2) and the SMS import dialog (4 is not below
        // 4).
        startRestoreProcess(4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both permission-check request codes reload everything on success. Other results leave
        // the screen as it is.
        if (requestCode == 20549 || requestCode == 20548) {
            if (resultCode == RESULT_OK) {
                reloadData();
            }
        } else if (requestCode == 100) {
            // A result code of exactly 1 records the permission as granted. Any result other than
            // RESULT_CANCELED continues the start flow, even if the permission was not granted.
            processLauncher.setEmailPermission(resultCode == 1);
            if (resultCode != RESULT_CANCELED) {
                resumeProcess();
            } else {
                hideProgress();
            }
        } else if (requestCode == 110) {
            processLauncher.setSmsPermission(resultCode == 1);
            if (resultCode != RESULT_CANCELED) {
                resumeProcess();
            } else {
                hideProgress();
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_CANCELED) {
                hideProgress();
            } else {
                // Mode 3 skips the limit dialog but still runs the SMS import check, because 3 <
                // 4.
                startRestoreProcess(3);
            }
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                rcsThreadSelected = true;
                // On RESULT_OK, data is assumed non-null and targetInfo loaded.
                selectedChatThread = data.getParcelableExtra("rcs_chat_thread");

                long selectedSize = data.getLongExtra("selected_thread_size", 0);

                // Patches the SMS info with the chosen thread and its size, and swaps the
                // size-over state for the confirm state, so the row no longer asks for a new
                // selection and the total size follows the choice.
                BRInfo brInfo = targetInfo.getInfo(ModuleType.SMS);
                if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
                    brInfo.setSize(selectedSize);
                    ((BaseSmsModule.SmsBRInfo) brInfo).setChatThread(selectedChatThread);
                    brInfo.removeState(BRInfo.BRState.STATE_RCS_BACKUP_SIZE_OVER);
                    brInfo.addState(BRInfo.BRState.STATE_RCS_CHAT_THREAD_CONFIRM);
                    targetInfo.putInfo(ModuleType.SMS, brInfo);
                }

                // Pushes the patched info to every row, then re-renders the SMS row and re-enables
                // the text buttons that updateTargetViews disabled.
                updateTargetInfo(targetInfo);
                refreshSmsChecked();
                enableTextButtons();
            }
        } else if (requestCode == 500) {
            // Reloads only if RCS is present now, that is, after the install was actually done.
            if (DeviceInfo.hasRcs()) {
                reloadData();
            }
        } else if (requestCode == 550) {
            // Reloads only when a mail address can now be read.
            if (MailAddress.getAddress(this).isSuccess()) {
                reloadData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts at most one pending permission activity per call, mail first, and returns true if it
     * did. After that result, resumeProcess calls this again for the next one. Example: with both
     * flags set, the first call launches request 100; the second launches request 110 when there
     * is no RCS. With RCS present, smsPending is left set and false is returned.
     */
    private boolean launchPendingIntent() {
        if (mailPending || smsPending) {
            showProgress();
            if (mailPending) {
                mailPending = false;
                try {
                    Intent intent = MailIntentSender.createPermissionIntent();
                    startActivityForResult(intent, 100);
                    return true;
                } catch (Throwable t) {
                    AppLogger.error(t);
                }
            }
            if (smsPending) {
                if (!DeviceInfo.hasRcs()) {
                    smsPending = false;
                    try {
                        Intent intent = BackupBroadcastSender.createPermissionCheckIntent();
                        startActivityForResult(intent, 110);
                        return true;
                    } catch (Throwable t) {
                        AppLogger.error(t);
                    }
                }
            }
            // Reached only when nothing was launched, so the progress shown above is removed.
            hideProgress();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The binding must be inflated before setupLayout and before any of the views below are
        // used.
        binding = SectionScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupLayout(new LayoutViews(binding.commonSection.getRootView(), binding.footerContainer));
        setupToolbar();

        // Saved state takes precedence over the launching intent, so a recreated screen keeps its
        // direction, checks and loaded info.
        if (savedState != null && savedState.containsKey("key_process_type")) {
            isBackup = savedState.getBoolean("key_process_type", true);
            checkedList = savedState.getParcelableArrayList("key_extra_target_check_list");
            targetInfo = savedState.getParcelable(stateKey);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                isBackup = intent.getBooleanExtra("key_process_type", true);
                if (intent.hasExtra("key_extra_target_check_list")) {
                    checkedList = getIntent().getParcelableArrayListExtra("key_extra_target_check_list");
                } else {
                    // Without an intent list, every SD target of the current direction starts as a
                    // ProcessDataStatus built with true, true.
                    checkedList = new ArrayList();
                    for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ProcessType.Backup : ProcessType.Restore)) {
                        checkedList.add(new ProcessDataStatus(target, true, true));
                    }
                }
            }
        }

        // isBackup must be final before this line, because LoaderCallback picks the backup or
        // restore load service from it.
        loaderBinder = new ServiceStarter(this, new LoaderCallback(this, isBackup), 201);

        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle(isBackup ? R.string.sdbackup_backup : R.string.sdbackup_recover);
            toolbar.setOnToolbarListener(this::onToolbarAction);
        }

        // The header row acts as the select-all checkbox.
        SimpleCheckBoxSelectItemView checkItem = binding.infoSection.getRootView();
        checkItem.setCheckBox(true);
        checkItem.setName(R.string.appi_66_002_txt_table_header1);
        checkItem.setListener(this::setAllTargetsChecked);

        binding.logo.setImageResource(isBackup ? R.drawable.appi_56_002_img_logo_dd_sd_backup : R.drawable.appi_56_002_img_logo_dd_sd_restore);
        binding.titleText.setText(isBackup ? R.string.sdbackup_description : R.string.sdrestore_description);
        binding.hintText.setVisibility(View.VISIBLE);
        binding.hintText.setText(getString(isBackup ? R.string.sdbackup_button_text : R.string.sdrestore_button_text));
        binding.hintText.setOnClickListener(this::onHeaderButtonClick);

        binding.actionButton.setOnClickListener(this::onStartButtonClick);
        binding.actionButton.setIcon(isBackup ? R.drawable.appi_56_002_ic_sd_backup : R.drawable.appi_56_002_ic_sd_restore);
        binding.actionButton.setText(isBackup ? R.string.sdbackup_title : R.string.sdrestore_title);

        binding.sectionBar.setTitleText(R.string.appi_66_002_header_view_label_backup_target);

        processLauncher = ProcessPreferences.create(this);
        AppSettings settings = DefaultAppSettings.create(this);

        // In both directions, missing SMS or mail permissions are reported to analytics, and a
        // contacts re-scan runs in the background when the matching setting is on.
        if (isBackup) {
            binding.detailText.setVisibility(View.GONE);

            if (!DeviceInfo.isBackupPermissionGranted(this)) {
                DummyAnalytics.sendClick("【Imp】パーミッション取得拒否", "【ＳＭＳ／プラスメッセージ】", null);
            }
            if (!MailAppRegistry.isMailPermissionGranted(this)) {
                DummyAnalytics.sendClick("【Imp】パーミッション取得拒否", "【メール】", null);
            }
            if (settings.isSendAccountsGaBackup()) {
                updateContactsInBackground(true);
            }
        } else {
            binding.detailText.setVisibility(View.VISIBLE);

            if (!DeviceInfo.isBackupPermissionGranted(this)) {
                DummyAnalytics.sendClick("【Imp】パーミッション取得拒否", "【ＳＭＳ／プラスメッセージ】", null);
            }
            if (!MailAppRegistry.isMailPermissionGranted(this)) {
                DummyAnalytics.sendClick("【Imp】パーミッション取得拒否", "【メール】", null);
            }
            if (settings.isSendAccountsGaRestore()) {
                updateContactsInBackground(false);
            }
        }

        binding.detailText.setOnClickListener(this::onFaqClick);

        // Runs last because it needs the binding, toolbar and loaderBinder set up above.
        reloadData();
    }

    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        AppLogger.debug("button=" + button);
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            DummyAnalytics.sendClick(getClickLabel(), "戻る", null);
            finish();
        } else if (button == DataDefenderToolbar.ToolbarButton.REFRESH) {
            // Clearing the chosen chat thread makes the refresh start without a prior thread
            // selection.
            selectedChatThread = null;
            reloadData();
        }
    }

    private void onFaqClick(View view) {
        openFaq();
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, and the null leaves getLoader returning null for late
        // callbacks.
        if (loaderBinder != null) {
            loaderBinder.unbind();
            loaderBinder = null;
        }

        hideProgress();
        cancelPolling();
        super.onDestroy();
    }

    /**
     * Does nothing without a toolbar or binding. It disables the start button and hides refresh
     * until onFileInfoLoaded re-enables them, resets the rows, and requests a load of every
     * module.
     */
    private void reloadData() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null || binding == null) {
            return;
        }

        viewLoaded = false;
        binding.actionButton.setEnabled(false);
        toolbar.setRefreshButtonVisible(false);

        AppLogger.debug("isBackup=" + isBackup);

        bindTargetViews();
        requestFileInfoLoad(null);
    }

    /**
     * Writes the new state to every SD target in checkedList, then re-syncs the rows and summary
     * from the list.
     */
    private void setAllTargetsChecked(boolean enabled) {
        AppLogger.debug("setAllCheck :" + enabled);
        for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ProcessType.Backup : ProcessType.Restore)) {
            setStatusEnabled(target, checkedList, enabled);
        }

        refreshSelectionUi();
    }

    /**
     * Order matters: rows are synced from checkedList first, and only then are the select-all
     * state, the total size and the start button derived from them.
     */
    public void refreshSelectionUi() {
        if (binding == null) {
            return;
        }

        syncCheckStates(binding.buttonBar);
        SimpleCheckBoxSelectItemView selectAllView = binding.infoSection.getRootView();
        selectAllView.setEnabled(hasEnabledTarget(binding.buttonBar));
        selectAllView.applyChecked(isAllChecked(), false);
        updateTotalSize();
        updateStartButton();
    }

    /**
     * Rows are built from valuesOfSDMain, while checks and loads use valuesOfSD.
     */
    private void bindTargetViews() {
        ViewGroup layoutButtons = null;
        if (binding != null) {
            layoutButtons = binding.buttonBar;
        }

        populateTargetViews(layoutButtons, BackupTarget.valuesOfSDMain(
                isBackup ? ProcessType.Backup : ProcessType.Restore));
    }

    /**
     * A null module loads every SD target. A specific module loads only that one and marks the
     * load as a choice, so onFileInfoLoaded merges it partially. Restore shows progress up front.
     * Backup hides it once binding succeeds, because its rows show their own spinners.
     */
    private void requestFileInfoLoad(ModuleType moduleType) {
        if (loaderBinder == null) {
            AppLogger.warn(new IllegalStateException("Not create mLoaderBind"));
            return;
        }

        if (!isBackup) {
            showProgress();
        }

        ArrayList types = new ArrayList();
        if (moduleType == null) {
            for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ProcessType.Backup : ProcessType.Restore)) {
                types.add(target.toModuleType().name());
            }
        } else {
            types.add(moduleType.name());
        }

        // When startBinding returns false, nothing is started here; LoaderCallback.onStart and
        // handleLoadInfo also start the service.
        if (loaderBinder.startBinding(new LoadStartInfo(types, moduleType != null))) {
            if (isBackup) {
                hideProgress();
            }
            startFileInfoService(types);
        }
    }

    /**
     * Returns false when a dialog was shown instead of starting. Modes: 0 is the first try, 1 the
     * retry after a stopped process, 3 the return from request 11, and 4 the continue from dialog
     * 13.
     */
    private boolean startRestoreProcess(int mode) {
        if (shouldShowLimitDialog(mode)) {
            return false;
        }

        boolean hasMms = hasActiveStatus(BackupTarget.SMS, checkedList);
        BRInfo brInfo = targetInfo.getInfo(ModuleType.SMS);

        // The SMS import warning appears only when SMS is checked, the mode is below 4, RCS is
        // present and the loaded SMS info reports isSms. The restore then continues from the
        // dialog with mode 4.
        if (hasMms
                && mode < 4
                && DeviceInfo.hasRcs()
                && brInfo instanceof BaseSmsModule.SmsBRInfo
                && ((BaseSmsModule.SmsBRInfo) brInfo).isSms()) {
            showDialog(13);
            return false;
        }

        // Clears the previous SD restore results before the new run.
        processLauncher.clearSdRestoreResults();

        Intent intent = new Intent(this, RunningProcessActivity.class);
        intent.putExtra("key_process_type", isBackup);
        intent.putExtra("key_extra_target_check_list", checkedList);
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO", targetInfo);
        // Request 16. Unlike backup, restore also sends the loaded targetInfo.
        startActivityForResult(intent, 16);

        startProcessWithTargets();
        return true;
    }

    /**
     * Records the row's new state in checkedList, then re-derives the whole selection UI from the
     * list.
     */
    private void onTargetCheckChanged(BackupTarget target, boolean checked) {
        AppLogger.debug("target:" + target + ", check:" + checked);
        setStatusEnabled(target, checkedList, checked);
        refreshSelectionUi();
    }

    /**
     * Applies only when SMS is checked and backup is available. It sends an ordered broadcast and
     * reads its result extras. Missing extras default to type 1. Type 1 or empty wording starts
     * the backup immediately. Otherwise the wording is shown: OK starts the backup, and type 3
     * adds a close button that re-enables taps. Returns true whenever the broadcast was sent.
     */
    private boolean checkRcsStatus() {
        if (hasActiveStatus(BackupTarget.SMS, checkedList) && DeviceInfo.isBackupAvailable(this, ProcessEnums.ProcessType.SD_BACKUP)) {
            showProgress();
            BackupBroadcastSender.sendSmsExportDialogBroadcast(this, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = getResultExtras(false);
                    AppLogger.debug("result=" + extras);

                    int type = 1;
                    String msg = null;
                    if (extras != null) {
                        type = extras.getInt("dialog_type", 1);
                        msg = extras.getString("wording");
                    }
                    hideProgress();

                    if (type == 1 || StringUtils.isEmpty(msg)) {
                        if (!startBackupStatic(BackupRestoreActivity.this, 0)) {
                            clickEnabled = true;
                        }
                        return;
                    }

                    // When the activity is already destroyed, nothing is shown and clickEnabled
                    // stays false.
                    if (!BackupRestoreActivity.this.isDestroyed()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestoreActivity.this)
                                .setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(R.string.app_btn_ok, this::onOkClicked);
                        if (type == 3) {
                            builder.setNegativeButton(R.string.app_btn_close, (d, w) -> clickEnabled = true);
                        }
                        builder.create().show();
                    } else {
                        AppLogger.verbose("activity destroyed");
                    }
                }

                private void onOkClicked(DialogInterface dialog, int which) {
                    if (!startBackupStatic(BackupRestoreActivity.this, 0)) {
                        clickEnabled = true;
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Opens the thread selection again with the current thread, as the size-over dialog asks.
     */
    private void onRcsThreadRetry(DialogInterface dialog, int which) {
        RcsChatThreadSelectActivity.startForResult(this, 400, selectedChatThread, ProcessEnums.ProcessType.SD_BACKUP, !rcsThreadSelected);
    }

    /**
     * Called from the ConfirmDialog id 200 retry. It starts the service with the info's modules
     * only when binding succeeds.
     */
    private void handleLoadInfo(ServiceStarter.StartInfo info) {
        AppLogger.debug("info=" + info);
        if (getLoader(this).startBinding(info)) {
            hideProgress();
            startFileInfoStatic(this, info.modules);
        }
    }

    private boolean startBackupProcess(int mode) {
        if (shouldShowLimitDialog(mode)) {
            return false;
        }

        // Clears the previous SD backup results before the new run.
        processLauncher.clearSdBackupResults();

        Intent intent = new Intent(this, RunningProcessActivity.class);
        intent.putExtra("key_process_type", isBackup);
        intent.putExtra("key_extra_target_check_list", checkedList);
        // Request 8. Only the direction and checked list are sent.
        startActivityForResult(intent, 8);

        startProcessWithTargets();
        return true;
    }

    /**
     * Used after a permission activity returns. The next pending permission wins. Otherwise backup
     * tries the SMS broadcast first and restore starts directly, both in mode 0.
     */
    private void startProcessFlow() {
        if (launchPendingIntent()) {
            return;
        }

        hideProgress();
        if (isBackup) {
            if (!checkRcsStatus()) {
                startBackupProcess(0);
            }
        } else {
            startRestoreProcess(0);
        }
    }

    /**
     * Does nothing when no safe activity is available. Otherwise it starts the backup or restore
     * load service with the module names.
     */
    private void startFileInfoService(ArrayList types) {
        androidx.fragment.app.FragmentActivity fm = getSafeActivity();
        if (fm == null) {
            return;
        }

        if (isBackup) {
            SDBackupFileInfoLoadService.startLoad(fm, types);
        } else {
            SDRestoreFileInfoLoadService.startLoad(fm, types);
        }
    }

    /**
     * Shows the contacts account list only while the activity is alive.
     */
    private void showContactsChoiceDialog(List infoList) {
        if (isActivityAlive()) {
            ListDialog.Builder builder = new ListDialog.Builder(this)
                    .setTitle(R.string.message_contacts_choice)
                    .setMessage(R.string.dialog_contacts_choice_alert)
                    .setPositiveButton(R.string.app_btn_close)
                    .setAdapter(new ListDialog.ListAdapter(infoList));
            builder.create().show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Analytics action label for the start click.
     */
    private String getActionLabel() {
        return isBackup ? "【保存する】" : "【戻す】";
    }

    /**
     * Analytics label for clicks, also used for the toolbar back action.
     */
    private String getClickLabel() {
        return isBackup ? "【Click】SDカードに保存する" : "【Click】SDカードから戻す";
    }

    /**
     * Dialog id 200: positive retries the loader bind through startOrWait, negative closes the
     * screen. Id 201: positive closes the screen. Nothing happens without a safe activity.
     */
    @Override
    public ConfirmDialog.ButtonListener getButtonListener() {
        return new ConfirmDialog.ButtonListener() {
            @Override
            public void onCancel(int id, Bundle extras) {
            }

            @Override
            public void onNeutral(int id, Bundle extras) {
            }

            @Override
            public void onPositive(int id, Bundle extras) {
                if (getSafeActivity() == null) {
                    return;
                }

                switch (id) {
                    case 200:
                        if (getLoader(BackupRestoreActivity.this) != null) {
                            getLoader(BackupRestoreActivity.this).startOrWait(info -> handleLoadInfo(info));
                        }
                        break;
                    case 201:
                        finish();
                        break;
                }
            }

            @Override
            public void onNegative(int id, Bundle extras) {
                if (getSafeActivity() == null)
                    return;

                if (id == 200) {
                    finish();
                }
            }
        };
    }

    /**
     * Saves the same three keys that onCreate reads back first.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("key_process_type", isBackup);
        outState.putParcelableArrayList("key_extra_target_check_list", checkedList);
        outState.putParcelable(stateKey, targetInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        reportScreenTitle();

        // Re-enables the start button after any flow that left it disabled, for example a
        // permission activity.
        clickEnabled = true;
    }

    /**
     * A running value of 2 is treated as busy for the given direction.
     */
    protected boolean isProcessBusy(boolean isBackup) {
        return isBackup ? processLauncher.getBackupProcessRunning() == 2 : processLauncher.getRestoreProcessRunning() == 2;
    }

    /**
     * The first call inflates one row per target. Later calls only reset the existing rows, reset
     * the loaded info and refresh the UI. Backup rows show progress until updateTargetViews turns
     * it off. In later calls every child must be a StoreTargetSelectItemView.
     */
    private void populateTargetViews(ViewGroup layout, BackupTarget[] targets) {
        if (layout == null) return;

        AppLogger.logStart();

        if (layout.getChildCount() == 0) {
            layout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(this);
            for (final BackupTarget datum : targets) {
                StoreTargetSelectItemView item = StoreTargetSelectItemBinding.inflate(inflater, layout, false).getRoot();
                // The listener captures the target so that the row's checkbox writes back to
                // checkedList.
                StoreTargetSelectItemViewBase.CheckedListener listener = checked -> onTargetCheckChanged(datum, checked);

                item.setTextButtonClickListener(v -> onTargetTextClick(item, datum, v));

                boolean checked = hasActiveStatus(datum, checkedList);
                if (isBackup) {
                    item.updateForPreference(datum, checked, 0, 0, listener);
                    item.setViewProgress(true);
                } else {
                    item.updateForModule(datum, checked, 0, 0, listener);
                }

                // Marks the target's status true before data arrives. updateTargetViews later sets
                // it to the row's checkability.
                setStatusState(datum, checkedList, true);
                item.setEnabled(true);
                // Text buttons stay disabled until onFileInfoLoaded or the thread selection result
                // enables them.
                item.setEnableTextButton(false);
                item.applyChecked(checked, false);

                AppLogger.debug("datum:" + datum);

                layout.addView(item);
            }
        } else {
            for (int index = 0; index < layout.getChildCount(); ++index) {
                StoreTargetSelectItemView item = (StoreTargetSelectItemView) layout.getChildAt(index);
                if (isBackup) {
                    item.setViewProgress(true);
                }

                boolean checked = hasActiveStatus(item.getTarget(), checkedList);
                setStatusState(item.getTarget(), checkedList, true);
                item.setEnabled(true);
                item.setEnableTextButton(false);
                item.applyChecked(checked, false);
            }

            // Resets the old info in place, because its sizes no longer match the reset rows.
            releaseTargetInfo();
            refreshSelectionUi();
        }
    }

    private void onTargetTextClick(StoreTargetSelectItemView item, BackupTarget target, View view) {
        handleTargetTextButton(item, target);
    }

    /**
     * false when there is no binding. Otherwise this is allEnabledChecked over the row container.
     */
    private boolean isAllChecked() {
        boolean allChecked = binding != null && allEnabledChecked(binding.buttonBar);
        AppLogger.debug("isAllChecked :" + allChecked);
        return allChecked;
    }

    /**
     * Resets the same object instead of dropping it, so targetInfo stays non-null.
     */
    private void releaseTargetInfo() {
        if (targetInfo != null) {
            targetInfo.reset();
        }
    }

    /**
     * Re-renders only the SMS row from targetInfo and sets its checkbox, then stops at the first
     * match.
     */
    private void refreshSmsChecked() {
        if (binding == null) return;
        for (int index = 0; index < binding.buttonBar.getChildCount(); ++index) {
            View child = binding.buttonBar.getChildAt(index);
            if (!(child instanceof StoreTargetSelectItemView)) continue;
            StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
            if (item.getTarget().toModuleType().equals(ModuleType.SMS)) {
                updateSingleTarget(targetInfo, ModuleType.SMS);
                item.setCheckBox(true);
                break;
            }
        }
    }

    /**
     * Replaces targetInfo with sourceInfo even for a single-module update. Matching rows get their
     * count and size. Each row is enabled and its status set only when its state is checkable, and
     * its text button is disabled. Every matching module is assumed to have a BRInfo.
     */
    private void updateTargetViews(ViewGroup layout, BRTargetFileInfo sourceInfo, ModuleType filterType) {
        if (sourceInfo == null || layout == null) return;

        targetInfo = sourceInfo;

        int index = 0;
        while (index < layout.getChildCount()) {
            View child = layout.getChildAt(index);
            if (!(child instanceof StoreTargetSelectItemView)) {
                ++index;
                continue;
            }

            StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
            TargetItem target = item.getTarget();
            ModuleType moduleType = target.toModuleType();
            if (filterType == null || moduleType.equals(filterType)) {
                BRInfo info = sourceInfo.getInfo(moduleType);
                int count = info.getCount();
                long size = info.getSize();

                if (isBackup) {
                    item.setViewProgress(false);
                    item.applyPreferenceInfo(info, count, size);
                } else {
                    item.applyModuleInfo(info, count, size);
                }

                boolean checked = item.getState().isCheckable();
                setStatusState(target, checkedList, checked);
                item.setEnabled(checked);
                item.setEnableTextButton(false);
            }

            ++index;
        }
    }

    /**
     * Enabled only when a load has finished and at least one enabled row is checked.
     */
    private void updateStartButton() {
        if (binding != null) {
            binding.actionButton.setEnabled(anyChecked(binding.buttonBar) && viewLoaded);
        }
    }

    /**
     * true as soon as any target row is enabled. Empty or null layouts give false.
     */
    private boolean hasEnabledTarget(ViewGroup layout) {
        if (layout == null || layout.getChildCount() <= 0) {
            return false;
        }

        for (int index = 0; index < layout.getChildCount(); ++index) {
            View child = layout.getChildAt(index);
            if (child instanceof StoreTargetSelectItemView && child.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only enabled rows count, so a checked row disabled by its state does not enable the start
     * button.
     */
    private boolean anyChecked(ViewGroup layout) {
        boolean checked = false;
        if (layout != null && layout.getChildCount() > 0) {
            for (int index = 0; index < layout.getChildCount(); ++index) {
                View child = layout.getChildAt(index);
                if (child instanceof StoreTargetSelectItemView && child.isEnabled()) {
                    StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
                    if (item.isItemChecked()) {
                        checked = true;
                        break;
                    }
                }
            }
        }
        return checked;
    }

    /**
     * Pushes checkedList into the rows and touches only rows whose state differs. The layout must
     * be non-null.
     */
    private void syncCheckStates(ViewGroup layout) {
        for (int index = 0; index < layout.getChildCount(); ++index) {
            View child = layout.getChildAt(index);
            if (!(child instanceof StoreTargetSelectItemView)) continue;
            StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
            boolean changed = hasActiveStatus(item.getTarget(), checkedList);
            if (changed != item.isItemChecked()) {
                item.applyChecked(changed, false);
            }
        }
    }

    /**
     * Sums the loaded sizes of the active targets, skipping missing info. For example, checked
     * targets of 1,000 and 2,500 bytes give 3,500, which formatSize splits into a value and a unit
     * for the two text views. Without targetInfo the total is 0.
     */
    private void updateTotalSize() {
        if (binding == null) return;

        long totalSize = 0;
        if (targetInfo != null) {
            for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ProcessType.Backup : ProcessType.Restore)) {
                if (hasActiveStatus(target, checkedList)) {
                    BRInfo info = targetInfo.getInfo(target.toModuleType());
                    if (info != null) {
                        totalSize += info.getSize();
                    }
                }
            }
        }

        StringUtils.SizeText sizeText = StringUtils.formatSize(totalSize);
        binding.descriptionText.setText(sizeText.value);
        binding.summaryText.setText(sizeText.unit);
    }

    /**
     * true only if at least one enabled row exists and every enabled row is checked. Disabled rows
     * are ignored, so [checked, unchecked] gives false and an all-disabled list also gives false.
     */
    private boolean allEnabledChecked(ViewGroup layout) {
        boolean checked = false;
        if (layout != null && layout.getChildCount() > 0) {
            for (int index = 0; index < layout.getChildCount(); ++index) {
                View child = layout.getChildAt(index);
                if (child instanceof StoreTargetSelectItemView && child.isEnabled()) {
                    StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
                    if (!item.isItemChecked()) {
                        checked = false;
                        break;
                    }
                    checked = true;
                }
            }
        }
        return checked;
    }

    /**
     * Re-enables every row's text button after a load or thread selection.
     */
    private void enableTextButtons() {
        if (binding == null) return;

        for (int index = 0; index < binding.buttonBar.getChildCount(); ++index) {
            View child = binding.buttonBar.getChildAt(index);
            if (child instanceof StoreTargetSelectItemView) {
                ((StoreTargetSelectItemView) child).setEnableTextButton(true);
            }
        }
    }

    private void onOpenSettingsClick(DialogInterface dialog, int which) {
        startActivity(DeviceInfo.createInvitationIntent());
    }

    /**
     * Request 500. On return, data reloads only if RCS is then present. A launch failure is logged
     * and shown as a toast.
     */
    private void onOpenAppInstallClick(DialogInterface dialog, int which) {
        try {
            Intent intent = DeviceInfo.createInvitationIntent();
            startActivityForResult(intent, 500);
        } catch (Throwable t) {
            AppLogger.error(t);
            Toast.makeText(this, R.string.error_launch_activity, Toast.LENGTH_SHORT).show();
        }
    }

    private void onOpenAppUpdateClick(DialogInterface dialog, int which) {
        startActivity(PackageUtils.createAppSettingsIntent("com.lanretix.android.cmail"));
    }

    private void onOpenPassCodeClick(DialogInterface dialog, int which) {
        startActivity(PackageUtils.createAppSettingsIntent("com.lanretix.android.cmail"));
    }

    /**
     * Request 550. On return, data reloads only if a mail address can be read. A launch failure is
     * only logged.
     */
    private void onOpenMailSettingsClick(DialogInterface dialog, int which) {
        try {
            Intent intent = MailAppRegistry.createIntent();
            startActivityForResult(intent, 550);
        } catch (Throwable t) {
            AppLogger.error(t);
        }
    }

    private void onOpenRcsAppClick(DialogInterface dialog, int which) {
        startActivity(PackageUtils.createAppSettingsIntent("com.lanretix.android.cmail"));
    }

    /**
     * Updates only the row for the given module and then re-derives the selection UI. Does nothing
     * without a binding.
     */
    public void updateSingleTarget(BRTargetFileInfo info, ModuleType target) {
        ViewGroup layout = null;
        if (binding != null) {
            layout = binding.buttonBar;
        }

        if (binding != null) {
            updateTargetViews(layout, info, target);
            refreshSelectionUi();
        }
    }

    /**
     * Updates every row from the given info and then re-derives the selection UI. Does nothing
     * without a binding.
     */
    public void updateTargetInfo(BRTargetFileInfo info) {
        ViewGroup layout = null;
        if (binding != null) {
            layout = binding.buttonBar;
        }

        if (binding != null) {
            updateAllTargetViews(layout, info);
            refreshSelectionUi();
        }
    }

    /**
     * Receives loader service events. onBindStart records whether the load is partial. onAction
     * updates a single module row. onError either restarts the load or, without retry, finishes it
     * through onFileInfoLoaded with the recorded partial flag. onStart starts the load service.
     */
    private class LoaderCallback extends ServiceStarter.StartCallback {
        boolean choiceSelected = false;

        LoaderCallback(FragmentHost fragmentHost, boolean isBackup) {
            super(fragmentHost, isBackup ? SDBackupFileInfoLoadService.class : SDRestoreFileInfoLoadService.class);
        }

        @Override
        protected void onBindStart(ServiceStarter.StartInfo info) {
            if (info instanceof LoadStartInfo) {
                choiceSelected = ((LoadStartInfo) info).choice;
            }
        }

        @Override
        protected void onError(BRTargetFileInfo info, boolean retry, ErrorInfo errorInfo) {
            if (retry) {
                if (getLoader(BackupRestoreActivity.this) != null) {
                    // The restart is attempted only while the loader still exists, that is, before
                    // onDestroy.
                    restart();
                }
            } else {
                BackupRestoreActivity.this.onFileInfoLoaded(info, choiceSelected);
            }
        }

        @Override
        protected void onAction(BRTargetFileInfo info, ModuleType target) {
            updateSingleTarget(info, target);
        }

        @Override
        protected void onModules(List list) {
        }

        @Override
        protected void onStart(ServiceStarter.StartInfo info) {
            startFileInfoStatic(BackupRestoreActivity.this, info.modules);
        }

        @Override
        public String toString() {
            return "LoaderCallback{" + "bChoice=" + choiceSelected + "}\nparent=" + super.toString();
        }
    }

    /**
     * Start info that carries the partial-load flag to LoaderCallback, with 200 passed to the base
     * StartInfo.
     */
    private static class LoadStartInfo extends ServiceStarter.StartInfo {
        final boolean choice;

        LoadStartInfo(ArrayList types, boolean choice) {
            super(types, 200);
            this.choice = choice;
        }

        @Override
        public String toString() {
            return "LoadStartInfo{" + "choice=" + choice + "}\nparent=" + super.toString();
        }
    }

    /**
     * Runs after polling ends for a stopped process. Unless canceled, it retries the current
     * direction in mode 1, which still checks the limit dialog.
     */
    private class ProcessResultListener implements ProcessBaseActivity.ResultCallback {
        @Override
        public void onFinished(boolean canceled) {
            if (!canceled) {
                if (BackupRestoreActivity.this.isBackup) {
                    startBackupStatic(BackupRestoreActivity.this, 1);
                } else {
                    startRestoreStatic(BackupRestoreActivity.this, 1);
                }
            }
        }
    }

    /**
     * After a recycler dialog result, re-checks the address book row and reloads all data. Nothing
     * happens when the activity is gone or unbound.
     */
    @Override
    public RecyclerDialogFragment.DialogCallback getCallback() {
        return new RecyclerDialogFragment.DialogCallback() {
            @Override
            public void onResult(int dialogId, Object data) {
                if (!isActivityAlive() || binding == null) return;

                int index = 0;
                while (index < binding.buttonBar.getChildCount()) {
                    View child = binding.buttonBar.getChildAt(index);
                    if (!(child instanceof StoreTargetSelectItemView)) {
                        ++index;
                        continue;
                    }

                    StoreTargetSelectItemView item = (StoreTargetSelectItemView) child;
                    if (item.getTarget() == BackupTarget.ADDRESS_BOOK) {
                        item.setCheckBox(true);
                        break;
                    }
                    ++index;
                }

                BackupRestoreActivity.reloadFromCallback(BackupRestoreActivity.this);
            }

            @Override
            public void onDismiss() {
            }
        };
    }
}
