/*
 * A ProgressUpdateEvent for a backup run with no added state; it unparcels through its parent's
 * CREATOR.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class BackupProgressEvent extends ProgressUpdateEvent {

    public BackupProgressEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
