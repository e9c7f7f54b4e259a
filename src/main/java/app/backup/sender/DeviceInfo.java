/*
 * Static helpers that decide whether message backup through one external target package can run,
 * and that build the intents, resource IDs and paths the backup flow uses. Status checks read that
 * package's launcher presence, enabled state and version code from PackageManager. When the
 * version is below the lower minimum, they fall back to broadcast-receiver queries built by the
 * shared intentFactory. That static field must be set, as RcsBackupInitializer.initialize does,
 * before getBackupStatus, isBackupNormal, isBackupAvailable or isBackupSupported take their path
 * for hasRcs being false. File filters and a header reader inspect backup files on storage.
 */
package app.backup.sender;

import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ContextProvider.AppContext;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;

import backup.process.ProcessEnums.ProcessType;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.List;

import config.PathConstants;

public abstract class DeviceInfo extends PackageUtils {

    private static final String TAG = "a";

    /**
     * Stays null until a subclass initializer sets it; the branches that call it throw
     * NullPointerException until then.
     */
    protected static IntentFactory intentFactory;

    /**
     * True only when the restore directory holds at least one file that BackupFileFilter accepts;
     * a null listing gives false.
     */
    public static boolean hasBackupFiles() {

        boolean hasBackupFiles = false;

        File dir = new File(StorageUtils.getRemovableSDRestorePath() + PathConstants.RCS_DIR);
        // The readability check is waived when FileUtils.isRemovableOrEmulated reports the
        // directory as removable or emulated.
        File[] lFiles = FileUtils.listFilesFiltered(dir, new BackupFileFilter(FileUtils.isRemovableOrEmulated(dir)));

        if (lFiles != null) {
            hasBackupFiles = lFiles.length > 0;
        }
        return hasBackupFiles;
    }

    /**
     * Uses the higher minimum version code when FileUtils.supportsDocumentTree is set and the
     * lower one otherwise. It returns true when isVersionSupported rejects the installed version.
     */
    public static boolean isRcsUpdateNeeded() {
        if (FileUtils.supportsDocumentTree) {
            return !isVersionSupported(getAppContext(), "com.lanretix.android.cmail", 530034);
        }

        return !isVersionSupported(getAppContext(), "com.lanretix.android.cmail", 520000);
    }

    protected static Context getAppContext() {
        return AppContext.getAppContext();
    }

    /**
     * The permission is checked only when hasRcs is true; otherwise the method logs and reports it
     * as granted without checking.
     */
    public static boolean isBackupPermissionGranted(Context context) {
        if (hasRcs()) {
            boolean result = PermissionChecker.hasPermission(context, "com.lanretix.android.cmail.permission.backup_action");
            AppLogger.debug("permission=com.lanretix.android.cmail.permission.backup_action: granted=" + result);
            return result;
        }

        AppLogger.debug("Not supported");
        return true;
    }

    /**
     * True when the target package is installed at version code 500000 or higher. A missing
     * package makes getPackageInfo throw NameNotFoundException, which is caught and logged, so the
     * result is false.
     */
    public static boolean hasRcs() {

        boolean hasSms = false;

        PackageManager pm = getAppContext().getPackageManager();

        try {
            PackageInfo pckInfo = pm.getPackageInfo("com.lanretix.android.cmail", 0);
            if (pckInfo != null) {
                AppLogger.debug(TAG, "[hasRcs] version:" + pckInfo.versionCode);
                hasSms = (pckInfo.versionCode >= 500000);
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "[hasRcs] " + e.toString());
        }

        return hasSms;
    }

    /**
     * Same check as hasRcs but against the higher minimum 530034; getInstallStatus relies on this
     * one.
     */
    public static boolean hasRcsQVersion() {

        boolean hasRcs = false;

        PackageManager pm = getAppContext().getPackageManager();

        try {
            PackageInfo pckInfo = pm.getPackageInfo("com.lanretix.android.cmail", 0);
            if (pckInfo != null) {
                AppLogger.debug(TAG, "[hasRcs_Q] version:" + pckInfo.versionCode);
                hasRcs = (pckInfo.versionCode >= 530034);
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "[hasRcs_Q] " + e.toString());
        }

        return hasRcs;
    }

