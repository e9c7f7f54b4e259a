/*
 * Drives a mail export or import that another app carries out and reports back by broadcast. It
 * also checks removable storage for existing mail backups. A caller registers the local receiver,
 * then calls calcTimeout, which also records whether an export or an import is awaited, and then
 * blocks in waitEmailResponse on a one-count latch. The receiver releases the latch when a result
 * arrives, and handleResultAction releases it on cancel or error. On timeout or interrupt the
 * matching cancel intent is sent.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;

import app.mail.MailAppRegistry;
import app.mail.MailIntentSender;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.file.MamoruInfo.BaseItems;
import com.lanretix.android.mamoru.preferences.AppSettings;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.BackupOption;
import config.PathConstants;

public abstract class MailSdRestoreTask extends SdBackupBase
{
    /**
     * デバッグTAG。
     */
    private static final String TAG = "s";

    /** 外部ストレージのファイルフィルタ */
    protected static final FileFilter MAIL_ZIP_FILTER =  f -> isMailZipFile(f);

    /**
     * Accepts a non-empty file that is removable or emulated according to FileUtils, or is
     * readable. The name must be mail_ followed by 14 digits (the length of a yyyyMMddHHmmss
     * stamp), then any single character, then zip in any letter case.
     */
    private static boolean isMailZipFile(File f) {
        return  f.isFile() && (FileUtils.isRemovableOrEmulated(f) || f.canRead()) &&
                f.length() > 0 && f.getName().matches("mail_[0-9]{14}.(?i)zip");
    }

    /** export intentの戻り結果 */
    protected AtomicBoolean resultSuccess = new AtomicBoolean(false);
    /** 待受キャンセルフラグ */
    private AtomicBoolean responseReceived = new AtomicBoolean(false);
    /** exportの戻り結果のバックアップファイル名 */
    protected String backupFileName;
    /** 応答待ちのラッチ */
    protected CountDownLatch responseLatch;
    /** 通知のreceiver */
    protected ActivityResultReceiver activityResultReceiver;
    /** 待受中の処理がexportかどうか (calcTimeoutで設定) */
    private boolean waitingExport = true;

    /**
     * コンストラクタ。
     *
     * @param context       コンテキスト
     * @param backupProcess バックアップオプション
     */
    public MailSdRestoreTask(Context context, BackupOption backupProcess, ProcessContract.BackupCallback callback, String type) {
        super(context, backupProcess, callback, type);
    }

    @Override
    public int getRestoreState() {
        // Returns 0 whenever the mail app's install state is not Normal.
        if (!isNormalState(ProcessEnums.ProcessType.SD_RESTORE)) {
            return 0;
        }
        File[]  bkFiles = FileUtils.listFilesFiltered(new File(getBackupDir()), MAIL_ZIP_FILTER);

        // Matching files in this app's own backup folder take priority; the three fallback folders
        // on the card are checked only when none match.
        if (bkFiles != null && bkFiles.length > 0) {
            return 1;
        }
        //au端末からのBackupを読み込み
        String rmPath = StorageUtils.getRemovableSDPath();
        if(StringUtils.isEmpty(rmPath)) return 0;

        // These listings use a null filter instead of MAIL_ZIP_FILTER, and any non-null, non-empty
        // listing counts as a backup.
        File[][] fileLists = {
                FileUtils.listFilesFiltered(new File(rmPath + PathConstants.PRIMARY_MAIL_BACKUP_DIR),null),
                FileUtils.listFilesFiltered(new File(rmPath + PathConstants.SECONDARY_MAIL_BACKUP_DIR),null),
                FileUtils.listFilesFiltered(new File(rmPath + PathConstants.TERTIARY_MAIL_BACKUP_DIR),null)
        };

        for(int i = 0, len = fileLists.length; i < len; i++){
            if(fileLists[i] != null && fileLists[i].length > 0){
                return 1;
            }
        }

        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public int getModeId() {
        return 1;
    }

    @Override
    protected String getTargetPath() {
        // Returns null when no removable backup path exists, and the base cleanFolder treats null
        // as nothing to clear.
        String path = StorageUtils.getRemovableSDBackupPathDefault(context);
        return StringUtils.isEmpty(path) ? null : path + PathConstants.MAIL_DIR;
    }

    @Override
    public void cleanFolder() {
        super.cleanFolder();
    }

    /**
     * Returns minutes: ceil(sizeMB * slope + intercept), capped at maxErrorTime. It also records
     * the direction used by the next timeout cancel, so call it before waitEmailResponse.
     */
    protected long calcTimeout(long dataSize, boolean insertOrUpdate) {
        // NOTE : タイムアウト値は分単位で返す。
        AppLogger.debug(TAG, "[calcTimeout] size=" + dataSize + " isBackup=" + insertOrUpdate);
        // The next waitEmailResponse cancels the same direction on timeout.
        waitingExport = insertOrUpdate;

        AppSettings handler = DefaultAppSettings.create(context);

        int intercept = 10;
        float slope = 4;
        int maxErrorTime = 250;

        // The element is picked by direction. A null element keeps all three defaults, and a
        // negative field keeps only its own default.
        BaseItems.AuMailErrorTimeElement element = handler.getAuMailErrorTimeElement(insertOrUpdate);
        if (element != null) {
            if (element.getSlope() >= 0) {
                slope = element.getSlope();
            }
            if (element.getIntercept() >= 0) {
                intercept = element.getIntercept();
            }
            if (element.getMaxErrorTime() >= 0) {
                maxErrorTime = element.getMaxErrorTime();
            }
        }

        AppLogger.debug(TAG, "[calcTimeout] slope = " + slope + ", intercept = " + intercept + ", maxErrorTime = " + maxErrorTime);
        /* do the error timeout calculation */
        long sizeMB = (dataSize + (1048576L - 1)) / 1048576L;
        AppLogger.debug(TAG, "[calcTimeout] sizeMB=" + sizeMB + "MB");
        // Zero bytes would otherwise give 0 MB; any size under 1 MB is charged as 1.
        if (1048576L > dataSize) {
            AppLogger.debug(TAG, "[calcTimeout] sizeMB is lower 1MB");
            sizeMB = 1;
        }
        // With the defaults, 4 MB gives ceil(4 * 4 + 10) = 26 minutes, while 100 MB gives 410,
        // which is then capped at 250.
        long timeOutM = (long) Math.ceil(sizeMB * slope + intercept);
        AppLogger.debug(TAG, "[calcTimeout] timeOut=" + timeOutM);
        AppLogger.debug(TAG, "[calcTimeout] return value=" + Math.min(timeOutM, maxErrorTime) + "Minutes");
        return Math.min(timeOutM, maxErrorTime);
    }

    /**
     * バックアップファイルが置いてある場所を取得する。
     *
     * @return　バックアップフォルダ
     */
    public String getBackupDir() {
        // Reads from the restore path, which differs from the backup path that getTargetPath
        // returns.
        return StorageUtils.getRemovableSDRestorePath() + PathConstants.MAIL_DIR;
    }

    /**
     * Sums the same files that getRestoreState finds: matches in the own folder if any exist,
     * otherwise everything listed in the three fallback folders.
     */
    public long getTotalSize() {
        if (!isNormalState(ProcessEnums.ProcessType.SD_RESTORE)) {
            return 0;
        }
        File[]  bkFiles = FileUtils.listFilesFiltered(new File(getBackupDir()), MAIL_ZIP_FILTER);
        if (bkFiles != null && bkFiles.length > 0) {
            long totalSize = 0;
            for (File file : bkFiles) {
                totalSize += file.length();
            }
            return totalSize;
        }
        //au端末からのBackupを読み込み
        String rmPath = StorageUtils.getRemovableSDPath();
        if(StringUtils.isEmpty(rmPath)) return 0;

        File[][] fileLists = {
                FileUtils.listFilesFiltered(new File(rmPath + PathConstants.PRIMARY_MAIL_BACKUP_DIR),null),
                FileUtils.listFilesFiltered(new File(rmPath + PathConstants.SECONDARY_MAIL_BACKUP_DIR),null),
                FileUtils.listFilesFiltered(new File(rmPath + PathConstants.TERTIARY_MAIL_BACKUP_DIR),null)
        };

        long totalSize = 0;
        for(int i = 0, len = fileLists.length; i < len; i++){
            if(fileLists[i] != null && fileLists[i].length > 0){
                for (File file : fileLists[i]) {
                    totalSize += file.length();
                }
            }
        }
        return totalSize;
    }

    /**
     * 接続・切断状態チェック
     * @param platform システムID
     * @return ステータス
     */
    public boolean isNormalState(ProcessEnums.ProcessType platform) {
        // The platform argument is ignored; only the mail app's install state decides the result.
        return MailAppRegistry.getAppState() == PackageUtils.InstallStatus.Normal;
    }

    /**
     * @param context コンテキスト
     * @param action actionNames
     * @param backupFileName
     */
    public void onResultReceived(Context context, String action, String backupFileName) {
        // The backupFileName parameter shadows the field, which stays unchanged. After reporting,
        // handleResultAction sends any cancel and releases the waiter.
        super.onError(backupFileName, 0);
        handleResultAction(context, action);
    }

    /**
     * {@link android.content.BroadcastReceiver}登録。
     */
    protected void registerResultReceiver() {
        // Each call replaces both fields, so register before sending the request whose result is
        // awaited.
        responseLatch = new CountDownLatch(1);
        activityResultReceiver = new ActivityResultReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanretix.android.ausdbackup.BRMail_ACTION_EXPORT_ACTIVITY_RESULT");
        intentFilter.addAction("com.lanretix.android.ausdbackup.BRMail_ACTION_IMPORT_ACTIVITY_RESULT");
        LocalBroadcastManager.getInstance(context).registerReceiver(activityResultReceiver, intentFilter);
    }

    /**
     * 非同期処理の完了・サービス終了
     * @param context コンテキスト
     * @param action actionNames
     */
    public void handleResultAction(Context context, String action) {
        // Entry 7 sends an export cancel and clears the target folder, and entry 14 sends an
        // import cancel. Any other action only ends the wait.
        String[] actionNames = MailAppRegistry.getCurrentPackageInfo();
        if (actionNames[7].equals(action)) {
            MailIntentSender.sendExportCancel(context);
            // バックアップフォルダをクリアします
            cleanFolder();
        }else if(actionNames[14].equals(action)){
            MailIntentSender.sendImportCancel(context);
        }
        responseReceived.set(true);
        // Copied to a local so the null check and countDown see the same latch even if
        // registerResultReceiver replaces the field meanwhile.
        CountDownLatch latch = responseLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void finishWithResult(Context context, String action) {
        // Requests cancellation from the base task first, then releases the waiter through
        // handleResultAction.
        super.requestCancel();
        handleResultAction(context, action);
    }

    /**
     * Returns true when a response was already flagged, when no latch exists, or when the latch
     * opens within the given minutes. Returns false after sending a cancel.
     */
    protected boolean waitEmailResponse(long timeout) {
        try {
            // responseReceived is never reset in this class, so once it is set, later waits on the
            // same task return at once.
            if (!responseReceived.get()) {
                AppLogger.debug(TAG, "[waitEmailResponse] wait start!");
                if (responseLatch != null && !responseLatch.await(timeout, TimeUnit.MINUTES)) {
                    AppLogger.warn(TAG, "[waitEmailResponse] mail response timeout !!");
                    // A timeout or an interrupt cancels the export or import being waited for.
                    sendWaitCancel();
                    return false;
                }
                AppLogger.debug(TAG, "[waitEmailResponse] wait finish!");
            }
        } catch (InterruptedException e) {
            AppLogger.warn(TAG, "[waitEmailResponse]", e);
            sendWaitCancel();
            return false;
        }
        return true;
    }

    private void sendWaitCancel() {
        // Uses the direction last recorded by calcTimeout. It is true by default, so without that
        // call an export cancel is sent.
        if (waitingExport) {
            MailIntentSender.sendExportCancel(context);
        } else {
            MailIntentSender.sendImportCancel(context);
        }
    }

    /**
     * 外部からの完了時を通知
     */
    private class ActivityResultReceiver extends BroadcastReceiver {

        /**
         * Stores the result before setting responseReceived and counting down the latch, so a
         * thread released by the latch sees the stored values.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.lanretix.android.ausdbackup.BRMail_ACTION_EXPORT_ACTIVITY_RESULT".equals(action)) {
                    // Only export results carry a file name; a missing extra sets the field to
                    // null.
                    backupFileName = intent.getStringExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_FILE_NAME");
                    resultSuccess.set(intent.getBooleanExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", false));
                    responseReceived.set(true);
                    // The synchronized block is required because notify throws
                    // IllegalMonitorStateException without the monitor. It wakes one thread
                    // waiting on the context.
                    synchronized (MailSdRestoreTask.this.context) {
                        MailSdRestoreTask.this.context.notify();
                    }
                    responseLatch.countDown();
                } else if ("com.lanretix.android.ausdbackup.BRMail_ACTION_IMPORT_ACTIVITY_RESULT".equals(action)) {
                    // Import results carry only the success flag, so backupFileName keeps its
                    // previous value.
                    resultSuccess.set(intent.getBooleanExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", false));
                    responseReceived.set(true);
                    synchronized (MailSdRestoreTask.this.context) {
                        MailSdRestoreTask.this.context.notify();
                    }
                    responseLatch.countDown();
                }
            }
        }
    }
}
