/*
 * Abstract notification-tone layer that only forwards the context and callback to ModuleBase.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public abstract class NotificationToneBaseModule extends ModuleBase {

    public NotificationToneBaseModule(Context context, BackupCallback callback) {
        super(context, callback);
    }

}
