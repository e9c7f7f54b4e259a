/*
 * Starts, stops and signals the SD backup process through intents addressed to this service, and
 * forwards backup events received over EventBus to the matching handlers of BackupService. Callers
 * use the static helpers; the service instance only relays events.
 */
package com.lanretix.android.mamoru.services;

import app.backup.ipc.BackupService;
import app.backup.ipc.IntentTaskService;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.events.BackupErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupFinishEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupProgressEvent;
import com.lanretix.android.mamoru.services.modules.events.BackupStartEvent;

import java.util.ArrayList;

public class BackupProcessService extends BackupService {

    /**
     * Does nothing when context is null; otherwise asks IntentTaskService to stop the process run
     * by this class, which is identified by its class name.
     */
    public static void stopProcess(Context context) {
        if (context != null) {
            IntentTaskService.sendProcessStop(context, BackupProcessService.class.getName());
        }
    }

    /**
     * Delivers the command string to this service as an error code through
     * sendProcessErrorWithCode, again addressed by class name.
     */
    public static void sendCommand(Context context, String command) {
        IntentTaskService.sendProcessErrorWithCode(context, BackupProcessService.class.getName(), command);
    }

    /**
     * Packs the whole run into one start intent: the callback mode and the process type are stored
     * by enum name, so the receiving side must parse them back by name, and the type here is
     * always SD_BACKUP.
     */
    public static void startProcess(Context context, ArrayList<String> moduleTypeList, ProcessContract.BackupCallback mode,
            BRTargetFileInfo brInfo, boolean notIncPhoto) {

        Intent intent = new Intent(context, BackupProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", mode.name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", ProcessEnums.ProcessType.SD_BACKUP.name());
        intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", moduleTypeList);
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO", brInfo);
        intent.putExtra("com.lanretix.android.ausdbackup.service.PROCESS_EXTRA_NOTINCPHOTO", notIncPhoto);
        context.startService(intent);
    }

    /**
     * Each subscriber hands its event to the matching BackupService handler; as EventBus
     * subscribers they are called only while this object is registered on the bus.
     */
    @Subscribe
    public void onErrorEvent(BackupErrorEvent event) {
        onError(event);
    }

    @Subscribe
    public void onFinishEvent(BackupFinishEvent event) {
        onBackupFinished(event);
    }

    @Subscribe
    public void onProgressUpdateEvent(BackupProgressEvent event) {
        onProgressUpdate(event);
    }

    @Subscribe
    public void onStartEvent(BackupStartEvent event) {
        onStart(event);
    }
}
