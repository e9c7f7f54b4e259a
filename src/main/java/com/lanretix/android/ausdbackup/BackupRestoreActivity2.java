/*
 * Shows and drives one SD card backup or restore run that a bound process service performs, then
 * lists each checked target's result. onCreate reads the mode and the target list, registers a
 * local broadcast receiver, creates a BackupTask and binds the service. onServiceBound sends a
 * start request carrying processListener and executes the task. The task's background thread calls
 * startAndWait, which may start the service and then polls until an event handler or a cancel ends
 * the wait. processListener accepts only events whose process code matches the adopted
 * processCode; its handlers update the title, the count text and the progress bar. When the wait
 * ends, onWaitFinished (normal end) or showError (cancelled task) unregisters the receiver and
 * builds the result rows from the stored results of that run.
 */
package com.lanretix.android.ausdbackup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.PathConstants;
import app.backup.ipc.IntentTaskService;
import app.backup.ipc.ProcessCallback.ProcessCallbackStub;
import app.mail.MailAppRegistry;
import app.backup.modules.ModuleType;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import app.backup.sender.DeviceInfo;
import app.ui.binding.ButtonPanelBinding;
import app.ui.binding.StoreTargetItemBinding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessResult;
import com.lanretix.android.mamoru.preferences.ProcessType;
import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.preferences.TransferResult;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.FileModuleBase;
import com.lanretix.android.mamoru.services.modules.events.ErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.FinishEvent;
import com.lanretix.android.mamoru.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.mamoru.services.modules.events.StartEvent;
import com.lanretix.android.mamoru.services.process.ProcessDataStatus;
import com.lanretix.android.mamoru.services.process.ProcessDataStatusBase;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;
import com.lanretix.android.mamoru.views.StoreTargetItemView;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupContacts;

import java.util.ArrayList;

/**
 * Abstract activity. It implements ProcessCallback so that its BackupTask can call back into it
 * (reset, startAndWait, onWaitFinished, showError), and it implements View.OnClickListener for the
 * primary completion button.
 */
