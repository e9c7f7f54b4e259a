/*
 * Abstract launcher layer that only forwards the context and callback to ModuleBase.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public abstract class LauncherBaseModule extends ModuleBase {

    public LauncherBaseModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
