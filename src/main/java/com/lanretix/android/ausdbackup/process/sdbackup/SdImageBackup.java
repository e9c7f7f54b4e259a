/*
 * Concrete image task that forwards its arguments to SdImageBackupProcess and inherits every
 * behavior unchanged.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public class SdImageBackup extends SdImageBackupProcess {
    public SdImageBackup(Context context, BackupOption backupOption, ProcessContract.BackupCallback callback, String s) {
        super(context,backupOption,callback, s);
    }
}
