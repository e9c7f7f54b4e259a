/*
 * A ProgressUpdateEvent for a restore run with no added state, read back through its parent's
 * inherited CREATOR.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class RestoreProgressEvent extends ProgressUpdateEvent {

    public RestoreProgressEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
