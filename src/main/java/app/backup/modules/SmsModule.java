/*
 * SMS module that only forwards its two constructor forms to BaseSmsModule. The callback form is
 * the one ModuleFactory uses for SMS, so BaseSmsModule must implement BackupModule.
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.mamoru.services.modules.BaseSmsModule;

public class SmsModule extends BaseSmsModule {

    public SmsModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config);
    }

    public SmsModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
