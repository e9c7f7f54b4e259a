/*
 * Runs a backup as an Android service: a start intent names the module targets, and each target
 * gets its own ProcessFactory, run in list order. onHandleTask parses mode, type and file info
 * from the intent, marks the run in preferences (state 2), goes foreground, runs the targets and
 * always ends in cleanUp, which posts the outcome, sets state 4 and clears the per-run fields.
 * Start, progress, error and finish events are stamped with the session id, reflected in the
 * notification and broadcast to clients that registered through the binder. Protected hooks let
 * subclasses change targets, results and notifications.
 */
package app.backup.ipc;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import backup.process.ProcessEnums.ProcessType;
import backup.process.ProcessFactory;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.BackupNotification;
import com.lanretix.android.mamoru.commons.NotificationBuilder;
import com.lanretix.android.mamoru.commons.NotificationBuilder.ResultType;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessResult;
import com.lanretix.android.mamoru.preferences.ProcessResultSet;
import com.lanretix.android.mamoru.preferences.TransferResult;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.events.BackupErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupFinishEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupProgressEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupStartEvent;
import com.lanretix.android.mamoru.services.modules.events.ErrorEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackupService extends AbstractNamedTask {
    private static final String LOG_TAG;
    protected ProcessPreferences preferences;
    protected ProcessFactory process;
    protected List<ModuleType> targets;
    protected ProcessContract.BackupCallback mode;
    protected ProcessEnums.ProcessType type;
    protected BRTargetFileInfo brInfo;
    protected int progress;
    protected NotificationManager notificationManager;
    protected BackupNotification notifier;
    protected int notificationId;
    protected NotificationCompat.Builder notificationBuilder;
    protected String sessionId;
    /**
     * Clients registered through the binder. Every broadcast loop locks this list, because
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time.
     */
    private final RemoteCallbackList<ProcessCallback> callbacks = new RemoteCallbackList();
    /**
     * Returned by onBind; lets clients add or remove callbacks and ask whether a process of a
     * given type is running.
     */
    private final BackupProcessService2.BackupProcessStub binder = new BackupProcessService2.BackupProcessStub() {
        @Override
        public void unregisterCallback(ProcessCallback callback) {
            BackupService.getCallbacks(BackupService.this).unregister(callback);
        }

        @Override
        public void registerCallback(ProcessCallback callback) {
            BackupService.getCallbacks(BackupService.this).register(callback);
        }

        @Override
        public boolean canBackupFile(String processType) {
            ProcessContract processContract = BackupService.this.process;
            // True only while a process exists, its type equals the parsed argument and
            // preferences hold state 2, which onHandleTask writes at the start of a run; cleanUp
            // writes 4, so this turns false after a run.
            return processContract != null && processContract.getProcessType().equals(ProcessContract.parseProcessType(processType)) && BackupService.this.preferences.getBackupProcessRunning() == 2;
        }
    };

    static {
        LOG_TAG = "a";
    }

    public BackupService() {
        super(LOG_TAG);
    }

    /**
     * Called by onStartCommand only while a run is active; returning true makes the caller swap
     * the intent for an empty one. Non-start actions return false and pass through unchanged. An
     * Auto mode extra goes to the onStartProcessIntent hook and is dropped. For any other request,
     * if the active run is neither Auto nor Manual the request is dropped; otherwise onStopProcess
     * is called and the intent passes through, as for a Manual request during a Manual run.
     */
    private boolean handleStartAction(Intent intent) {
        String action = intent.getAction();
        if (StringUtils.isEmpty(action) || !action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
            return false;
        }
        if (shouldAbortRequest(intent)) {
            return true;
        }
        if (TextUtils.equals(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE"), ProcessContract.BackupCallback.Auto.name())) {
            onStartProcessIntent(intent);
            return true;
        }
        ProcessContract.BackupCallback triggerType = this.mode;
        if (triggerType != ProcessContract.BackupCallback.Auto && triggerType != ProcessContract.BackupCallback.Manual) {
            return true;
        }
        onStopProcess();
        return false;
    }

    /**
     * Overall percent is the 1-based position of the finished module in targets over the target
     * count: with 4 targets, the third finishing gives round(3 * 100 / 4) = 75. A module missing
     * from the list has index -1, giving 0. The value is kept in progress for the next onStart and
     * written into the event before listeners get it.
     */
    private void updateNotificationProgress(BackupFinishEvent finishEvent) {
        List list = this.targets;
        if (list != null && this.notifier != null && this.notificationBuilder != null) {
            int size = list.size();
            int round = Math.round((this.targets.indexOf(finishEvent.getModuleType()) + 1) * 100.0F / size);
            this.notifier.applyCountProgress(this.notificationBuilder, round);
            this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
            AppLogger.debug(LOG_TAG, "[updateSdNotificationProgress] progress = " + round);
            this.progress = round;
            finishEvent.setTotalProgress(round);
        }
    }

    /**
     * Lets the anonymous binder reach the private callback list.
     */
    static RemoteCallbackList getCallbacks(BackupService backupService) {
        return backupService.callbacks;
    }

    /**
     * Stamps the session id and runs the onProgressChanged hook before any listener sees the
     * event.
     */
    protected void onProgressUpdate(BackupProgressEvent progressEvent) {
        progressEvent.setProcessCode(this.sessionId);
        String name = progressEvent.getModuleType().name();
        long progress = progressEvent.getProgress();
        long maxProgress = progressEvent.getMaxProgress();
        onProgressChanged(progressEvent);
        if (AppLogger.isEnabled()) {
            AppLogger.debug(LOG_TAG, "onProgressUpdateEvent:" + name + " " + String.valueOf(progress) + "/" + String.valueOf(maxProgress) + " / " + String.valueOf(progressEvent.getTotalProgress() + "%"));
        }
        synchronized (this.callbacks) {
            int beginBroadcast = this.callbacks.beginBroadcast();
            // Walks the broadcast from the last index down; a RemoteException from one client is
            // logged and the rest still receive the event.
            while (beginBroadcast > 0) {
                beginBroadcast--;
                try {
                    this.callbacks.getBroadcastItem(beginBroadcast).onProgressUpdated(progressEvent);
                } catch (RemoteException e) {
                    AppLogger.warn(LOG_TAG, "onProgressUpdateEvent", e);
                }
            }
            this.callbacks.finishBroadcast();
        }
    }

    /**
     * Runs the ProcessFactory that processTarget just assigned, for the config's process type;
     * that field must be set before this is called.
     */
    protected void executeProcess(Context context, BackupTaskConfig config, BackupState state) {
        this.process.execute(config.getProcessType());
    }

    /**
     * Re-posts the progress notification at the percent of the last finished module, 0 for the
     * first module, then tells clients the module started.
     */
    protected void onStart(BackupStartEvent startEvent) {
        String name = startEvent.getModuleType().name();
        startEvent.setProcessCode(this.sessionId);
        AppLogger.debug(LOG_TAG, "onStartEvent " + name);
        if (!(this.notifier == null || this.notificationBuilder == null)) {
            this.notifier.applyCountProgress(this.notificationBuilder, this.progress);
            Notification notification = this.notificationBuilder.build();
            this.notificationManager.notify(this.notificationId, notification);
        }
        synchronized (this.callbacks) {
            int beginBroadcast = this.callbacks.beginBroadcast();
            while (beginBroadcast > 0) {
                beginBroadcast--;
                try {
                    this.callbacks.getBroadcastItem(beginBroadcast).onStarted(startEvent);
                } catch (RemoteException e) {
                    AppLogger.warn(LOG_TAG, "onStartEvent", e);
                }
            }
            this.callbacks.finishBroadcast();
        }
    }

    /**
     * Posts under fixed id 230, the id getNotificationId returns, and only when the manager
     * reports notifications enabled.
     */
    protected void showNotification(String tag, Notification notification) {
        if (NotificationBuilder.isNotificationEnabled(this.notificationManager)) {
            this.notificationManager.notify(230, notification);
        }
    }

    /**
     * Writes state 4 whatever the result, which makes canBackupFile answer false.
     */
    protected void updateState(boolean result) {
        this.preferences.setBackupProcessRunning(4);
    }

    protected void onCompleted(boolean result) {
    }

    protected void handleFinish(BackupFinishEvent finishEvent) {
        updateNotificationProgress(finishEvent);
    }

    /**
     * Derives the outcome passed to onCompleted, notifyComplete and updateState. If a process was
     * created, result is whether the last one stopped, and the notice is posted only if the
     * service went foreground. With no process, result is true unless state.failed is set, and the
     * notice is always posted. Since true means stopped, notifyComplete then shows STOP.
     */
    protected void cleanUp(Intent intent, BackupState state) {
        try {
            // Waits 750 ms before reporting; an interrupt or other throwable only cuts the wait
            // short.
            Thread.sleep(750);
        } catch (Throwable th) {
        }
        boolean notifyNeeded = true;
        boolean result = false;
        if (this.process != null) {
            result = this.process.isStopped();
            notifyNeeded = state.foregroundStarted;
        } else if (!state.failed) {
            result = true;
        }
        onCompleted(result);
        if (notifyNeeded) {
            notifyComplete(result);
        }
        updateState(result);
        if (state.foregroundStarted) {
            // Removes the foreground progress notification; result notices use id 230 by default,
            // not the foreground id 200, so they stay.
            stopForeground(true);
        }
        // Releases the wake lock if the intent was started through WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        this.process = null;
        this.type = ProcessType.DEF;
        this.mode = ProcessContract.BackupCallback.DEF;
        // A null target list is what onStartCommand reads as no run active.
        this.targets = null;
        this.brInfo = null;
        this.progress = 0;
        this.sessionId = null;
    }

    protected int getNotificationId() {
        return 230;
    }

    /**
     * No successes gives FAILED even when nothing was counted; any failure beside a success gives
     * PART_FAILED, else SUCCESS. For example, 3 succeeded and 1 failed gives PART_FAILED. The
     * total is not used here. A null return makes notifyComplete skip both the notification and
     * the onPaused broadcast.
     */
    protected ResultType resolveResult(int resultSuccessCount, int resultFailedCount, int resultTotalCount) {
        if (resultSuccessCount == 0) {
            return ResultType.FAILED;
        }
        if (resultFailedCount > 0) {
            return ResultType.PART_FAILED;
        }
        return ResultType.SUCCESS;
    }

    /**
     * Supplies the per-module results that notifyComplete tallies; the default reads the SD backup
     * results from preferences.
     */
    protected ProcessResultSet getSettings(ProcessPreferences preferences) {
        return preferences.getSdBackupResults();
    }

    protected void onPrepare(Intent intent, BackupState state) {
    }

    protected void setForegroundId(BackupState state) {
        // Foreground id 200 differs from the result id 230, keeping progress and result
        // notifications apart.
        this.notificationId = 200;
    }

    protected BackupTaskConfig createProcessInfo(ModuleType type, BackupState state, BRInfo brInfo) {
        // The enabled flag is true only for ADDRESS_BOOK and only when excludePhotos was read from
        // the intent; brInfo may be null when the intent carried none.
        return BackupTaskConfig.newBuilder().setDataType(type).setProcessMode(this.mode).setProcessType(this.type).setDataId(this.sessionId).setEnabled(type.equals(ModuleType.ADDRESS_BOOK) && state.excludePhotos).setBrInfo(brInfo).build();
    }

    protected void countResult(ModuleType module, TransferResult itemResult, AtomicInteger resultSuccessCount, AtomicInteger resultFailedCount) {
        // Counts modules, not items: one complete module adds one success, any other adds one
        // failure.
        if (itemResult.isComplete()) {
            resultSuccessCount.incrementAndGet();
        } else {
            resultFailedCount.incrementAndGet();
        }
    }

    protected boolean shouldShowNotification(int notificationId) {
        return true;
    }

    protected void onProgressChanged(BackupProgressEvent progressEvent) {
    }

    @Override
    protected void onHandleTask(Intent intent, int startId) {
        String action = intent.getAction();
        AppLogger.debug(LOG_TAG, "onHandleIntent action=" + action);
        if (!StringUtils.isEmpty(action) && action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
            Context context = getApplicationContext();
            BackupState state = createState();
            this.mode = ProcessFactory.parseType(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE"));
            this.type = ProcessContract.parseProcessType(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE"));
            onPrepare(intent, state);
            this.brInfo = (BRTargetFileInfo) intent.getParcelableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO");
            // Millisecond timestamp used as the process code on every event of this run and as the
            // key for saved results.
            this.sessionId = String.valueOf(System.currentTimeMillis());
            this.notifier = BackupNotification.createFromCategory(getApplicationContext(), this.type, this.mode, this.sessionId);
            // State 2 lets canBackupFile answer true while the run lasts.
            this.preferences.setBackupProcessRunning(2);
            try {
                // Targets are parsed only if going foreground succeeded; either step failing skips
                // the run, though cleanUp still reports.
                if (promoteToForeground(state) && prepareTargets(intent, state)) {
                    runAllProcesses(context, intent, state);
                }
            } catch (Throwable th) {
                AppLogger.error(th);
                state.failed = true;
            }
            onPostProcess(state);
            cleanUp(intent, state);
        }
    }

    @Override
    ProcessFactory getProcess() {
        return this.process;
    }

    /**
     * Default accepts any parsed list; an override returning false skips the run.
     */
    protected boolean prepareTargets(Intent intent, BackupState state) {
        this.targets = parseTargets(intent);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.debug(LOG_TAG, "onCreate");
        // Preferences and the manager are set here, before any task, and the running state starts
        // at 4.
        this.preferences = ProcessPreferences.create(this);
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.preferences.setBackupProcessRunning(4);
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(LOG_TAG, "onStartCommand intent:" + intent + ", flag:" + flags + ", startId:" + startId);
        // A non-null target list means a run is active; otherwise the intent goes straight to the
        // superclass.
        if (this.targets == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        AppLogger.debug(LOG_TAG, "onStartCommand already running");
        if (handleStartAction(intent)) {
            AppLogger.debug(LOG_TAG, "abort request. intent:" + intent);
            // An empty Intent has no action, so onHandleTask does nothing with it.
            intent = new Intent();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Needs notifier already built, which onHandleTask does first. A failing startForeground is
     * logged and returns false, which skips the run.
     */
    protected boolean promoteToForeground(BackupState state) {
        setForegroundId(state);
        this.notificationBuilder = this.notifier.createProgressBuilder();
        try {
            startForeground(this.notificationId, this.notificationBuilder.build());
            state.foregroundStarted = true;
        } catch (Throwable e) {
            AppLogger.error(e);
        }
        return state.foregroundStarted;
    }

    protected void onPostProcess(BackupState state) {
    }

    protected void onStartProcessIntent(Intent intent) {
    }

    protected boolean shouldAbortRequest(Intent intent) {
        return false;
    }

    /**
     * When result is true (the process stopped) a STOP notice is shown. Otherwise each module
     * except APP_SETTINGS whose result has a positive total is counted: contacts complete with 10
     * items and photos incomplete with 5 give 1 success, 1 failure, total 15, so PART_FAILED.
     * Either way clients then get onPaused(result) unless resolveResult returned null.
     */
    protected void notifyComplete(boolean result) {
        int notificationId = getNotificationId();
        if (this.notifier != null && shouldShowNotification(notificationId) && NotificationBuilder.isNotificationEnabled(this.notificationManager)) {
            if (result) {
                Notification notification = this.notifier.buildResultNotification(ResultType.STOP, null);
                this.notificationManager.notify(notificationId, notification);
            } else {
                int resultTotalCount = 0;
                ProcessResult result2 = getSettings(ProcessPreferences.create(this));
                AtomicInteger resultSuccessCount = new AtomicInteger(0);
                AtomicInteger resultFailedCount = new AtomicInteger(0);
                if (result2 != null) {
                    for (ModuleType module : ModuleType.values()) {
                        if (!module.equals(ModuleType.APP_SETTINGS)) {
                            TransferResult itemResult = result2.getResult(module);
                            if (itemResult != null && itemResult.getTotalCount() > 0) {
                                countResult(module, itemResult, resultSuccessCount, resultFailedCount);
                                resultTotalCount += itemResult.getTotalCount();
                            }
                        }
                    }
                }
                ResultType resultType = resolveResult(resultSuccessCount.get(), resultFailedCount.get(), resultTotalCount);
                if (resultType == null) {
                    return;
                }
                Notification notification = this.notifier.buildResultNotification(resultType, null);
                this.notificationManager.notify(notificationId, notification);
            }
        }
        synchronized (this.callbacks) {
            int beginBroadcast = this.callbacks.beginBroadcast();
            while (beginBroadcast > 0) {
                beginBroadcast--;
                try {
                    this.callbacks.getBroadcastItem(beginBroadcast).onPaused(result);
                } catch (RemoteException e) {
                    AppLogger.warn(LOG_TAG, "notifyComplete", e);
                }
            }
            this.callbacks.finishBroadcast();
        }
    }

    protected BackupState createState() {
        return new BackupState();
    }

    /**
     * Keeps the intent's order and any duplicates. Each id must be a ModuleType name, else valueOf
     * throws; a missing extra throws NullPointerException. onHandleTask catches both and marks the
     * run failed.
     */
    protected List<ModuleType> parseTargets(Intent intent) {
        List<String> ids = intent.getStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID");
        List<ModuleType> requested = new ArrayList(ids.size());
        for (String id : ids) {
            requested.add(ModuleType.valueOf(id));
        }
        return requested;
    }

    /**
     * Reads the photo exclusion flag before any target runs, since createProcessInfo uses it.
     * Targets run in order until processTarget returns false. Throwables are logged here and not
     * rethrown, so they don't set state.failed.
     */
    protected void runAllProcesses(Context context, Intent intent, BackupState state) {
        state.excludePhotos = intent.getBooleanExtra("com.lanretix.android.ausdbackup.service.PROCESS_EXTRA_NOTINCPHOTO", false);
        try {
            this.preferences.saveSdBackupResults(this.sessionId, this.targets);
            for (ModuleType target : this.targets) {
                if (!processTarget(context, target, state)) {
                    break;
                }
            }
        } catch (Throwable th) {
            AppLogger.error(th);
        }
    }

    /**
     * A FAILED notification carrying the message is shown only when ErrorEvent.validate accepts
     * it; clients get the event either way.
     */
    protected void onError(BackupErrorEvent errorEvent) {
        errorEvent.setProcessCode(this.sessionId);
        String moduleType = errorEvent.getModuleType().name();
        AppLogger.debug(LOG_TAG, "onErrorEvent " + moduleType);
        String message = errorEvent.getMessage();
        if (this.notifier != null && ErrorEvent.validate(message)) {
            showNotification(message, this.notifier.buildResultNotification(ResultType.FAILED, message));
        }
        synchronized (this.callbacks) {
            int beginBroadcast = this.callbacks.beginBroadcast();
            while (beginBroadcast > 0) {
                beginBroadcast--;
                try {
                    this.callbacks.getBroadcastItem(beginBroadcast).onError(errorEvent);
                } catch (RemoteException e) {
                    AppLogger.warn(LOG_TAG, "onErrorEvent", e);
                }
            }
            this.callbacks.finishBroadcast();
        }
    }

    protected void onBackupFinished(BackupFinishEvent finishEvent) {
        finishEvent.setProcessCode(this.sessionId);
        String name = finishEvent.getModuleType().name();
        int successCount = finishEvent.getSuccessCount();
        int failedCount = finishEvent.getFailedCount();
        int totalCount = finishEvent.getTotalCount();
        if (AppLogger.isEnabled()) {
            AppLogger.debug(LOG_TAG, "onFinishEvent " + name + " s:" + String.valueOf(successCount) + " f:" + String.valueOf(failedCount) + " total:" + String.valueOf(totalCount));
        }
        // Runs before the broadcast so clients receive the total progress already set.
        handleFinish(finishEvent);
        synchronized (this.callbacks) {
            int beginBroadcast = this.callbacks.beginBroadcast();
            while (beginBroadcast > 0) {
                beginBroadcast--;
                try {
                    this.callbacks.getBroadcastItem(beginBroadcast).onFinished(finishEvent);
                } catch (RemoteException e) {
                    AppLogger.warn(LOG_TAG, "onFinishEvent", e);
                }
            }
            this.callbacks.finishBroadcast();
        }
    }

    /**
     * Each target gets a fresh ProcessFactory kept in this.process, so cleanUp and canBackupFile
     * see the latest one. An IllegalStateException from its constructor skips this target and
     * moves on to the next.
     */
    protected boolean processTarget(Context context, ModuleType currentTarget, BackupState state) {
        BRInfo info = null;
        if (this.brInfo != null) {
            info = this.brInfo.getInfo(currentTarget);
        }
        BackupTaskConfig info2 = createProcessInfo(currentTarget, state, info);
        try {
            this.process = new ProcessFactory(this, info2);
        } catch (IllegalStateException e) {
            AppLogger.warn(LOG_TAG, "IllegalStateException", e);
            return true;
        }
        AppLogger.debug(LOG_TAG, "Run Process : " + this.process);
        executeProcess(context, info2, state);
        AppLogger.debug(LOG_TAG, "Finish Process!!");
        // Returning false ends the loop, so a stopped or aborted run skips the remaining targets.
        if (this.process.isStopped() || this.process.isAborted()) {
            AppLogger.debug(LOG_TAG, "Cancel Process.");
            return false;
        }
        return true;
    }

    // Per-run flags shared between the processing steps.
    protected static class BackupState {
        /**
         * Read from the intent by runAllProcesses; used only for ADDRESS_BOOK configs.
         */
        protected boolean excludePhotos;
        /**
         * Set once startForeground succeeds; cleanUp uses it to decide on the notice and on
         * stopForeground.
         */
        protected boolean foregroundStarted = false;
        /**
         * Set when onHandleTask catches a throwable; cleanUp reads it only when no process was
         * created.
         */
        protected boolean failed = false;
    }
}
