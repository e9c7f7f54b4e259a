/*
 * Concrete bookmark module built by ModuleFactory for BOOKMARK; everything else is inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class BookmarkModule extends BookmarkBaseModule {

    public BookmarkModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
