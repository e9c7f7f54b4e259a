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
		// A failure cancels the worker, and completion as ADDRESS_BOOK is still reported on every
		// path.
		try {
			this.addressBookWorker.performRestore();
		} catch (Throwable e) {
			AppLogger.error(TAG, "[runSDRestoreProcess]", e);
			this.addressBookWorker.cancel();
		}

		this.addressBookWorker.complete(ModuleType.ADDRESS_BOOK);
	}

	@Override
	public void cancel() {
		this.addressBookWorker.cancel();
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
		// Backup mirrors restore, so complete runs exactly once whether or not performBackup
		// throws.
		try {
			this.addressBookWorker.performBackup();
		} catch (Throwable e) {
			AppLogger.error(TAG, "[runSDBackupProcess]", e);
			this.addressBookWorker.cancel();
		}

		this.addressBookWorker.complete(ModuleType.ADDRESS_BOOK);
	}

	@Override
	public void handleAction(String action) {
		// Forwards the action to the worker's abort with a fixed code of 0.
		this.addressBookWorker.abort(action, 0);
	}
}