    /**
     * True only for the two disabled states. The default and enabled states give false, and so
     * does an unknown package, whose IllegalArgumentException is caught.
     */
    public static boolean isSmsDisabled(Context context) {

        boolean disableSms = false;

        try {
            PackageManager pm = context.getPackageManager();
            int enabledSetting = pm.getApplicationEnabledSetting("com.lanretix.android.cmail");
            disableSms = ((enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                    || (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
        } catch (Exception e) {
            AppLogger.warn(TAG, "[isDisableSms] not exists.");
        }

        return disableSms;
    }

    /**
     * The checks run in order and the first failure decides: no launcher activity gives
     * NotInstalled, isAppEnabledOrAbsent false gives Unable, and a version below 530034 gives
     * NotSupportVersion. For example, an enabled install at 520000 returns NotSupportVersion.
     */
    public static InstallStatus getInstallStatus(Context context) {

        InstallStatus status = InstallStatus.Normal;

        if (!hasLauncherActivity(context, "com.lanretix.android.cmail")) {
            status = InstallStatus.NotInstalled;
        } else if (!isAppEnabledOrAbsent(context, "com.lanretix.android.cmail")) {
            status = InstallStatus.Unable;
        } else if (!hasRcsQVersion()) {
            status = InstallStatus.NotSupportVersion;
        }

        return status;
    }

    /**
     * Same first two checks as getInstallStatus, but the version test uses the lower minimum of
     * hasRcs. Below that minimum, Normal survives only if intentFactory yields an intent that some
     * broadcast receiver handles. For example, SD_BACKUP with no matching receiver returns
     * NotSupportVersion.
     */
    public static InstallStatus getBackupStatus(Context context, ProcessType processType) {

        InstallStatus status = InstallStatus.Normal;

        if (!hasLauncherActivity(context, "com.lanretix.android.cmail")) {
            status = InstallStatus.NotInstalled;
        } else if (!isAppEnabledOrAbsent(context, "com.lanretix.android.cmail")) {
            status = InstallStatus.Unable;
        } else if (hasRcs() == false) {
            // With the base factory, only SD_BACKUP and SD_RESTORE yield an intent; any other type
            // gets null.
            Intent intent = intentFactory.createIntent(processType);
            if (intent == null) {
                status = InstallStatus.NotSupportVersion;
            } else {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resolveInfoList = pm.queryBroadcastReceivers(intent, 0);
                AppLogger.debug(TAG, "[hasCarrierSmsApp] ResolveInfo count=" + resolveInfoList.size());
                if (resolveInfoList.isEmpty()) {
                    status = InstallStatus.NotSupportVersion;
                }
            }
        }

        return status;
    }

    /**
     * These three selectors pick either the RCS or the SMS resource ID from the same flag.
     */
    public static int getIconResId(boolean isRcs) {
        return isRcs ? R.drawable.icn_rcs : R.drawable.icn_sms;
    }

    public static int getTitleResId(boolean isRcs) {
        return isRcs ? R.string.AutoBackup_Setting : R.string.sms_Backup_Restore_Setting;
    }

    public static int getMessageResId(boolean isRcs) {
        return isRcs ? R.string.AutoBackup_Setting_Message : R.string.sms_Backup_Restore_Message;
    }

    /**
     * The name a per-file result is recorded under: the file name of the given path.
     */
    public static String getResultName(String path) {
        return new File(path).getName();
    }

    /**
     * Follows hasRcs, so the directory name switches when the installed version crosses 500000.
     */
    public static String getSmsStorageName() {
        return DeviceInfo.hasRcs() ? PathConstants.RCS_DIR : PathConstants.SMS_DIR;
    }

    public static Intent createThreadListIntent() {
        Intent intent = new Intent();
        // An explicit component, so only that activity in the target package can receive it.
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.ui.list.ThreadListActivity");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String getInvitationUrl() {
        return "https://media2.carrier.example/msg/invitation/invitation_sub.html";
    }

    public static Intent createInvitationIntent() {
        // ACTION_VIEW on the invitation URL is resolved by whichever installed app handles that
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getInvitationUrl()));
        return intent;
    }

    public static boolean isBackupAvailable(Context context, ProcessType processType) {

        // Both of these are evaluated before isBackupNormal, so they run even when the status
        // check fails.
        boolean isSupported = isBackupSupported(context, processType);
        boolean isDisabled = isSmsDisabled(context);
        return isBackupNormal(context, processType) && isSupported && !isDisabled;
    }

    public static boolean isBackupNormal(Context context, ProcessType processType) {
        return InstallStatus.Normal == getBackupStatus(context, processType);
    }

    /**
     * When hasRcs is true, support simply means a Normal backup status. Otherwise it needs a
     * broadcast receiver for the process type's action that belongs to the target package itself.
     * Types that setIntentAction rejects return false.
     */
    public static boolean isBackupSupported(Context context, ProcessType processType) {
        if (hasRcs()) {
            return isBackupNormal(context, processType);
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        if (!intentFactory.setIntentAction(processType, intent))
            return false;

        List<ResolveInfo> resolveInfoList = pm.queryBroadcastReceivers(intent, 0);
        if (resolveInfoList.isEmpty()) {
            return false;
        }

        // Receivers from other packages do not count; the first receiver from the target package
        // returns true.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.lanretix.android.cmail")) {
                return true;
            }
        }

        return false;
    }

