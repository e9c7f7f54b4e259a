/*
 * Base for services that load file info for backup modules and report to bound clients. A load is
 * tied to the start id of its intent: onStartCommand records the ids of load intents, a stop
 * clears them, and isStopRequested treats a missing current id as a stop. Results, progress and
 * module lists go to every callback registered through the binder, and a foreground notification
 * is held for the length of a load.
 */
package com.lanretix.android.mamoru.services;

import app.backup.ipc.IntentTaskService;
import app.backup.modules.ModuleType;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import androidx.core.app.NotificationCompat;

import com.lanretix.android.mamoru.commons.BackupNotification;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.NotificationBuilder;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.services.info.ErrorInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ModuleService extends IntentTaskService {

    /**
     * Subclasses fill status and error as the load runs; error may remain null even when status is
     * 1.
     */
    protected static abstract class ResultState {
        // 0: success, 1: failed, 2: stopped
        int status = 0;
        ErrorInfo error = null;
    }

    /**
     * Holds the Integer start ids of accepted load intents; a load keeps running only while its
     * own id is still here.
     */
    protected ArrayList startIds = new ArrayList();
    /**
     * 0 means no notification is held; stopForegroundTask resets it after releasing the id.
     */
    protected int foregroundId = 0;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder notificationBuilder;
    protected BackupNotification moduleTaskHelper;
    /**
     * Raw names from the intent, kept beside the parsed moduleTypes so the binder can compare
     * names.
     */
    protected List moduleTypeNames = null;
    protected List<ModuleType> moduleTypes = null;
    /**
     * Stays -1 while no load is active; -1 is never added to startIds, so isStopRequested reports
     * true then.
     */
    protected int currentStartId = -1;
    protected long totalLength;
    protected BRTargetFileInfo targetFileInfo;

    private boolean running = false;

    /**
     * Registered client callbacks; every broadcast locks this object because only one
     * beginBroadcast may be open at a time.
     */
    protected final RemoteCallbackList callbacks = new RemoteCallbackList();
    // Stubオブジェクト(リモートからバインドされるオブジェクト)
    private final IFileInfoLoadService.FileInfoLoadServiceStub binder = new IFileInfoLoadService.FileInfoLoadServiceStub() {

        @Override
        public void unregisterCallback(IFileInfoLoadServiceCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public boolean isRunning() {
            AppLogger.debug("running=" + running + " this=" + ModuleService.this);
            return running;
        }

        @Override
        public void registerCallback(IFileInfoLoadServiceCallback cb) {
            callbacks.register(cb);
        }

        // True only while a load is running and at least one requested module name matches a name
        // in the given list; for example, requested A and B against a list holding B gives true,
        // and any list gives false when no load is running.
        @Override
        public boolean fillFileInfoList(List list) {
            AppLogger.debug("running=" + running + " this=" + ModuleService.this + "\nmModuleTypeNames=" + moduleTypeNames + "\nmoduleTypesStringList=" + list);
            if (!running || moduleTypeNames == null || list == null) {
                return false;
            }
            String moduleName, typeName;
            for (Iterator iterator1 = moduleTypeNames.iterator(); iterator1.hasNext();) {
                moduleName = (String) iterator1.next();
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    typeName = (String) iterator.next();
                    if (StringUtils.equals(moduleName, typeName, false)) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    public ModuleService(String name) {
        super(name);
    }

    public static void stopLoad(Context context, Class<? extends ModuleService> serviceClass) {
        AppLogger.logStart("class=" + serviceClass.getSimpleName());
        IntentTaskService.sendProcessStop(context, serviceClass.getName());
    }

    /**
     * Starts the service with a plain intent (no load action). The request queues behind a running
     * load, and the service stops itself once that request is handled and nothing holds it bound.
     */
    public static void startService(Context context, Class<?> serviceClass) {
        AppLogger.logStart("class=" + serviceClass.getSimpleName());
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * The action set here is the same string onStartCommand and onHandleTask test for; an intent
     * with any other action never has its start id tracked or a load run.
     */
    protected static Intent createLoadIntent(Context context, Class<? extends ModuleService> serviceClass, ArrayList<String> moduleTypeList) {
        AppLogger.debug("class=" + serviceClass.getSimpleName() + " moduleTypeList:"
                + StringUtils.join(moduleTypeList, ","));
        Intent intent = new Intent(context, serviceClass);
        intent.setAction("com.lanretix.android.ausdbackup.service.FileInfoLoadService.ACTION_LOAD_START");
        intent.putExtra("extra_key_module_list", moduleTypeList);
        return intent;
    }

    /**
     * Takes a fresh notification id from NotificationBuilder, which stopForegroundTask later hands
     * back through releaseId.
     */
    protected void startForegroundTask() {
        moduleTaskHelper = BackupNotification.create(getApplicationContext(), getTaskType(), NotificationBuilder.Operation.LOAD_FILE_INFO);
        foregroundId = NotificationBuilder.nextId();
        notificationBuilder = moduleTaskHelper.createProgressBuilder();

        startForeground(foregroundId, notificationBuilder.build());
    }

    protected void stopForegroundTask() {
        stopForeground(true);
        NotificationBuilder.releaseId(foregroundId);
        foregroundId = 0;
    }

    @Override
    protected void onStopProcess() {
        clearStartIds();
    }

    protected void addStartId(int startId) {
        AppLogger.debug("startId=" + startId);
        startIds.add(Integer.valueOf(startId));
    }

    protected boolean checkStopRequested() {
        if (isStopRequested()) {
            AppLogger.debug("stop requested.");
            broadcastResult(2, null, null, currentStartId);
            // The notification is torn down only when foregroundId is at least 10000; after
            // stopForegroundTask it is 0, so a stop seen before startForegroundTask skips this
            // step.
            if (foregroundId >= 10000) {
                stopForegroundTask();
            }
            return true;
        }
        return false;
    }

    protected void clearStartIds() {
        AppLogger.debug("id count=" + startIds.size());
        startIds.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    }

    @Override
    public void onDestroy() {
        AppLogger.logStart();
        clearStartIds();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        AppLogger.debug("intent:" + intent + ", flag:" + flag + ", startId:" + startId);
        // Only load intents register their id, so other intents handled by this service never
        // count as a running load.
        if ("com.lanretix.android.ausdbackup.service.FileInfoLoadService.ACTION_LOAD_START".equals(intent.getAction())) {
            addStartId(startId);
        }
        return super.onStartCommand(intent, flag, startId);
    }

    protected Context getServiceContext() {
        return this;
    }

    protected NotificationBuilder.ChannelKey getTaskType() {
        return NotificationBuilder.ChannelTarget.SD;
    }

    /**
     * 状態をリセットします。
     */
    protected void resetState() {
        // targetFileInfo is replaced before readModuleTypes runs, since that method writes into
        // it.
        moduleTypes = null;
        targetFileInfo = new BRTargetFileInfo();
        targetFileInfo.reset();
        totalLength = 0L;
    }

    /**
     * 処理を止める必要があるかをチェックする内部メソッド
     * @return 処理を止める必要がある場合は true
     */
    protected boolean isStopRequested() {
        // With currentStartId 5 and startIds [5, 6] this is false; once onStopProcess empties the
        // list it becomes true.
        return !startIds.contains(currentStartId);
    }

    /**
     * 取得結果をブロードキャストします。
     * @param status 処理結果のステータス
     * @param targetFileInfo 処理結果のファイル情報
     * @param errorInfo エラー情報
     * @param startId 開始ID
     */
    protected void broadcastResult(int status, BRTargetFileInfo targetFileInfo,
            ErrorInfo errorInfo, int startId) {
        // A callback that throws is logged and skipped so the rest still get the result.
        // Afterwards the start id is dropped, currentStartId returns to -1 and running turns
        // false, so isRunning reports false from then on.
        synchronized (callbacks) {
            int len = callbacks.beginBroadcast();
            for (int i = 0; i < len; i++) {
                try {
                    ((IFileInfoLoadServiceCallback) callbacks.getBroadcastItem(i)).onFileInfoLoadCompleted(status, targetFileInfo, errorInfo);
                } catch (Throwable th) {
                    AppLogger.error(th);
                }
            }
            callbacks.finishBroadcast();
        }
        removeStartId(startId);
        currentStartId = -1;
        setRunning(false);
    }

    /**
     * 現在の取得結果をブロードキャストします。
     * @param targetFileInfo 処理結果のファイル情報
     */
    protected void broadcastProgress(BRTargetFileInfo targetFileInfo,
            String backupInfoKey) {
        // Unlike broadcastResult, this leaves the start id, currentStartId and running unchanged.
        synchronized (callbacks) {
            int len = callbacks.beginBroadcast();
            for (int i = 0; i < len; i++) {
                try {
                    ((IFileInfoLoadServiceCallback) callbacks.getBroadcastItem(i)).onFileInfoLoaded(targetFileInfo, backupInfoKey);
                } catch (Throwable t) {
                    AppLogger.error(t);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * モジュールタイプリストをブロードキャストします。
     * @param moduleTypeList モジュールタイプのリスト
     */
    protected void broadcastModuleTypes(List moduleTypeList) {
        synchronized (callbacks) {
            int len = callbacks.beginBroadcast();
            for (int i = 0; i < len; i++) {
                try {
                    ((IFileInfoLoadServiceCallback) callbacks.getBroadcastItem(i)).onFileListLoaded(moduleTypeList);
                } catch (Throwable th) {
                    AppLogger.error(th);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Intentオブジェクトからモジュールタイプを読み込みます。
     * @param intent Intentオブジェクト
     */
    protected void readModuleTypes(Intent intent) {
        if (intent == null) {
            return;
        }

        // Without the extra, moduleTypes stays as resetState left it and moduleTypeNames keeps its
        // earlier value.
        if (intent.hasExtra("extra_key_module_list")) {
            moduleTypeNames = intent.getStringArrayListExtra("extra_key_module_list");
            ArrayList modules = new ArrayList();
            Iterator iterator = moduleTypeNames.iterator();
            while (iterator.hasNext()) {
                String module = (String) iterator.next();
                modules.add(ModuleType.valueOf(module));
            }
            moduleTypes = modules;
            targetFileInfo.setTargetKeys(modules);
            targetFileInfo.reset();
        }
    }

    protected void removeStartId(int startId) {
        AppLogger.debug("startId=" + startId);
        // Integer.valueOf selects remove(Object), so the id value is removed rather than the
        // element at that index.
        startIds.remove(Integer.valueOf(startId));
    }

    protected void setRunning(boolean value) {
        AppLogger.debug("running=" + value + " this=" + this);
        running = value;
    }
}
