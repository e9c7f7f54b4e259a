/*
 * Wraps another Process and forwards each lifecycle call to it unchanged. start and runProcess
 * choose between backup and restore from the process type. Both require the delegate to implement
 * BackupRestoreProcess, and any other delegate or type ends in IllegalArgumentException.
 */
package backup.process;

import app.backup.modules.ModuleType;
import com.lanretix.android.mamoru.commons.AppLogger;

public abstract class BaseProxyProcess implements Process {
    private static final String TAG = "m";
    /**
     * Protected and not final, so subclasses can replace it; every forwarding method reads it at
     * call time.
     */
    protected Process delegate;

    public BaseProxyProcess(Process process) {
        this.delegate = process;
    }

    /**
     * start passes a null payload to runProcess.
     */
    public void start(ProcessEnums.ProcessType processType) {
        this.runProcess(processType, (Object)null);
    }

    public void cancel() {
        this.delegate.cancel();
    }

    public void stop() {
        this.delegate.stop();
    }

    /**
     * Only SD_BACKUP and SD_RESTORE are accepted. Any other type, null included, throws
     * IllegalArgumentException with a message. A delegate that is not a BackupRestoreProcess
     * throws one without a message, and for backup it does so before cancel runs.
     */
    public void runProcess(ProcessEnums.ProcessType processType, Object o) {
        AppLogger.info(TAG, "BaseProxyProcess#runProcess : " + processType);
        if (processType == ProcessEnums.ProcessType.SD_BACKUP) {
            if (!(this.delegate instanceof BackupRestoreProcess)) {
                throw new IllegalArgumentException();
            }

            // Backup clears the delegate's backup folder (cancel) before starting; restore does not do this
            // first.
            this.cancel();
            ((BackupRestoreProcess)this.delegate).backup();
        } else {
            if (processType != ProcessEnums.ProcessType.SD_RESTORE) {
                throw new IllegalArgumentException("illegal process type.");
            }

            if (!(this.delegate instanceof BackupRestoreProcess)) {
                throw new IllegalArgumentException();
            }

            ((BackupRestoreProcess)this.delegate).restore();
        }

    }

    public boolean isRunning() {
        return this.delegate.isRunning();
    }

    public boolean isFinished() {
        return this.delegate.isFinished();
    }

    public ModuleType getType() {
        return this.delegate.getType();
    }

    public void handleAction(String action) {
        this.delegate.handleAction(action);
    }
}
