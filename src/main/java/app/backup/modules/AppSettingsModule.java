/*
 * Concrete app-settings module with no behaviour of its own. Its callback constructor, used by
 * ModuleFactory for APP_SETTINGS, passes a null BackupOption to the base.
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

public class AppSettingsModule extends AppSettingsBaseModule {

    public AppSettingsModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config);
    }

    public AppSettingsModule(Context context, BackupCallback callback) {
        super(context, null, callback);
    }

}
