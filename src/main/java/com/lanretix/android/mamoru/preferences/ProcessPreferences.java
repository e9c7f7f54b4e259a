package com.lanretix.android.mamoru.preferences;

import android.content.Context;

/**
 * Concrete process preferences; every instance shares the same "process" file.
 */
public class ProcessPreferences extends BaseProcessPreferences {
    private ProcessPreferences(Context context) {
        super(context);
    }

    public static ProcessPreferences create(Context context) {
        return new ProcessPreferences(context);
    }

    /**
     * Records a new backup before the run screen opens: the last results are dropped, so the run
     * screen sees no stored count and starts the service.
     */
    public void startBackup() {
        clearSdBackupResults();
    }

    /**
     * Records a new restore before the run screen opens, in the same way as startBackup.
     */
    public void startRestore() {
        clearSdRestoreResults();
    }
}
