/*
 * Concrete calendar task that forwards its four constructor arguments to CalendarBackupProcess and
 * inherits all behavior without overrides.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

import backup.process.ProcessContract;

import listener.BackupOption;

public class SdCalendarBackup extends CalendarBackupProcess {

    public SdCalendarBackup(Context context, BackupOption listener, ProcessContract.BackupCallback callback, String moduleName) {
        super(context, listener, callback, moduleName);
    }
}
