/*
 * Image module that only forwards its two constructor forms to BaseImageModule. The callback form
 * is the one ModuleFactory uses for IMAGE, and its return type requires BaseImageModule to be a
 * BackupModule.
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract;
import listener.BackupOption;

import com.lanretix.android.mamoru.services.modules.BaseImageModule;

public class ImageModule extends BaseImageModule {

    public ImageModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config);
    }

    public ImageModule(Context context, ProcessContract.BackupCallback callback) {
        super(context, callback);
    }
}
