/*
 * Concrete contacts task on BaseBRContacts; its constructor forwards every argument, including the
 * restore flag, unchanged and adds nothing.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public class SdBackupContacts extends BaseBRContacts {

    public SdBackupContacts(Context context, BackupOption listener, ProcessContract.BackupCallback callback, boolean isRestore, String type) {
        super(context, listener, callback, isRestore, type);
    }

}
