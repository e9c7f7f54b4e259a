/*
 * Reads each module's secondary info for an SD backup and adds its size to totalLength, while the
 * inherited FileInfoLoadService loop drives the per-module calls and reporting.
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
 * SDバックアップ用のファイル情報取得サービス
 */
public class SDBackupFileInfoLoadService extends FileInfoLoadService {

    public SDBackupFileInfoLoadService() {
        super(SDBackupFileInfoLoadService.class.getSimpleName());
    }

    public static void startLoad(Context context, ArrayList<String> typeNames) {
        context.startService(createLoadIntent(context, SDBackupFileInfoLoadService.class, typeNames));
    }

    @Override
    protected BRInfo loadFileInfo(LoadState result, ModuleType type, BackupModule module) {
       // OutOfMemoryError is rethrown so the caller records a Memory error; any other failure,
       // including a null info whose getSize throws, yields a placeholder BRInfo and status 1, and
       // because that placeholder is non-null the caller stores it without adding an Unknown
       // error.
       BRInfo brInfo = null;
       try {
           brInfo = module.getSecondaryInfo();
           totalLength += brInfo.getSize();
       } catch (OutOfMemoryError e) {
           throw e;
       } catch (Throwable e) {
           AppLogger.warn(e);
           brInfo = FileModuleBase.createBRInfo(type);
           // failed
           result.status = 1;
       }
       return brInfo;
    }

}
