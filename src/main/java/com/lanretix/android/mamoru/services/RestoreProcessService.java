/*
 * Starts, stops and signals the SD restore process through intents addressed to this service, and
 * forwards restore events received over EventBus to the matching handlers of RestoreService.
 * Callers use the static helpers; the service instance only relays events.
 */
package com.lanretix.android.mamoru.services;

import app.backup.ipc.IntentTaskService;
import app.backup.ipc.RestoreService;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreStartEvent;

import java.util.ArrayList;

public class RestoreProcessService extends RestoreService {

    /**
     * Does nothing when context is null; otherwise asks IntentTaskService to stop the process run
     * by this class, which is identified by its class name.
     */
    public static void stopProcess(Context context) {
        if (context != null) {
            IntentTaskService.sendProcessStop(context, RestoreProcessService.class.getName());
        }
    }

    /**
     * Delivers the command string to this service as an error code through
     * sendProcessErrorWithCode, again addressed by class name.
     */
    public static void sendCommand(Context context, String command) {
        IntentTaskService.sendProcessErrorWithCode(context, RestoreProcessService.class.getName(), command);
    }

    /**
     * Builds the same start intent as the backup service, except that the process type is always
     * SD_RESTORE; mode and type travel as enum names, so the receiving side must parse them back
     * by name.
     */
    public static void startProcess(Context context, ArrayList<String> moduleTypeList, ProcessContract.BackupCallback mode,
            BRTargetFileInfo brInfo, boolean notIncPhoto) {

        Intent intent = new Intent(context, RestoreProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", mode.name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", ProcessEnums.ProcessType.SD_RESTORE.name());
        intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", moduleTypeList);
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO", brInfo);
        intent.putExtra("com.lanretix.android.ausdbackup.service.PROCESS_EXTRA_NOTINCPHOTO", notIncPhoto);
        context.startService(intent);
    }

    /**
     * Each subscriber passes its restore event to RestoreService: finish events go to
     * onRestoreFinished, the others to onError, onProgressUpdate and onStart, and only while this
     * object is registered on the bus.
     */
    @Subscribe
    public void onErrorEvent(RestoreErrorEvent event) {
        onError(event);
    }

    @Subscribe
    public void onFinishEvent(RestoreFinishEvent event) {
        onRestoreFinished(event);
    }

    @Subscribe
    public void onProgressUpdateEvent(RestoreProgressEvent event) {
        onProgressUpdate(event);
    }

    @Subscribe
    public void onStartEvent(RestoreStartEvent event) {
        onStart(event);
    }
}
