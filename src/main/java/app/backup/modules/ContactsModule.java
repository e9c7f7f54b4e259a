/*
 * Contacts module that forwards both constructor forms to BaseContactsModule. It is the only
 * module that receives ModuleFactory's needAllAccounts flag. The flag is passed on unchanged
 * through the callback form used for ADDRESS_BOOK.
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.mamoru.services.modules.BaseContactsModule;

public class ContactsModule extends BaseContactsModule {

    public ContactsModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config);
    }

    public ContactsModule(Context context, BackupCallback callback, boolean needAllAccounts) {
        super(context, callback, needAllAccounts);
    }

}
