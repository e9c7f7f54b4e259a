/*
 * Keeps a fixed table of three mail-app slots and works out which slot applies on the running
 * device. Each slot has a package name, permissions, the parts of a download link, and a row of
 * intent targets. findInstalledIndex probes the device, and getCurrentIndex turns a miss into slot
 * 0. Most other getters go through getCurrentIndex, so each call probes the device again. The
 * version arrays are shared static state that MailAppConfig.applyDefaults fills. The
 * PackageVerifier is built lazily and shared under the class lock.
 */
package app.mail;

import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;
import app.permission.PermissionGroups;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.ausdbackup.process.mail.AuEMailResultReceiver;
import com.lanretix.android.ausdbackup.process.mail.AuMailResultReceiver;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.commons.PackageVerifier;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.DevicePreferences;

import java.io.File;

public abstract class MailAppRegistry extends PackageUtils {

    private static final String TAG = "a";
    /**
     * These per-slot thresholds are indexed like packageNames. They stay null until
     * MailAppConfig.applyDefaults assigns them, and findInstalledIndex, getAppState and
     * createIntent index them, so that call must come first.
     */
    protected static int[] minVersions;
    protected static int[] maxVersions;
    protected static int[] targetVersions;
    private static final String[] packageNames;
    public static final int PACKAGE_COUNT;
    /**
     * A slot must hold this permission before findInstalledIndex accepts it. Slot 1 has null here.
     */
    private static final String[] vmessagePermissions;
    /**
     * Only isPermissionRequired reads this. Slot 1 has null.
     */
    private static final String[] readMailPermissions;
    private static final PermissionGroups.Group[] permissionGroups;
    /**
     * A slot's download link is its prefix followed by its suffix, at the same index.
     */
    private static final String[] downloadUrlPrefixes;
    private static final String[] downloadUrlSuffixes;
    /**
     * One row per slot, each with 19 entries in the same order. [0] is the package and [1] the
     * broadcast permission (null for slot 1). [2] is the broadcast receiver class, [3] the
     * permission activity and [4] its action. [5] to [15] are the export and import request,
     * cancel and result actions. [16] is the launch class and [17] its action. [18] is the
     * receiver class sent as calling_class.
     */
    private static final String[][] intentTargets;
    /**
     * Stays null until initPermissionChecker builds it.
     */
    private static PackageVerifier permissionChecker;

