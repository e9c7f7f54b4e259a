/*
 * Concrete video task that forwards context, option, callback and type unchanged to VideoSdBackup,
 * and every behavior is inherited.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public class SdVideoBackup extends VideoSdBackup {
    /**
     * コンストラクタ。
     *
     * @param context       コンテキスト
     * @param backupProcess バックアップオプション
     */
    public SdVideoBackup(Context context, BackupOption backupProcess, ProcessContract.BackupCallback callback, String type) {
        super(context, backupProcess, callback, type);
    }
}
