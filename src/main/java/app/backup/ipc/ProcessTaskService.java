/*
 * Adds process control to the queueing base service. The stop and error hooks are forwarded to the
 * current process object returned by getProcess. A free-space broadcast matching that process's
 * type becomes a process error addressed to this class. Subclasses can rewrite or suppress error
 * codes through mapErrorCode.
 */
package app.backup.ipc;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import backup.process.ProcessFactory;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ProcessTaskService extends IntentTaskService {
   private static final String TAG;
   /**
    * Hands the modules' global "free space exceeded" broadcast for this service's process type on
    * as the not-enough-space process error (BU-03), which ends the waiting module.
    */
   private final BroadcastReceiver freeSpaceReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         ProcessContract process = ProcessTaskService.this.getProcess();
         if (process != null && process.getProcessType().name().equals(intent.getStringExtra("com.lanretix.android.datadefend.service.FREESPACE_EXCEEDED_ERROR_EXTRA_TYPE"))) {
            sendProcessErrorWithCode(ProcessTaskService.this, ProcessTaskService.this.getClass().getName(), "BU-03");
         }
      }
   };

   public ProcessTaskService(String threadName) {
      super(threadName);
   }

   /**
    * May return null when no run is active; every caller here checks for that.
    */
   abstract ProcessFactory getProcess();

   public void onCreate() {
      super.onCreate();
      IntentFilter filter = new IntentFilter("com.lanretix.android.datadefend.service.ACTION_FREESPACE_EXCEEDED_ERROR");
      // The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps
      // from delivering the action to this receiver.
      if (Build.VERSION.SDK_INT >= 33) {
         this.registerReceiver(this.freeSpaceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         this.registerReceiver(this.freeSpaceReceiver, filter);
      }
   }

   public void onDestroy() {
      // Unregistered first, the reverse of onCreate, which registers it after the base setup.
      this.unregisterReceiver(this.freeSpaceReceiver);
      super.onDestroy();
   }

   protected void onProcessError(String errorCode) {
      AppLogger.warn(TAG, "[onErrorHandleIntent] errorCode = " + errorCode);
      ProcessContract process = this.getProcess();
      if (process != null) {
         ProcessEnums.ProcessType processType = process.getProcessType();
         AppLogger.warn(TAG, "[onErrorHandleIntent] processType = " + processType);
         // A null or empty result from mapErrorCode skips notifyError entirely.
         errorCode = this.mapErrorCode(errorCode, processType);
         if (StringUtils.isEmpty(errorCode)) {
            return;
         }

         process.notifyError(errorCode);
      } else {
         AppLogger.warn(TAG, "[onErrorHandleIntent] Failure : process error");
      }

   }

   protected void onStopProcess() {
      AppLogger.warn(TAG, "[onStopHandleIntent]");
      ProcessContract process = this.getProcess();
      if (process != null) {
         // Only stops the process object; clearing the queue and stopping the service are done by
         // the base class around this call.
         process.stop();
      } else {
         AppLogger.warn(TAG, "Failure : process stop");
      }

   }

   /**
    * By default the code is kept unchanged; the process type lets subclasses map codes per type.
    */
   protected String mapErrorCode(String errorCode, ProcessEnums.ProcessType processType) {
      return errorCode;
   }

   static {
      TAG = "c";
   }
}
