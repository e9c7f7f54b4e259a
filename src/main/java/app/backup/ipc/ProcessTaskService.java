package app.backup.ipc;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import backup.process.ProcessFactory;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * Connects the stop and error callbacks to whatever process the subclass reports through
 * getProcess.
 */
public abstract class ProcessTaskService extends IntentTaskService {
   private static final String TAG2;

   public ProcessTaskService(String threadName) {
      super(threadName);
   }

   abstract ProcessFactory getProcess();

   protected void onProcessError(String errorCode) {
      AppLogger.warn(TAG2, "[onErrorHandleIntent] errorCode = " + errorCode);
      ProcessContract process = this.getProcess();
      if (process != null) {
         ProcessEnums.ProcessType processType = process.getProcessType();
         AppLogger.warn(TAG2, "[onErrorHandleIntent] processType = " + processType);
         // Subclasses may remap the error code per process type. An empty result means the error
         // is dropped and notifyError is not called.
         errorCode = this.mapErrorCode(errorCode, processType);
         if (StringUtils.isEmpty(errorCode)) {
            return;
         }

         process.notifyError(errorCode);
      } else {
         AppLogger.warn(TAG2, "[onErrorHandleIntent] Failure : process error");
      }

   }

   protected void onStopProcess() {
      AppLogger.warn(TAG2, "[onStopHandleIntent]");
      ProcessContract process = this.getProcess();
      if (process != null) {
         process.stop();
      } else {
         AppLogger.warn(TAG2, "Failure : process stop");
      }

   }

   /**
    * By default the error code passes through unchanged.
    */
   protected String mapErrorCode(String errorCode, ProcessEnums.ProcessType processType) {
      return errorCode;
   }

   static {
      TAG2 = "c";
   }
}
