/*
 * Works out the backup and restore status of SMS and RCS messages and runs both jobs by sending
 * local broadcasts to a separate messaging app and blocking until it replies. getPrimaryInfo and
 * getSecondaryInfo build SmsBRInfo objects whose states describe restore and backup readiness.
 * performBackup calls requestExport, moves the exported file into the target folder and records
 * the result. performRestore gathers backup files, unzipping them for RCS, and calls
 * requestImport. Each request shares the latch2 field with its receiver and with handleCancel, and
 * nearly every step branches on DeviceInfo.hasRcs(): RCS goes through a content URI with granted
 * permissions, while plain SMS uses file names.
 */
package com.lanretix.android.mamoru.services.modules;

import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;
import app.backup.sender.BackupBroadcastSender;
import app.backup.sender.DeviceInfo;
import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;

import backup.process.ProcessContract;
import backup.process.ProcessEnums.ProcessType;

import errors.ProcessException;
import errors.RcsException;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.ausdbackup.process.sdbackup.SdSmsBackup;
import com.lanretix.android.ausdbackup.process.sdbackup.SmsSdBackupProcess;
import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.ausdbackup.process.sms.RcsStatus;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.provider.MediaFileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import quamevia.ThreadCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import listener.BackupOption;

public abstract class BaseSmsModule extends SdSmsBackup implements BackupModule {

    private static final String TAG = BaseSmsModule.class.getSimpleName();

    /**
     * Replaced by requestExport, requestImport and requestRoomList, each creating a latch with
     * count 1 that its receiver or handleCancel counts down. Because the field is overwritten on
     * each request, only the latest waiting call can be released.
     */
    private CountDownLatch latch2;
    /**
     * Extras of the last broadcast received during requestExport; it stays null if nothing arrived
     * before the wait ended, and requestExport may add the export file URI to it.
     */
    protected Bundle exportResult;
    /**
     * Extras of the last broadcast received during requestImport; importAndCheck reads this field
     * and treats null as failure.
     */
    protected Bundle importResult;
    protected final ModuleFactory fileOps = new ModuleFactory(context, this);

    /**
     * Set only by the first constructor; the second leaves it null.
     */
    private ProcessType backupType;
    /**
     * Created only by the first constructor; the second constructor leaves it null, yet
     * performBackup and performRestore read it on non-RCS devices.
     */
    protected ProcessPreferences preferences = null;
    protected BRInfo brInfo;

    /**
     * Takes the process mode and data id for the superclass, then the info and process type that
     * later decide which export path and temp directory are used.
     */
    public BaseSmsModule(Context context, BackupOption backupOption, BackupTaskConfig backupTaskConfig) {
        super(context, backupOption, backupTaskConfig.getProcessMode(), backupTaskConfig.getDataId());
        brInfo = backupTaskConfig.getBrInfo();
        backupType = backupTaskConfig.getProcessType();
        // common objects
        preferences = ProcessPreferences.create(context);
    }

    /**
     * Leaves brInfo, backupType and preferences unset.
     */
    public BaseSmsModule(Context context, ProcessContract.BackupCallback callback) {
        super(context, null, callback, null);
    }

    /**
     * getPrimaryInfo, getSecondaryInfo and getBackupRcsInfo cast the result to SmsBRInfo, so an
     * override must still return that type.
     */
    public BRInfo createBackupInfo() {
        return new SmsBRInfo();
    }

    public BRInfo createInfo(long size, int count) {
        return new SmsBRInfo(size, count);
    }

    /**
     * Builds the restore-side status. The checks run in a fixed order: app install state, stored
     * data size, app update, install permission, then RCS status. The first failing check adds its
     * state and returns, so later states are never added on top of it.
     */
    @Override
    public BRInfo getPrimaryInfo() {

        long sdStorageUsedSize = getDataSize();
        // The count is 1 for any positive size and 0 otherwise; e.g. 5000 bytes gives 1, while 0
        // or -1 gives 0.
        int sdStorageBackupCount = -1 < sdStorageUsedSize && 0 < sdStorageUsedSize ? 1 : 0;

        SmsBRInfo info = (SmsBRInfo) createInfo(sdStorageUsedSize, sdStorageBackupCount);
        info.setDataType(dataType);

        PackageUtils.InstallStatus appState = DeviceInfo.getBackupStatus(context, ProcessType.SD_RESTORE);
        AppLogger.debug(TAG, "[getRestoreSDInfo] appState:" + appState);
        // isBackup is false here, so an app that is not installed asks for install when data
        // exists and hides the view only when size is 0.
        if (appState != PackageUtils.InstallStatus.Normal) {
            return applyAppState(appState, info, false);
        }

        // check internal data
        if (0 >= sdStorageUsedSize) {
            //SD Card is empty
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
            return info;
        }

        boolean isRcs = false;

        // Depends on the data type copied from the inherited dataType just above.
        if (info.isRcs()) {
            isRcs = true;
        }
        if (isRcs && DeviceInfo.isRcsUpdateNeeded()) {
            info.addState(BRInfo.BRState.STATE_NEED_APP_UPDATE);
            return info;
        }
        // On document-tree storage, plain SMS data also needs an app update whenever
        // DeviceInfo.isRcsUpdateNeeded() is true.
        if (FileUtils.supportsDocumentTree && info.isSms() && DeviceInfo.isRcsUpdateNeeded()) {
            info.addState(BRInfo.BRState.STATE_NEED_APP_UPDATE);
            return info;
        }

        if (!DeviceInfo.isBackupPermissionGranted(context)) {
            info.addState(BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION);
            return info;
        }

        // The RCS status state is added only when message permission is granted. A
        // ProcessException is only logged, and the info returns with whatever states it already
        // has.
        try {
            if (DeviceInfo.hasRcs()) {
                if (!checkMessagePermission(info)) {
                    return info;
                }

                RcsStatus status = requestRcsStatus();
                info.addState(status.getState());
            }
        } catch (ProcessException e) {
            AppLogger.error(TAG, "[getRestoreSDInfo] ", e);
        }
        return info;
    }

