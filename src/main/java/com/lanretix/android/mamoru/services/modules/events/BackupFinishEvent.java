/*
 * A FinishEvent for the backup direction that adds no fields or CREATOR, so unparcelling goes
 * through FinishEvent's CREATOR.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

public class BackupFinishEvent extends FinishEvent {

    public BackupFinishEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }
}