    static {
        // This order fixes what indexes 0, 1 and 2 mean in every parallel array below, so
        // PACKAGE_COUNT is 3.
        packageNames = new String[]{"com.lanretix.android.auemail", "com.lanretix.android.aumail", "com.lanretix.android.email"};
        PACKAGE_COUNT = packageNames.length;
        vmessagePermissions = new String[]{
            packageNames[0] + ".permission.vmessage",
            null,
            packageNames[2] + ".permission.vmessage"
        };
        readMailPermissions = new String[]{
            packageNames[0] + ".permission.READ_MAILINFO",
            null,
            packageNames[2] + ".permission.READ_MAILINFO"
        };
        permissionGroups = new PermissionGroups.Group[]{PermissionGroups.MAIL};
        downloadUrlPrefixes = new String[]{
            "auonemkt://download?id=",
            "https://play.google.com/store/apps/details?id=",
            "auonemkt://download?id="
        };
        downloadUrlSuffixes = new String[]{
            "7312210000003&referer=5129",
            packageNames[1],
            "7312200000002"
        };
        // Rows are stored in slot order, so intentTargetsByApp[i] belongs to packageNames[i].
        String[][] intentTargetsByApp = new String[3][];
        String[] auEmailTargets = new String[]{
            packageNames[0],
            packageNames[0] + ".permission.vmessage",
            packageNames[0] + ".Backup",
            packageNames[0] + ".AcquirePermissionActivity",
            packageNames[0] + ".acquire_permission",
            packageNames[0] + ".get_export_dialog_info",
            packageNames[0] + ".export_request",
            packageNames[0] + ".export_cancel",
            packageNames[0] + ".export_size_request",
            packageNames[0] + ".export_size_result",
            packageNames[0] + ".export_last_modified_request",
            packageNames[0] + ".export_last_modified_result",
            packageNames[0] + ".export_result",
            packageNames[0] + ".import_request",
            packageNames[0] + ".import_cancel",
            packageNames[0] + ".import_result",
            packageNames[0] + ".MainActivity",
            packageNames[0] + ".provisioning_from_external",
            AuEMailResultReceiver.class.getName()
        };
        // Slot 1's row has null in position [1], the same gap as its permission arrays.
        String[] auMailTargets = new String[]{
            packageNames[1],
            null,
            packageNames[1] + ".Backup",
            packageNames[1] + ".AcquirePermissionActivity",
            packageNames[1] + ".acquire_permission",
            packageNames[1] + ".get_export_dialog_info",
            packageNames[1] + ".export_request",
            packageNames[1] + ".export_cancel",
            packageNames[1] + ".export_size_request",
            packageNames[1] + ".export_size_result",
            packageNames[1] + ".export_last_modified_request",
            packageNames[1] + ".export_last_modified_result",
            packageNames[1] + ".export_result",
            packageNames[1] + ".import_request",
            packageNames[1] + ".import_cancel",
            packageNames[1] + ".import_result",
            packageNames[1] + ".MainActivity",
            packageNames[1] + ".provisioning_from_external",
            AuMailResultReceiver.class.getName()
        };
        // Slot 2 puts most of its targets under a vmessage sub-namespace and uses its own launch
        // entries, but keeps every position. Its [18] is MailAppBase, whose getActionNames reads
        // this row back.
        String[] emailTargets = new String[]{
            packageNames[2],
            packageNames[2] + ".permission.vmessage",
            packageNames[2] + ".vmessage.Backup",
            packageNames[2] + ".vmessage.AcquirePermissionActivity",
            packageNames[2] + ".vmessage.acquire_permission",
            packageNames[2] + ".vmessage.backup.get_export_dialog_info",
            packageNames[2] + ".vmessage.backup.export_request",
            packageNames[2] + ".vmessage.backup.export_cancel",
            packageNames[2] + ".vmessage.backup.export_size_request",
            packageNames[2] + ".vmessage.backup.export_size_result",
            packageNames[2] + ".vmessage.backup.export_last_modified_request",
            packageNames[2] + ".vmessage.backup.export_last_modified_result",
            packageNames[2] + ".vmessage.backup.export_result",
            packageNames[2] + ".vmessage.backup.import_request",
            packageNames[2] + ".vmessage.backup.import_cancel",
            packageNames[2] + ".vmessage.backup.import_result",
            packageNames[2] + ".system.AppStarter",
            packageNames[2] + ".provisioning",
            MailAppBase.class.getName()
        };
        intentTargetsByApp[0] = auEmailTargets;
        intentTargetsByApp[1] = auMailTargets;
        intentTargetsByApp[2] = emailTargets;
        intentTargets = intentTargetsByApp;
        permissionChecker = null;
    }

    /**
     * True when any slot is detected. It takes the same class lock as initPermissionChecker.
     */
    public static synchronized boolean isSupported() {
        return findInstalledIndex() >= 0;
    }

    private static Context getContext() {
        return ContextProvider.AppContext.getAppContext();
    }

    /**
     * Builds the verifier once, registering every hash of each group in permissionGroups (only
     * MAIL) under that group's name. The null check runs under the class lock, so concurrent
     * callers cannot build it twice.
     */
    private static synchronized void initPermissionChecker() {
        if (permissionChecker == null) {
            permissionChecker = new PackageVerifier();
            for (PermissionGroups.Group permissionGroup : permissionGroups) {
                String groupName = permissionGroup.getName();
                for (String permission : permissionGroup.getHashes()) {
                    permissionChecker.addHash(groupName, permission);
                }
            }
        }
    }

