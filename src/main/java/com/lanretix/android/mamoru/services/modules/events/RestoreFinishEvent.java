/*
 * A FinishEvent for a restore run that adds no fields and unparcels through FinishEvent's
 * inherited CREATOR.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class RestoreFinishEvent extends FinishEvent {

    public RestoreFinishEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
