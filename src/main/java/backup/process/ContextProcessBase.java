package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.CalendarModule;
import app.backup.modules.ImageModule;
import app.backup.modules.MailModule;
import app.backup.modules.VideoModule;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupBase;
import com.lanretix.android.mamoru.commons.AppLogger;

/**
 * Process of the SD modules that copy files themselves (calendar, image, video, mail): the module
 * for the config's type is created with this process as its listener, as AddressBookProcess,
 * SmsProcess and WifiSettingProcess do for theirs.
 */
/*package*/ abstract class ContextProcessBase extends BaseProcess implements BackupRestoreProcess {
    private static final String TAG = "ContextProcessBase";
    protected final SdBackupBase worker;

    ContextProcessBase(Context context, BackupTaskConfig backupTaskConfig) {
        super(backupTaskConfig);
        // Only these four SD module types are accepted. Any other type fails with
        // IllegalStateException, and a null type throws NullPointerException from the switch.
        switch (backupTaskConfig.getDataType()) {
            case CALENDAR:
                // Each module gets this process as its listener before worker has been assigned.
                this.worker = new CalendarModule(context, this, backupTaskConfig);
                break;
            case IMAGE:
                this.worker = new ImageModule(context, this, backupTaskConfig);
                break;
            case VIDEO:
                this.worker = new VideoModule(context, this, backupTaskConfig);
                break;
            case MAIL:
                this.worker = new MailModule(context, this, backupTaskConfig);
                break;
            default:
                throw new IllegalStateException("unsupported module type: " + backupTaskConfig.getDataType());
        }
    }

    @Override
    public void restore() {
        // As in the other processes, completion is reported whether or not the restore fails.
        try {
            // The default branch stands for MAIL, since the constructor builds a worker only for
            // the four SD types.
            switch (getType()) {
                case CALENDAR:
                    ((CalendarModule) this.worker).restore();
                    break;
                case IMAGE:
                    ((ImageModule) this.worker).restoreVideos();
                    break;
                case VIDEO:
                    ((VideoModule) this.worker).restoreVideos();
                    break;
                default:
                    ((MailModule) this.worker).runRestore();
                    break;
            }
        } catch (Throwable e) {
            AppLogger.error(TAG, "[runSDRestoreProcess]", e);
            this.worker.cleanFolder();
        }

        this.worker.finishProcess(getType());
    }

    @Override
    public void backup() {
        // As in restore, a failure is logged and cleanFolder is called, and finishProcess still
        // runs after the switch.
        try {
            switch (getType()) {
                case CALENDAR:
                    ((CalendarModule) this.worker).backup();
                    break;
                case IMAGE:
                    ((ImageModule) this.worker).startBackup();
                    break;
                case VIDEO:
                    ((VideoModule) this.worker).startBackup();
                    break;
                default:
                    ((MailModule) this.worker).runBackup();
                    break;
            }
        } catch (Throwable e) {
            AppLogger.error(TAG, "[runSDBackupProcess]", e);
            this.worker.cleanFolder();
        }

        this.worker.finishProcess(getType());
    }

    @Override
    public void cancel() {
        // Cancel only calls cleanFolder. It does not stop the worker, which is what stop() does.
        this.worker.cleanFolder();
    }

    @Override
    public void stop() {
        this.worker.stop();
    }

    @Override
    public boolean isRunning() {
        return this.worker.isRunning();
    }

    @Override
    public boolean isFinished() {
        return this.worker.isFinished();
    }

    @Override
    public void handleAction(String action) {
        // Every action reaches the worker as an error, with 0 as the second argument.
        this.worker.onError(action, 0);
    }
}
