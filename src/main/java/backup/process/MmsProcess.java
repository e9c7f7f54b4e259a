/*
 * Concrete SmsProcess with no overrides; backup and restore run through SmsModule.
 */
package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;

/*package*/ class MmsProcess extends SmsProcess {

    public MmsProcess(Context context, BackupTaskConfig backupTaskConfig) {
        super(context, backupTaskConfig);
    }
}
