/*
 * Lifecycle contract shared by worker processes and the proxy that forwards to them.
 */
package backup.process;

import app.backup.modules.ModuleType;

/*package*/ interface Process {
    void cancel();

    void stop();

    boolean isRunning();

    boolean isFinished();

    ModuleType getType();

    void handleAction(String action);
}
