/*
 * Concrete notification-tone module built by ModuleFactory for NOTIFICATION_TONE; everything else
 * is inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class NotificationToneModule extends NotificationToneBaseModule {

    public NotificationToneModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
