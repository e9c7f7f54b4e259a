/*
 * Loads per-module backup information for the module types named in a start intent, inside a
 * background service task. onHandleTask checks the intent action, startLoad resets the inherited
 * shared state (moduleTypes, targetFileInfo, totalLength, currentStartId) and starts the
 * foreground task, then loadFileInfos asks the subclass's loadTargetInfo for each type not yet in
 * targetFileInfo, adding each size to totalLength and broadcasting progress. sendResult then
 * stores the total size, broadcasts the status and error, and stops the foreground task. A stop
 * request is checked before setup, after it, and before each type.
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

import java.util.Iterator;

abstract public class AbstractFileInfoLoadService extends ModuleService {


    public AbstractFileInfoLoadService(String serviceName) {
        super(serviceName);
    }

    /**
     * Returns the info for one module type; returning null marks the run as failed (status 1,
     * Unknown error) unless a status or error is already set.
     */
    protected abstract BRInfo loadTargetInfo(LoadState state, ModuleType type, BackupModule module);

    /**
     * Hook checked after startLoad succeeds; returning false ends the task with no loading and no
     * result broadcast.
     */
    protected boolean shouldLoad(int startId, LoadState state) {
        return true;
    }

    /**
     * Hook run at the start of sendResult, after all types are loaded and before the total size is
     * stored and the result is broadcast.
     */
    protected void onBeforeLoad(int startId, LoadState state) {
    }

    /**
     * Returns false if a stop is requested, either before setup or after the module types are
     * broadcast; the start id and running flag are set before either check.
     */
    private boolean startLoad(Intent intent, int startId) {
        currentStartId = startId;
        setRunning(true);
        if (checkStopRequested()) return false;
        // Runs before readModuleTypes, so the types read from this intent are what gets broadcast
        // and loaded.
        resetState();
        readModuleTypes(intent);
        startForegroundTask();
        broadcastModuleTypes(moduleTypeNames);
        if (checkStopRequested()) return false;
        return true;
    }

    private void loadFileInfos(LoadState state) {

        try {
            String debugPrefix = getClass().getSimpleName();

            int progressMax = moduleTypes.size();

            int progress = 0;
            Iterator<ModuleType> iterator = moduleTypes.iterator();
            while (iterator.hasNext()) {
                ModuleType type = iterator.next();
                // Counts every type, including skipped or already-loaded ones, so the bar still
                // ends at progressMax; with 3 types, the third notifies 3/3 even if the second was
                // skipped.
                progress++;

                if (isStopRequested()) {
                    AppLogger.debug("stop requested.");
                    state.status = 2;
                    break;
                }

                // 既にモジュール情報がある場合はスルー？
                if (!targetFileInfo.hasInfo(type)) {

                    // App settings are skipped without info, notification or progress broadcast.
                    if (ModuleType.APP_SETTINGS.equals(type)) {
                        continue;
                    }
                    BackupModule module = ModuleFactory.create(getServiceContext(), type, ProcessContract.BackupCallback.Manual, false);
                    // A type with no module is skipped silently, without changing the status.
                    if (module == null) continue;

                    BRInfo brInfo = loadTargetInfo(state, type, module);
                    AppLogger.debug(debugPrefix + ": types=" + type + " info=" + brInfo);
                    if (brInfo != null) {
                        totalLength = totalLength + brInfo.getSize();
                        targetFileInfo.putInfo(type, brInfo);
                    } else if (state.status == 0) {
                        state.status = 1;
                        if (state.error == null) state.error = new ErrorInfo(BaseErrorInfo.ErrorType.Unknown);
                    }

                    // The notification is updated only when both helpers exist and no stop is
                    // pending.
                    if (moduleTaskHelper != null && notificationBuilder != null && !isStopRequested()) {
                        moduleTaskHelper.applyLoadProgress(notificationBuilder, progress, progressMax);
                        notificationManager.notify(foregroundId, notificationBuilder.build());
                    }

                    // 進捗状況通知
                    broadcastProgress(targetFileInfo, type.toString());

                } //end if
            }
        } catch (Throwable e) {
            // Any Throwable, including errors such as running out of memory, overrides the status
            // and error set so far.
            AppLogger.error(e);
            state.status = 1;
            state.error = new ErrorInfo(BaseErrorInfo.ErrorType.Memory);
        }
    }

    protected static class LoadState extends ResultState {
    }

    protected ResultState createState() {
        return new LoadState();
    }

    @Override
    protected void onProcessError(String stringExtra) {
        //no operation
    }

    @Override
    protected void onHandleTask(Intent intent, int startId) {

        String action = intent.getAction();
        AppLogger.debug("start action=" + action);


        // Only this exact action starts a load; any other or empty action returns with nothing
        // started.
        if (StringUtils.isEmpty(action) || !action.equals("com.lanretix.android.ausdbackup.service.FileInfoLoadService.ACTION_LOAD_START")) {
            AppLogger.debug("finished. action invalid:" + action);
            return;
        }

        if (!startLoad(intent, startId)) {
            return;
        }

        // If an override of createState returns something other than a LoadState, nothing is
        // loaded or broadcast, but "completed" is still logged.
        ResultState state = createState();

        if (state instanceof LoadState) {
            LoadState loadState = (LoadState) state;
            if (!shouldLoad(startId, loadState)) {
                return;
            }

            loadFileInfos(loadState);
            sendResult(startId, loadState);
        }
        AppLogger.debug("completed");
    }

    @Override
    protected void onStopProcess() {
        super.onStopProcess();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.logStart();
    }

    /**
     * The total size is stored on targetFileInfo just before the broadcast, so receivers see the
     * sum of every loaded module size.
     */
    private void sendResult(int startId, LoadState state) {
        onBeforeLoad(startId, state);
        AppLogger.debug("Total Length=" + totalLength);
        targetFileInfo.setTotalSize(totalLength);
        broadcastResult(state.status, targetFileInfo, state.error, startId);
        stopForegroundTask();
    }
}
