package host;

/**
 * Screen side of the running-state poll: the poll asks it whether the process is still running
 * and tells it when polling starts and ends.
 */
public interface ProcessHost {

    /**
     * @param isBackupMode true for the backup process, false for the restore process
     * @return true while the process of that mode is still running
     */
    boolean checkOptionEnabled(boolean isBackupMode);

    /**
     * Called on the UI thread before polling starts.
     */
    void onTaskStarted();

    /**
     * Called on the UI thread when polling ends, normally or by cancellation.
     */
    void onTaskFinished();
}