    /**
     * The result is the verifier's check of packageName against the registered group hashes, not a
     * plain presence test.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        initPermissionChecker();
        return permissionChecker.verify(context, packageName);
    }

    /**
     * Reports the real grant state only when three things hold: a slot is detected, its row names
     * a permission, and getAppState is Normal. Every other path returns true, including no slot
     * found, slot 1 with no permission, or any other state.
     */
    public static boolean isMailPermissionGranted(Context context) {
        if (isSupported()) {
            String[] info = getCurrentPackageInfo();
            if (StringUtils.isNotEmpty(info[1])) {
                PackageUtils.InstallStatus state = getAppState();
                if (PackageUtils.InstallStatus.Normal.equals(state)) {
                    boolean granted = PermissionChecker.hasPermission(context, info[1]);
                    AppLogger.debug("permission=" + info[1] + ": granted=" + granted);
                    return granted;
                }
                AppLogger.debug("state=" + state);
            } else {
                AppLogger.debug("permission none");
            }
        } else {
            AppLogger.debug("Not supported");
        }
        return true;
    }

    /**
     * Builds an explicit launch intent for row entry [16]. With no slot detected, this targets
     * slot 0.
     */
    public static Intent createIntent() {
        String[] info = getCurrentPackageInfo();
        int index = getCurrentIndex();
        String packageName = getPackageNameAt(index);
        Intent intent = new Intent();
        intent.setClassName(packageName, info[16]);
        // The action from [17] is set only when the installed version passes the slot's
        // targetVersions entry. Otherwise the intent carries just the class.
        if (PackageUtils.isVersionSupported(getContext(), packageName, targetVersions[index])) {
            intent.setAction(info[17]);
        }
        AppLogger.debug(TAG, "[createIntent]:Class=" + info[16] + " Action=" + intent.getAction());
        return intent;
    }

    // string resource IDs of the app labels
    public static int getAppLabelRes() {
        // Slot 2 gets the email label. Slots 0 and 1 share the other label, and so does the slot-0
        // fallback when nothing is detected.
        return getCurrentIndex() == 2 ? R.string.mail_app_label_email : R.string.mail_app_label;
    }

    /**
     * Makes the same choice as getAppLabelRes, but from a caller-supplied flag instead of the
     * probed slot.
     */
    public static int getLabelRes(boolean secondVariant) {
        return secondVariant ? R.string.mail_app_label_email : R.string.mail_app_label;
    }

    public static String getLabel() {
        return getContext().getString(getAppLabelRes());
    }

