/*
 * Concrete user-dictionary module built by ModuleFactory for USER_DICTIONARY; everything else is
 * inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class UserDictionaryModule extends UserDictionaryBaseModule {

    public UserDictionaryModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
