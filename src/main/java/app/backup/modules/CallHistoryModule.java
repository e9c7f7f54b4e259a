/*
 * Concrete call-history module built by ModuleFactory for CALL_HISTORY; everything else is
 * inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class CallHistoryModule extends CallHistoryBaseModule {

    public CallHistoryModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
