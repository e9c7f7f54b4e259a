/*
 * Runs a restore of one or more data modules as a foreground service and reports each module's
 * start, progress, error and finish to clients bound through the binder. The base service queues a
 * start intent, and onHandleTask handles it on the worker thread. It reads the mode and type,
 * stamps a session id from the current time, posts the foreground notification, then builds and
 * executes one ProcessFactory per target module in order. The event methods put the session id on
 * each event and broadcast it to every registered callback. finishProcess posts the result
 * notification and clears all per-run fields, so a null targets list marks the service idle.
 */
package app.backup.ipc;

import app.backup.modules.ModuleType;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import backup.process.ProcessFactory;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.BackupNotification;
import com.lanretix.android.mamoru.commons.NotificationBuilder;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessResult;
import com.lanretix.android.mamoru.preferences.ProcessResultSet;
import com.lanretix.android.mamoru.preferences.TransferResult;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.events.ErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.mamoru.services.modules.events.RestoreStartEvent;

import errors.ProcessException;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RestoreService extends ProcessTaskService {
   private static final String TAG;
   /**
    * Used by binder threads that register callbacks and by the worker thread that broadcasts. Each
    * broadcast holds its lock because beginBroadcast cannot be nested.
    */
   private final RemoteCallbackList callbacks = new RemoteCallbackList();
   protected ProcessContract.BackupCallback mode;
   protected ProcessEnums.ProcessType type;
   /**
    * Replaced for each module in runTarget and nulled in finishProcess; read by binder calls and
    * by the stop and error hooks in ProcessTaskService.
    */
   protected ProcessFactory process;
   /**
    * ModuleType list from the start intent; non-null only while a run is in progress, which
    * onStartCommand relies on.
    */
   protected List targets;
   protected BRTargetFileInfo brInfo;
   protected ProcessPreferences prefs;
   protected BackupNotification notifier;
   protected String sessionId;
   protected int notificationId;
   protected NotificationManager notificationManager;
   protected NotificationCompat.Builder notificationBuilder;
   /**
    * Percentage of target modules finished, as computed by updateSdProgress; applied to the
    * notification again when the next module starts.
    */
   protected int progress;
   private final RestoreProcessService2.RestoreProcessStub binder = new RestoreProcessService2.RestoreProcessStub() {
      public void unregisterCallback(ProcessCallback callback) {
         RestoreService.getCallbacks(RestoreService.this).unregister(callback);
      }

      public void registerCallback(ProcessCallback callback) {
         RestoreService.getCallbacks(RestoreService.this).register(callback);
      }

      // True only when a process exists, its type matches the parsed name, and the stored running
      // state is 2, the value startProcess writes.
      public boolean canRestoreFile(String processTypeName) {
         boolean result = true;
         if (RestoreService.this.process == null || !RestoreService.this.process.getProcessType().equals(ProcessContract.parseProcessType(processTypeName)) || RestoreService.this.prefs.getRestoreProcessRunning() != 2) {
            result = false;
         }

         return result;
      }
   };

   public RestoreService() {
      super(TAG);
   }

   /**
    * Pauses 750 ms, then reads the process state to choose the result notification. With no
    * process, as when the run failed before any module, the run counts as stopped and a
    * notification is always posted. Otherwise one is posted only if the run was not aborted and
    * the service reached the foreground. Resetting targets to null afterwards tells onStartCommand
    * that no run is active.
    */
   private void finishProcess(ProcessFlags flags) {
      try {
         Thread.sleep(750L);
      } catch (Throwable ignored) {
      }

      boolean stopped;
      boolean notify;
      if (this.process != null) {
         stopped = this.process.isStopped();
         if (!this.process.isAborted() && flags.foreground) {
            notify = true;
         } else {
            notify = false;
         }
      } else {
         stopped = true;
         notify = true;
      }

      this.onBeforeFinish(stopped);
      if (notify) {
         this.notifyComplete(stopped);
      }

      this.setIdleState(stopped);
      this.process = null;
      this.mode = ProcessContract.BackupCallback.DEF;
      this.type = ProcessEnums.ProcessType.DEF;
      this.targets = null;
      this.brInfo = null;
      this.progress = 0;
      this.sessionId = null;
      if (flags.foreground) {
         this.stopForeground(true);
      }

   }

   /**
    * The percentage is round((index + 1) * 100 / total), using the finished module's position in
    * targets. Example: with three targets, the second finishing gives round(200 / 3) = 67; a
    * module missing from targets gives index -1 and so 0.
    */
   private void updateSdProgress(RestoreFinishEvent event) {
      if (this.targets != null && this.notifier != null && this.notificationBuilder != null) {
         int total = this.targets.size();
         int index = this.targets.indexOf(event.getModuleType());
         int percent = Math.round((float)((index + 1) * 100) / (float)total);
         this.progress = percent;
         this.notifier.applyCountProgress(this.notificationBuilder, percent);
         this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
         AppLogger.debug(TAG, "[updateSdNotificationProgress] progress = " + percent);
         event.setTotalProgress(percent);
      }
   }

   static RemoteCallbackList getCallbacks(RestoreService service) {
      return service.callbacks;
   }

   /**
    * prepareNotification runs first, so the id it sets is the one the foreground notification
    * uses. Returns false when startForeground throws, and onHandleTask then skips the run.
    */
   private boolean startForegroundNotification(Intent intent, ProcessFlags flags) {
      this.prepareNotification(intent, flags);
      this.notificationBuilder = this.notifier.createProgressBuilder();

      try {
         this.startForeground(this.notificationId, this.notificationBuilder.build());
         flags.foreground = true;
      } catch (Throwable e) {
         AppLogger.error(e);
      }

      return flags.foreground;
   }

   /**
    * Uses getNotificationId rather than the progress notification's id, so the result is posted in
    * its own slot.
    */
   private void notifyComplete(boolean stopped) {
      int id = this.getNotificationId();
      if (this.notifier != null && this.shouldNotify(id) && NotificationBuilder.isNotificationEnabled(this.notificationManager)) {
         if (stopped) {
            Notification notification = this.notifier.buildResult(NotificationBuilder.ResultType.STOP, (String)null);
            this.notificationManager.notify(id, notification);
         } else {
            ProcessResult results = this.getSettings(ProcessPreferences.create(this));
            AtomicInteger successCount = new AtomicInteger(0);
            AtomicInteger failureCount = new AtomicInteger(0);
            if (results != null) {
               // APP_SETTINGS is left out of the tally, and modules without a stored result are
               // skipped.
               ModuleType[] dataTypes = ModuleType.values();
               int length = dataTypes.length;

               for(int i = 0; i < length; ++i) {
                  ModuleType dataType = dataTypes[i];
                  if (!dataType.equals(ModuleType.APP_SETTINGS)) {
                     TransferResult result = results.getResult(dataType);
                     if (result != null) {
                        this.countResult(dataType, result, successCount, failureCount);
                     }
                  }
               }
            }

            // FAILED when no module succeeded, including when results are missing; PART_FAILED
            // when at least one succeeded and at least one failed; otherwise SUCCESS. Example: two
            // complete results and one incomplete give PART_FAILED.
            NotificationBuilder.ResultType resultType = NotificationBuilder.ResultType.SUCCESS;
            if (successCount.get() == 0) {
               resultType = NotificationBuilder.ResultType.FAILED;
            } else if (failureCount.get() > 0) {
               resultType = NotificationBuilder.ResultType.PART_FAILED;
            }

            Notification notification = this.notifier.buildResult(resultType, (String)null);
            this.notificationManager.notify(id, notification);
         }
      }

      // Callbacks get onPaused even when no notification is posted. The loop walks indices from
      // count - 1 down to 0, and a RemoteException from one client is logged while the others
      // still get the call.
      synchronized(this.callbacks) {
         int remaining = this.callbacks.beginBroadcast();

         while(true) {
            int index = remaining - 1;
            if (remaining <= 0) {
               this.callbacks.finishBroadcast();
               return;
            }

            try {
               ((ProcessCallback)this.callbacks.getBroadcastItem(index)).onPaused(stopped);
            } catch (RemoteException e) {
               AppLogger.warn(TAG, "notifyComplete", e);
            }

            remaining = index;
         }
      }
   }

   /**
    * Keeps the intent's order, which sets the run order and the progress percentages. An unknown
    * name makes valueOf throw IllegalArgumentException, and a missing extra throws on
    * names.size(). Both end in onHandleTask's catch before any module runs.
    */
   private List parseTargets(Intent intent) {
      List names = intent.getStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID");
      ArrayList result = new ArrayList(names.size());
      Iterator iterator = names.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         result.add(ModuleType.valueOf(name));
      }

      return result;
   }

   /**
    * Calls the onProgressChanged hook before the event is broadcast to the callbacks.
    */
   protected void onProgressUpdate(RestoreProgressEvent event) {
      event.setProcessCode(this.sessionId);
      String dataName = event.getModuleType().name();
      long processed = event.getProgress();
      long total = event.getMaxProgress();
      this.onProgressChanged(event);
      if (AppLogger.isEnabled()) {
         AppLogger.debug(TAG, "[onProgressUpdateEvent] this:" + this + "," + dataName + " " + String.valueOf(processed) + "/" + String.valueOf(total) + " / " + String.valueOf(event.getTotalProgress() + "%"));
      }

      synchronized(this.callbacks) {
         int remaining = this.callbacks.beginBroadcast();

         while(true) {
            int index = remaining - 1;
            if (remaining <= 0) {
               this.callbacks.finishBroadcast();
               return;
            }

            try {
               ((ProcessCallback)this.callbacks.getBroadcastItem(index)).onProgressUpdated(event);
            } catch (RemoteException e) {
               AppLogger.warn(TAG, "onProgressUpdateEvent", e);
            }

            remaining = index;
         }
      }
   }

   /**
    * Returning false makes runTarget end the whole run; the base version always goes on.
    */
   protected boolean runProcess(BackupTaskConfig config, RestoreService.ProcessFlags flags) {
      this.process.execute(config.getProcessType());
      return true;
   }

   /**
    * Re-posts the current module-count percentage, so while this module starts, the notification
    * keeps showing the progress left by the previous one.
    */
   protected void onStart(RestoreStartEvent event) {
      String dataName = event.getModuleType().name();
      event.setProcessCode(this.sessionId);
      AppLogger.debug(TAG, "onStartEvent " + dataName);
      if (this.notifier != null && this.notificationBuilder != null) {
         this.notifier.applyCountProgress(this.notificationBuilder, this.progress);
         this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
      }

      synchronized(this.callbacks) {
         int remaining = this.callbacks.beginBroadcast();

         while(true) {
            int index = remaining - 1;
            if (remaining <= 0) {
               this.callbacks.finishBroadcast();
               return;
            }

            try {
               ((ProcessCallback)this.callbacks.getBroadcastItem(index)).onStarted(event);
            } catch (RemoteException e) {
               AppLogger.warn(TAG, "onStartEvent", e);
            }

            remaining = index;
         }
      }
   }

   /**
    * Posts under fixed id 240, the default result id. onError calls this only when a notifier
    * exists and the code passes ErrorEvent.validate.
    */
   protected void notifyRestoreError(RestoreErrorEvent event) {
      if (NotificationBuilder.isNotificationEnabled(this.notificationManager)) {
         Notification notification = this.notifier.buildResult(NotificationBuilder.ResultType.FAILED, event.getMessage());
         this.notificationManager.notify(240, notification);
      }

   }

   /**
    * Writes 4 whether or not the run was stopped; the flag is there for subclass overrides.
    */
   protected void setIdleState(boolean stopped) {
      this.prefs.setRestoreProcessRunning(4);
   }

   protected void onBeforeFinish(boolean stopped) {
   }

   protected void onRestoreFinish(RestoreFinishEvent event) {
      this.updateSdProgress(event);
   }

   protected int getNotificationId() {
      return 240;
   }

   protected ProcessResultSet getSettings(ProcessPreferences preferences) {
      return preferences.getSdRestoreResults();
   }

   protected void onPrepare(Intent intent, RestoreService.ProcessFlags flags) {
   }

   /**
    * The enabled flag carries photo exclusion. It is true only for ADDRESS_BOOK when the intent
    * asked to leave photos out; every other module gets false.
    */
   protected BackupTaskConfig createProcessConfig(ModuleType dataType, RestoreService.ProcessFlags flags, BRInfo info) {
      BackupTaskConfig.Builder builder = BackupTaskConfig.newBuilder();
      boolean excludePhotos;
      if (dataType.equals(ModuleType.ADDRESS_BOOK) && flags.excludePhotos) {
         excludePhotos = true;
      } else {
         excludePhotos = false;
      }

      return builder.setDataType(dataType).setProcessMode(this.mode).setProcessType(this.type).setDataId(this.sessionId).setEnabled(excludePhotos).setBrInfo(info).build();
   }

   protected void countResult(ModuleType dataType, TransferResult result, AtomicInteger successCount, AtomicInteger failureCount) {
      if (result.isComplete()) {
         successCount.incrementAndGet();
      } else {
         failureCount.incrementAndGet();
      }

   }

   protected boolean shouldNotify(int id) {
      return true;
   }

   protected void onProgressChanged(RestoreProgressEvent event) {
   }

   protected void prepareNotification(Intent intent, RestoreService.ProcessFlags flags) {
      this.notificationId = 210;
   }

   /**
    * Only the start action does anything; other actions are ignored. onCleanup and finishProcess
    * still run when reading extras or starting the foreground fails, because every Throwable from
    * the run is caught first.
    */
   protected void onHandleTask(Intent intent, int startId) {
      String action = intent.getAction();
      AppLogger.debug(TAG, "[onHandleIntent] action=" + action);
      if (!StringUtils.isEmpty(action) && action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
         RestoreService.ProcessFlags flags = this.createProcessInfo();
         this.mode = ProcessFactory.parseType(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE"));
         this.type = ProcessContract.parseProcessType(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE"));
         this.onPrepare(intent, flags);
         // Milliseconds since the epoch, put on every event and used to key the saved results.
         this.sessionId = String.valueOf(System.currentTimeMillis());
         this.notifier = BackupNotification.createFromCategory(this.getApplicationContext(), this.type, this.mode, this.sessionId);
         try {
            this.readIntentExtras(intent, flags);
            if (this.startForegroundNotification(intent, flags)) {
               this.onBeforeRun(flags);
               this.startProcess(intent, flags);
            }
         } catch (Throwable th) {
            AppLogger.error(th);
         }

         this.onCleanup(flags);
         this.finishProcess(flags);
      }
   }

   /**
    * Package-private override of ProcessTaskService.getProcess, giving the module process
    * currently running, or null.
    */
   ProcessFactory getProcess() {
      return this.process;
   }

   protected void readIntentExtras(Intent intent, RestoreService.ProcessFlags flags) {
      this.targets = this.parseTargets(intent);
      this.brInfo = (BRTargetFileInfo)intent.getParcelableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO");
   }

   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   public void onCreate() {
      super.onCreate();
      AppLogger.debug(TAG, "onCreate");
      this.prefs = ProcessPreferences.create(this);
      this.notificationManager = (NotificationManager)this.getSystemService("notification");
      this.prefs.setRestoreProcessRunning(4);
   }

   public void onDestroy() {
      AppLogger.debug(TAG, "onDestroy");
      super.onDestroy();
   }

   /**
    * While targets is non-null a run is active, and a second start intent is replaced by
    * getStartIntent's result. The default returns null, so the active process is stopped and the
    * original intent is still queued to run after the current one.
    */
   public int onStartCommand(Intent intent, int flags, int startId) {
      AppLogger.debug(TAG, "onStartCommand intent:" + intent + ", flag:" + flags + ", startId:" + startId);
      if (this.targets == null) {
         return super.onStartCommand(intent, flags, startId);
      } else {
         String action = intent.getAction();
         if (StringUtils.isNotEmpty(action) && action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
            Intent startIntent = this.getStartIntent(intent);
            if (startIntent != null) {
               intent = startIntent;
            } else {
               this.onStopProcess();
            }
         }

         return super.onStartCommand(intent, flags, startId);
      }
   }

   protected void onCleanup(RestoreService.ProcessFlags flags) {
   }

   protected Intent getStartIntent(Intent intent) {
      return null;
   }

   protected void onBeforeRun(RestoreService.ProcessFlags flags) {
   }

   /**
    * Called once per start intent, so flags never carry over from one run to the next.
    */
   protected RestoreService.ProcessFlags createProcessInfo() {
      return new RestoreService.ProcessFlags();
   }

   /**
    * Writes running state 2 and saves result slots for this session and target list before the
    * first module. It then runs modules in order until runTarget returns false. The three caught
    * exceptions end the loop early, but finishProcess still runs afterwards.
    */
   protected void startProcess(Intent intent, RestoreService.ProcessFlags flags) {
      flags.excludePhotos = intent.getBooleanExtra("com.lanretix.android.ausdbackup.service.PROCESS_EXTRA_NOTINCPHOTO", false);

      try {
         this.prefs.setRestoreProcessRunning(2);
         this.prefs.saveSdRestoreResults(this.sessionId, this.targets);
         Iterator iterator = this.targets.iterator();

         while(iterator.hasNext()) {
            ModuleType dataType = (ModuleType)iterator.next();
            if (!this.runTarget(dataType, flags)) {
               break;
            }
         }
      } catch (ProcessException e) {
         AppLogger.error(TAG, "[onHandleIntent]", e);
      } catch (IllegalStateException e) {
         AppLogger.error(TAG, "[onHandleIntent]", e);
      } catch (IllegalArgumentException e) {
         AppLogger.error(TAG, "[onHandleIntent]", e);
      }

   }

   /**
    * Error codes that fail ErrorEvent.validate still reach the callbacks but post no notification.
    */
   protected void onError(RestoreErrorEvent event) {
      event.setProcessCode(this.sessionId);
      String dataName = event.getModuleType().name();
      String errorCode = event.getMessage();
      AppLogger.warn(TAG, "[onErrorEvent] " + dataName + ", errorCode=" + errorCode);
      if (this.notifier != null && ErrorEvent.validate(errorCode)) {
         this.notifyRestoreError(event);
      }

      synchronized(this.callbacks) {
         int remaining = this.callbacks.beginBroadcast();

         while(true) {
            int index = remaining - 1;
            if (remaining <= 0) {
               this.callbacks.finishBroadcast();
               return;
            }

            try {
               ((ProcessCallback)this.callbacks.getBroadcastItem(index)).onError(event);
            } catch (RemoteException e) {
               AppLogger.warn(TAG, "onErrorEvent", e);
            }

            remaining = index;
         }
      }
   }

   protected void onRestoreFinished(RestoreFinishEvent event) {
      event.setProcessCode(this.sessionId);
      String dataName = event.getModuleType().name();
      int successCount = event.getSuccessCount();
      int failureCount = event.getFailedCount();
      int totalCount = event.getTotalCount();
      if (AppLogger.isEnabled()) {
         AppLogger.debug(TAG, "[onFinishEvent] " + dataName + " s:" + String.valueOf(successCount) + " f:" + String.valueOf(failureCount) + " total:" + String.valueOf(totalCount));
      }

      // onRestoreFinish updates the progress first, so callbacks receive the event with its total
      // progress already set.
      this.onRestoreFinish(event);
      synchronized(this.callbacks) {
         int remaining = this.callbacks.beginBroadcast();

         while(true) {
            int index = remaining - 1;
            if (remaining <= 0) {
               this.callbacks.finishBroadcast();
               return;
            }

            try {
               ((ProcessCallback)this.callbacks.getBroadcastItem(index)).onFinished(event);
            } catch (RemoteException e) {
               AppLogger.warn(TAG, "[onFinishEvent]", e);
            }

            remaining = index;
         }
      }
   }

   /**
    * Returns true to go on to the next module. A ProcessFactory constructor that throws
    * IllegalStateException skips only this module. A false runProcess, a stopped process or an
    * aborted process ends the run. With no brInfo, the config gets null info.
    */
   protected boolean runTarget(ModuleType dataType, RestoreService.ProcessFlags flags) {
      BRInfo info;
      if (this.brInfo != null) {
         info = this.brInfo.getInfo(dataType);
      } else {
         info = null;
      }

      BackupTaskConfig config = this.createProcessConfig(dataType, flags, info);

      try {
         this.process = new ProcessFactory(this, config);
      } catch (IllegalStateException e) {
         AppLogger.warn(TAG, "IllegalStateException", e);
         return true;
      }

      AppLogger.debug(TAG, "[onHandleIntent] Run Process : " + this.process.getName());
      if (!this.runProcess(config, flags)) {
         return false;
      } else {
         AppLogger.debug(TAG, "[onHandleIntent] Finish Process : " + this.process.getName());
         if (!this.process.isStopped() && !this.process.isAborted()) {
            return true;
         } else {
            AppLogger.debug(TAG, "[onHandleIntent] Cancel Process.");
            return false;
         }
      }
   }

   static {
      TAG = "d";
   }

   /**
    * Per-run settings made by createProcessInfo; foreground becomes true only after
    * startForeground succeeds.
    */
   protected static class ProcessFlags {
      protected boolean excludePhotos;
      protected boolean foreground = false;
   }
}
