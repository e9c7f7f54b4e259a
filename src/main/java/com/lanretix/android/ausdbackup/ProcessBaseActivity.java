/*
 * Binds this screen to the backup or restore service chosen by mode, wraps the returned binder in
 * a ServiceProxy, and passes callback registration and capability checks through it. A
 * StatusPollTask keeps reading the running flag from ProcessPreferences on a background thread,
 * shows progress while it runs, and clears itself through onTaskFinished. The call order is:
 * bindProcessService, then wait for onServiceBound, then sendStartRequest or isServiceAvailable,
 * then unbindProcessService. Helper methods build per-target process objects, look up and toggle
 * entries in a status list, and report module sizes to analytics. The key_from_external extra is
 * read in onCreate and copied into intents started from this screen.
 */
package com.lanretix.android.ausdbackup;

import app.backup.ipc.BackupProcessService2;
import app.backup.ipc.RestoreProcessService2;
import app.backup.ipc.ProcessCallback;
import app.backup.modules.AppSettingsModule;
import app.backup.modules.ModuleType;
import app.backup.modules.WifiSettingModule;
import app.dialog.BaseActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupBase;
import com.lanretix.android.ausdbackup.process.sdbackup.SdCalendarBackup;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupContacts;
import com.lanretix.android.ausdbackup.process.sdbackup.SdImageBackup;
import com.lanretix.android.ausdbackup.process.sdbackup.SdMailBackup;
import com.lanretix.android.ausdbackup.process.sdbackup.SdSmsBackup;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupTask;
import com.lanretix.android.ausdbackup.process.sdbackup.SdVideoBackup;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.BaseProcessPreferences;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.process.ProcessDataStatusBase;

import java.util.HashMap;
import java.util.List;

import host.ProcessHost;

public abstract class ProcessBaseActivity extends BaseActivity implements ProcessHost {

    /**
     * Non-null only while a poll runs. startPolling refuses to start a second poll, and
     * onTaskFinished clears this field.
     */
    private StatusPollTask pollTask;
    /**
     * Created in bindProcessService before binding and cleared on unbind or disconnect. Its
     * presence is what marks the service as bound.
     */
    private ServiceProxy serviceProxy;
    private final ServiceConnection serviceConnection;

    protected boolean fromExternal;

