/*
 * Base for modules with no real implementation. Each overridden hook logs a warning under tag "j",
 * then returns null, an empty BRInfo or the superclass value. getRestoreState is the one override
 * that delegates without logging. markUnsupported and rejectUnsupported only log, so callers get
 * no other effect from them.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupBase;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.services.modules.BRInfo;

public abstract class UnsupportedModule extends SdBackupBase implements BackupModule {

    private static final String TAG = "j";

    public UnsupportedModule(Context context, BackupOption backupOption, BackupCallback callback) {
        // Every instance passes null as the fourth superclass argument, whatever callback it is
        // given.
        super(context, backupOption, callback, null);
    }

    @Override
    protected String getTargetPath() {
        logUnsupported();
        return null;
    }

    @Override
    public int getRestoreState() {
        return super.getRestoreState();
    }

    protected void logUnsupported() {
        // The Throwable is created but never thrown; it captures the stack at the point where the
        // unsupported hook was called.
        AppLogger.warn(TAG, "[notSupport]", new Throwable());
    }

    public void markUnsupported() {
        logUnsupported();
    }

    public void rejectUnsupported() {
        logUnsupported();
    }

    /**
     * Returns a new BRInfo on each call, so callers never share one instance.
     */
    public BRInfo newEmptyInfo() {
        return new BRInfo();
    }

    @Override
    public BRInfo getPrimaryInfo() {
        logUnsupported();
        return newEmptyInfo();
    }

    @Override
    public BRInfo getSecondaryInfo() {
        logUnsupported();
        return newEmptyInfo();
    }

    @Override
    public int getModeId() {
        logUnsupported();
        // Logs first, then returns whatever SdBackupBase reports.
        return super.getModeId();
    }

}
