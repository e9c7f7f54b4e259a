/*
 * Abstract user-dictionary layer that only forwards the context and callback to ModuleBase.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public abstract class UserDictionaryBaseModule extends ModuleBase {

    public UserDictionaryBaseModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
