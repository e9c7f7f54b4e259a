/*
 * Concrete apps module built by ModuleFactory for APPS; everything else is inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class AppsModule extends AppsBaseModule {

    public AppsModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