    /**
     * Builds the backup-side status. RCS devices are handed to getBackupRcsInfo. Otherwise the SMS
     * app's last-modified value decides whether data exists, and a successful result always
     * reports one chunk of DATA_SMS, not the real message size.
     */
    @Override
    public BRInfo getSecondaryInfo() {

        PackageUtils.InstallStatus appState = DeviceInfo.getBackupStatus(context, ProcessType.SD_BACKUP);
        AppLogger.debug(TAG, "[getBackupSDInfo] appState:" + appState);
        if (appState != PackageUtils.InstallStatus.Normal) {
            // With isBackup true, NotInstalled hides the view and Unable reports no data.
            return applyAppState(appState, (SmsBRInfo) createBackupInfo(), true);
        }

        if (!DeviceInfo.isBackupPermissionGranted(context)) {
            SmsBRInfo info = (SmsBRInfo) createBackupInfo();
            info.addState(BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION);
            return info;
        }

        if (DeviceInfo.hasRcs()) {
            return getBackupRcsInfo(ProcessType.SD_BACKUP);
        }

        long backupTargetSize;
        try {
            backupTargetSize = getBackupTargetSize();
        } catch (RcsException e) {
            AppLogger.debug(TAG, "[getBackupSDInfo]", e);
            // Returns bare info with no state and no data type when the SMS app cannot be reached.
            return createBackupInfo();
        }
        if (backupTargetSize == 0L) {
            BRInfo info = createBackupInfo();
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
            return info;
        }

        if (FileUtils.supportsDocumentTree) {
            BRInfo info = createBackupInfo();
            info.addState(BRInfo.BRState.STATE_NEED_APP_UPDATE);
            return info;
        }

        // The reported size is the fixed getChunkSize() value, 1,048,576 bytes, with a count of 1.
        SmsBRInfo info = (SmsBRInfo) createInfo(getChunkSize(), 1);
        info.setDataType(SmsBRInfo.DataType.DATA_SMS);
        return info;
    }

    /**
     * Maps the install state onto the given info and returns the same object. NotInstalled gives
     * STATE_VIEW_GONE for backup; for restore it gives STATE_NEED_APP_INSTALL when size is above
     * 0, else STATE_VIEW_GONE. Unable gives STATE_DATA_NONE for backup and
     * STATE_NEED_APP_ACTIVATION for restore. NotSupportVersion gives STATE_NEED_APP_UPDATE either
     * way, and Normal leaves the info unchanged.
     */
    protected BRInfo applyAppState(PackageUtils.InstallStatus appState, SmsBRInfo info, boolean isBackup) {
        switch (appState) {
            case NotInstalled:
                info.addState(isBackup ? BRInfo.BRState.STATE_VIEW_GONE :
                        (0 < info.getSize() ? BRInfo.BRState.STATE_NEED_APP_INSTALL : BRInfo.BRState.STATE_VIEW_GONE));
                break;
            case Unable:
                info.addState(isBackup ? BRInfo.BRState.STATE_DATA_NONE : BRInfo.BRState.STATE_NEED_APP_ACTIVATION);
                break;
            case NotSupportVersion:
                info.addState(BRInfo.BRState.STATE_NEED_APP_UPDATE);
                break;
            case Normal:
            default:
                break;
        }
        return info;
    }

    /**
     * By default returns the thread ids selected in the ThreadCache singleton and ignores
     * backupType. An empty selection gives an empty array.
     */
    protected String[] getExportFileNames(ProcessType backupType) {
        return (String[]) ThreadCache.getInstance(context).getSelectedThreadIds().toArray(new String[0]);
    }

    /**
     * Adds the size-over state but does not stop the backup; backupType is unused here.
     */
    protected void checkRcsSize(SmsBRInfo info, ProcessType backupType, ChatThread chatThread) {
        if (chatThread.isStorageExceeded()) {
            info.addState(BRInfo.BRState.STATE_RCS_BACKUP_SIZE_OVER);
        }
    }

