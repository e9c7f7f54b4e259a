/*
 * A StartEvent for a restore run that adds no state and unparcels through StartEvent's inherited
 * CREATOR.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class RestoreStartEvent extends StartEvent {

    public RestoreStartEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
