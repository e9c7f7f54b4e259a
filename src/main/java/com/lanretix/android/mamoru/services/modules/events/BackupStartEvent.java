/*
 * A StartEvent for a backup run that adds no state and reuses StartEvent's inherited CREATOR.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class BackupStartEvent extends StartEvent {

    public BackupStartEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
