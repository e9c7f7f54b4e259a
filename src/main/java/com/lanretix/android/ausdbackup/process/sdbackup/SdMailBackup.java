/*
 * Concrete mail task with no overrides. It can be instantiated because MailSdRestoreTask already
 * implements getTargetPath, so all timeout, waiting and restore checks are inherited.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public class SdMailBackup extends MailSdRestoreTask {

    /**
     * コンストラクタ。
     *
     * @param context ApplicationContext
     * @param parent  バックアップオプション
     */
    public SdMailBackup(Context context, BackupOption parent, ProcessContract.BackupCallback callback, String type) {
        super(context, parent, callback, type);
    }
}
