/*
 * An ErrorEvent for a restore run with no added state, unparcelled through the CREATOR it inherits
 * from ErrorEvent.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class RestoreErrorEvent extends ErrorEvent {

    public RestoreErrorEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
