/*
 * Handles the SMS and RCS side of an SD-card process: finding restorable message files on the
 * removable card, measuring them and exchanging broadcasts with the messaging app. getDataSize
 * also sets dataType, so it has to run before code that reads that field. requestLastModified and
 * requestRcsStatus each register a local receiver, send a request, then block on the latch field
 * until a reply or a timeout. The inner folder classes clean the export temp folder and copy files
 * behind a free-space check, reporting a shortage through sendFreeSpaceExceededError.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.backup.sender.BackupBroadcastSender;
import app.backup.sender.DeviceInfo;
import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import com.lanretix.android.ausdbackup.process.sms.RcsStatus;
import com.lanretix.android.ausdbackup.process.sms.SmsResultReceiver;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.services.modules.BaseSmsModule;
import errors.ProcessException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import listener.BackupOption;
import config.PathConstants;
import errors.StorageSpaceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class SmsSdBackupProcess extends SdBackupBase {
    private static final String TAG = "t";

    protected BaseSmsModule.SmsBRInfo.DataType dataType;
    private CountDownLatch latch;

    public SmsSdBackupProcess(Context context, BackupOption listener,
                              ProcessContract.BackupCallback backupCallback, String id) {
        super(context, listener, backupCallback, id);
    }

    @Override
    public int getRestoreState() {
        // Returns 0 when SD restore is unavailable. Otherwise it returns 1 as soon as RCS files
        // (looked for only on RCS devices) or SMS files are found. For example, an RCS device with
        // an empty RCS folder but two SMS archives still gives 1.
        if (!canProcess(ProcessEnums.ProcessType.SD_RESTORE)) {
            return 0;
        }
        if (DeviceInfo.hasRcs()) {
            final File[] rcsFiles = listRcsFiles();
            if (rcsFiles != null && rcsFiles.length > 0) {
                return 1;
            }
        }
        final File[] smsFiles = listSmsFiles();
        if (smsFiles != null && smsFiles.length > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getModeId() {
        return 1;
    }

    public boolean canProcess(ProcessEnums.ProcessType processName) {
        return DeviceInfo.isBackupAvailable(context, processName);
    }

    public String getBackupFolder() {
        // Both RCS checks must hold to pick the RCS folder; listSmsFiles scans whatever this
        // returns, so on such devices the SMS-archive filter is applied to the RCS folder.
        if (DeviceInfo.hasRcs() && DeviceInfo.hasRcsQVersion()) {
            return StorageUtils.getRemovableSDRestorePath() + PathConstants.RCS_DIR;
        }
        return StorageUtils.getRemovableSDRestorePath() + PathConstants.SMS_DIR;
    }

    protected String getRcsFolder() {
        return StorageUtils.getRemovableSDRestorePath() + PathConstants.RCS_DIR;
    }

    @Override
    public void cleanFolder() {
        super.cleanFolder();
    }

    @Override
    protected String getTargetPath() {
        String path = StorageUtils.getRemovableSDBackupPathDefault(context);
        // No removable backup path yields null; otherwise the storage name is appended directly,
        // with no separator added here.
        if (StringUtils.isEmpty(path)) {
            return null;
        } else {
            return path + DeviceInfo.getSmsStorageName();
        }
    }

    public long getDataSize() {
        // RCS files take precedence over SMS files: RCS files of 100 and 250 bytes give DATA_RCS
        // and 350, whatever SMS archives exist. Unlike getRestoreState, the RCS folder is checked
        // without DeviceInfo.hasRcs; with neither kind present, dataType becomes DATA_NONE and 0
        // is returned.
        File[] dataFiles;
        final File[] rcsFiles = listRcsFiles();
        if (rcsFiles != null && rcsFiles.length > 0) {
            dataType = BaseSmsModule.SmsBRInfo.DataType.DATA_RCS;
            dataFiles = rcsFiles;
        } else {
            final File[] smsFiles = listSmsFiles();
            if (smsFiles != null && smsFiles.length > 0) {
                dataType = BaseSmsModule.SmsBRInfo.DataType.DATA_SMS;
                dataFiles = smsFiles;
            } else {
                dataType = BaseSmsModule.SmsBRInfo.DataType.DATA_NONE;
                dataFiles = null;
            }
        }
        return dataFiles != null ? totalLength(dataFiles) : 0L;
    }

    private File[] listSmsFiles() {
        File file = new File(getBackupFolder());
        return FileUtils.listFilesFiltered(file,
            new DeviceInfo.SmsZipFileFilter(FileUtils.isRemovableOrEmulated(file)));
    }

    private File[] listRcsFiles() {
        File file = new File(getRcsFolder());
        return FileUtils.listFilesFiltered(new File(getRcsFolder()),
            new DeviceInfo.BackupFileFilter(FileUtils.isRemovableOrEmulated(file)));
    }

    private long totalLength(File[] files) {
        long total = 0;

        // File.length gives 0 for a missing file, so a file removed after listing adds nothing.
        for (File file : files) {
            total += file.length();
        }

        return total;
    }

    /**
     * Send cancel.
     */
    public void handleError(Context context, String action, final String msg) {
        // onError marks the run finished and releases finishLatch before the messaging app is told
        // to cancel.
        super.onError(msg, 0);
        sendCancelBroadcast(context, action);
    }

    public void handleCancel(Context context, String action) {
        // Only sets the cancel flag; unlike handleError it does not finish the run, leaving that
        // to the job at its next check.
        super.requestCancel();
        sendCancelBroadcast(context, action);
    }

    public void sendCancelBroadcast(Context context, String action) {
        // On RCS devices, only the two known cancel actions are forwarded, and any other action
        // sends nothing. Otherwise the action goes as an explicit broadcast to the named receiver,
        // delivered only to receivers holding the given permission. It carries this package and
        // the SmsResultReceiver class name as extras.
        final boolean isCmailAvailable = DeviceInfo.hasRcs();
        if (isCmailAvailable) {
            if ("com.lanretix.android.cmail.vmessage.backup.export_cancel".equals(action)) {
                BackupBroadcastSender.sendRcsExportCancel(context);
            } else if ("com.lanretix.android.cmail.vmessage.backup.import_cancel".equals(action)) {
                BackupBroadcastSender.sendRcsImportCancel(context);
            }
        } else {
            Intent broadcastIntent = new Intent(action);
            broadcastIntent.setClassName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
            broadcastIntent.putExtra("calling_package", context.getPackageName());
            String resClassName = SmsResultReceiver.class.getName();
            broadcastIntent.putExtra("calling_class", resClassName);

            FileUtils.dumpIntent(TAG, broadcastIntent);
            context.sendBroadcast(broadcastIntent, "com.lanretix.android.cmail.permission.vmessage");
        }
    }

    protected long requestLastModified() {
        // Replaces the latch field with a fresh one-shot latch; the receiver counts down whichever
        // latch the field holds when the reply arrives.
        latch = new CountDownLatch(1);

        final Bundle result = new Bundle();

        IntentFilter filter = new IntentFilter(
            "com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT_LAST_MOD");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.putAll(intent.getExtras());
                AppLogger.debug(TAG, "[requestLastModified] onReceive " +
                    intent.getExtras());
                latch.countDown();
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);

        // Registered before the request is sent, so a fast reply cannot arrive unheard.
        manager.registerReceiver(receiver, filter);

        BackupBroadcastSender.sendExportLastModifiedRequest(context);

        try {
            // On a timeout or interrupt, S52001 is thrown; the receiver is unregistered either way.
            if (!latch.await(10L, TimeUnit.SECONDS)) {
                AppLogger.debug(TAG, "[requestLastModified] time out.");
                throw new ProcessException("S52001");
            }
        } catch (ProcessException e) {
            // Rethrown as is, so the timeout is not caught by the generic handler below and logged
            // again as a warning.
            throw e;
        } catch (Exception ex) {
            AppLogger.warn(TAG, "[requestLastModified]", ex);
            throw new ProcessException("S52001");
        } finally {
            manager.unregisterReceiver(receiver);
        }

        // A reply without last_modified yields -1.
        final long lastMod = result.getLong(
            "last_modified",
            -1L);

        AppLogger.debug(TAG, "[requestLastModified] lastMod = " + lastMod);

        return lastMod;
    }

    protected RcsStatus requestRcsStatus() {
        // Same request-and-wait pattern as requestLastModified, but with a 180-second timeout.
        latch = new CountDownLatch(1);

        IntentFilter filter = new IntentFilter(
            "com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_RCS_STATUS");

        final Bundle result = new Bundle();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.putAll(intent.getExtras());
                AppLogger.debug(TAG, "[requestRcsStatus] onReceive " +
                    intent.getExtras());
                latch.countDown();
            }
        };

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(receiver, filter);

        BackupBroadcastSender.sendRcsStatusRequest(context);

        try {
            if (!latch.await(180L, TimeUnit.SECONDS)) {
                AppLogger.debug(TAG, "[requestStatus] time out.");
                throw new ProcessException("S52001");
            }
        } catch (ProcessException e) {
            throw e;
        } catch (Exception ex) {
            AppLogger.warn(TAG, "[requestStatus]", ex);
            throw new ProcessException("S52001");
        } finally {
            manager.unregisterReceiver(receiver);
        }

        // Bundle.getInt gives 0 for a missing key, so a reply lacking either extra puts 0 into the
        // RcsStatus.
        final int status = result.getInt(
            "com.lanretix.android.cmail.EXTRA_RCS_STATUS");
        final int errorCode = result.getInt(
            "com.lanretix.android.cmail.EXTRA_RESPONSE_ERROR_CODE");

        return new RcsStatus(status, errorCode);
    }

    public class CleanFolderTask extends BaseTemporaryFolder {
        public CleanFolderTask() {
            super();
        }

        @Override
        public boolean clean() {
            // Empties the export temp folder by deleting and recreating it; the result reflects
            // the delete only.
            return super.cleanDirectory(DeviceInfo.getExportTempDirPath());
        }

    }

    public interface FolderOperation {
        boolean clean();

        boolean copy(File from, File to);
    }

    public abstract class BaseTemporaryFolder implements FolderOperation {
        @Override
        public boolean copy(File from, File to) {
            // Returns true only when the whole file was copied. A StorageSpaceException, whether
            // from checkFreeSpace or from a short copy, is sent through
            // sendFreeSpaceExceededError, which blocks until onError runs, and false is returned.
            // Any other error is logged and also gives false.
            boolean status = false;
            try {
                FileUtils.checkFreeSpace(to, from.length());

                try (FileInputStream inputStream = new FileInputStream(from);
                     FileOutputStream outputStream = new FileOutputStream(to);
                     FileChannel inChannel = inputStream.getChannel();
                     FileChannel outChannel = outputStream.getChannel()) {

                    long size = inChannel.size();
                    long position = 0;

                    // transferTo may move fewer bytes than asked, so position advances by the
                    // actual count; a 2.5 GiB file copied fully per call takes 1 GiB, 1 GiB, then
                    // 0.5 GiB.
                    while (size > 0) {
                        // transfer at most 1 GiB per call
                        final long count = inChannel.transferTo(position,
                            Math.min(size, 1073741824L), outChannel);
                        if (count <= 0) {
                            break;
                        }

                        position += count;
                        size -= count;
                    }

                    // A zero count ends the loop early with bytes left uncopied, which is treated
                    // as a space shortage.
                    if (size > 0) {
                        throw new StorageSpaceException("size=" + from.length() + " remain=" + size);
                    }

                    status = true;
                } catch (StorageSpaceException se) {
                    // Rethrown past the generic handler so the outer catch can send the free-space
                    // error.
                    throw se;
                } catch (Exception ex) {
                    AppLogger.error(TAG, "[BaseTemporaryFolder#copy]", ex);
                }
            } catch (StorageSpaceException se) {
                AppLogger.error(TAG, "[BaseTemporaryFolder#copy]", se);
                sendFreeSpaceExceededError(ProcessEnums.ProcessType.SD_BACKUP);
            }
            return status;
        }

        protected boolean cleanDirectory(String path) {
            File tempDir = new File(path);
            // The delete result is what gets returned; mkdirs runs inside the log message to
            // recreate the folder, so dropping that log line would stop the folder from being
            // recreated.
            boolean status = deleteRecursively(tempDir);
            AppLogger.debug(TAG, "[BaseTemporaryFolder#clean] " + tempDir
                + " result=" + tempDir.mkdirs());
            return status;
        }

        /**
         * Depth-first; the first child that cannot be deleted stops the walk with false and leaves
         * later siblings in place. A path that does not exist also gives false, since delete
         * fails.
         */
        protected boolean deleteRecursively(File file) {
            if (file.isDirectory()) {
                final String[] children = file.list();
                // If there are any, recursively delete children.
                if (children != null && children.length > 0) {
                    for (String path : children) {
                        if (!deleteRecursively(new File(file, path))) {
                            return false;
                        }
                    }
                }
            }
            return file.delete();
        }
    }
}
