/*
 * Concrete SMS task that forwards context, option, callback and type to SmsSdBackupProcess, adding
 * no fields or overrides.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public class SdSmsBackup extends SmsSdBackupProcess {

    /**
     * コンストラクタ。
     *
     * @param context       コンテキスト
     * @param backupOption  バックアップ・リストア
     */
    public SdSmsBackup(Context context, BackupOption backupOption, ProcessContract.BackupCallback callback, String type) {
        super(context, backupOption, callback, type);
    }
}
