package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.ModuleType;
import app.backup.modules.WifiSettingModule;
import com.lanretix.android.mamoru.commons.AppLogger;

/*package*/ abstract class WifiSettingProcess extends BaseProcess implements BackupRestoreProcess {
    private static final String TAG = "o";
    protected final WifiSettingModule wifiWorker;

    public WifiSettingProcess(Context context, BackupTaskConfig backupTaskConfig) {
        super(backupTaskConfig);
        this.wifiWorker = new WifiSettingModule(context, this, backupTaskConfig);
    }

    @Override
    public void restore() {
        // Any Throwable, errors included, is caught so that finishProcess always follows, even when the
        // restore fails.
        try {
            this.wifiWorker.markUnsupported();
        } catch (Throwable e) {
            AppLogger.error(TAG, "[runSDRestoreProcess]", e);
            this.wifiWorker.cleanFolder();
        }

        // Completion is reported as WIFI_SETTING on both success and failure.
        this.wifiWorker.finishProcess(ModuleType.WIFI_SETTING);
    }

    @Override
    public void cancel() {
        this.wifiWorker.cleanFolder();
    }

    @Override
    public void stop() {
        this.wifiWorker.stop();
    }

    @Override
    public boolean isRunning() {
        return this.wifiWorker.isRunning();
    }

    @Override
    public boolean isFinished() {
        return this.wifiWorker.isFinished();
    }

    @Override
    public void backup() {
        // Follows the same pattern as restore: log, clear the folder, then always report
        // completion.
        try {
            this.wifiWorker.rejectUnsupported();
        } catch (Throwable e) {
            AppLogger.error(TAG, "[runSDBackupProcess]", e);
            this.wifiWorker.cleanFolder();
        }

        this.wifiWorker.finishProcess(ModuleType.WIFI_SETTING);
    }

    @Override
    public void handleAction(String action) {
        // Hands the error code to the worker as an error with mode 0.
        this.wifiWorker.onError(action, 0);
    }
}