    /**
     * Returns null when FileUtils.supportsDocumentTree is set. Otherwise it creates the hidden
     * export folder under the shared temporary public directory if needed and returns its absolute
     * path.
     */
    public static String getExportDirectory() {
        if (FileUtils.supportsDocumentTree) {
            return null;
        }
        File tempBase = StorageUtils.getExternalPublicDir("ausdbackupTemporary");
        File dir = new File(tempBase, ".exportEmail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // drawable resource IDs of the app icons
    public static int getIconRes() {
        return getCurrentIndex() == 2 ? R.drawable.icn_email : R.drawable.icn_mail;
    }

    /**
     * Same as getExportDirectory, but with the import folder name.
     */
    public static String getImportDirectory() {
        if (FileUtils.supportsDocumentTree) {
            return null;
        }
        File tempBase = StorageUtils.getExternalPublicDir("ausdbackupTemporary");
        File dir = new File(tempBase, ".importEmail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Returns the table's own row array, so callers share it with every other caller.
     */
    public static String[] getCurrentPackageInfo() {
        return getPackageInfo(getCurrentIndex());
    }

    /**
     * Has no bounds check, so index must be 0 to PACKAGE_COUNT-1. MailAppBase passes 2.
     */
    public static String[] getPackageInfo(int index) {
        return intentTargets[index];
    }

    public static PackageUtils.InstallStatus getAppState() {
        int index = getCurrentIndex();
        // The threshold is maxVersions when supportsDocumentTree is set and minVersions otherwise,
        // taken at the current slot.
        PackageUtils.InstallStatus state = PackageUtils.checkAppStatus(
            getContext(),
            packageNames[index],
            FileUtils.supportsDocumentTree ? maxVersions[index] : minVersions[index]
        );
        AppLogger.debug(TAG, "[getKDDIEmailAppState] index=" + index + " state=" + state);
        return state;
    }

    public static int getCurrentIndex() {
        int index = findInstalledIndex();
        // A miss (-1) becomes slot 0, so callers always get a valid row. Call findInstalledIndex
        // directly to tell "none" apart from slot 0.
        if (index < 0) {
            return 0;
        }
        return index;
    }

    public static String getCurrentPackageName() {
        return getPackageNameAt(getCurrentIndex());
    }

    public static String getPackageNameAt(int index) {
        return packageNames[index];
    }

    public static int findInstalledIndex() {
        Context context = getContext();
        // Market-mail models consider only slots 0 and 2. Other devices consider only slot 1.
        if (DevicePreferences.isMarketMailModel(context)) {
            String[] names = packageNames;
            PackageUtils.InstallStatus status = PackageUtils.checkAppStatus(context, names[0], minVersions[0]);
            PackageUtils.InstallStatus notInstalled = PackageUtils.InstallStatus.NotInstalled;
            // Slot 0 wins when its status is anything but NotInstalled and its vmessage permission
            // is non-empty and reported granted. Slot 2 is tried only after that fails.
            if (status != notInstalled && StringUtils.isNotEmpty(vmessagePermissions[0]) && PermissionChecker.hasPermission(context, vmessagePermissions[0])) {
                return 0;
            }
            if (PackageUtils.checkAppStatus(context, names[2], minVersions[2]) != notInstalled
                    && StringUtils.isNotEmpty(vmessagePermissions[2])
                    && PermissionChecker.hasPermission(context, vmessagePermissions[2])) {
                return 2;
            }
            return -1;
        }
        // Slot 1 has no vmessage permission, so it is accepted on the status check plus the
        // PackageVerifier check.
        String[] names = packageNames;
        return PackageUtils.checkAppStatus(context, names[1], minVersions[1]) != PackageUtils.InstallStatus.NotInstalled
                && isPackageInstalled(context, names[1])
                ? 1
                : -1;
    }

    public static String getDownloadUrl() {
        // With no app found this is the fallback slot, the app to install.
        int index = getCurrentIndex();
        // For example, slot 1 yields its prefix followed by its own package name.
        return downloadUrlPrefixes[index] + downloadUrlSuffixes[index];
    }

    public static boolean isSecondVariant() {
        return getCurrentIndex() == 2;
    }

    /**
     * Enum constants are single instances, so == gives the same answer as equals here.
     */
    public static boolean isNormalState() {
        return getAppState() == PackageUtils.InstallStatus.Normal;
    }

    /**
     * True when the current slot lists no read permission (slot 1) or when that permission is
     * reported granted. False only when a listed permission is missing.
     */
    public static boolean isPermissionRequired() {
        int index = getCurrentIndex();
        return StringUtils.isEmpty(readMailPermissions[index])
                || PermissionChecker.hasPermission(getContext(), readMailPermissions[index]);
    }

    public abstract static class VersionMapper {

        /**
         * Maps 2 to 5 and 3 to 6. Every other value, including 0 and negatives, maps to 4.
         */
        public static int mapVersionCode(int versionCode) {
            switch (versionCode) {
                case 2:
                    return 5;
                case 3:
                    return 6;
                default:
                    return 4;
            }
        }
    }
}
