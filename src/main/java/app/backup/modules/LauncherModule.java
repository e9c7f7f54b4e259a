/*
 * Concrete launcher module built by ModuleFactory for LAUNCHER; everything else is inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class LauncherModule extends LauncherBaseModule {

    public LauncherModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
