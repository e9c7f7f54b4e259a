package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;

/**
 * SD backup state reset at application start.
 */
public abstract class SdBackupState {

    /**
     * Drops the temporary restore databases of a calendar restore that was killed before it could
     * delete them, so a new restore starts from no leftover state.
     */
    public static void init(Context context) {
        // This runs before any restore begins, so the files it drops belong to no running restore.
        CalendarBackupProcess.clearTempFiles(context);
    }
}
