/*
 * Holds the shared run state of one backup or restore job and passes it on to an optional
 * BackupOption listener. A subclass's job records each item through recordResult or recordCount,
 * adds bytes through addSuccessSize and reports progress through updateProgress. It ends with
 * either finishProcess or onError, and both mark the run finished. Cancellation is cooperative:
 * stop and requestCancel only set cancelRequested, which the job polls.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;
import android.content.Intent;

import app.backup.modules.ModuleType;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.services.modules.events.ErrorEvent;
import listener.BackupOption;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ProcessBase {
    private static final String TAG = "w";

    protected Context context = null;
    private final ProcessContract.BackupCallback processType;
    protected final String processId;
    protected BackupOption listener = null;

    protected final AtomicInteger successCount = new AtomicInteger(0);
    protected final AtomicInteger failureCount = new AtomicInteger(0);
    protected final AtomicLong successSize = new AtomicLong(0L);
    private final AtomicLong progressBytes = new AtomicLong(0L);
    protected final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    protected final AtomicBoolean errorState = new AtomicBoolean(false);
    /**
     * Counted down by onError (finishProcess does not), which is what releases a thread waiting in
     * sendFreeSpaceExceededError.
     */
    protected final CountDownLatch finishLatch = new CountDownLatch(1);
    private final AtomicBoolean finished = new AtomicBoolean(false);
    protected String errorMessage;

    public ProcessBase(ProcessContract.BackupCallback backupCallback, String id) {

        processType = backupCallback;
        processId = id;
    }

    /**
     * Deletes depth-first: files are deleted and logged, subfolders recurse, then the emptied
     * folder itself is deleted. listFiles gives null for a non-directory or on an I/O error, in
     * which case only the final delete is tried; directory delete results are ignored.
     */
    private void deleteFolder(File folder) {
        if (folder == null) { return; }

        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    boolean r = f.delete();
                    AppLogger.debug(TAG, "[cleanFolder] delete result=" + r + ":" + f.getAbsolutePath());
                }
            }
        }
        folder.delete();
    }

    public void clearFolder(File folder) {
        deleteFolder(folder);
    }

    /**
     * finish process
     *
     * @param moduleType
     */
    public synchronized void finishProcess(Enum<?> moduleType) {
        // Marks the run finished even in error state, but notifies the listener only when no error
        // was recorded. A report passes the cancel flag to setSuccess, then the final counts and
        // total size.
        AppLogger.debug(TAG, "[finishProcess] " + moduleType.name() + " Success="
            + successCount.get() + " Failure=" + failureCount.get()
            + " SuccessSize=" + successSize.get());
        AppLogger.debug(TAG, "[finishProcess] isErrorState = " + isErrorState());
        finished.set(true);
        if (!isErrorState()) {
            if (listener != null) {
                listener.setSuccess(cancelRequested.get());
                listener.onFinish(successCount.get(), failureCount.get(), successSize.get());
            }
        }
    }

    public ProcessContract.BackupCallback getProcessType() {
        return processType;
    }

    /**
     * errorState and errorMessage change only when ErrorEvent.validate accepts msg, but every call
     * still informs the listener, marks the run finished and releases finishLatch.
     */
    public void onError(String msg, int mode) {
        if (ErrorEvent.validate(msg)) {
            errorState.set(true);
            this.errorMessage = msg;
        }
        if (listener != null) {
            listener.onError(msg, mode);
        }
        finished.set(true);
        finishLatch.countDown();
    }

    public boolean isErrorState() {
        return errorState.get();
    }

    public boolean isSuccess() {
        return cancelRequested.get();
    }

    /**
     * Broadcasts the free-space error, then blocks until onError releases finishLatch. The method
     * is synchronized and waits while holding the monitor, so the other synchronized methods here
     * stay blocked until then; onError is not synchronized and can still run. An interrupt ends
     * the wait and is only logged.
     */
    protected synchronized void sendFreeSpaceExceededError(ProcessEnums.ProcessType processType) {
        AppLogger.error(TAG, "[sendFreeSpaceExceededError] ProcessType = " + processType);
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.datadefend.service.ACTION_FREESPACE_EXCEEDED_ERROR");
        intent.putExtra("com.lanretix.android.datadefend.service.FREESPACE_EXCEEDED_ERROR_EXTRA_TYPE",
            processType.name());
        context.sendBroadcast(intent);
        try {
            finishLatch.await();
        } catch (Exception e) {
            AppLogger.error(TAG, "[sendFreeSpaceExceededError]", e);
        }
    }

    //
    // event method.
    //

    protected synchronized void reportResult(ModuleType moduleType,
                                             int success, long failure, long size) {
        // Forwards the totals unchanged to setMaxNum; nothing is stored on this object.
        if (listener != null) {
            listener.setMaxNum(moduleType, success,
                failure, size);
        }
    }

    protected synchronized void resetSuccessCount() {
        // Sets the count back to zero before a job records its results.
        successCount.set(0);
    }

    public void requestCancel() {
        cancelRequested.set(true);
    }

    /**
     * A stop asked by the user: the running job sees the cancel flag and stops at its next check.
     */
    public void stop() {
        AppLogger.debug(TAG, "[stop] " + processId);
        requestCancel();
    }

    /**
     * True until the run has finished (finishProcess) or ended in an error (onError).
     */
    public boolean isRunning() {
        return !finished.get();
    }

    public boolean isFinished() {
        return finished.get();
    }

    /**
     * Called by a running job when it stops on a cancel request. The finish report (with the cancel
     * flag) is left to finishProcess.
     */
    protected void onCancelled() {
        AppLogger.debug(TAG, "[onCancelled] Success=" + successCount.get() + " Failure=" + failureCount.get());
    }

    protected synchronized void updateProgress(long fileSize) {
        // Overwrites the previous value instead of adding to it; the listener receives the same
        // figure.
        progressBytes.set(fileSize);
        if (listener != null) {
            listener.setProgress(fileSize);
        }
    }

    protected void recordCount(int count, boolean succ) {
        // Records the same outcome count times, each through recordResult, so the listener is
        // updated per item; a count of zero or less records nothing.
        for (int i = 0; i < count; i++) {
            recordResult(succ);
        }
    }

    protected synchronized void recordResult(boolean success) {
        if (success) {
            successCount.incrementAndGet();
        } else {
            failureCount.incrementAndGet();
        }

        // Reports the totals after the increment; setCount gets their sum, e.g. 3 successes and 1
        // failure give 4.
        if (listener != null) {
            listener.saveStatistics(successCount.get(),
                failureCount.get(), successSize.get());

            listener.setCount(successCount.get() + failureCount.get());
        }
    }

    protected synchronized void addSuccessSize(long fileSize) {
        // Accumulates bytes without notifying the listener; the total reaches it on the next
        // recordResult or finishProcess.
        successSize.addAndGet(fileSize);
    }
}
