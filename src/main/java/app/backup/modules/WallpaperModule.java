/*
 * Concrete wallpaper module built by ModuleFactory for WALLPAPER; everything else is inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class WallpaperModule extends WallpaperBaseModule {

    public WallpaperModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
