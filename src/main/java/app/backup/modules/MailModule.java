/*
 * Mail module that only forwards its two constructor forms to BaseMailModule. The callback form is
 * the one ModuleFactory uses for MAIL, so BaseMailModule must implement BackupModule.
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.mamoru.services.modules.BaseMailModule;

public class MailModule extends BaseMailModule {
    public MailModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config);
    }

    public MailModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
