/*
 * Concrete ContextProcessBase subclass, passing context and task configuration to its parent
 * unchanged.
 */
package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;

/*package*/ class ContextProcess extends ContextProcessBase {

    public ContextProcess(Context context, BackupTaskConfig backupTaskConfig) {
        super(context, backupTaskConfig);
    }
}
