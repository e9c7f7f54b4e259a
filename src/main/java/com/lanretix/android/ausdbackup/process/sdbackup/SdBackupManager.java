package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

/**
 * SD backup set-up at application start.
 */
public abstract class SdBackupManager {

    /**
     * Deletes the temporary copies a backup or restore leaves when its process is killed before it
     * can clean up. Runs while no process is running, since every run starts after this.
     */
    public static void setup(Context context) {
        // This has to run before any backup or restore starts, or it could delete the temporary
        // copies of a run in progress.
        SdBackupTask.deleteTempFiles(context);
    }
}
