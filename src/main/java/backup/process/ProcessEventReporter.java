/*
 * Turns callbacks from a backup or restore worker into events posted on the ModuleConfig bus, and
 * records running statistics in ProcessPreferences. The constructor reads type, operation, mode
 * and id from the task config and builds one start event and one progress event; the restore,
 * backup or generic flavour of each follows the operation. setMaxNum stores totals and onStart the
 * title, and setCount and setProgress update the shared progress event. onFinish builds a fresh
 * finish event whose title and totals are copied from the start event, so they reflect whatever
 * setMaxNum and onStart stored beforehand.
 */
package backup.process;

import ContextProvider.AppContext;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.ModuleConfig;
import app.backup.modules.ModuleType;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BaseProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.TransferResult;
import com.lanretix.android.mamoru.services.modules.events.BackupErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupFinishEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupProgressEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupStartEvent;
import com.lanretix.android.mamoru.services.modules.events.ErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.FinishEvent;
import com.lanretix.android.mamoru.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreStartEvent;
import com.lanretix.android.mamoru.services.modules.events.StartEvent;
import listener.BackupOption;

/*package*/ abstract class ProcessEventReporter implements BackupOption {
    protected static final String TAG = "y";
    protected ModuleType type;
    protected ProcessEnums.ProcessType operation;
    protected ProcessContract.BackupCallback info;
    protected String deviceId;
    /**
     * Created once in createEvents and changed in place; every post sends this same object with
     * its current values.
     */
    protected StartEvent startEvent;
    protected ProgressUpdateEvent progressEvent;
    /**
     * Copied into the progress event as its boolean object on every setProgress.
     */
    private boolean cancelled = false;
    /**
     * Set by setSuccess and passed to the finish event's cancel flag in doFinish.
     */
    protected boolean success = false;

    public ProcessEventReporter(BackupTaskConfig backupTaskConfig) {
        this.type = backupTaskConfig.getDataType();
        this.operation = backupTaskConfig.getProcessType();
        this.info = backupTaskConfig.getProcessMode();
        this.deviceId = backupTaskConfig.getDataId();
        // Must follow the field assignments above, because createEvents branches on operation. A
        // subclass override of createEvents runs here, before the subclass's own fields are
        // initialised.
        this.createEvents();
    }

    @Override
    public void setProgress(long progress) {
        // The cancelled flag is copied on each call, so every progress post carries its current
        // value.
        this.progressEvent.setProgress(progress);
        this.progressEvent.setBoolObject(this.cancelled);
        AppLogger.debug(TAG, "[setProgress] " + this.progressEvent);
        ModuleConfig.getConfig().post(this.progressEvent);
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ModuleType getType() {
        return this.type;
    }

    @Override
    public void onStart(String message) {
        // An empty message is dropped with a warning: neither the title nor the progress name is
        // set, and no start event is posted.
        if (StringUtils.isEmpty(message)) {
            AppLogger.warn(TAG, "[onStart] Sending message is empty.");
        } else {
            this.startEvent.setTitle(message);
            this.progressEvent.setName(message);
            AppLogger.debug(TAG, "[onStart] " + this.startEvent);
            ModuleConfig.getConfig().post(this.startEvent);
        }
    }

    @Override
    public void onFinish(int successCount, int failedCount, long successSize) {
        AppLogger.debug(TAG, "[onFinish] successCount=" + successCount + ", failedCount=" + failedCount + ", successSize=" + successSize);
        // Only SD restore and SD backup save statistics; any other operation posts a generic
        // finish event without writing preferences. For example, onFinish(8, 2, 800) during a
        // backup saves 8 and 2 and then posts a BackupFinishEvent with those counts.
        if (this.operation == ProcessEnums.ProcessType.SD_RESTORE) {
            RestoreFinishEvent event = new RestoreFinishEvent(this.type, this.info);
            this.saveStatistics(successCount, failedCount, successSize);
            this.doFinish(successCount, failedCount, event);
        } else if (this.operation == ProcessEnums.ProcessType.SD_BACKUP) {
            BackupFinishEvent event = new BackupFinishEvent(this.type, this.info);
            this.saveStatistics(successCount, failedCount, successSize);
            this.doFinish(successCount, failedCount, event);
        } else {
            this.doFinish(successCount, failedCount, new FinishEvent(this.type, this.info));
        }

    }

    @Override
    public void setMaxNum(ModuleType type, int count, long size, long maxProgress) {
        this.startEvent.setCount(count);
        this.startEvent.setSize(size);
        this.progressEvent.setProgress(0L);
        this.progressEvent.setMaxCount(count);
        this.progressEvent.setMaxProgress(maxProgress);

        // Writing zeros records the new totals before any item completes. With count 10, size 2048
        // and maxProgress 100, a backup stores TransferResult(0, 0, 10, 0, 2048, 0, 100).
        this.saveStatistics(0, 0, 0L);
        AppLogger.debug(TAG, "[setMaxNum] " + this.progressEvent);
        ModuleConfig.getConfig().post(this.progressEvent);
    }

    @Override
    public void onError(String message, int errorType) {
        ErrorEvent errorEvent;
        // The error event class follows the same three-way choice on operation as onFinish and
        // createEvents.
        if (this.operation == ProcessEnums.ProcessType.SD_RESTORE) {
            errorEvent = new RestoreErrorEvent(this.type, this.info);
        } else if (this.operation == ProcessEnums.ProcessType.SD_BACKUP) {
            errorEvent = new BackupErrorEvent(this.type, this.info);
        } else {
            errorEvent = new ErrorEvent(this.type, this.info);
        }

        this.doErrorEvent(message, errorType, errorEvent);
    }

    @Override
    public void setCount(int count) {
        this.progressEvent.setCount(count);
    }

    @Override
    public void saveStatistics(int successCount, int failedCount, long successSize) {
        // Preferences are created on each call from the application context. The totals and
        // progress come from the shared events: after setMaxNum(…, 10, 2048, 100) and
        // setProgress(40), saveStatistics(4, 1, 800) writes TransferResult(4, 1, 10, 800, 2048,
        // 40, 100).
        BaseProcessPreferences preference = ProcessPreferences.create(AppContext.getAppContext());
        if (this.operation == ProcessEnums.ProcessType.SD_RESTORE) {
            preference.updateSdRestoreResult(this.type, new TransferResult(successCount, failedCount, this.startEvent.getCount(), successSize, this.startEvent.getSize(), this.progressEvent.getProgress(), this.progressEvent.getMaxProgress()));
        } else if (this.operation == ProcessEnums.ProcessType.SD_BACKUP) {
            preference.updateSdBackupResult(this.type, new TransferResult(successCount, failedCount, this.startEvent.getCount(), successSize, this.startEvent.getSize(), this.progressEvent.getProgress(), this.progressEvent.getMaxProgress()));
        }

    }

    protected void doErrorEvent(String message, int errorType, ErrorEvent errorEvent) {
        errorEvent.setMessage(message);
        AppLogger.debug(TAG, "[doErrorEvent] " + errorEvent);
        ModuleConfig.getConfig().post(errorEvent);
    }

    /**
     * The name and totals are read from the start event, so they are the last values set by
     * onStart and setMaxNum.
     */
    protected void doFinish(int iSuccessCount, int iFailedCount, FinishEvent finishEvent) {
        finishEvent.setSuccessCount(iSuccessCount);
        finishEvent.setFailedCount(iFailedCount);
        finishEvent.setName(this.startEvent.getTitle());
        finishEvent.setTotalCount(this.startEvent.getCount());
        finishEvent.setTotalLength(this.startEvent.getSize());
        finishEvent.setCancel(this.success);
        AppLogger.debug(TAG, "[doFinish] " + finishEvent);
        ModuleConfig.getConfig().post(finishEvent);
    }

    /**
     * Comparisons use ==, so a null operation falls through to the generic StartEvent and
     * ProgressUpdateEvent.
     */
    protected void createEvents() {
        if (this.operation == ProcessEnums.ProcessType.SD_RESTORE) {
            this.startEvent = new RestoreStartEvent(this.type, this.info);
            this.progressEvent = new RestoreProgressEvent(this.type, this.info);
        } else if (this.operation == ProcessEnums.ProcessType.SD_BACKUP) {
            this.startEvent = new BackupStartEvent(this.type, this.info);
            this.progressEvent = new BackupProgressEvent(this.type, this.info);
        } else {
            this.startEvent = new StartEvent(this.type, this.info);
            this.progressEvent = new ProgressUpdateEvent(this.type, this.info);
        }

    }
}
