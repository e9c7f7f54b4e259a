/*
 * Runs started intents one at a time on a private handler thread, in the manner of a queueing
 * intent service. It also listens for in-process stop and error broadcasts addressed to the
 * concrete subclass by class name. onStartCommand first offers each intent to handleLocalIntent;
 * anything not consumed takes the wake lock and is queued, and ServiceHandler later passes it to
 * onHandleTask and stops the service for that start id. A matching stop or error broadcast clears
 * the queue, releases the wake lock, calls the subclass hook and stops the service. The handler,
 * looper, receiver and wake lock are set up in onCreate and torn down in onDestroy.
 */
package app.backup.ipc;

import app.backup.modules.ModuleConfig;
import app.contacts.query.FileUtils;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBusException;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

public abstract class IntentTaskService extends Service {
   private static final String TAG;
   /**
    * Registered with LocalBroadcastManager in onCreate, so it runs on the main thread while tasks
    * run on the handler thread; its result is only logged.
    */
   private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         boolean result = IntentTaskService.this.handleLocalIntent(intent);
         AppLogger.debug("result=" + result);
      }
   };
   /**
    * Chooses between redelivery and not-sticky restart in getStartFlags.
    */
   private boolean redeliver;
   /**
    * Set to true by a matching stop broadcast and reset to false on every onStartCommand, before
    * the intent is examined.
    */
   public boolean stopped;
   private String threadName;
   /**
    * Created in onCreate; the handler posts to the worker thread's looper, which onDestroy quits.
    */
   private volatile IntentTaskService.ServiceHandler handler;
   private volatile Looper looper;
   /**
    * Made non-reference-counted in onCreate, so a single release undoes any number of acquire
    * calls.
    */
   private PowerManager.WakeLock wakeLock = null;

   public IntentTaskService(String threadName) {
      this.threadName = threadName;
   }

   /**
    * Reports whether the removed task's root intent targets a class under a fixed package prefix;
    * a null intent, a missing component or an empty class name all give false.
    */
   private boolean isBackupComponent(Intent intent) {
      AppLogger.debug("rootIntent=" + intent);
      boolean result = false;
      if (intent == null) {
         return false;
      } else {
         ComponentName component = intent.getComponent();
         AppLogger.debug("ComponentName=" + component);
         if (component == null) {
            return false;
         } else {
            String className = component.getClassName();
            AppLogger.debug("class name=" + className);
            if (StringUtils.isNotEmpty(className) && className.startsWith("com.lanretix.android.ausdbackup")) {
               result = true;
            }

            return result;
         }
      }
   }

   /**
    * Local broadcasts stay inside this process, so only receivers registered through
    * LocalBroadcastManager, such as resultReceiver, see them.
    */
   protected static void sendLocalBroadcast(Context context, Intent intent) {
      AppLogger.debug("action=" + intent.getAction());
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
   }

   /**
    * Targets a service by class name: only the instance whose getClass().getName() equals
    * className acts on it, as handleLocalIntent checks.
    */
   public static void sendProcessError(Context context, String className) {
      AppLogger.debug("name=" + className);
      sendLocalBroadcast(context, (new Intent("com.lanretix.android.datadefend.service_PROCESS_ERROR")).putExtra("EXTRA_CLASS", className));
   }

   /**
    * Same as sendProcessError, but it also carries an error code, which reaches onProcessError
    * unchanged.
    */
   public static void sendProcessErrorWithCode(Context context, String className, String errorCode) {
      AppLogger.debug("name=" + className + " errorCode=" + errorCode);
      sendLocalBroadcast(context, (new Intent("com.lanretix.android.datadefend.service_PROCESS_ERROR")).putExtra("EXTRA_CLASS", className).putExtra("EXTRA_ERROR_CODE", errorCode));
   }

   public static void sendProcessStop(Context context, String className) {
      AppLogger.debug("name=" + className);
      sendLocalBroadcast(context, (new Intent("com.lanretix.android.datadefend.service_PROCESS_STOP")).putExtra("EXTRA_CLASS", className));
   }

   protected IntentFilter createStopAndErrorFilter() {
      IntentFilter filter = new IntentFilter("com.lanretix.android.datadefend.service_PROCESS_STOP");
      filter.addAction("com.lanretix.android.datadefend.service_PROCESS_ERROR");
      return filter;
   }

   /**
    * 3 and 2 are Service.START_REDELIVER_INTENT and START_NOT_STICKY: with redeliver set, the
    * system restarts a killed service with its pending intent; otherwise it does not restart it.
    */
   protected int getStartFlags() {
      byte flags;
      if (this.redeliver) {
         flags = 3;
      } else {
         flags = 2;
      }

      return flags;
   }

   /**
    * Consumes an intent only when its EXTRA_CLASS equals this object's runtime class name and its
    * action is stop or error. Anything else, including a null intent, returns false, so
    * onStartCommand queues it. Both consumed cases release the wake lock and drop every queued
    * message before calling the hook, so no later queued start runs. Example: a stop broadcast
    * naming another subclass fails the class check and leaves this service untouched.
    */
   protected boolean handleLocalIntent(Intent intent) {
      String action;
      if (intent != null) {
         action = intent.getAction();
      } else {
         action = "";
      }

      String targetClass;
      if (intent != null) {
         targetClass = intent.getStringExtra("EXTRA_CLASS");
      } else {
         targetClass = null;
      }

      String ownName = this.getClass().getName();
      AppLogger.debug("action:" + action + " name=" + targetClass + " this name=" + ownName);
      if (!ownName.equals(targetClass)) {
         return false;
      } else {
         // A non-null intent with no action arrives here as null, so it is normalised before the
         // equals calls.
         if (action == null) {
            action = "";
         }

         if (!action.equals("com.lanretix.android.datadefend.service_PROCESS_STOP")) {
            if (!action.equals("com.lanretix.android.datadefend.service_PROCESS_ERROR")) {
               return false;
            } else {
               this.wakeLock.release();
               this.handler.removeCallbacksAndMessages((Object)null);
               this.onProcessError(intent.getStringExtra("EXTRA_ERROR_CODE"));
               this.stopSelf();
               return true;
            }
         } else {
            // Only the stop path sets stopped; the error path leaves it as it was.
            this.stopped = true;
            this.wakeLock.release();
            this.handler.removeCallbacksAndMessages((Object)null);
            this.onStopProcess();
            this.stopSelf();
            return true;
         }
      }
   }

   protected abstract void onProcessError(String errorCode);

   /**
    * Called on the handler thread with the start id of the onStartCommand that queued the intent;
    * right after it returns, the service is stopped for that id.
    */
   protected abstract void onHandleTask(Intent intent, int startId);

   protected abstract void onStopProcess();

   public void onCreate() {
      super.onCreate();
      try {
         ModuleConfig.getConfig().register(this);
      } catch (EventBusException e) {
         // A service without @Subscribe methods takes no module events.
         AppLogger.debug("no event subscriber: " + e.getMessage());
      }
      // The thread must be started before getLooper, which blocks until the thread's looper
      // exists.
      HandlerThread thread = new HandlerThread("IntentService[" + this.threadName + "]");
      thread.start();
      this.looper = thread.getLooper();
      this.handler = new IntentTaskService.ServiceHandler(this.looper);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.resultReceiver, this.createStopAndErrorFilter());
      PowerManager powerManager = (PowerManager)this.getSystemService("power");
      int levelAndFlags;
      // Level 1 is PowerManager.PARTIAL_WAKE_LOCK; the other level is used only when FileUtils
      // reports external storage as writable.
      if (FileUtils.canWriteExternal) {
         levelAndFlags = 6;
      } else {
         levelAndFlags = 1;
      }

      this.wakeLock = powerManager.newWakeLock(levelAndFlags, TAG);
      this.wakeLock.setReferenceCounted(false);
   }

   /**
    * Quitting the looper discards messages still queued, so any intents not yet handled are
    * dropped.
    */
   public void onDestroy() {
      this.wakeLock.release();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.resultReceiver);
      this.looper.quit();
      ModuleConfig.getConfig().unregister(this);
   }

   /**
    * A null intent passes through handleLocalIntent unconsumed and is still queued. ServiceHandler
    * then skips onHandleTask, because a null obj is not an Intent, and only stops the service for
    * that id.
    */
   public int onStartCommand(Intent intent, int flags, int startId) {
      String action;
      if (intent != null) {
         action = intent.getAction();
      } else {
         action = "";
      }

      AppLogger.debug("action:" + action);
      this.stopped = false;
      if (!this.handleLocalIntent(intent)) {
         // Each queued task holds the wake lock for at most 600000 ms, ten minutes, unless a stop,
         // an error or onDestroy releases it sooner.
         this.wakeLock.acquire(600000L);
         Message message = this.handler.obtainMessage();
         // arg1 carries the start id, so the handler can call stopSelf(startId) for this exact
         // request.
         message.arg1 = startId;
         message.obj = intent;
         this.handler.sendMessage(message);
      }

      return this.getStartFlags();
   }

   /**
    * Only a removed task whose root passes isBackupComponent cancels work: queued messages are
    * dropped and onStopProcess runs.
    */
   public void onTaskRemoved(Intent rootIntent) {
      AppLogger.logStart();
      if (this.isBackupComponent(rootIntent)) {
         AppLogger.debug("Application task remove.");
         this.handler.removeCallbacksAndMessages((Object)null);
         this.onStopProcess();
         super.onTaskRemoved(rootIntent);
      } else {
         AppLogger.debug("Other task remove.");
      }

      AppLogger.logEnd();
   }

   static {
      TAG = "Q2.b";
   }

   /**
    * Bound to the worker looper, so messages are handled one after another in arrival order.
    */
   private final class ServiceHandler extends Handler {
      public ServiceHandler(Looper looper) {
         super(looper);
      }

      public void handleMessage(Message message) {
         AppLogger.debug("msg=" + message);
         if (message != null) {
            AppLogger.debug("msg.obj=" + message.obj + " msg.arg1=" + message.arg1);
            Object payload = message.obj;
            if (payload instanceof Intent) {
               IntentTaskService.this.onHandleTask((Intent)payload, message.arg1);
            }

            // stopSelf with a start id stops the service only if no newer start request has
            // arrived, so a queue of several intents keeps it alive until the last one.
            IntentTaskService.this.stopSelf(message.arg1);
         }

      }
   }
}
