/*
 * Binds to a file-info load service and starts work through it, refusing to start a second run
 * while the service reports it is running. startBinding binds first when needed and keeps the
 * StartInfo until onServiceConnected; once connected, it shows a duplicate-run confirm dialog if
 * the service is running, or else registers the StartCallback. When the dialog is shown, the info
 * waits in pendingStartInfo and is consumed once by startOrWait, which dispatches at once if the
 * service is stopped, or else calls restart and polls every 100 ms on a Handler until it stops.
 * StartCallback receives the service's callbacks, tracks its registered and started flags under
 * its own lock, and forwards events onto the activity's UI thread.
 */
package service;

import app.backup.modules.ModuleType;
import app.dialog.BaseToolbarFragment;
import app.dialog.ConfirmDialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.FragmentHost;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.services.IFileInfoLoadService;
import com.lanretix.android.mamoru.services.IFileInfoLoadServiceCallback;
import com.lanretix.android.mamoru.services.ModuleService;
import com.lanretix.android.mamoru.services.info.ErrorInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceStarter {
    protected final FragmentHost activityHost;
    protected final StartCallback callback;
    protected final int requestCode;
    /**
     * Holds the info passed to startBinding while a bind is in progress; onServiceConnected clears
     * it only when it also found a live activity.
     */
    protected StartInfo startInfo = null;
    /**
     * Set when the duplicate-run dialog is shown, consumed by dispatchStart, and dropped when the
     * activity disappears while waiting for the service to stop.
     */
    protected StartInfo pendingStartInfo = null;
    /**
     * Null means not connected; it is set on connect and cleared by unbind, unbindIfBound and
     * disconnection.
     */
    private IFileInfoLoadService boundService = null;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        /** サービスに接続されたので開始処理を行う */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            boundService = IFileInfoLoadService.FileInfoLoadServiceStub.asInterface(binder);
            FragmentActivity activity = activityHost.getSafeActivity();
            AppLogger.logStart("service=" + boundService +
                    "\nactivity=" + activity +
                    "\nbindStartInfo=" + startInfo);
            // If the activity is gone or no start was requested, nothing is started and startInfo
            // is kept as it is.
            if (activity != null &&
                    startInfo != null) {
                if (!showDialogIfRunning(activity, startInfo.duplicationRequestInfo, startInfo)) {
                    // 既存のモジュールが動いて無い時だけコールバックを登録
                    if (callback.registerWith(boundService, startInfo)) {
                        callback.onStart(startInfo);
                    }
                }
                startInfo = null;
                AppLogger.logEnd();
            }
        }

        /** サービスが切断されたので後始末をする */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLogger.logStart();
            // Unregistering needs the current service reference, so it runs before the field is
            // cleared.
            callback.unregister(boundService);
            boundService = null;
            unbindIfBound();
            AppLogger.logEnd();
        }
    };

    public ServiceStarter(FragmentHost activityHost, StartCallback callback, int requestCode) {
        this.activityHost = activityHost;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    /**
     * duplicationRequestInfo is used as the request code of the duplicate-run dialog; modules is
     * only carried and printed here.
     */
    public static abstract class StartInfo {
        public final ArrayList modules;
        public final int duplicationRequestInfo;

        public StartInfo(ArrayList modules, int duplicationRequestInfo) {
            this.modules = modules;
            this.duplicationRequestInfo = duplicationRequestInfo;
        }

        @Override
        public String toString() {
            return "StartInfo{" +
                    "modules=" + modules +
                    ", duplicationRequestInfo=" + duplicationRequestInfo +
                    '}';
        }
    }

    /**
     * サービスからコールバックを受けるクラス.
     * Activityのライフタイムに従ってここに登録/登録解除をする
     */
    public static abstract class StartCallback extends IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub {
        protected final FragmentHost gate;
        /**
         * The service class, used both for the bind Intent and for ModuleService.startService in
         * restart.
         */
        protected final Class clazz;

        /**
         * registered is true after registerCallback and onBindStart have both succeeded; started
         * is set by onFileListLoaded and cleared on completion or by retryIfStarted, and it gates
         * forwarding of loaded and completion events.
         */
        private boolean registered = false;
        private boolean started = false;

        protected StartCallback(FragmentHost gate, Class clazz) {
            this.gate = gate;
            this.clazz = clazz;
        }

        /** コールバックからの完了を処理する */
        protected abstract void onError(BRTargetFileInfo fileInfo, boolean cancel, ErrorInfo errorInfo);

        /** コールバックからの処理中のファイルを処理する */
        protected abstract void onAction(BRTargetFileInfo fileInfo, ModuleType modules);

        protected abstract void onBindStart(StartInfo startInfo);

        /** コールバック登録後の開始を処理する */
        protected abstract void onStart(StartInfo startInfo);

        protected abstract void onModules(List errors);

        /**
         * Result code 2 is reported as a cancel, so 2 gives cancel=true and any other code gives
         * false.
         */
        private void notifyError(BRTargetFileInfo fileInfo, int completeCode, ErrorInfo errorInfo) {
            onError(fileInfo, completeCode == 2, errorInfo);
        }

        private void notifyAction(BRTargetFileInfo fileInfo, ModuleType modules) {
            onAction(fileInfo, modules);
        }

        private void notifyList(List errors) {
            onModules(errors);
        }

        public Class getClazz() {
            return clazz;
        }

        public boolean isRegistered() {
            return registered;
        }

        /**
         * A null service or any throwable leaves registered unchanged, and that value is what gets
         * returned; onBindStart runs only after registerCallback has succeeded.
         */
        public boolean registerWith(IFileInfoLoadService service, StartInfo startInfo) {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                if (service != null) {
                    try {
                        service.registerCallback(this);

                        onBindStart(startInfo);
                        registered = true;
                    } catch (Throwable e) {
                        AppLogger.error(e);
                    }
                }

                AppLogger.logEnd(this.toString());
                return registered;
            }
        }

        protected void restart() {
            AppLogger.logStart(this.toString());
            ModuleService.startService(gate.getContext(), clazz);
            AppLogger.logEnd(this.toString());
        }

        public void unbind(ServiceConnection serviceConnection) {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                gate.getContext().unbindService(serviceConnection);
                AppLogger.logEnd(this.toString());
            }
        }

        /**
         * The flag is cleared even when the service is null or unregisterCallback throws, so a
         * later registerWith will register again.
         */
        public void unregister(IFileInfoLoadService service) {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                if (service != null &&
                        registered) {
                    try {
                        service.unregisterCallback(this);

                    } catch (Throwable e) {
                        AppLogger.error(e);
                    }
                }

                registered = false;
                AppLogger.logEnd(this.toString());
            }
        }

        @Override
        public void onFileInfoLoaded(BRTargetFileInfo fileInfo, String action) {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                final ModuleType modules = ModuleType.valueOf(action);
                AppLogger.debug("action name=" + action + " types=" + modules);
                Activity activity = gate.getSafeActivity();
                // Events that arrive before the file list, after completion, or with no activity
                // are dropped rather than queued.
                if (activity != null &&
                        started) {
                    activity.runOnUiThread(() -> notifyAction(fileInfo, modules));
                }

                AppLogger.logEnd(this.toString());
            }

        }

        @Override
        public void onFileInfoLoadCompleted(int resultCode, BRTargetFileInfo fileInfo, ErrorInfo errorInfo) {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                Activity activity = gate.getSafeActivity();
                if (activity != null &&
                        started) {
                    activity.runOnUiThread(() -> notifyError(fileInfo, resultCode, errorInfo));
                }

                // Cleared whether or not the event was forwarded, so later loaded events are
                // ignored until the next file list arrives.
                started = false;
                AppLogger.logEnd(this.toString());
            }
        }

        @Override
        public void onFileListLoaded(List errorInfoList) {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                // Set before posting, so loaded events that follow the list are forwarded even
                // when this activity is gone.
                started = true;

                Activity activity = gate.getSafeActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> notifyList(errorInfoList));
                }

                AppLogger.logEnd(this.toString());
            }
        }

        /**
         * A run counts as in progress once its list has loaded and before it completes; in that
         * case the service is started again so it keeps going after this screen lets go, and the
         * flag is then reset.
         */
        public void retryIfStarted() {
            synchronized (this) {
                AppLogger.logStart(this.toString());
                if (started) {
                    restart();
                }
                started = false;
                AppLogger.logEnd(this.toString());
            }
        }

        @Override
        public String toString() {
            return "Callback{" +
                    "gate=" + gate +
                    ", clazz=" + clazz +
                    ", register=" + registered +
                    ", start=" + started +
                    '}';
        }
    }

    /** 開始情報を受け取るリスナー */
    public interface StartInfoListener {
        void accept(StartInfo startInfo);
    }

    /**
     * new Handler() uses the calling thread's Looper, so the polling runs on that thread every 100
     * ms until the service stops or the activity is gone.
     */
    private void retryLater(StartInfoListener action) {
        // stopped状態になるのを待ってから開始する
        Handler handler = new Handler();
        handler.postDelayed(()
                -> this.waitAndDispatch(action), 100);
    }

    /**
     * Returns false only when isRunning answers true; no connection, a false answer, or a throwing
     * call all count as stopped.
     */
    private boolean isServiceStopped() {
        if (boundService == null) {
            AppLogger.verbose("Not exist service");
        } else {
            try {
                if (boundService.isRunning()) {
                    return false;
                } else {
                    AppLogger.debug("Service not running");
                }
            } catch (Throwable e) {
                AppLogger.error(e);
            }
        }

        return true;
    }

    private void dispatchOnUiThread(StartInfoListener action) {

        dispatchStart(action);
    }

    /**
     * This makes one polling step: drop the pending start if the activity is gone, dispatch on the
     * UI thread if the service has stopped, or poll again.
     */
    private void waitAndDispatch(StartInfoListener action) {
        AppLogger.debug("post");
        Activity activity = activityHost.getSafeActivity();
        if (activity == null) {
            // 画面遷移等で完全にActityが消えているのでスルー
            pendingStartInfo = null;
        } else if (isServiceStopped()) {
            AppLogger.debug("Wait stop service end");
            activity.runOnUiThread(() ->
                    dispatchOnUiThread(action));

        } else {
            retryLater(action);
        }
    }

    /**
     * Consumes pendingStartInfo exactly once; a second dispatch with nothing pending logs a
     * warning and does not call the listener.
     */
    private void dispatchStart(StartInfoListener action) {
        StartInfo info = pendingStartInfo;
        pendingStartInfo = null;
        if (info == null) {
            AppLogger.warn(new IllegalStateException("Not exists StartInfo"));
        } else {
            action.accept(info);
        }
    }

    /**
     * Returns true only when already connected and the service is not running, even if
     * registerWith then fails; it returns false when there is no activity, when a bind has just
     * begun, or when the dialog was shown.
     */
    public boolean startBinding(StartInfo info) {
        FragmentActivity activity = activityHost.getSafeActivity();
        if (activity == null) {
            return false;
        }

        if (boundService == null) {
            // サービスの準備が出来ていない場合は接続を開始して後処理は行わない
            startInfo = info;
            Intent intent = new Intent(activity, callback.getClazz());
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            return false;
        }

        if (showDialogIfRunning(activity, info.duplicationRequestInfo, info)) {
            return false;
        }

        // A callback that is already registered only gets onBindStart again, which avoids
        // registering it with the service twice.
        if (callback.isRegistered()) {
            callback.onBindStart(info);
        } else {
            callback.registerWith(boundService, info);
        }

        return true;
    }

    /**
     * The dialog targets the host only when the host is a BaseToolbarFragment, and it reports with
     * this starter's requestCode.
     */
    public void showDialog() {
        FragmentActivity activity = activityHost.getSafeActivity();
        if (activity == null) {
            return;
        }

        final ConfirmDialog dialog = ConfirmDialog.newInstance(
                R.string.dialog_overwrite_accept_reauth_title,
                R.string.dialog_overwrite_accept_reauth_desc,
                activityHost instanceof BaseToolbarFragment ? (BaseToolbarFragment)activityHost : null,
                requestCode);
        dialog.show(activity.getSupportFragmentManager(), ServiceStarter.class.getName());
    }

    /**
     * The requestCode parameter shadows the field; if isRunning throws, the error is logged and
     * false is returned, so the start goes ahead.
     */
    protected boolean showDialogIfRunning(FragmentActivity activity, int requestCode, StartInfo info) {
        if (boundService != null) {
            try {
                if (boundService.isRunning()) {
                    pendingStartInfo = info;
                    final ConfirmDialog dialog = ConfirmDialog.newInstanceWithPositive(
                            R.string.dialog_duplication_restore_warning_title,
                            R.string.dialog_duplication_restore_warning_description_restore_in_backup,
                            R.string.dialog_duplication_restore_warning_button_description_restore,
                            activityHost instanceof BaseToolbarFragment ? (BaseToolbarFragment)activityHost : null,
                            requestCode);
                    dialog.show(activity.getSupportFragmentManager(), ServiceStarter.class.getName());
                    AppLogger.logEnd("Running: show Dialog");
                    return true;
                } else {
                    AppLogger.logEnd("Not running: next process");
                }
            } catch (Throwable e) {
                AppLogger.error(e);
            }
        }

        return false;
    }

    /**
     * The order matters: unregister while the service reference is still set, then restart any run
     * still in progress, and only then release the connection.
     */
    public void unbind() {
        callback.unregister(boundService);
        callback.retryIfStarted();
        if (boundService != null) {
            callback.unbind(serviceConnection);
            boundService = null;
        }
    }

    /**
     * For example, with no connection the start is dispatched at once; with a running service, a
     * 100 ms poll is scheduled and restart is called.
     */
    public void startOrWait(StartInfoListener action) {
        if (isServiceStopped()) {
            dispatchStart(action);
        } else {
            AppLogger.debug("Wait stop service start");
            retryLater(action);
            callback.restart();
        }
    }

    public void unbindIfBound() {
        if (boundService != null) {
            callback.unbind(serviceConnection);
            boundService = null;
        }
    }
}
