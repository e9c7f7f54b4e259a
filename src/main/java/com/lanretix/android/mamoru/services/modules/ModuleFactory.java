/*
 * Builds an empty status info for a backup preference target by mapping it to a module type.
 */
package com.lanretix.android.mamoru.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import android.content.Context;

import com.lanretix.android.mamoru.preferences.BackupTarget;

public class ModuleFactory extends FileModuleBase {

    ModuleFactory(Context context, BackupModule module) {
        super(module);
    }

    /**
     * Unmatched module types fall back to ModuleBase.emptyInfo() inside createBRInfo.
     */
    public static BRInfo createInfoForPreference(BackupTarget backupTarget) {
        ModuleType moduleType = backupTarget.toModuleType();
        BRInfo result = FileModuleBase.createBRInfo(moduleType);
        return result;
    }
}
