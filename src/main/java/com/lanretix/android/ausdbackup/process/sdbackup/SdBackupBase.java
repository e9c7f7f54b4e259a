/*
 * Abstract pass-through layer over SdBackupTask; its constructor forwards all four arguments
 * unchanged and it adds no behavior.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public abstract class SdBackupBase extends SdBackupTask {

    public SdBackupBase(Context context, BackupOption listener, ProcessContract.BackupCallback callback, String moduleName) {
        super(context, listener, callback, moduleName);
    }

}
