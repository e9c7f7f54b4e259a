/*
 * Makes ProcessContract's constructor public and maps an operation-type string to a BackupCallback
 * through the inherited fromString.
 */
package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;

public class ProcessFactory extends ProcessContract {

    public ProcessFactory(Context context, BackupTaskConfig backupTaskConfig) {
        super(context, backupTaskConfig);
    }

    public static BackupCallback parseType(String operationType) {
        return fromString(operationType);
    }
}