public abstract class BackupRestoreActivity2  extends ProcessBaseActivity
        implements  ProcessCallback, View.OnClickListener {
    /**
     * Created in onCreate, so clearStoredResults, onCancelClick and the prefs getters work only
     * after onCreate has run.
     */
    protected ProcessPreferences prefs = null;
    /**
     * Defaults to backup. The "key_process_type" value from the saved state or the intent
     * overrides it, and it then selects the service class, the strings, the stored-result keys and
     * the analytics names.
     */
    protected boolean isBackup = true;
    /**
     * Cached restore total for VIDEO. A value of 0 means not yet counted, so calculateTotalSize
     * counts again. The value is saved and restored across recreation.
     */
    private int videoCount = 0;

    /**
     * Cached restore total for IMAGE. It follows the same rule as videoCount: 0 triggers a
     * recount, and the value survives recreation through the saved state.
     */
    private int imageCount = 0;

    /** メール 取込み成功個数 */
    private long mailSuccessCount = -1;

    /**
     * -1 means no mail result broadcast has arrived. It is filled from the int "total_count"
     * extra, and sendResultBroadcast adds it to the relayed intent only when it is not -1.
     */
    private long mailTotalCount = -1;
    /** SMS 取込み成功個数 */
    private int smsSuccessCount = -1;

    /**
     * -1 means no SMS result is known. Unlike the mail total, sendSmsResultBroadcast always puts
     * it into the relayed intent, even while it is -1. A failed SMS result resets it to -1.
     */
    private int smsTotalCount = -1;

    /**
     * Raw list whose elements are cast to ProcessDataStatus wherever it is read. It comes from the
     * intent or the saved state. While it is null, startAndWait does nothing and the task finishes
     * at once.
     */
    protected ArrayList targetList = null;

    /**
     * Inflated in onCreate. The UI helpers check it for null before touching any view.
     */
    protected ButtonPanelBinding binding = null;

    /**
     * Connects a background wait to UI-thread callbacks. onPreExecute → reset, doInBackground →
     * startAndWait, and onPostExecute → onWaitFinished, or onCancelled → showError when the task
     * was cancelled. The class is static, so it reaches the activity only through listener.
     */
    private static class BackupTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener, ProcessStateListener {

        /**
         * The activity, acting as the ProcessCallback for every lifecycle step of the task.
         */
        private final ProcessCallback listener;

        /**
         * Starts as true. When startAndWait never sets it to false, for example because a stop was
         * requested before any start, the poll loop exits after its first 200 ms sleep.
         */
        private boolean stopWaiting = true;

        /**
         * Set to true when the user confirms the stop dialog. It is reported through
         * isStopRequested, which keeps startAndWait from starting a service and makes
         * onWaitFinished show dialog 9.
         */
        private boolean notified = false;

        /**
         * Set only by an ACTION_PROCESS_ERROR of type 1, just before cancel(true). It stays null
         * otherwise, and showError then falls back to its default error string.
         */
        private String errorMessage;

        BackupTask(ProcessCallback listener) {
            this.listener = listener;
            notified = false;
        }

        @Override
        public void setStopWaiting(boolean stopWaiting) {
            // Event handlers set it to true, and startAndWait polls isStopWaiting until it is true.
            this.stopWaiting = stopWaiting;
        }
        @Override
        public boolean isStopWaiting() {
            return stopWaiting;
        }

        /**
         * Inverts AsyncTask.isCancelled. The text and visibility setters use it to drop updates
         * after a cancel, and the wait loop in startAndWait uses it to exit.
         */
        @Override
        public boolean isNotCancelled() {
            return !isCancelled();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the stop button is
            // wired and the start layout is shown before any waiting begins.
            listener.reset();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Runs on a pool thread, so startAndWait may block here. It sleeps in 200 ms steps
            // until the service reports a stop signal.
            listener.startAndWait(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask calls onPostExecute only for a task that was not cancelled. A cancelled
            // task goes to onCancelled instead.
            listener.onWaitFinished(this);
        }

        @Override
        public boolean isStopRequested() {
            // True only after the user confirmed a stop through the dialog.
            return notified;
        }

        public void setNotified(boolean notified) {
            this.notified = notified;
        }
        public void setErrorMessage(String message) {
            errorMessage = message;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) interrupts the background thread, so the Thread.sleep in startAndWait's
            // poll loop throws. startAndWait catches and logs the exception, then still copies the
            // stored results.
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread after doInBackground returns for a cancelled task. It passes
            // errorMessage, which is null unless a type 1 process error set it.
            listener.showError(errorMessage);
        }
    }

    /**
     * True while the run is shown as in progress and false once resetUiForRunning switches to the
     * finished layout. It picks the analytics screen and click names.
     */
    private boolean sdCardMode = true;

    /**
     * Created in each onCreate and executed at most once, on the first onServiceBound while its
     * status is still PENDING.
     */
    private BackupTask task;


    /** プロセスＩＤ */
    private String processCode = null;

    /**
     * Cleared when any ACTION_PROCESS_ERROR arrives. updateTargetList then shows 0 instead of the
     * broadcast mail and SMS success counts.
     */
    private boolean showCounts = true;

    /**
     * Service callback registered by sendStartRequest and removed by sendStopRequest. Each handler
     * ignores null events and checks the event's process code against processCode. UI changes go
     * through the runOnUiThread helpers, which run the change directly when already on the UI
     * thread.
     */
    private final app.backup.ipc.ProcessCallback processListener = new ProcessCallbackStub() {

        @Override
        public void onStarted(StartEvent event) {
            AppLogger.logStart("event:" + event);
            if (event == null) {
                return;
            }
            String title = event.getTitle();
            ModuleType type = event.getModuleType();

            String code = event.getProcessCode();
            AppLogger.debug("StartEvent title:" + title + ", ProcessCode:" + code
                    + ", type: " + type
                    + ", count:" + event.getCount()
                    + ", size:" + event.getSize());
            // The first StartEvent adopts its code, unless startAndWait already took a code from
            // the stored results. Example: the adopted code is "A" and a StartEvent carries "B".
            // The handler logs an error, sets stopWaiting, and the poll loop exits within about
            // 200 ms.
            if (BackupRestoreActivity2.this.processCode == null) {
                BackupRestoreActivity2.this.processCode = code;
            } else {
                if (!BackupRestoreActivity2.this.processCode.equals(code)) {
                    AppLogger.error("Invalid ProcessCode:" + code + ", original:" + BackupRestoreActivity2.this.processCode);
                    if (task != null) {
                        task.setStopWaiting(true);
                    }
                    return;
                }
            }

            if (task != null) {
                // Example: when the module type maps to a target, the title reads "<target name>
                // <backup action>". When it maps to no target (null), the title shows the action
                // string alone.
                final BackupTarget target = BackupTarget.valueOfModuleType(type);
                int idRes = R.string.sd_restore_action;
                if (isBackup) {
                    idRes = R.string.sd_backup_action;
                }
                final String actionName = getString(idRes);
                String text = actionName;
                if (target != null) {
                    text = getString(target.getName()) + " " + actionName;
                }
                updateStatusText(task, text);
                // The count text is hidden at the start of each module and shown again by the
                // first progress event for a module other than mail or SMS.
                updateCountVisibility(task, View.GONE);
            }
        }

        @Override
        public void onFinished(FinishEvent event) {
            AppLogger.logStart("event:" + event);
            if (event == null) {
                return;
            }
            ModuleType type = event.getModuleType();
            String code = event.getProcessCode();
            AppLogger.debug("FinishEvent type: " + type
                    + ", ProcessCode:" + code
                    + ", mode:" + event.getProcessMode()
                    + ", successCount:" + event.getSuccessCount()
                    + ", failCount:" + event.getFailedCount()
                    + ", totalCount:" + event.getTotalCount());
            // Unlike onStarted, a null processCode here is not filled in. A finish event that
            // arrives before any start event therefore ends the wait.
            if (BackupRestoreActivity2.this.processCode == null || !BackupRestoreActivity2.this.processCode.equals(code)) {
                AppLogger.error("Invalid ProcessCode:" + code + ", original:" + BackupRestoreActivity2.this.processCode);
                if (task != null) {
                    task.setStopWaiting(true);
                }
                return;
            }
            final ModuleType moduleType = type;
            // Only marks the target completed and refreshes the bar. The wait itself ends later on
            // onPaused, a valid error or a mismatched code.
            markTargetDone(moduleType);

        }

        @Override
        public void onProgressUpdated(ProgressUpdateEvent event) {
            AppLogger.logStart("event:" + event);
            if (event == null) {
                return;
            }
            final ModuleType type = event.getModuleType();
            final String code = event.getProcessCode();
            final int count = event.getCount();
            final int maxCount = event.getMaxCount();
            AppLogger.debug("ProgressUpdateEvent type: " + type
                    + ", ProcessCode:" + code
                    + ", count:" + count
                    + ", maxCount:" + maxCount
                    + ", progress:" + event.getProgress()
                    + ", maxProgress:" + event.getMaxProgress());

            if (BackupRestoreActivity2.this.processCode == null || !BackupRestoreActivity2.this.processCode.equals(code)) {
                AppLogger.error("Invalid ProcessCode:" + code + ", original:" + BackupRestoreActivity2.this.processCode);
                if (task != null) {
                    task.setStopWaiting(true);
                }
                return;
            }

            if (task != null) {
                // Mail and SMS keep the count line as it is (hidden after onStarted), but the text
                // is still updated below.
                if (!(ModuleType.MAIL.equals(type) || ModuleType.SMS.equals(type))) {
                    updateCountVisibility(task, View.VISIBLE);
                }

                // Example: count 3 and maxCount 10 show "3/10". maxCount is also stored as the
                // target's process number.
                updateCountText(task, count + "/" + maxCount);
                updateTargetCount(type, maxCount);
            }
        }

        @Override
        public void onError(ErrorEvent event) {
            AppLogger.logStart("event:" + event);
            if (event == null) {
                return;
            }
            ModuleType type = event.getModuleType();
            String code = event.getProcessCode();
            AppLogger.debug("ErrorEvent type: " + type
                    + ", ProcessCode:" + code
                    + ", mode:" + event.getProcessMode()
                    + ", errorCode:" + event.getMessage());
            // Here a mismatched code is only logged. Unlike the other handlers, it does not end
            // the wait.
            if (BackupRestoreActivity2.this.processCode == null || !BackupRestoreActivity2.this.processCode.equals(code)) {
                AppLogger.error("Invalid ProcessCode:" + code + ", original:" + BackupRestoreActivity2.this.processCode);
                return;
            }

            // Only errors that carry a valid message end the wait. Other error events are logged
            // and ignored.
            if (task != null && event.hasValidMessage()) {
                task.setStopWaiting(true);
            }
        }

        @Override
        public void onPaused(boolean isCanceled) {
            AppLogger.logStart("isCanceled:" + isCanceled);
            // Any pause ends the wait, whether or not it was a cancel. This is the signal that
            // follows the user's stop request.
            if (task != null) {
                task.setStopWaiting(true);
            }
        }

        @Override
        public void onTargetFileReady(BRTargetFileInfo fileInfo, String brFilePath) {

        }
        @Override
        public void onTargetFileResult(final BRTargetFileInfo fileInfo, final String brFilePath, final String importDir) {

        }
    };

    /**
     * The progress value is the number of completed entries, and the maximum is the number of
     * checked targets set by setProgressMax. Example: 2 completed out of 5 checked give 2/5. Null
     * entries are skipped.
     */
    private void updateProgressBar() {
        if (!isActivityAlive() || binding == null) {
            return;
        }
        int count = 0;
        if (targetList != null) {
            for (ProcessDataStatus target : (ArrayList<ProcessDataStatus>)targetList) {
                if (target != null && target.isCompleted()) {
                    AppLogger.debug("completed target:"+target.getItem());
                    count++;
                }
            }
        }
        AppLogger.debug("completed :"+count);
        binding.itemSection.progressBar.setProgress(count);
    }


    /**
     *
     * 完成したターゲットを記録し、ProgressBarをセットする
     *
     */
    private void markTargetDone(ModuleType type) {
        AppLogger.debug("type:" + type);
        // Maps the module type to a BackupTarget. If no status entry matches, nothing is marked,
        // but the bar is still refreshed.
        BackupTarget target = BackupTarget.valueOfModuleType(type);
        AppLogger.debug("target:" + target);
        ProcessDataStatusBase status = getStatusBase(target);
        if (status != null) {
            status.setCompleted(true);
        }
        updateProgressBar();
    }


    /**
     * Checks isActivityAlive when posting. setCountVisibility checks again when it runs, because
     * the activity may be gone by then.
     */
    private void updateCountVisibility(final ProcessStateListener task, final int visibility) {
        if (isActivityAlive()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setCountVisibility(task, visibility);
                }
            });
        }
    }

    /**
     * Same posting pattern as updateCountVisibility, applied to the title text.
     */
    private void updateStatusText(final ProcessStateListener task, final String text) {
        if (isActivityAlive()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setStatusText(task, text);
                }
            });
        }
    }

    private void setSdCardMode(boolean sdCardMode) {
        this.sdCardMode = sdCardMode;
    }



    protected boolean isSdCardMode() {
        return sdCardMode;
    }
    /**
     * The default binding ignores isSdCardMode and passes no extra data. A subclass may override
     * it, because it is protected.
     */
    protected void bindTargetItem(BackupTarget target, boolean isSdCardMode, int count, StoreTargetItemView targetItem) {
        targetItem.bindStatus(target, count, null);
    }

    private void updateTargetCount(final ModuleType type, final int count) {
        // Records the service's maxCount as the target's process number. A module type with no
        // matching status is ignored.
        ProcessDataStatusBase target = getStatusBase(BackupTarget.valueOfModuleType(type));
        if (target != null) {
            target.setProcessNum(count);
        }
    }


    /** 処理結果を更新する。 */
    private void updateTargetList(ProcessEnums.ProcessType targetType) {
        // Runs on the UI thread from onWaitFinished or showError and builds one result row per
        // checked target.
        if (binding == null) {
            return;
        }

        // Switches to the finished layout and closes any open stop-confirmation dialog before the
        // rows are built.
        resetUiForRunning();
        dismissProgressDialog();

        // SD card mode is true only for SD_BACKUP.
        boolean isSdCardMode = targetType == ProcessEnums.ProcessType.SD_BACKUP;

        ViewGroup container = binding.bottomContainer;
        // Clearing the container first means a second call replaces the rows instead of adding
        // duplicates.
        container.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
            // Collects each checked target's success size and shown count, keyed by module type,
            // for reportModuleSizes.
            BRTargetFileInfo fileInfo = new BRTargetFileInfo();
        if (targetList != null) {
            for (ProcessDataStatus status : (ArrayList<ProcessDataStatus>)targetList) {
                if (status.isChecked()) {
                    BackupTarget target = status.getItem();
                    int count = status.getSuccessCnt();
                    // A received mail count overrides the status success count, unless a process
                    // error cleared showCounts. Example: mailSuccessCount 12 shows 12, but shows 0
                    // after an ACTION_PROCESS_ERROR. The -1 default keeps the status count.
                    if (target == BackupTarget.MAIL && mailSuccessCount != -1) {
                        if (showCounts) {
                            count = (int) mailSuccessCount;
                        } else {
                            count = 0;
                        }
                    } else if (target == BackupTarget.SMS && smsSuccessCount != -1) {
                        if (showCounts) {
                            count = smsSuccessCount;
                        } else {
                            count = 0;
                        }
                    }

                    AppLogger.debug("target:" + target + ", count:" + count);
                    // The row is inflated without attaching (false) and then added explicitly to
                    // the container.
                    final StoreTargetItemView item = StoreTargetItemBinding.inflate(inflater, binding.bottomContainer, false).getRoot();
                    bindTargetItem(target, isSdCardMode, count, item);
                    container.addView(item);
                    ModuleType type = target.toModuleType();
                    fileInfo.putInfo(type, FileModuleBase.createBRInfoWithData(type, status.getSuccessSize(), count));
                }

            }
        }
        // Passes every SD target for the mode, not only the checked ones, along with the collected
        // infos.
        reportModuleSizes(isSdCardMode, BackupTarget.valuesOfSD(isSdCardMode ? ProcessType.Backup : ProcessType.Restore), fileInfo);
    }

    /**
     * Same posting pattern as updateCountVisibility, applied to the count text.
     */
    private void updateCountText(final ProcessStateListener task, final String text) {
        if (isActivityAlive()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setCountText(task, text);
                }
            });
        }
    }


    /**
     * Re-checks liveness and cancellation on the UI thread, so updates that were posted before a
     * cancel are dropped.
     */
    private void setCountVisibility(ProcessStateListener task, int visibility) {
        if (isActivityAlive() && binding != null) {
            if (!task.isNotCancelled()) {
                return;
            }
            binding.itemSection.messageText.setVisibility(visibility);
        }
    }
    private void setStatusText(ProcessStateListener task, String text) {
        if (isActivityAlive() && binding != null) {
            if (!task.isNotCancelled()) {
                return;
            }
            AppLogger.debug("text:" + text);
            binding.itemSection.titleText.setText(text);
        }
    }
    private void setCountText(ProcessStateListener task, String text) {
        if (isActivityAlive() && binding != null) {
            if (!task.isNotCancelled()) {
                return;
            }
            AppLogger.debug("text:" + text);
            binding.itemSection.messageText.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen. The user exits only through the completion buttons or a
        // result from request code 1.
        showErrorToast();
    }

    /**
     * Clears the stored SD results for the current mode before a new run starts.
     */
    private void clearStoredResults() {
        // Removes the previous results of this mode before a new start, so getTargetPreference
        // cannot pick up old values.
        if (isBackup) {
            prefs.clearSdBackupResults();
        } else {
            prefs.clearSdRestoreResults();
        }
    }

    /** 完了ボタン押下 */
    private void onCancelClick(View view) {
        // Completion from the error layout. It does the same as the primary button, but sends no
        // analytics click.
        setResult(RESULT_OK);
        prefs.clearPermissions();
        finish();
    }

    private void onSettingsDialogOk(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Handles OK on the free-space dialog (8). It dismisses the dialog and sends a process
        // error to the service class for the mode. A null class skips the send.
        final Class cls = getServiceClass(isBackup);
        if (cls != null) {
            IntentTaskService.sendProcessError(this, cls.getName());
        }
    }

    private void onMailDialogOk(DialogInterface dialog, int which) {
        // Reached by every button of dialogs 5 and 6 through okListener, so any choice there
        // reports a failed mail export.
        sendMailExportFailed();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onSmsDialogOk(DialogInterface dialog, int which) {
        // Reached by every button of dialogs 15 and 16 through cancelListener, so any choice there
        // reports a failed SMS export.
        sendSmsExportFailed();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // Used by dialog 9. Unlike dismissDialogIfPresent, it has no null check.
        dialog.dismiss();
    }
    private static void dismissDialogIfPresent(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Routes to the mail handler, including as the negative button of dialog 6.
     */
    private final DialogInterface.OnClickListener okListener = (dialog, which) -> onMailDialogOk(dialog, which);

    /**
     * Routes to the SMS handler for both buttons of dialogs 15 and 16.
     */
    private final DialogInterface.OnClickListener cancelListener = (dialog, which) -> onSmsDialogOk(dialog, which);


    private AlertDialog.Builder buildOkDialog(String message, DialogInterface.OnClickListener callback) {
        // Not cancelable, so the dialog closes only through its button, and that button's callback
        // sends the result broadcast.
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, callback);
    }

    private AlertDialog.Builder buildOkCancelDialog(String message, DialogInterface.OnClickListener okCallback, DialogInterface.OnClickListener cancelCallback) {
        return buildOkDialog(message, okCallback)
                .setNegativeButton(android.R.string.cancel, cancelCallback);
    }

    /**
     * Builds the same dialog as buildOkDialog. It is used by the SMS dialog ids.
     */
    private AlertDialog.Builder buildConfirmDialog(String message, DialogInterface.OnClickListener callback) {
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, callback);
    }

    private AlertDialog.Builder buildConfirmCancelDialog(String message, DialogInterface.OnClickListener okCallback, DialogInterface.OnClickListener cancelCallback) {
        return buildConfirmDialog(message, okCallback)
                .setNegativeButton(android.R.string.cancel, cancelCallback);
    }

    private void sendMailExportFailed() {
        // Reports a failed mail export through a LocalBroadcastManager broadcast, with the result
        // extra set to false.
        Intent result = new Intent("com.lanretix.android.ausdbackup.BRMail_ACTION_EXPORT_ACTIVITY_RESULT");
        result.putExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }


    /**
     * Relays a successful mail result. The file name is added only when it is not empty. Each
     * count is added as a long extra only after a broadcast has set it (not -1).
     */
    private void sendResultBroadcast(String action, String fileName) {
        Intent result = new Intent(action);
        if (StringUtils.isNotEmpty(fileName)) {
            result.putExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_FILE_NAME", fileName);
        }
        if (mailSuccessCount != -1) {
            result.putExtra("success_count", mailSuccessCount);
        }
        if (mailTotalCount != -1) {
            result.putExtra("total_count", mailTotalCount);
        }
        result.putExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }

    private void sendSmsExportFailed() {
        Intent result = new Intent("com.lanretix.android.ausdbackup.BRSms_ACTION_EXPORT_ACTIVITY_RESULT");
        result.putExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }


    /**
     * Relays a successful SMS result. Both counts go in as int extras, even when they are -1.
     */
    private void sendSmsResultBroadcast(String action, String fileName) {
        Intent result = new Intent(action);
        if (StringUtils.isNotEmpty(fileName)) {
            result.putExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_FILE_NAME", fileName);
        }
        result.putExtra("success_count", smsSuccessCount);
        result.putExtra("total_count", smsTotalCount);
        result.putExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        // Mail codes are 4, 5 and 6, and SMS codes are the same plus 10. Codes 4 and 14 report
        // failure at once. The others open a dialog that reads "wording" from extras. Any other
        // code is ignored, as is any code once the activity is no longer alive.
        private void dispatchResult(int result, Bundle extras) {
            if (!isActivityAlive()) {
                return;
            }
            switch (result) {
                case 4:
                    sendMailExportFailed();
                    break;
                case 5:
                    showDialog(5, extras);
                    break;
                case 6:
                    showDialog(6, extras);
                    break;
                case 14:
                    sendSmsExportFailed();
                    break;
                case 15:
                    showDialog(15, extras);
                    break;
                case 16:
                    showDialog(16, extras);
                    break;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the field once. Broadcasts that arrive before the task exists, or with a null
            // intent, are dropped.
            final BackupTask task = BackupRestoreActivity2.this.task;
            if (task == null || intent == null) {
                return;
            }

            final String action = intent.getAction();
            // Every process error clears showCounts. Type 1 stores the message and calls
            // cancel(true), which ends in showError. Type 2 shows the free-space dialog 8 with the
            // message. Any other type does nothing more.
            if ("com.lanretix.android.datadefend.service.ACTION_PROCESS_ERROR".equals(action)) {
                Bundle extras = intent.getExtras();
                showCounts = false;
                // The extra holds a string resource id, which getString resolves below.
                int msg = extras.getInt("com.lanretix.android.datadefend.service.PROCESS_EXTRA_ERROR_MSG");
                int type = extras.getInt("com.lanretix.android.datadefend.service.PROCESS_EXTRA_ERROR_TYPE");
                if (type == 1) {
                    task.setErrorMessage(getString(msg));
                    task.cancel(true);
                } else if (type == 2) {
                    extras = new Bundle();
                    extras.putString("dialog_extra_free_space", getString(msg));
                    showDialog(8, extras);
                }
            } else if ("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT".equals(action)
                    || "com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT".equals(action)) {
                // The result defaults to 3 when missing, and only 1 counts as success. The dialog
                // type defaults to 1 before it is mapped.
                final int result = intent.getIntExtra("result", 3);
                int dialog = MailAppRegistry.VersionMapper.mapVersionCode(intent.getIntExtra("dialog_type", 1));
                final String path = intent.getStringExtra("fileName");
                Bundle extras = intent.getExtras();
                // Each broadcast overwrites both counts. A missing key gives -1, which means the
                // count is unknown.
                mailSuccessCount = extras.getInt("success_count", -1);
                mailTotalCount = extras.getInt("total_count", -1);
                if (result == 1) {
                    // An export result is relayed on the export activity action, and an import
                    // result on the import action.
                    sendResultBroadcast("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT".equals(action)
                            ? "com.lanretix.android.ausdbackup.BRMail_ACTION_EXPORT_ACTIVITY_RESULT"
                            : "com.lanretix.android.ausdbackup.BRMail_ACTION_IMPORT_ACTIVITY_RESULT", path);
                } else if (!isFinishing()) {
                    // Failures open a dialog only while the activity is not finishing.
                    dispatchResult(dialog, extras);
                }
            } else if ("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT".equals(action)
                    || "com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_IMPORT".equals(action)) {
                final int result = intent.getIntExtra("result", 3);
                // Example: a mapped value of 5 becomes 15 below and opens the SMS dialog, while 4
                // becomes 14 and reports the SMS failure at once.
                int dialog = DeviceInfo.RequestCodes.mapRequestCode(intent.getIntExtra("dialog_type", 1));
                final String path = intent.getStringExtra("fileName");
                Bundle extras = intent.getExtras();
                smsSuccessCount = extras.getInt("success_count", -1);
                smsTotalCount = extras.getInt("total_count", -1);
                if (result == 1) {
                    sendSmsResultBroadcast("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT".equals(action)
                            ? "com.lanretix.android.ausdbackup.BRSms_ACTION_EXPORT_ACTIVITY_RESULT"
                            : "com.lanretix.android.ausdbackup.BRSms_ACTION_IMPORT_ACTIVITY_RESULT", path);
                } else if (!isFinishing()) {
                    // SMS dialog codes are offset by 10 from the mail ones
                    dispatchResult(dialog + 10, extras);
                    // After a failure, the SMS counts go back to -1, so the result row falls back
                    // to the status success count.
                    smsSuccessCount = -1;
                    smsTotalCount = -1;
                }
            }
        }
    };

    private void registerResultReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_ERROR");
        filter.addAction("com.lanretix.android.ausdbackup.process.mail.show_export_dialog");
        filter.addAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.sms.show_export_dialog");
        filter.addAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_IMPORT");
        // Registered in onCreate, before the task exists. onWaitFinished or showError unregisters
        // it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(resultReceiver, filter);
    }

    /**
     * Chooses the analytics screen name from the mode and from sdCardMode (in progress or done). A
     * finished restore whose list contains WIFI_SETTING, checked or not, uses the Wi-Fi variant.
     */
    protected void updateSummaryText() {
        String screen = null;
        if (isBackup) {
            if (isSdCardMode()) {
                screen = "SDカードに保存する＿実行中";
            } else {
                screen = "SDカードに保存する＿完了";
            }
        } else {
            if (isSdCardMode()) {
                screen = "SDカードから戻す＿実行中";
            } else {
                screen = "SDカードから戻す＿完了";
                if (targetList != null) {
                    for (ProcessDataStatus target : (ArrayList<ProcessDataStatus>)targetList) {
                        if (target.getItem() == BackupTarget.WIFI_SETTING) {
                            screen = "SDカードから戻す＿完了（Wi-Fi誘導あり）（Androidのみ）";
                            break;
                        }
                    }
                }
            }
        }
        DummyAnalytics.sendScreenView(screen);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen view on each resume, using the state the screen is in at that moment.
        updateSummaryText();
    }

    protected void showConfirmDialog(DialogInterface.OnClickListener callback) {
        if (!isActivityAlive()) {
            return;
        }
        // Kept in progressDialog so updateTargetList can close it. Yes and No share one callback,
        // which tells them apart by the button index.
        progressDialog = new AlertDialog.Builder(BackupRestoreActivity2.this)
                .setMessage(isBackup ? R.string.sd_backup_stop_confirm : R.string.sd_restore_stop_confirm)
                .setPositiveButton(R.string.dialog_button_yes, callback)
                .setNegativeButton(R.string.dialog_button_no, callback)
                .setCancelable(false)
                .create();
        progressDialog.show();
    }
    private AlertDialog progressDialog = null;
    protected void dismissProgressDialog() {
        // The dialog is dismissed and the reference cleared only while the activity is alive and
        // the dialog is showing. Otherwise the reference stays.
        if(isActivityAlive() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    private void restoreState(Bundle savedInstanceState) {
        // Only keys that are present override the field defaults. Restoring the counts means
        // restore totals are not counted again after recreation.
        if (savedInstanceState.containsKey("key_process_type")) {
            isBackup = savedInstanceState.getBoolean("key_process_type", true);
        }
        if (savedInstanceState.containsKey("key_process_num_image")) {
            imageCount = savedInstanceState.getInt("key_process_num_image");
        }
        if (savedInstanceState.containsKey("key_process_num_video")) {
            videoCount = savedInstanceState.getInt("key_process_num_video");
        }
        if (savedInstanceState.containsKey("key_extra_target_check_list")) {
            targetList = savedInstanceState.getParcelableArrayList("key_extra_target_check_list");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The binding must exist before setupLayout and the view setup. The
        // receiver ignores broadcasts until task is set. Binding the service comes last, so the
        // bind callbacks find the task. A saved state wins over the intent.
        super.onCreate(savedInstanceState);
        binding = ButtonPanelBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());
        setupLayout(new LayoutViews(binding.commonSection.getRootView(), null));
        setupToolbar();
        this.prefs = ProcessPreferences.create(this);
        registerResultReceiver();
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (intent != null) {
            if (intent.hasExtra("key_process_type")) {
                isBackup = intent.getBooleanExtra("key_process_type", true);
            }
            if (intent.hasExtra("key_extra_target_check_list")) {
                targetList = intent.getParcelableArrayListExtra("key_extra_target_check_list");
            }
        }

        // Every start, including one after recreation, begins in the in-progress state.
        setSdCardMode(true);

        binding.primaryButton.setOnClickListener(this);
        binding.primaryButton.setVisibility(View.VISIBLE);


        DataDefenderToolbar toolbar = getToolbar();
        if ( toolbar != null ) {
            toolbar.setBackButtonVisible(false);
            toolbar.setRefreshButtonVisible(false);
            toolbar.setTitle(isBackup ? R.string.sd_backup_running_title : R.string.sd_restore_running_title);
        }

        // The item section stays hidden until reset, called from onPreExecute, shows it through
        // showStartState.
        binding.itemSection.getRootView().setVisibility(View.GONE);
        binding.actionRow.setVisibility(View.GONE);
        binding.iconView.setImageResource(isBackup ? R.drawable.sd_backup_icon : R.drawable.sd_restore_icon);
        binding.labelText.setText(isBackup ? R.string.sd_backup_label : R.string.sd_restore_label);
        binding.sectionBar.setTitleText(isBackup ? R.string.sd_backup_section_title : R.string.sd_restore_section_title);

        if (isBackup){
            binding.itemSection.captionText.setText(getString(R.string.sd_backup_caption));
        }

        // The task is created before the bind. It runs from onServiceBound, because the start
        // request must register processListener first.
        task = new BackupTask(this);
        bindProcessService(isBackup);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The primary button sends an analytics click and finishes with RESULT_OK.
        if (id == R.id.primary_button) {
            DummyAnalytics.sendClick(getProgressTitle(), "【完了】", null);
            setResult(RESULT_OK);
            this.prefs.clearPermissions();
            finish();
        }
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle dialogArgs) {
        if (!isActivityAlive()) {
            return null;
        }
        switch(id) {
            case 5: {
                return buildOkDialog(dialogArgs.getString("wording"), okListener)
                        .create();
            }
            case 6: {
                String msg = dialogArgs.getString("wording");
                return buildOkCancelDialog(msg, okListener, okListener)
                        .create();
            }
            case 7:
                if (dialogArgs.containsKey("dialog_extra_data_list")) {
                    return new AlertDialog.Builder(this)
                            .setTitle(R.string.sd_data_list_title)
                            .setMessage(dialogArgs.getString("dialog_extra_data_list"))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissDialogIfPresent(dialog, which))
                            .create();
                }
                break;
            case 8:
                if (dialogArgs.containsKey("dialog_extra_free_space")) {
                    return new AlertDialog.Builder(this)
                        .setMessage(dialogArgs.getString("dialog_extra_free_space"))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> onSettingsDialogOk(dialog, which))
                            .create();
                }
                break;
            case 9:
                return new AlertDialog.Builder(this)
                        .setMessage(isBackup ? R.string.sd_backup_stopped_message : R.string.sd_restore_stopped_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> dismissDialog(dialog, which))
                        .create();
            case 15: {
                String msg = dialogArgs.getString("wording");
                return buildConfirmDialog(msg, cancelListener)
                        .create();
            }
            case 16: {
                String msg = dialogArgs.getString("wording");
                return buildConfirmCancelDialog(msg, cancelListener, cancelListener)
                        .create();
            }
            default:
                break;
        }
        return super.onCreateDialog(id, dialogArgs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds first, which sends the stop request for processListener. Only then is the task
        // cancelled.
        unbindProcessService();
        if (task != null) {
            // cancel(false) does not interrupt a wait in progress. The loop ends on its next check
            // because isNotCancelled turns false.
            task.cancel(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the mode, the cached image and video counts and the list. processCode is not
        // saved, and after recreation startAndWait takes it again from the stored results.
        outState.putBoolean("key_process_type", isBackup);
        outState.putInt("key_process_num_image", imageCount);
        outState.putInt("key_process_num_video", videoCount);
        outState.putParcelableArrayList("key_extra_target_check_list", targetList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onServiceBound() {
        AppLogger.logStart();
        // The listener is registered before the task starts, so events from the run can reach it.
        sendStartRequest(processListener);
        // A rebind must not start the task again: executeOnExecutor throws on a task that has
        // already run, so only a PENDING task is started.
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    @Override
    protected void onServiceUnbound() {
        AppLogger.logStart();
        // Removes processListener from the service.
        sendStopRequest(processListener);
    }

    /**
     * Stops the running service. It is used for the user's stop request.
     */
    private void stopProcessService(Context context) {
        // The mode picks which service receives the stop.
        if (isBackup) {
            BackupProcessService.stopProcess(context);
        } else {
            RestoreProcessService.stopProcess(context);
        }
    }




    ProcessEnums.ProcessType getTargetType() {
        // Used for the isServiceAvailable checks and by updateTargetList.
        return isBackup ? ProcessEnums.ProcessType.SD_BACKUP : ProcessEnums.ProcessType.SD_RESTORE;
    }
    /**
     * UIの初期化
     */
    @Override
    public void reset() {
        // Called from onPreExecute on the UI thread. It rewires the stop button and shows the
        // start layout.
        if (binding == null) {
            return;
        }
        binding.itemSection.titleText.setText(getLabelText());
        binding.itemSection.actionButton.setEnabled(true);
        binding.itemSection.actionButton.setOnClickListener(new View.OnClickListener() {

            /** Processの待機 */
            private void waitForProcess() {
                final Context context = getApplicationContext();
                // Checks up to 10 times, 200 ms apart (about 2 seconds), whether the service is
                // available, and stops it on the first check that finds it. After all 10 checks
                // fail, it sends the stop anyway.
                for (int ii = 0; ii < 10; ii++) {
                    if (isServiceAvailable(getTargetType())) {
                        stopProcessService(context);
                        return;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Throwable th) {
                        AppLogger.error(th);
                    }
                }
                stopProcessService(context);
            }

            /** プロセス中断確認ダイアログのボタン押下 */
            private void onStopConfirmed(DialogInterface dialog, int which) {
                dismissProgressDialog();
                // No only closes the dialog. Yes marks the stop, switches the UI to "stopping" and
                // stops the service.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DummyAnalytics.sendClick(getProgressTitle(), "【中止】", null);
                    if (task != null) {
                        // Marking the task as notified makes onWaitFinished show dialog 9 and keeps
                        // startAndWait from starting a new run.
                        task.setNotified(true);
                    }
                    // The stop button and the count are hidden. The title shows the stopping text
                    // until the service's pause ends the wait.
                    binding.itemSection.actionButton.setVisibility(View.INVISIBLE);
                    binding.itemSection.messageText.setVisibility(View.GONE);
                    binding.itemSection.titleText.setText(R.string.sd_process_stopping);
                    waitForProcess();
                }
            }

            @Override
            public void onClick(View v) {
                BackupRestoreActivity2.this.showConfirmDialog((dialog, which) -> {
                    onStopConfirmed(dialog, which);
                });
            }
        });
        showStartState();
    }
    private void showStartState() {
        // Shows the running item section with the mode icon and hides both button rows.
        if (isActivityAlive() && binding != null) {
            ButtonPanelBinding binding = this.binding;
            binding.itemSection.iconImage.setImageResource(isBackup ? R.drawable.sd_backup_icon : R.drawable.sd_restore_icon);
            binding.itemSection.getRootView().setVisibility(View.VISIBLE);
            binding.actionRow.setVisibility(View.GONE);
            binding.leftRow.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the finished result layout. Setting sdCardMode false changes the analytics names
     * and the toolbar title to the done title.
     */
    protected void resetUiForRunning() {
        if (isActivityAlive() && binding != null) {
            setSdCardMode(false);
            updateSummaryText();
            DataDefenderToolbar toolbar = getToolbar();
            if ( toolbar != null ) {
                toolbar.setTitle(isBackup ? R.string.sd_backup_done_title : R.string.sd_restore_done_title);
            }
            binding.itemSection.getRootView().setVisibility(View.GONE);
            binding.actionRow.setVisibility(View.VISIBLE);
            binding.leftRow.setVisibility(View.GONE);
        }
    }

    private void showFinishedButtons() {
        // Error layout. Only leftRow is shown. showError wires its secondary button.
        if (isActivityAlive() && binding != null) {
            ButtonPanelBinding binding = this.binding;
            binding.itemSection.getRootView().setVisibility(View.GONE);
            binding.actionRow.setVisibility(View.GONE);
            binding.leftRow.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 finishes the same way as the completion button.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            prefs.clearPermissions();
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private int getPrimaryModeValue() {
        // startAndWait starts a new run only when this value is 4.
        return isBackup ? prefs.getBackupProcessRunning() : prefs.getRestoreProcessRunning();
    }
    private ProcessDataStatusBase getStatusBase(TargetItem targetItem){
        // Looks up the status entry for the target in targetList. The result is null when no entry
        // matches.
        ArrayList<ProcessDataStatus> list  = targetList;
        return findStatus(targetItem,list);
    }
    private int getSecondaryModeValue() {
        // Any value above 0 keeps startAndWait from starting a new run.
        return isBackup ? prefs.getSdBackupCount() : prefs.getSdRestoreCount();
    }
    private void setProgressMax(final ArrayList list) {
        // The maximum is the number of checked module names. Example: 3 checked targets give a
        // maximum of 3.
        binding.itemSection.progressBar.setMax(list.size());
    }
    private String getLabelText() {
        return getString(isBackup ? R.string.sd_backup_action : R.string.sd_restore_action);
    }
    /**
     * The analytics click header depends on the mode and on sdCardMode (in progress or done).
     */
    private String getProgressTitle() {
        String header;
        if (isBackup) {
            if (isSdCardMode()) {
                header = "【Click】SDカードに保存する＿実行中";
            } else {
                header = "【Click】データ移行_バックアップ完了（SD）";
            }
        } else {
            if (isSdCardMode()) {
                header = "【Click】SDカードから戻す＿実行中";
            } else {
                header = "【Click】データ移行_復元完了（SD）";
            }
        }
        return header;
    }

    private TransferResult getTargetPreference(BackupTarget target) {
        final ModuleType type = target.toModuleType();
        final ProcessResult result = isBackup ? prefs.getSdBackupResults() : prefs.getSdRestoreResults();
        // Stored results count only when their process code matches the adopted one. A stored
        // result from a different run yields null, and the target keeps its earlier counts.
        if (result == null || !StringUtils.equals(result.getProcessCode(), processCode, false)) {
            return null;
        }
        return result.getResult(type);
    }

    /**
     * Sets the process number of every checked target and logs the sum, without returning it.
     * Backup uses getProcessCount. Restore counts contacts through SdBackupContacts, reuses the
     * cached image and video totals, and uses getProcessTotal for the rest. When skipSizeCalc is
     * set, every count is 0.
     */
    void calculateTotalSize() {
        int total = 0;
        if (isBackup) {
            if (targetList != null) {
                for (ProcessDataStatus target : (ArrayList<ProcessDataStatus>)targetList) {
                    if (target.isChecked()) {
                        BackupTarget targetName = target.getItem();
                        int count = PathConstants.skipSizeCalc ? 0 : getProcessCount(targetName, ProcessContract.BackupCallback.Manual, false);
                        total += count;
                        target.setProcessNum(count);
                    }
                }
            }
        } else {
            if (targetList != null) {
                for (ProcessDataStatus target : (ArrayList<ProcessDataStatus>)targetList) {
                    if (target.isChecked()) {
                        BackupTarget targetName = target.getItem();
                        int count = 0;
                        if (PathConstants.skipSizeCalc) {
                        } else if (BackupTarget.ADDRESS_BOOK == targetName) {
                            SdBackupContacts backupContacts = new SdBackupContacts(this,null,ProcessContract.BackupCallback.Manual,false,null)  ;
                            count = backupContacts.getRestoreState();
                        } else if(BackupTarget.IMAGE == targetName){
                            count = imageCount;
                            // A cached 0 is treated as not counted, so a target whose real total
                            // is 0 is counted again on every call.
                            if (count == 0) {
                                count = getProcessTotal(targetName, ProcessContract.BackupCallback.Manual, false);
                                imageCount = count;
                            }
                        } else if(BackupTarget.VIDEO == targetName){
                            count = videoCount;
                            if (count == 0) {
                                count = getProcessTotal(targetName, ProcessContract.BackupCallback.Manual, false);
                                videoCount = count;
                            }
                        } else {
                            count = getProcessTotal(targetName, ProcessContract.BackupCallback.Manual, false);
                        }
                        total += count;
                        target.setProcessNum(count);
                    }
                }
            }
        }
        AppLogger.debug("total size = " + total);
    }

    @Override
    public void startAndWait(ProcessStateListener task) {
        Context context  = getApplicationContext();
        if (context != null && binding != null && this.targetList != null) {
            calculateTotalSize();
            // start a new process only when none is pending
            if (!isServiceAvailable(getTargetType()) && getSecondaryModeValue() <= 0 && getPrimaryModeValue() == 4) {
                clearStoredResults();
                final ArrayList<String> list = new ArrayList<>();
                for (ProcessDataStatus dataStatus : (ArrayList<ProcessDataStatus>)targetList) {
                    // Once the task is cancelled, no further module names are added to the list.
                    if (dataStatus.isChecked() && task.isNotCancelled()) {
                        list.add(dataStatus.getItem().toModuleType().toString());
                    }
                }
                runOnUiThread(() -> setProgressMax(list));
                // If a stop was requested before the start, no service is started. stopWaiting
                // then stays true from construction, and the loop ends after one sleep.
                if (!task.isStopRequested()) {
                    if (isBackup) {
                        BackupProcessService.startProcess(context, list, ProcessContract.BackupCallback.Manual, getIntent().getParcelableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO"), false);
                    } else {
                        RestoreProcessService.startProcess(context, list, ProcessContract.BackupCallback.Manual, getIntent().getParcelableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO"), false);
                    }
                    task.setStopWaiting(false);
                    AppLogger.debug("startService isBackup=" + isBackup);
                }
            } else {
                // A run that is already going, e.g. after the screen was recreated, is waited for
                // as well, under the process code that the run stored with its results.
                final ProcessResult running = isBackup ? prefs.getSdBackupResults() : prefs.getSdRestoreResults();
                // Adopts the stored run's code only when none was adopted yet.
                if (processCode == null && running != null) {
                    processCode = running.getProcessCode();
                }
                task.setStopWaiting(false);
                // With no service available, there is nothing to wait on. The loop runs one 200 ms
                // sleep and then the results are read.
                if (!isServiceAvailable(getTargetType())) {
                    task.setStopWaiting(true);
                }
            }
            try {
                boolean success;
                // Sleeps at least once. The loop exits on a stop signal from the event handlers or
                // on a cancel. cancel(true) interrupts the sleep, and that exception is caught
                // below.
                do {
                    Thread.sleep(200);
                    success = task.isStopWaiting();
                } while (!success && task.isNotCancelled());
                AppLogger.debug("ProcessServiceRunning finished:" + success);
            }catch (Throwable th){
                AppLogger.error(th);
            }

            // Copies the stored success and failure counts and the success size into each SD
            // target status with a matching result. This happens before onPostExecute reads them
            // in updateTargetList.
            for(final BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ProcessType.Backup : ProcessType.Restore)){
                ProcessDataStatusBase statusBase = getStatusBase(target);
                if (statusBase == null) {
                    continue;
                }
                TransferResult result = getTargetPreference(target);
                if (result == null) {
                    continue;
                }
                statusBase.setSuccessCnt(result.getSuccessCount());
                statusBase.setSuccessSize(result.getSuccessSize());
                statusBase.setFailureCnt(result.getFailedCount());
            }
        }
    }

    @Override
    public void onWaitFinished(ProcessStateListener task) {
        // Unregisters the receiver first, so no more mail or SMS results change the counts. Rows
        // are built only for a live activity whose task was not cancelled. Dialog 9 follows when
        // the user stopped the run.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(resultReceiver);
        if (isActivityAlive() && task.isNotCancelled()) {
            updateTargetList(getTargetType());
            if (task.isStopRequested()) {
                showDialog(9);
            }
        }
    }


    @Override
    public void showError(String msg) {
        if (binding == null) {
            return;
        }
        // Called from onCancelled. It builds the result rows even though the run failed, then
        // shows the message or the default error in the caption.
        updateTargetList(getTargetType());
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(resultReceiver);

        if (StringUtils.isNotEmpty(msg)) {
            binding.captionText.setText(msg);
        } else {
            binding.captionText.setText(R.string.sd_process_default_error);
        }
        showFinishedButtons();
        // The secondary button of the error layout finishes the activity with RESULT_OK.
        binding.secondaryButton.setOnClickListener(v -> onCancelClick(v));
    }

}
