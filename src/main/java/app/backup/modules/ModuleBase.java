/*
 * Common base for the modules built on UnsupportedModule, so their info getters log a warning and
 * return empty BRInfo records. Adds static helpers that build a BRInfo from a size and a count, or
 * an empty one.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;
import listener.BackupOption;

import com.lanretix.android.mamoru.services.modules.BRInfo;

public abstract class ModuleBase extends UnsupportedModule {

    public ModuleBase(Context context, BackupOption backupOption, BackupCallback callback) {
        super(context, backupOption, callback);
    }

    public ModuleBase(Context context, BackupCallback callback) {
        // The callback-only form passes a null BackupOption.
        super(context, null, callback);
    }

    public static BRInfo createInfo(long size, int num) {
        return new BRInfo(size, num);
    }

    public static BRInfo emptyInfo() {
        return new BRInfo();
    }
}
