package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.ModuleType;
import app.backup.modules.ContactsModule;
import com.lanretix.android.mamoru.commons.AppLogger;

/*package*/ abstract class AddressBookProcess extends BaseProcess implements BackupRestoreProcess {
    private static final String TAG = "q";
    protected final ContactsModule addressBookWorker;

	AddressBookProcess(Context context, BackupTaskConfig backupTaskConfig) {
		super(backupTaskConfig);
		this.addressBookWorker = new ContactsModule(context, this, backupTaskConfig);
	}

	@Override
	public void restore() {
		// A failure clears the worker's folder, and completion as ADDRESS_BOOK is still reported on every
		// path.
		try {
			this.addressBookWorker.runRestore();
		} catch (Throwable e) {
			AppLogger.error(TAG, "[runSDRestoreProcess]", e);
			this.addressBookWorker.cleanFolder();
		}

		this.addressBookWorker.finishProcess(ModuleType.ADDRESS_BOOK);
	}

	@Override
	public void cancel() {
		this.addressBookWorker.cleanFolder();
	}

	@Override
	public void stop() {
		this.addressBookWorker.stop();
	}

	@Override
	public boolean isRunning() {
		return this.addressBookWorker.isRunning();
	}

	@Override
	public boolean isFinished() {
		return this.addressBookWorker.isFinished();
	}

	@Override
	public void backup() {
		// Backup mirrors restore, so finishProcess runs exactly once whether or not runBackup
		// throws.
		try {
			this.addressBookWorker.runBackup();
		} catch (Throwable e) {
			AppLogger.error(TAG, "[runSDBackupProcess]", e);
			this.addressBookWorker.cleanFolder();
		}

		this.addressBookWorker.finishProcess(ModuleType.ADDRESS_BOOK);
	}

	@Override
	public void handleAction(String action) {
		// Hands the error code to the worker as an error with mode 0.
		this.addressBookWorker.onError(action, 0);
	}
}
