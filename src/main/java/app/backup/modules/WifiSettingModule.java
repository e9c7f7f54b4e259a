/*
 * Wi-Fi settings module that only forwards its two constructor forms to BaseWiFiSettingModule. The
 * callback form is the one ModuleFactory uses for WIFI_SETTING, so that base must implement
 * BackupModule.
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.mamoru.services.modules.BaseWiFiSettingModule;

public class WifiSettingModule extends BaseWiFiSettingModule {

    public WifiSettingModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config);
    }

    public WifiSettingModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
