/*
 * Concrete AddressBookProcess; backup and restore use the ContactsModule worker its parent builds.
 */
package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;

/*package*/ class ContactsProcess extends AddressBookProcess {

    public ContactsProcess(Context context, BackupTaskConfig backupTaskConfig) {
        super(context, backupTaskConfig);
    }
}