    /**
     * Any non-null result from PermissionChecker counts as denied. In that case the permission
     * state is added and false tells the caller to return early.
     */
    protected boolean checkMessagePermission(BRInfo info) {
        if (PermissionChecker.getDeniedPermissions(context, 32) != null) {
            info.addState(BRInfo.BRState.STATE_NEED_MESSAGE_DATA_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Builds the RCS backup status: permission, app status, room list, size, app update, then size
     * limit. Only a normal status reaches requestRoomList, which blocks until the messaging app
     * answers. On success the info carries the ChatThread, its total size and a count of 1.
     */
    protected BRInfo getBackupRcsInfo(ProcessType backupType) {

        SmsBRInfo info = (SmsBRInfo) createBackupInfo();
        info.setDataType(SmsBRInfo.DataType.DATA_RCS);

        if (!checkMessagePermission(info)) {
            return info;
        }

        try {
            RcsStatus status = requestRcsStatus();
            info.addState(status.getState());
            if (!info.isNormal()) {
                // A device that still needs provisioning is shown as having no data rather than as
                // a provisioning problem.
                if (info.hasState(BRInfo.BRState.STATE_NEED_PROVISIONING)) {
                    info.removeState(BRInfo.BRState.STATE_NEED_PROVISIONING);
                    info.addState(BRInfo.BRState.STATE_DATA_NONE);
                }
                return info;
            }

            Bundle bundle = requestRoomList();

            ChatThread chatThread = new ChatThread(bundle);

            long size = chatThread.getTotalSize();
            AppLogger.debug(TAG, "[getBackupRcsInfo] chatTread size = " + size);

            // A room list whose total size is 0 means there is nothing to back up.
            if (size == 0L) {
                info.addState(BRInfo.BRState.STATE_DATA_NONE);
                return info;
            }

            if (FileUtils.supportsDocumentTree && DeviceInfo.isRcsUpdateNeeded()) {
                info.addState(BRInfo.BRState.STATE_NEED_APP_UPDATE);
                return info;
            }

            // Runs last, so the size-over state is added to an info that is otherwise complete and
            // still returned.
            checkRcsSize(info, backupType, chatThread);

            info.setChatThread(chatThread);
            info.setSize(size);
            info.setCount(1);

            return info;
        } catch (RcsException e) {
            AppLogger.error(TAG, "[getBackupRcsInfo] errorCode:" + e.getMessage(), e);
            // A fresh info replaces the old one, so the DATA_RCS type and any states added earlier
            // are dropped.
            info = new SmsBRInfo();
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
            return info;
        }
    }


    /**
     * Asks the SMS app when its messages last changed; 0 means it holds no messages. A timeout is
     * passed on as RcsException with the same code.
     */
    protected long getBackupTargetSize() throws RcsException {
        try {
            // Only the exception message is kept; the original cause is not attached to the
            // RcsException.
            return requestLastModified();
        } catch (ProcessException e) {
            throw new RcsException(e.getMessage());
        }
    }

    /**
     * Records one file's result; the name only goes to the log.
     */
    protected void addResult(String name, boolean success) {
        AppLogger.debug(TAG, "[addResult] name=" + name + " result=" + success);
        // The success flag is handed to the superclass, which keeps the outcome.
        recordResult(success);
    }

    /**
     * 1024 * 1024 = 1,048,576 bytes, reported by getSecondaryInfo as the SMS backup size.
     */
    public long getChunkSize() {
        return 1024 * 1024;
    }

    /**
     * Counting down the current latch wakes any thread blocked in requestExport, requestImport or
     * requestRoomList before the superclass handles the cancel. The woken method carries on as if
     * a reply had come, e.g. requestRoomList returns an empty bundle.
     */
    @Override
    public void handleCancel(Context context, String errCode) {
        if (latch2 != null && latch2.getCount() != 0) {
            latch2.countDown();
        }

        super.handleCancel(context, errCode);
    }

    /**
     * Consulted only on non-RCS devices by performBackup; returning false stops the backup before
     * any export.
     */
    protected boolean shouldProceed() {
        return true;
    }

    /**
     * Exports messages and stores the file in the backup target folder. The early returns before
     * the export record no result, because the initial reportResult already covers the item.
     * Progress moves to 50 after the export and to 100 after the move.
     */
    public void performBackup() {

        boolean isRcs = false;
        if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
            BaseSmsModule.SmsBRInfo smsBrInfo = (BaseSmsModule.SmsBRInfo) brInfo;
            isRcs = smsBrInfo.isRcs();
        }
        listener.onStart(getTitle(DeviceInfo.getTitleResId(isRcs)));

        reportResult(ModuleType.SMS, 1, 100L, 100L);
        // Since && binds tighter than ||, this reads as: non-RCS without the stored SMS
        // permission, or RCS with denied message permissions.
        if (!DeviceInfo.hasRcs() && !preferences.hasSmsPermission() || DeviceInfo.hasRcs() && PermissionChecker.getDeniedPermissions(context, 32) != null) {
            return;
        }

        if (!DeviceInfo.isBackupAvailable(context, ProcessType.SD_BACKUP)) {
            return;
        }

        // true means an RCS problem or a failed status query, so the backup stops.
        if (checkRcsStatus(ProcessType.SD_BACKUP)) {
            return;
        }

        String source = getTargetPath();
        if (StringUtils.isEmpty(source)) {
            return;
        }
        File dir = new File(source);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!DeviceInfo.hasRcs() && !shouldProceed()) {
            return;
        }

        // Clearing the temp folder before the export removes leftovers that could be mistaken for
        // the new file; non-RCS clears it again in finally.
        SmsSdBackupProcess.FolderOperation cleaner = new SmsSdBackupProcess.CleanFolderTask();
        cleaner.clean();
        File exportedFile = null;
        try {
            String exportedPath;
            try {
                // Any exception during the export, such as a missing temp directory, is recorded
                // as a failed backup.
                exportedPath = getExportedPath();
            } catch (Exception e) {
                recordResult(false);
                return;
            }

            if (StringUtils.isEmpty(exportedPath)) {
                recordResult(false);
                return;
            }
            // If the process already has a success or error outcome, this run records a failure
            // instead of overwriting it.
            if (isSuccess() || isErrorState()) {
                recordResult(false);
                return;
            }

            String dstPath = resolveSdPath(exportedPath);
            exportedFile = new File(dstPath);

            updateProgress(50L);

            File dstFile = new File(dir, exportedFile.getName());
            boolean result = false;
            try {
                // Rename is tried first. When it fails or throws, for example across storage
                // volumes, the file is copied instead.
                result = exportedFile.renameTo(dstFile);
            } catch (Exception e) {
                // Ignore
            }
            if (!result) {
                result = cleaner.copy(exportedFile, dstFile);
            }

            //failure
            if (!result) {
                // A failed copy is reported as running out of free space.
                sendFreeSpaceExceededError(ProcessType.SD_BACKUP);
            }

            // RCS records the result under a display name built from the destination path; SMS
            // records a plain result.
            if (DeviceInfo.hasRcs()) {
                addResult(DeviceInfo.getResultName(dstFile.getAbsolutePath()), result);
            } else {
                recordResult(result);
            }

            updateProgress(100L);

            if (FileUtils.canUseScopedStorageForSd()) {
                moveBackupToSd();
            }
        } finally {
            // RCS clears the exported file's parent directory, whose second flag comes from where
            // that file lives. Non-RCS clears the temp folder instead.
            if (DeviceInfo.hasRcs()) {
                if (exportedFile != null) {
                    FileModuleBase.cleanDirectory(exportedFile.getParentFile(), StorageUtils.isAusdbackupPath(exportedFile));
                }
            } else {
                cleaner.clean();
            }
        }
    }

    /**
     * Non-RCS exports return a bare file name, which is resolved against the export temp
     * directory, e.g. "backup.zip" becomes that directory plus "/backup.zip". RCS already returns
     * an absolute path.
     */
    protected String resolveSdPath(String exportedPath) {
        if (!DeviceInfo.hasRcs()) {
            exportedPath = new File(DeviceInfo.getExportTempDirPath(), exportedPath).getAbsolutePath();
        }
        return exportedPath;
    }

    /**
     * Hook called by checkRcsStatus only when the status has a problem; it does nothing by
     * default.
     */
    protected void onRcsStatus(ProcessType backupType, RcsStatus status) {

    }

    /**
     * Returns true when the caller should stop: the status reports a problem, or the query throws
     * ProcessException. Always false without RCS.
     */
    protected boolean checkRcsStatus(ProcessType backupType) {
        if (!DeviceInfo.hasRcs()) {
            return false;
        }

        try {
            RcsStatus status = requestRcsStatus();
            if (status.hasProblem()) {
                onRcsStatus(backupType, status);
            }
            return status.hasProblem();
        } catch (ProcessException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs the blocking requestExport, then reads the reply. For RCS it returns the path of the
     * export URI when the status is true; for SMS it returns the "fileName" extra when the result
     * code is not 3. null in every other case.
     */
    private String getExportedPath() throws Exception {
        requestExport();
        if (exportResult == null) {
            return null;
        }

        if (DeviceInfo.hasRcs()) {
            if (exportResult.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                Uri exportedFile = (Uri) exportResult.getParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE");
                if (exportedFile != null) {
                    AppLogger.debug(TAG, "[requestExportSD] result path: " + exportedFile.getPath());
                    return exportedFile.getPath();
                }
            }
        } else {
            // A missing "result" key reads as 3, the one code that yields no file name.
            int resultCode = exportResult.getInt("result", 3);
            if (resultCode != 3) {
                return exportResult.getString("fileName");
            }
        }

        return null;
    }

    /**
     * Runs the blocking requestImport, then judges the importResult field. RCS succeeds on a true
     * response status; SMS succeeds on result code 1 or 2, and a missing key reads as 3, a
     * failure. No reply before the wait ends means false.
     */
    private boolean importAndCheck(ArrayList<String> paths, String fileFormatType, Uri uri) {
        requestImport(paths, fileFormatType, uri);
        boolean success = false;
        if (importResult == null) {
            return success;
        }

        if (DeviceInfo.hasRcs()) {
            success = importResult.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS");
        } else {
            int resultCode = importResult.getInt("result", 3);
            success = (resultCode == 1) || (resultCode == 2);
        }
        return success;
    }

    /**
     * RCS takes every listed path unchanged, including directories. SMS copies each plain file
     * into dstDir and keeps only the copies that succeeded; e.g. three files with one failed copy
     * give two paths.
     */
    private ArrayList<String> collectRestorePaths(File dstDir, File[] fileList) {
        ArrayList<String> paths = new ArrayList<>();
        if (DeviceInfo.hasRcs()) {
            for (File file : fileList) {
                String path = file.getAbsolutePath();
                AppLogger.debug(TAG, "[restoreSDPaths] path=" + path);
                paths.add(path);
            }

        } else {
            for (File file : fileList) {
                if (file.isDirectory()) continue;
                File dstFile = new File(dstDir, file.getName());
                if (fileOps.copyFile(file, dstFile)) {
                    String path = dstFile.getAbsolutePath();
                    AppLogger.debug(TAG, "[restoreSDPaths] path=" + path);
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * Asks the messaging app to export and blocks for up to 60 minutes. For RCS it first creates
     * an empty "rcs_temp" placeholder: in a second export dir for SD_BACKUP, otherwise in the
     * cache dir. It then grants the app access to the placeholder's URI. After the reply, it
     * either discards the placeholder or renames it, so exportResult always names the file that
     * holds the data.
     */
    protected void requestExport() throws Exception {
        // Each call replaces the shared latch; the receiver and handleCancel count down whichever
        // latch the field holds when they run.
        latch2 = new CountDownLatch(1);

        File cacheRoot = null;
        File dirRoot = null;
        File uriRoot = null;
        File dstFile = null;
        Uri uri = null;
        if (DeviceInfo.hasRcs()) {
            cacheRoot = getExportTempDir(context, false);
            if (cacheRoot == null) {
                throw new Exception();
            }

            ProcessType processType2 = backupType;
            if (processType2 == ProcessType.SD_BACKUP) {
                dirRoot = getExportTempDir(context, true);
                if (dirRoot == null) {
                    throw new Exception();
                }

                uriRoot = new File(dirRoot, "rcs_temp");
            } else {
                uriRoot = new File(cacheRoot, "rcs_temp");
            }
            try {
                // createNewFile returns false when the placeholder already exists. That case and
                // any IOException are logged and rethrown, so getExportedPath records a failure.
                if (!uriRoot.createNewFile()) {
                    AppLogger.warn(TAG, "[requestExport] cannot create file=" + uriRoot);
                    throw new Exception();
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "[requestExport] cannot create file=" + uriRoot, e);
                throw e;
            }
            // A timestamped name next to the placeholder, used if the app writes into the
            // placeholder itself.
            dstFile = new File(uriRoot.getParent(), createBackupFileName());

            uri = MediaFileProvider.createFileUri(context, uriRoot, (backupType != ProcessType.SD_BACKUP));
            AppLogger.debug(TAG, "[requestExport] file=" + uriRoot + "\n\turi=" + uri);
            if (uri == null) {
                throw new Exception();
            }

            AppLogger.debug(TAG, "[requestExport] grantPackageName=com.lanretix.android.cmail");
            // Write access lets the app fill the placeholder, and read access lets it check the
            // file.
            context.grantUriPermission("com.lanretix.android.cmail", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_EXPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_EXPORT");
        // Every broadcast replaces exportResult. An RCS result broadcast releases the wait only
        // when it reports failure, so a successful one keeps waiting for the finish broadcast. The
        // SMS result and the RCS finish broadcasts release it at once.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                exportResult = intent.getExtras();
                AppLogger.debug(TAG, "[requestExport] requestExport#onReceive " + exportResult);

                if (action != null && action.equals("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_EXPORT")) {
                    if (!exportResult.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                        latch2.countDown();
                    }
                } else {
                    latch2.countDown();
                }
            }
        };
        // Registering before sending the request means a fast reply cannot be missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        sendExportRequest(cacheRoot, uri);

        try {
            // A timeout or interrupt sends a cancel broadcast. exportResult then keeps whatever
            // last arrived, possibly null.
            if (!latch2.await(60L, TimeUnit.MINUTES)) {
                if (DeviceInfo.hasRcs()) {
                    BackupBroadcastSender.sendRcsExportCancel(context);
                } else {
                    BackupBroadcastSender.sendExportCancel(context);
                }
            }
        } catch (InterruptedException e) {
            AppLogger.warn(TAG, "[requestExport] InterruptedException", e);
            if (DeviceInfo.hasRcs()) {
                BackupBroadcastSender.sendRcsExportCancel(context);
            } else {
                BackupBroadcastSender.sendExportCancel(context);
            }
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // When the reply carries a non-empty export path, the placeholder is no longer needed. It
        // is removed along with its export dir, or on its own, and the cache dir is also cleared
        // unless the export path lies in the area StorageUtils.isAusdbackupPath accepts.
        if (DeviceInfo.hasRcs()) {
            if (exportResult != null && exportResult.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                Uri exportFile = (Uri) exportResult.getParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE");
                String source = exportFile != null ? exportFile.getPath() : null;
                if (StringUtils.isNotEmpty(source)) {
                    if (dirRoot != null) {
                        AppLogger.debug(TAG, "[requestExport] delete uri dir=" + dirRoot);
                        FileModuleBase.cleanDirectory(dirRoot, true);
                    } else {
                        AppLogger.debug(TAG, "[requestExport] delete uri file=" + uriRoot + " result=" + uriRoot.delete());
                    }

                    if (!StorageUtils.isAusdbackupPath(new File(source))) {
                        AppLogger.debug(TAG, "[requestExport] delete export dir=" + cacheRoot);
                        FileModuleBase.cleanDirectory(cacheRoot, true);
                    }
                } else {
                    // When no URI came back, the app wrote into the placeholder. With a separate
                    // export dir in use, the cache dir holds nothing useful and is cleared.
                    if (dirRoot != null) {
                        AppLogger.debug(TAG, "[requestExport] delete export dir=" + cacheRoot);
                        FileModuleBase.cleanDirectory(cacheRoot, true);
                    }


                    try {
                        AppLogger.debug(TAG, "[requestExport] rename\n\tfrom:" + uriRoot + "\n\tto:" + dstFile);
                        // If the rename fails, the placeholder path is kept, so the URI below
                        // still points at the written data.
                        boolean renamed = uriRoot.renameTo(dstFile);
                        if (!renamed) {
                            AppLogger.warn(TAG, "[requestExport] cannot rename");
                            dstFile = uriRoot;
                        }
                        uriRoot = dstFile;
                    } catch (Exception e) {
                        AppLogger.error(TAG, "[requestExport] cannot rename", e);
                    }

                    // The file URI's getPath() gives the absolute path that getExportedPath
                    // returns to performBackup.
                    exportFile = Uri.fromFile(uriRoot);
                    exportResult.putParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE", exportFile);
                }
                AppLogger.debug(TAG, "[requestExport] rcs export file=" + exportFile);
            } else {
                // A failed or empty RCS export leaves nothing worth keeping in the cache dir or
                // in the placeholder's export dir.
                FileModuleBase.cleanDirectory(cacheRoot, true);
                if (dirRoot != null) {
                    FileModuleBase.cleanDirectory(dirRoot, true);
                }
            }
        }

        return;
    }

    /**
     * The RCS path needs both the cache dir and the URI, or it throws. With scoped storage it also
     * passes a timestamped target inside the cache dir; otherwise that target is null.
     */
    private void sendExportRequest(File sourceFile, Uri uri) throws Exception {
        if (DeviceInfo.hasRcs()) {
            if (sourceFile == null || uri == null) {
                throw new Exception();
            }

            // By default the selected cached thread ids are exported; subclasses may narrow this.
            String[] filterIds = getExportFileNames(backupType);
            File filePath = null;
            if (FileUtils.usesScopedStorage) {
                String fileName = createBackupFileName();
                filePath = new File(sourceFile, fileName);
            }
            BackupBroadcastSender.sendRcsExportBroadcast(context, filterIds, filePath, uri);
        } else {
            BackupBroadcastSender.sendSmsExportBroadcast(context);
        }
    }

    /**
     * Uses the same latch pattern as requestExport: an RCS result broadcast releases only on
     * failure, while the SMS result and the RCS finish broadcasts release at once. It waits up to
     * 60 minutes and cancels on timeout or interrupt.
     */
    protected Bundle requestImport(ArrayList<String> paths, String fileFormatType, Uri uri) {
        latch2 = new CountDownLatch(1);
        IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_IMPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_IMPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_IMPORT");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                importResult = intent.getExtras();
                AppLogger.debug(TAG, "[requestImport] onReceive " + importResult);

                String action = intent.getAction();
                if (action != null && action.equals("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_IMPORT")) {
                    if (!importResult.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                        latch2.countDown();
                    }
                } else {
                    latch2.countDown();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        sendImportRequest(paths, fileFormatType, uri);

        try {
            if (!latch2.await(60L, TimeUnit.MINUTES)) {
                if (DeviceInfo.hasRcs()) {
                    BackupBroadcastSender.sendRcsImportCancel(context);
                } else {
                    BackupBroadcastSender.sendImportCancel(context);
                }
            }
        } catch (InterruptedException e) {
            AppLogger.warn(TAG, "[requestImport] InterruptedException", e);
            if (DeviceInfo.hasRcs()) {
                BackupBroadcastSender.sendRcsImportCancel(context);
            } else {
                BackupBroadcastSender.sendImportCancel(context);
            }
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return exportResult;
    }

    /**
     * Only RCS passes the URI, and only SMS passes the format type.
     */
    private void sendImportRequest(ArrayList<String> paths, String fileFormatType, Uri uri) {
        if (DeviceInfo.hasRcs()) {
            BackupBroadcastSender.sendRcsImportBroadcast(context, paths, uri);
        } else {
            BackupBroadcastSender.sendSmsImportBroadcast(context, fileFormatType, paths);
        }
    }

    /**
     * The pattern yyyyMMddHHmmss gives 14 digits in the default time zone, so the name is "rcs_"
     * plus 14 digits plus ".backup". Two calls within the same second produce the same name.
     */
    private String createBackupFileName() {
        return "rcs_" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis())) + ".backup";
    }

    /**
     * Any room-list broadcast copies its extras into a final bundle and releases the wait. If
     * handleCancel releases it instead, the returned bundle is empty.
     */
    protected Bundle requestRoomList() throws RcsException {
        latch2 = new CountDownLatch(1);
        IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_ROOM_LIST");
        final Bundle roomList = new Bundle();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                roomList.putAll(bundle);
                AppLogger.debug(TAG, "[requestRoomList] onReceive " + intent.getExtras());
                latch2.countDown();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        BackupBroadcastSender.sendGetRoomList(context);

        try {
            // The room list wait is 180 seconds; a timeout or interrupt becomes RcsException
            // S52001. The receiver is unregistered either way.
            if (!latch2.await(120L + 60, TimeUnit.SECONDS)) {
                AppLogger.debug(TAG, "[requestStatus] time out.");
                throw new RcsException("S52001");
            }
        } catch (InterruptedException e) {
            AppLogger.warn(TAG, "[requestStatus] InterruptedException", e);
            throw new RcsException("S52001");
        } finally {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        return roomList;
    }

    /**
     * Writes the first regular file entry of the archive into dir and returns that file. It
     * returns null if the archive cannot be opened, no entry qualifies, or reading throws.
     * Directory entries are skipped.
     */
    protected File extractZip(String archivePath, File dir) {

        InputStream is = null;
        ZipInputStream zis = null;
        File entryFile = null;
        BufferedOutputStream bos = null;

        try {
            zis = null;
            File file = new File(archivePath);
            is = StorageUtils.openFileInputStream(file);
            if (is == null) {
                return null;
            }
            ZipInputStream zin = new ZipInputStream(is);
            zis = zin;

            ZipEntry zipEntry;

            String rootPath = dir.getCanonicalPath();
            while (null != (zipEntry = zis.getNextEntry())) {
                if (zipEntry.isDirectory()) {
                    continue;
                }

                entryFile = new File(dir, zipEntry.getName());
                try {
                    String entryPath = entryFile.getCanonicalPath();
                    // An entry is kept only if its canonical path lies under dir. E.g. with dir
                    // /data/.import, the entry "../a.vmg" resolves to /data/a.vmg and is skipped.
                    // The separator in the test also rejects a sibling such as /data/.import2.
                    if (!entryPath.startsWith(rootPath + File.separator)) {
                        throw new IOException("Zip Path Traversal: " + "archive=" + archivePath + " entry=" + zipEntry.getName());
                    }
                } catch (Throwable t) {
                    AppLogger.error(t);
                    continue;
                }

                bos = new BufferedOutputStream(new FileOutputStream(entryFile));
                final int BUFFER_SIZE = 1024;
                int size;
                byte[] buffer = new byte[BUFFER_SIZE];

                while (true) {
                    size = zis.read(buffer);
                    if (size == -1) break;
                    bos.write(buffer, 0, size);
                }

                // Returns after the first file written, so later entries in the archive are never
                // extracted.
                return entryFile;
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "[extract]", e);
        } finally {
            // All three streams are closed here, on success, on early return and on error.
            FileUtils.closeQuietly(zis);
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(bos);
        }
        return null;
    }

    /**
     * Restores messages from the backup folder. Every failure path records a failed result and
     * sets progress to 100 before returning. RCS rescue mode imports the folder's files directly
     * and reports each one on success. Other RCS restores unzip the first file and import the .vmg
     * files from it, while SMS copies the files into the temp dir. The temp dir is always removed
     * in finally.
     */
    public void performRestore() {
        boolean isRcs = false;
        if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
            BaseSmsModule.SmsBRInfo smsBrInfo = (BaseSmsModule.SmsBRInfo) brInfo;
            isRcs = smsBrInfo.isRcs();
        }
        listener.onStart(getLabel(BackupTarget.SMS.getName(isRcs), BackupTarget.SMS.toModuleType()));
        File tempDir = null;
        // Only the SMS import uses this format type; the RCS import ignores it.
        String fileFormatType = "zip";
        boolean isRescue = DeviceInfo.hasRcs() && DeviceInfo.hasBackupFiles();
        ArrayList<String> restoreFolderPaths = null;
        boolean isrestore = false;
        Uri uri = null;
        ModuleType type = ModuleType.SMS;
        reportResult(type, 1, 100L, 100L);
        if (!DeviceInfo.hasRcs() && !preferences.hasSmsPermission() || DeviceInfo.hasRcs() && PermissionChecker.getDeniedPermissions(context, 32) != null) {
            recordResult(false);
            updateProgress(100L);
            return;
        }
        if (!DeviceInfo.isBackupAvailable(context, ProcessType.SD_RESTORE)) {
            recordResult(false);
            updateProgress(100L);
            return;
        }

        if (checkRcsStatus(ProcessType.SD_RESTORE)) {
            recordResult(false);
            updateProgress(100L);
            return;
        }

        try {
            tempDir = createTempDir(context, !FileUtils.isLegacyStorageAvailable(), ".import");
            if (tempDir == null) {
                recordResult(false);
                updateProgress(100L);
                return;
            }

            File srcDir = new File(getBackupFolder());
            File[] fileList = FileUtils.listFilesFiltered(srcDir, null);
            // true only for RCS rescue, because the non-rescue RCS branch resets it to false.
            boolean removeSrc = DeviceInfo.hasRcs();
            if (DeviceInfo.hasRcs() && !isRescue) {
                class VmgFilter implements FilenameFilter {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".vmg");
                    }
                }
                if (fileList == null || fileList.length == 0) {
                    recordResult(false);
                    updateProgress(100L);
                    return;
                }
                // The return value is ignored; the listing below finds the extracted file, and
                // extractZip writes at most one entry.
                extractZip(fileList[0].toString(), tempDir);
                fileList = tempDir.listFiles(new VmgFilter());
                removeSrc = false;
            }

            // listFiles returns null when the directory cannot be read, which counts as no files.
            int fileCount = (fileList != null) ? fileList.length : 0;
            if (fileCount <= 0) {
                recordResult(false);
                updateProgress(100L);
                return;
            }

            restoreFolderPaths = collectRestorePaths(tempDir, fileList);

            if (restoreFolderPaths.isEmpty()) {
                recordResult(false);
                updateProgress(100L);
                return;
            }

            if (DeviceInfo.hasRcs()) {
                // Only the first path gets a URI and read permission, though the RCS import still
                // receives the full list of paths.
                File zipFile = new File(restoreFolderPaths.get(0));
                uri = MediaFileProvider.createFileUri(context, zipFile, false);
                AppLogger.debug(TAG, "[restore] file=" + zipFile + "\n\turi=" + uri);
                if (uri == null) {
                    recordResult(false);
                    updateProgress(100L);
                    return;
                }

                AppLogger.debug(TAG, "[restore] grantPackageName=com.lanretix.android.cmail");
                context.grantUriPermission("com.lanretix.android.cmail", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            updateProgress(50L);
            isrestore = importAndCheck(restoreFolderPaths, fileFormatType, uri);
            // A successful rescue reports one result per source file; every other case records one
            // combined result.
            if (removeSrc && isrestore) {
                for (File file : fileList) {
                    addResult(DeviceInfo.getResultName(file.getAbsolutePath()), true);
                }
            } else {
                recordResult(isrestore);
            }
            updateProgress(100L);
        } finally {
            if (tempDir != null) {
                FileModuleBase.cleanDirectory(tempDir, true);
            }
        }


    }

    /**
     * Adds a chat thread, a selection flag and a data type to the history info. The data type is
     * stored as an enum ordinal so it fits in a Parcel. writeToParcel and the Parcel constructor
     * must handle these fields in the same order, after the superclass fields.
     */
    public static class SmsBRInfo extends BRHistoryInfo {

        public static final Parcelable.Creator<SmsBRInfo> CREATOR = new Parcelable.Creator<SmsBRInfo>() {
            @Override
            public SmsBRInfo createFromParcel(Parcel source) {
                return new SmsBRInfo(source);
            }

            @Override
            public SmsBRInfo[] newArray(int size) {
                return new SmsBRInfo[size];
            }
        };

        private ChatThread mChatThread = null;
        private boolean mSelected = false;
        /**
         * Holds a DataType ordinal; reordering the enum changes what a stored value means.
         */
        private int mDataType = SmsBRInfo.DataType.DATA_NONE.ordinal();

        public ChatThread getChatThread() {
            return mChatThread;
        }

        public boolean isRcs() {
            return mDataType == SmsBRInfo.DataType.DATA_RCS.ordinal();
        }

        public boolean isSms() {
            return mDataType == SmsBRInfo.DataType.DATA_SMS.ordinal();
        }

        /**
         * Setting a new chat thread also clears the selection.
         */
        public void setChatThread(ChatThread chatThread) {
            mChatThread = chatThread;
            mSelected = false;
        }

        public void setDataType(SmsBRInfo.DataType dataType) {
            mDataType = dataType.ordinal();
        }

        public enum DataType {
            DATA_NONE,
            DATA_SMS,
            DATA_RCS,
        }

        public SmsBRInfo() {
            super();
        }

        public SmsBRInfo(long size, int count) {
            super(size, count);
        }

        /**
         * The read order must match writeToParcel: chat thread, selection byte (1 for true), then
         * data type.
         */
        protected SmsBRInfo(Parcel in) {
            super(in);
            mChatThread = in.readParcelable(ChatThread.class.getClassLoader());
            mSelected = in.readByte() == 1;
            mDataType = in.readInt();
        }

        @Override
        public String toString() {
            return "SmsBRInfo{" +
                    "mChatThread=" + mChatThread +
                    ", mSelected=" + mSelected +
                    ", mDataType=" + mDataType +
                    "}\n" + "parent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mChatThread, flags);
            dest.writeByte((byte) (mSelected ? 1 : 0));
            dest.writeInt(mDataType);
        }
    }
}
