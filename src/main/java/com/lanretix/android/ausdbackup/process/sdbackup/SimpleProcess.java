/*
 * Adds nothing to ProcessBase; the constructor only passes the callback and id through.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import backup.process.ProcessContract;

public abstract class SimpleProcess extends ProcessBase {
    public SimpleProcess(ProcessContract.BackupCallback backupCallback, String id) {
        super(backupCallback, id);
    }
}
