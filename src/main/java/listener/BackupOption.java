package listener;

import app.backup.modules.ModuleType;

/**
 * Receives a backup or restore process's progress: its start, totals, counts, errors and end.
 * backup.process.ProcessEventReporter turns these calls into the events that the screens receive.
 */
public interface BackupOption {
    void onStart(String message);

    /**
     * count and size are the module's totals; maxProgress is what setProgress works toward.
     */
    void setMaxNum(ModuleType type, int count, long size, long maxProgress);

    void setProgress(long progress);

    void setCount(int count);

    void setSuccess(boolean success);

    void saveStatistics(int successCount, int failedCount, long successSize);

    void onError(String message, int errorType);

    void onFinish(int successCount, int failedCount, long successSize);
}