    public static String getExportTempDirPath() {
        // Creates the hidden .exportSms folder under the public temporary directory when it is
        // absent. The absolute path is returned either way.
        File outputDir = new File(StorageUtils.getExternalPublicDir("ausdbackupTemporary"), ".exportSms");
        outputDir.mkdirs();
        return outputDir.getAbsolutePath();
    }

    public static Intent createExportRequestIntent() {
        // Carries the same export action that setIntentAction sets for SD_BACKUP, addressed
        // explicitly to the receiver class.
        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.export_request");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        return intent;
    }

    /**
     * Any failure, including a stream that cannot be opened, is logged and yields 0.
     */
    public static int getRcsThreadCount(String backupFilePath) {
        int count = 0;
        try {
            File backupFile = new File(backupFilePath);
            try (InputStream is = StorageUtils.openFileInputStream(backupFile)) {
                if (is == null) {
                    throw new Exception("Cannot open file=" + backupFilePath);
                }
                // The thread count is a little-endian int at byte offset 47.
                int offset = 47;
                byte[] bytes = new byte[Integer.BYTES];
                is.skip(offset);
                is.read(bytes);
                final int BYTES = 255;
                // Bytes are folded from last to first, and the mask keeps each one unsigned. For
                // example, {0x10, 0x02, 0x00, 0x00} gives 0, 0, 2, then 2*256+16 = 528.
                for (int i = bytes.length - 1; i >= 0; i--) {
                    count = count * (BYTES + 1) + (bytes[i] & BYTES);
                }
                AppLogger.debug(TAG, "[getRcsThreadCount] threadCount=" + count);
            }
        } catch (Throwable e) {
            AppLogger.error(TAG, "[getRcsThreadCount]", e);
            return 0;
        }

        return count;
    }

    /**
     * Maps a process type to a backup broadcast; only SD_BACKUP and SD_RESTORE are handled.
     */
    protected abstract static class IntentFactory {

        /**
         * Sets the action on the caller's intent in place. For any other type it returns false and
         * leaves the intent untouched.
         */
        boolean setIntentAction(ProcessType processType, Intent intent) {
            if (processType == ProcessType.SD_BACKUP) {
                intent.setAction("com.lanretix.android.cmail.vmessage.backup.export_request");
            } else if (processType == ProcessType.SD_RESTORE) {
                intent.setAction("com.lanretix.android.cmail.vmessage.backup.import_request");
            } else {
                return false;
            }
            return true;
        }

        /**
         * Both handled types get the same export request intent. Others get null, which
         * getBackupStatus treats as NotSupportVersion.
         */
        Intent createIntent(ProcessType processType) {
            Intent intent;
            if (processType == ProcessType.SD_BACKUP || processType == ProcessType.SD_RESTORE) {
                intent = createExportRequestIntent();
            } else {
                return null;
            }
            return intent;
        }
    }

    public abstract static class RequestCodes {

        /**
         * Maps 2 to 5 and 3 to 6; every other code, including negative ones, maps to 4.
         */
        public static int mapRequestCode(int code) {
            final int REQ_SENDER_BACKUP_CODE = 2;
            final int REQ_SENDER_RESTORE_CODE = 3;
            switch (code) {
                case REQ_SENDER_BACKUP_CODE:
                    return 5;

                case REQ_SENDER_RESTORE_CODE:
                    return 6;

                default:
                    return 4;
            }
        }
    }

    /**
     * Accepts non-empty files named sms_ plus 14 digits, any single character, then zip in any
     * case, for example sms_12345678901234.ZIP. allowUnreadable skips the canRead check.
     */
    public static class SmsZipFileFilter implements FileFilter {
        boolean allowUnreadable;

        public SmsZipFileFilter(boolean allowUnreadable) {
            this.allowUnreadable = allowUnreadable;
        }

        @Override
        public boolean accept(File file) {
            String filename = file.getName();
            return file.isFile()
                    && (allowUnreadable || file.canRead())
                    && file.length() > 0
                    && filename.matches("sms_[0-9]{14}.(?i)zip");
        }
    }

    /**
     * Accepts non-empty regular files whose name contains .backup anywhere, so a.backup.old also
     * passes. allowUnreadable skips the canRead check.
     */
    public static class BackupFileFilter implements FileFilter {
        boolean allowUnreadable;

        public BackupFileFilter(boolean allowUnreadable) {
            this.allowUnreadable = allowUnreadable;
        }

        @Override
        public boolean accept(File file) {
            String filename = file.getName();
            return file.isFile()
                    && (allowUnreadable || file.canRead())
                    && file.length() > 0
                    && filename.contains(".backup");
        }
    }
}
