/*
 * Concrete ringtone module built by ModuleFactory for RING_TONE; everything else is inherited.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public class RingToneModule extends RingToneBaseModule {
    public RingToneModule(Context context, BackupCallback callback) {
        super(context, callback);
    }
}