    public ProcessBaseActivity() {
        super();
        serviceProxy = null;
        pollTask = null;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The proxy may already be gone if unbindProcessService ran before the connection
                // arrived. The binder is attached only when a proxy exists, but the hook runs
                // either way.
                if (serviceProxy != null) {
                    serviceProxy.attachBinder(service);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The hook runs before the proxy is detached, so isServiceAvailable and the
                // request methods still reach the old binder during it. After this, requests are
                // dropped.
                onServiceUnbound();
                if (serviceProxy != null) {
                    serviceProxy.detachBinder();
                    serviceProxy = null;
                }
            }
        };
        fromExternal = false;
    }

    /**
     * A second call while a proxy exists does nothing, so the service is bound at most once until
     * a disconnect or unbind clears the proxy.
     */
    protected void bindProcessService(boolean isBackupMode) {
        if (serviceProxy != null) {
            return;
        }
        // The proxy must exist before bindService, because onServiceConnected attaches the binder
        // only to an existing proxy.
        serviceProxy = new ServiceProxy(isBackupMode);
				Intent intent = new Intent(getApplicationContext(), getServiceClass(isBackupMode));
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
        // arrive later on the main thread, not during this call.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void cancelPolling() {
        if (pollTask != null) {
            // Passing true interrupts a sleeping poll; pollStatus logs the exception and its loop
            // then stops on isCancelled. The field is cleared later, in onTaskFinished, reached
            // through onCancelled.
            pollTask.cancel(true);
        }
    }

    /**
     * Returns a new, unstarted process object for one target, or null for targets without a case
     * here. ADDRESS_BOOK is the only case that receives isV3.
     */
    protected SdBackupBase createProcess(BackupTarget target, ProcessContract.BackupCallback masterProcess, boolean isV3) {
        SdBackupBase process = null;
        switch (target) {
            case APP_SETTINGS:
                process = new AppSettingsModule(this, masterProcess);
                break;
            case MAIL:
                process = new SdMailBackup(this, null, masterProcess, null);
                break;
            case SMS:
                process = new SdSmsBackup(this, null, masterProcess, null);
                break;
            case CALENDAR:
                process = new SdCalendarBackup(this, null, masterProcess, null);
                break;
            case ADDRESS_BOOK:
                process = new SdBackupContacts(this, null, masterProcess, isV3, null);
                break;
            case IMAGE:
                process = new SdImageBackup(this, null, masterProcess, null);
                break;
            case VIDEO:
                process = new SdVideoBackup(this, null, masterProcess, null);
                break;
            case WIFI_SETTING:
                process = new WifiSettingModule(this, masterProcess);
                break;
            default:
                break;
        }
        return process;
    }

    /**
     * Builds a throwaway process only to read its getModeId value. A target without a process
     * gives 0.
     */
    protected int getProcessCount(BackupTarget target, ProcessContract.BackupCallback masterProcess, boolean isV3) {
        SdBackupTask process = createProcess(target, masterProcess, isV3);
        return process == null ? 0 : process.getModeId();
    }

    /**
     * Linear search that compares getItem by reference identity and returns the first match. A
     * null list or no match gives null, and null entries are skipped.
     */
    protected ProcessDataStatusBase findStatus(TargetItem targetItem, List<? extends ProcessDataStatusBase> processMap) {
        if (processMap == null) {
            return null;
        }
        for (ProcessDataStatusBase item : processMap) {
            if (item == null) {
                continue;
            }
            if (item.getItem() == targetItem) {
                return item;
            }
        }
        return null;
    }

    protected boolean hasActiveStatus(TargetItem targetItem, List<ProcessDataStatusBase> processMap) {
        ProcessDataStatusBase item = findStatus(targetItem, processMap);
        // True only when the entry exists and is checked; a missing entry counts as unchecked.
        return item != null && item.isChecked();
    }

    protected Class getServiceClass(boolean isBackupMode) {
        return isBackupMode ? BackupProcessService.class : RestoreProcessService.class;
    }

    /**
     * Works like getProcessCount but reads getRestoreState from the throwaway process; 0 when the
     * target has no process.
     */
    protected int getProcessTotal(BackupTarget target, ProcessContract.BackupCallback masterProcess, boolean isV3) {
        SdBackupTask process = createProcess(target, masterProcess, isV3);
        return process == null ? 0 : process.getRestoreState();
    }

    protected boolean isFromExternal() {
        return fromExternal;
    }

    /**
     * Creates a new preferences object on each call. Only the stored value 2 counts as enabled;
     * every other value gives false. StatusPollTask calls this from a background thread through
     * checkOptionEnabled.
     */
    protected boolean isOptionEnabled(boolean isBackupMode) {
        BaseProcessPreferences prefs = ProcessPreferences.create(this);
        int enabled;
        if (isBackupMode) {
            enabled = prefs.getBackupProcessRunning();
        } else {
            enabled = prefs.getRestoreProcessRunning();
        }
        return enabled == 2;
    }

    protected boolean isServiceAvailable(ProcessEnums.ProcessType targetProcess) {
        // False when not bound. Before the binder arrives, or when the remote call fails,
        // ServiceProxy.isEnabled also returns false.
        return serviceProxy != null && serviceProxy.isEnabled(targetProcess);
    }

    @Override
    public boolean checkOptionEnabled(boolean isBackupMode) {
        return isOptionEnabled(isBackupMode);
    }

    /**
     * Hook called after the binder is attached; the default does nothing.
     */
    protected void onServiceBound() {
    }

    protected void onServiceUnbound() {
    }

    protected void sendStartRequest(ProcessCallback callback) {
        // Ignored silently when not bound. If bound but the binder has not arrived, the proxy only
        // logs the failure and registers nothing, so call this after onServiceBound.
        if (serviceProxy != null) {
            serviceProxy.sendStartRequest(callback);
        }
    }

    /**
     * Collects size info only for targets that map to a module type and have an entry in brInfo. A
     * later target with the same module type overwrites the earlier one. Analytics are told only
     * when at least one module was found.
     */
    protected void reportModuleSizes(boolean isBackupMode, BackupTarget[] targets, BRTargetFileInfo brInfo) {
        AppLogger.debug("option" + '=' + isBackupMode);
        ModuleType module;
        BRInfo moduleInfo;
        HashMap<ModuleType, BRInfo> modules = new HashMap<>();
        for (BackupTarget target : targets) {
            module = target.toModuleType();
            if (module == null) {
                continue;
            }
            moduleInfo = brInfo.getInfo(module);
            if (moduleInfo == null) {
                continue;
            }
            modules.put(module, moduleInfo);
            AppLogger.debug("module" + '=' + module + ' ' + "size" + '=' + moduleInfo.getSize() + ' ' + "count" + '=' + moduleInfo.getCount());
        }
        if (!modules.isEmpty()) {
            DummyAnalytics.setUserOptions(isBackupMode, modules);
        }
    }

    protected void setStatusEnabled(TargetItem targetItem, List<ProcessDataStatusBase> processMap, boolean isChecked) {
        ProcessDataStatusBase item = findStatus(targetItem, processMap);
        if (item == null) {
            return;
        }
        // An inactive entry can never become checked. For example, active=false with
        // isChecked=true stores false.
        item.setChecked(item.isActive() && isChecked);
    }

    protected void setStatusState(TargetItem targetItem, List<ProcessDataStatusBase> processMap, boolean isActive) {
        ProcessDataStatusBase item = findStatus(targetItem, processMap);
        if (item == null) {
            return;
        }
        item.setActive(isActive);
        // Deactivating also unchecks the entry, so these two setters keep every checked entry
        // active.
        if (!item.isActive()) {
            item.setChecked(false);
        }
    }

    protected void showErrorToast() {
        Toast.makeText(this, R.string.message_error_no_sd_card, Toast.LENGTH_SHORT).show();
    }

    protected void startPolling(boolean isBackupMode, ResultCallback callback) {
        // Only one poll runs at a time. A call while one runs is ignored, including its callback.
        if (pollTask != null) {
            return;
        }
        pollTask = new StatusPollTask(this, isBackupMode);
        pollTask.setCallback(callback);
        // execute must be called on the UI thread. onPreExecute then shows progress through
        // onTaskStarted.
        pollTask.execute();
    }

    /**
     * The proxy is cleared here as well as in onServiceDisconnected.
     */
    protected void unbindProcessService() {
        if (serviceProxy != null) {
            // unbindService does not deliver onServiceDisconnected, so the proxy is detached and
            // cleared here, which lets a later bindProcessService bind again. onServiceUnbound is
            // not called on this path.
            unbindService(serviceConnection);
            serviceProxy.detachBinder();
            serviceProxy = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Request codes 2, 8 and 16 close this screen with RESULT_OK when the child
				// returned OK. Code 4 also closes on result 32, with RESULT_CANCELED. Any other
				// result for these codes leaves the screen open, and other codes go to the base
				// class.
				switch (requestCode) {
					case 2: {
						if (resultCode == RESULT_OK) {
							setResult(RESULT_OK);
							finish();
						}
					} break;
					case 4: {
						switch (resultCode) {
							case RESULT_OK: {
								setResult(RESULT_OK);
								finish();
							} break;
							case 32: {
								setResult(RESULT_CANCELED);
								finish();
							} break;
						}
					} break;

					case 8: {
						if (resultCode == RESULT_OK) {
							if (data == null) {
								setResult(RESULT_OK);
							} else {
								// Only code 8 forwards the child's data to the caller.
								setResult(RESULT_OK, data);
							}
							finish();
						}
					} break;
					case 16: {
						if (resultCode == RESULT_OK) {
							setResult(RESULT_OK);
							finish();
						}
					} break;
					default: {
						super.onActivityResult(requestCode, resultCode, data);
					} break;
				}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so leaving without a later setResult reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        // False when the extra is absent. startActivity and startActivityForResult pass this value
        // on to child screens.
        fromExternal = intent.getBooleanExtra("key_from_external", false);
    }

    protected void sendStopRequest(ProcessCallback callback) {
        if (serviceProxy != null) {
            serviceProxy.sendStopRequest(callback);
        }
    }

    @Override
    public void onTaskFinished() {
        // Clearing the reference lets startPolling run again. It is reached from both a normal
        // finish and a cancellation.
        pollTask = null;
        hideProgress();
    }

    @Override
    public void onTaskStarted() {
        showProgress();
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            // Copies the flag so a child built on this class reads the same value in its onCreate.
            // A null intent goes to the base class unchanged.
            intent.putExtra("key_from_external", isFromExternal());
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("key_from_external", isFromExternal());
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Background wait that keeps calling checkOptionEnabled until it reports false, the try limit
     * is reached, or the task is cancelled. Its end is reported to the host and to an optional
     * ResultCallback.
     */
    private static class StatusPollTask extends AsyncTask<Void, Void, Boolean> {
        private final ProcessHost target;
        private final boolean isBackup;
        private ResultCallback resultCallback;

        @Override
        protected void onCancelled(Boolean result) {
            // Runs on the UI thread in place of onPostExecute when the task was cancelled.
            handleCancelled(result);
        }

        /**
         * AsyncTask.onCancelled(Boolean) calls this; handleCancelled already reports the end, so
         * it is not reported a second time here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        StatusPollTask(ProcessHost target, boolean isBackup) {
            resultCallback = null;
            this.target = target;
            this.isBackup = isBackup;
        }

        /**
         * The host is told first, so pollTask is already null when the callback runs. The callback
         * gets only the cancelled flag, not the poll result.
         */
        private void reportFinished(boolean cancelled) {
            target.onTaskFinished();
            if (resultCallback != null) {
                resultCallback.onFinished(cancelled);
            }
        }

        protected Boolean pollStatus(Void... params) {
            boolean isOption = true;
            int count = 0;
            // 最大100回、100ms間隔で状態を確認する
            while (isOption && !isCancelled()) {
                isOption = target.checkOptionEnabled(isBackup);
                if (++count >= 100) {
                    break;
                }
                if (isOption && !isCancelled()) {
                    try {
                        Thread.sleep(100);
                    } catch (Throwable e) {
                        AppLogger.error(e);
                    }
                }
            }
            // Once the flag reads not enabled and the task is not cancelled, an extra 3000 ms
            // pause comes before returning false.
            if (!isOption && !isCancelled()) {
                try {
                    Thread.sleep(3000);
                } catch (Throwable e) {
                    AppLogger.error(e);
                }
            }
            return isOption;
        }

        protected void handleCancelled(Boolean result) {
            super.onCancelled(result);
            // Reports cancelled=true regardless of the poll result.
            reportFinished(true);
        }

        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            // Passes isCancelled through, so the callback sees false after a normal end.
            reportFinished(this.isCancelled());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return pollStatus(params);
        }

        public void setCallback(ResultCallback callback) {
            resultCallback = callback;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so progress shows before the first
            // check.
            target.onTaskStarted();
        }
    }

    protected interface ResultCallback {
        /**
         * Receives the cancelled flag from reportFinished: true after cancelPolling, false after a
         * normal end.
         */
        void onFinished(boolean disabled);
    }

    /**
     * Wraps whichever AIDL interface the bound service returns. The mode fixed at construction
     * decides which of the two fields is used, and each remote call logs and swallows its errors.
     */
    private static class ServiceProxy {
        /**
         * True in backup mode, which selects the BackupProcessService2 interface; false selects
         * RestoreProcessService2.
         */
        private final boolean useRemoteService;
        private RestoreProcessService2 localService;
        private BackupProcessService2 remoteService;

        ServiceProxy(boolean isBackupMode) {
            localService = null;
            remoteService = null;
            useRemoteService = isBackupMode;
        }

        boolean isEnabled(ProcessEnums.ProcessType targetProcess) {
            try {
                // Asks the service about the process type by its enum name. A missing binder
                // throws NullPointerException here, and the catch turns it into false, as it does
                // any remote failure.
                return useRemoteService
                        ? remoteService.canBackupFile(targetProcess.name())
                        : localService.canRestoreFile(targetProcess.name());
            } catch (Throwable e) {
                AppLogger.error(e);
                return false;
            }
        }

        void attachBinder(IBinder binder) {
            if (useRemoteService) {
                // asInterface turns the raw binder into the typed interface for this proxy's mode.
                remoteService = BackupProcessService2.BackupProcessStub.asInterface(binder);
            } else {
                localService = RestoreProcessService2.RestoreProcessStub.asInterface(binder);
            }
        }

        void detachBinder() {
            if (useRemoteService) {
                remoteService = null;
            } else {
                localService = null;
            }
        }

        void sendStartRequest(ProcessCallback callback) {
            try {
                if (useRemoteService) {
                    remoteService.registerCallback(callback);
                } else {
                    localService.registerCallback(callback);
                }
            } catch (Throwable e) {
                AppLogger.error(e);
            }
        }

        void sendStopRequest(ProcessCallback callback) {
            try {
                if (useRemoteService) {
                    remoteService.unregisterCallback(callback);
                } else {
                    localService.unregisterCallback(callback);
                }
            } catch (Throwable e) {
                AppLogger.error(e);
            }
        }
    }

}
