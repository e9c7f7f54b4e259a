/*
 * Base for the app-settings backup module on SdBackupBase. It reports both BackupModule info
 * records from hooks a subclass can override. getPrimaryInfo pairs getPrimarySize with
 * getRestoreState, and getSecondaryInfo pairs getSecondarySize with getModeId, each going through
 * createInfo. Every hook returns 1 here, so without overrides both records come out as BRInfo(1,
 * 1).
 */
package app.backup.modules;

import android.content.Context;

import app.backup.ipc.BackupTaskConfig;
import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupBase;
import com.lanretix.android.mamoru.services.modules.BRInfo;

public abstract class AppSettingsBaseModule extends SdBackupBase implements BackupModule {

    public AppSettingsBaseModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        // Both getters are called on config, so the task-config form needs a non-null config.
        super(context, backupOption, config.getProcessMode(), config.getDataId());
    }

    public AppSettingsBaseModule(Context context, BackupOption backupOption, BackupCallback callback) {
        // Uses the superclass overload that takes a callback, with null as its fourth argument.
        super(context, backupOption, callback, null);
    }

    @Override
    protected String getTargetPath() {
        return null;
    }

    @Override
    public int getRestoreState() {
        return 1;
    }

    public BRInfo createInfo(long size, int num) {
        return new BRInfo(size, num);
    }

    public long getPrimarySize() {
        return 1;
    }

    public long getSecondarySize() {
        return 1;
    }

    @Override
    public BRInfo getPrimaryInfo() {
        return createInfo(getPrimarySize(), getRestoreState());
    }

    @Override
    public BRInfo getSecondaryInfo() {
        return createInfo(getSecondarySize(), getModeId());
    }

    @Override
    public int getModeId() {
        return 1;
    }

}
