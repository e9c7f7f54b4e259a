/*
 * Reads each module's primary info for an SD restore through the loadTargetInfo hook, and starts
 * its loads with the shared load intent from createLoadIntent.
 */
package com.lanretix.android.mamoru.services;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import android.content.Context;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.FileModuleBase;

import java.util.ArrayList;

/**
 * SDリストア用のファイル情報取得サービス
 */
public class SDRestoreFileInfoLoadService extends AbstractFileInfoLoadService {

    public SDRestoreFileInfoLoadService() {
        super(SDRestoreFileInfoLoadService.class.getSimpleName());
    }

    public static void startLoad(Context context, ArrayList<String> typeNames) {
        context.startService(createLoadIntent(context, SDRestoreFileInfoLoadService.class, typeNames));
    }

    @Override
    protected BRInfo loadTargetInfo(LoadState result, ModuleType type, BackupModule module) {
        // Unlike the backup variant, no size is added to totalLength here. OutOfMemoryError
        // propagates; other failures give a placeholder BRInfo and status 1, while a null from
        // getPrimaryInfo is returned unchanged.
        BRInfo brInfo = null;
        try {
            brInfo = module.getPrimaryInfo();
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (Throwable e) {
            AppLogger.warn(e);
            // failed
            result.status = 1;
            brInfo = FileModuleBase.createBRInfo(type);
        }
        return brInfo;
    }

}
