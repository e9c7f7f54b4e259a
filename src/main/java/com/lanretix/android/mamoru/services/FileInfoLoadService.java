/*
 * Runs one file-info load per accepted intent: onHandleTask checks the action, prepareLoad resets
 * state and starts the foreground notification, loadAllFileInfo asks each requested module for its
 * info through the subclass's loadFileInfo, and finishLoad broadcasts the outcome. Subclasses
 * decide how one module's info is read and may veto a load through shouldLoad. All load state
 * lives in the ModuleService fields and is rebuilt at the start of every load.
 */
package com.lanretix.android.mamoru.services;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import android.content.Intent;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.services.info.BaseErrorInfo;
import com.lanretix.android.mamoru.services.info.ErrorInfo;
import com.lanretix.android.mamoru.services.modules.BRInfo;

public abstract class FileInfoLoadService extends ModuleService {

    protected static class LoadState extends ResultState {
    }

    public FileInfoLoadService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logStart();
    }

    /**
     * Stores the size the loadFileInfo calls accumulated in totalLength, then broadcasts;
     * broadcastResult also drops this start id and clears running, so the service reports not
     * running afterwards.
     */
    private void finishLoad(int startId, LoadState result) {
        AppLogger.debug("Total Length=" + totalLength);
        targetFileInfo.setTotalSize(totalLength);
        broadcastResult(result.status, targetFileInfo, result.error, startId);
        stopForegroundTask();
    }

    /**
     * Returns false when the load was already stopped, in which case checkStopRequested has
     * broadcast status 2. resetState must run before readModuleTypes, which writes the requested
     * keys into the fresh targetFileInfo, and the second stop check catches a stop that arrived
     * while the notification was being set up.
     */
    private boolean prepareLoad(Intent intent, int startId) {
        currentStartId = startId;
        setRunning(true);

        if (checkStopRequested()) {
            return false;
        }

        resetState();
        readModuleTypes(intent);
        startForegroundTask();
        broadcastModuleTypes(moduleTypeNames);

        if (checkStopRequested()) {
            return false;
        }

        return true;
    }

    /**
     * 各ModuleのloadFileInfoメソッドを呼び出し、BRInfo の情報を targetFileInfo に格納します。
     */
    private void loadAllFileInfo(LoadState result) {
        try {
            String tag = this.getClass().getSimpleName();
            int count = 0;
            int total = moduleTypes.size();
            for (ModuleType type : moduleTypes) {
                ++count;
                BackupModule module;
                BRInfo brInfo;
                if (isStopRequested()) {
                    AppLogger.debug("stop requested.");
                    // stopped
                    result.status = 2;
                    return;
                }

                // Types already present and types with no module are skipped but still advance
                // count, so with three types and the second skipped the notification shows 1/3 and
                // then 3/3.
                if (targetFileInfo.hasInfo(type)) {
                    continue;
                }

                module = ModuleFactory.create(getServiceContext(), type, ProcessContract.BackupCallback.Manual, false);
                if (module == null) {
                    continue;
                }

                brInfo = loadFileInfo(result, type, module);
                AppLogger.debug(tag + ": types=" + type + " info=" + brInfo);

                // A null result marks the load failed with an Unknown error, unless it had already
                // failed or stopped or an error was recorded; either way the loop moves on to the
                // next type.
                if (brInfo != null) {
                    targetFileInfo.putInfo(type, brInfo);
                } else if (result.status == 0) {
                    // success so far, now failed
                    result.status = 1;
                    if (result.error == null) {
                        result.error = new ErrorInfo(BaseErrorInfo.ErrorType.Unknown);
                    }
                }

                if (moduleTaskHelper != null && notificationBuilder != null && !isStopRequested()) {
                    moduleTaskHelper.applyLoadProgress(notificationBuilder, count, total);
                    notificationManager.notify(foregroundId, notificationBuilder.build());
                }

                broadcastProgress(targetFileInfo, type.toString());
            }
        } catch (Throwable e) {
            AppLogger.error(e);
            result.status = 1;
            result.error = new ErrorInfo(BaseErrorInfo.ErrorType.Memory);
        }
    }

    /**
     * Hook for subclasses; onHandleTask loads and reports only when the returned object is a
     * LoadState.
     */
    protected ResultState createLoadState() {
        return new LoadState();
    }

    /**
     * Returns the module's info, or null to mark the load failed; implementations may add to
     * totalLength, which finishLoad reports as the total size.
     */
    protected abstract BRInfo loadFileInfo(LoadState result, ModuleType type,
            BackupModule module);

    /**
     * Returning false skips loadAllFileInfo, but finishLoad still reports, with status 0 and no
     * module info.
     */
    protected boolean shouldLoad(int startId, LoadState result) {
        return true;
    }

    @Override
    protected void onProcessError(String code) {
    }

    @Override
    protected void onHandleTask(Intent intent, int startId) {
        String action = intent.getAction();
        AppLogger.debug("start action=" + action);
        // Intents without the load action are ignored, including the plain intent sent by
        // ModuleService.startService.
        if (StringUtils.isEmpty(action) || !action.equals("com.lanretix.android.ausdbackup.service.FileInfoLoadService.ACTION_LOAD_START")) {
            AppLogger.debug("finished. action invalid:" + action);
            return;
        }

        if (!prepareLoad(intent, startId)) {
            return;
        }

        boolean loadFinished = false;
        ResultState rawState = createLoadState();
        if (rawState instanceof LoadState) {
            LoadState result = (LoadState) rawState;
            if (shouldLoad(startId, result)) {
                loadAllFileInfo(result);
                loadFinished = true;
            }
            finishLoad(startId, result);
        }

        if (loadFinished) {
            AppLogger.debug("completed");
        }

    }

    @Override
    protected void onStopProcess() {
        super.onStopProcess();
    }
}
