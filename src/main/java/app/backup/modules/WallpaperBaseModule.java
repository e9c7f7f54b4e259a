/*
 * Abstract wallpaper layer that only forwards the context and callback to ModuleBase.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public abstract class WallpaperBaseModule extends ModuleBase {

    public WallpaperBaseModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
