package backup.process;

import app.backup.ipc.BackupTaskConfig;

/**
 * Base of the module processes: reports the module's progress as events (ProcessEventReporter)
 * and is handed to the module as its listener.
 */
/*package*/ abstract class BaseProcess extends ProcessEventReporter {

    /**
     * The config goes straight to ProcessEventReporter, which reports this module's events.
     */
    BaseProcess(BackupTaskConfig config) {
        super(config);
    }
}
