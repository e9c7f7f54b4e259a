/*
 * Concrete WifiSettingProcess with no overrides; backup and restore use its WifiSettingModule
 * worker.
 */
package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;

/*package*/ class CallLogProcess extends WifiSettingProcess {

    public CallLogProcess(Context context, BackupTaskConfig backupTaskConfig) {
        super(context, backupTaskConfig);
    }
}
