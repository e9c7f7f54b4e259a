/*
 * Runs SMS backup and restore through an SmsModule that is built with this object as its listener.
 * Each operation first stores a cancel action string in the action field. stop and handleAction
 * pass that stored string to the worker, so they act on whichever operation began last. A failure
 * is logged and clears the worker's folder, and finishProcess then reports SMS.
 */
package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.ModuleType;
import app.backup.modules.SmsModule;
import com.lanretix.android.mamoru.commons.AppLogger;

/*package*/ abstract class SmsProcess extends BaseProcess implements BackupRestoreProcess {
    private static final String TAG = "n";
    protected SmsModule smsWorker;
    private Context context;
    /**
     * Null until restore or backup has run, so a stop before either passes null to handleCancel.
     */
    protected String action;

    public SmsProcess(Context context, BackupTaskConfig config) {
        super(config);
        this.smsWorker = new SmsModule(context, this, config);
        this.context = context;
    }

    @Override
    public void restore() {
        // Set before the worker starts, so a stop during the restore carries the import cancel
        // action.
        this.action = "com.lanretix.android.cmail.vmessage.backup.import_cancel";

        // A failure is logged and the worker's folder cleared, and finishProcess still runs afterwards, so the
        // SMS module is reported finished whether or not the restore succeeded.
        try {
            this.smsWorker.performRestore();
        } catch (Throwable e) {
            AppLogger.error(TAG, "[runSDRestoreProcess]", e);
            this.smsWorker.cleanFolder();
        }

        this.smsWorker.finishProcess(ModuleType.SMS);
    }

    @Override
    public void cancel() {
        this.smsWorker.cleanFolder();
    }

    @Override
    public void stop() {
        this.smsWorker.handleCancel(this.context, this.action);
        AppLogger.debug(TAG, "Stopped the sms process. Action = " + this.action);
    }

    @Override
    public boolean isRunning() {
        return this.smsWorker.isRunning();
    }

    @Override
    public boolean isFinished() {
        return this.smsWorker.isFinished();
    }

    @Override
    public void backup() {
        // Same ordering as restore, but with the export cancel action for a stop during backup.
        this.action = "com.lanretix.android.cmail.vmessage.backup.export_cancel";

        try {
            this.smsWorker.performBackup();
        } catch (Throwable e) {
            AppLogger.error(TAG, "[runSDBackupProcess]", e);
            this.smsWorker.cleanFolder();
        }

        this.smsWorker.finishProcess(ModuleType.SMS);
    }

    @Override
    public void handleAction(String action) {
        // The parameter shadows the field, so this.action is the stored cancel action and action
        // is the incoming error code.
        this.smsWorker.handleError(this.context, this.action, action);
        AppLogger.debug(TAG, "Stopped the sms process. Action = " + this.action);
    }
}
