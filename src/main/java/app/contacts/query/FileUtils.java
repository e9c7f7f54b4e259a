/*
 * Static helpers for storage and UI chores around backup and restore: copying and deleting files,
 * measuring sizes and free space, finding the removable SD card, working out which backup layout
 * holds the newest data, and moving data from an older layout into place. There are two storage
 * paths: plain java.io.File, and DocumentFile or DocumentsContract for volumes that
 * isRemovableStorage or isRemovableOrEmulated report. Both checks depend on the capability flags
 * fixed once in the static initializer. Listing goes through listFilesFiltered, which
 * collectFiles, cleanDirectory and directorySize build on, and deletion recurses through
 * cleanDirectory, forceDelete and deleteDirectory. Space checks rely on getUsableBytes and
 * getTotalBytes, which first map a path through StorageUtils.getAppPath when usesScopedStorage is
 * set.
 */
package app.contacts.query;

import app.backup.modules.ModuleType;
import app.mail.MailAppRegistry;
import ContextProvider.AppContext;
import androidx.documentfile.provider.DocumentFile;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;
import com.lanretix.android.mamoru.services.modules.FileModuleBase;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import config.PathConstants;
import errors.StorageSpaceException;

/**
 * Common Utils
 */
public abstract class FileUtils {
    /**
     * All version-independent capability flags are fixed to true here; the Android-version flags
     * depend on the running device.
     */
    private static final String logTag = "c";

    public static final boolean canReadExternal;
    public static final boolean canWriteExternal;
    public static final boolean canScanMedia;
    public static final boolean canCopyFiles;
    public static final boolean usesScopedStorage;
    public static final boolean supportsDocumentTree;
    public static final boolean legacyMigrationDisabled;
    public static final boolean isAndroid12OrLater;
    public static final boolean isAndroid13OrLater;
    /** Removable volumes are mounted by serial number, as /storage/1234-ABCD (Android 6.0 and later). */
    public static final boolean serialNumberMode;
    /** The app's own directories on removable volumes are known (getExternalFilesDirs). */
    public static final boolean useRemovableAppDirs;
    /** StorageVolume and its access intents (Android 7.0 and later). */
    public static final boolean supportsStorageVolumes;
    public static final boolean isAndroidROrLater;

    private static final String[] ignoredExtensions = {
            "vmg"
    };

    private static final String[] legacyModelNames = {
            "SCT21", "SOT31", "KYT31", "HWT31", "LGT31", "LGT32", "KYT32", "KYT33", "KYT34"
    };

    private static String sdCardPathCache;
    private static boolean sdCardChecked;

    private static final String[] additionalModelNames = {
            "SHF31", "SHF32", "KYF31", "SHF33", "KYF32", "KYF33", "KYF34", "KYF35", "KYF36", "KYF37",
            "SHF34", "KYF38", "KYX31", "KYF39", "KYF41", "DLF", "KYF42"
    };

    private static String additionalModelCache;
    private static boolean additionalModelChecked;

    /**
     * Extensions that the fallback mail-folder scan in detectBackupStatus and
     * detectBackupStatusNormal accepts, compared without regard to case by ExtensionFileFilter.
     */
    private static final String[] backupExtensions = {
            "json", "zip", "vmg", "backup"
    };

    static {
        // Runs once when the class loads, so every flag is final and the same for all callers. The
        // version flags come from a comparison of the device SDK level with the named version
        // codes.
        int ver = Build.VERSION.SDK_INT;
        canReadExternal = true;
        canWriteExternal = true;
        canScanMedia = true;
        canCopyFiles = true;
        usesScopedStorage = true;
        supportsDocumentTree = true;
        legacyMigrationDisabled = true;
        isAndroid12OrLater = ver >= Build.VERSION_CODES.S;
        isAndroid13OrLater = ver >= Build.VERSION_CODES.TIRAMISU;
        serialNumberMode = ver >= Build.VERSION_CODES.M;
        useRemovableAppDirs = ver >= Build.VERSION_CODES.KITKAT;
        supportsStorageVolumes = ver >= Build.VERSION_CODES.N;
        isAndroidROrLater = ver >= Build.VERSION_CODES.R;
    }

    /**
     * True for the models without an SD slot that take cards through a USB card reader (the
     * model list comes from the settings).
     */
    public static boolean isSlotOptionDevice() {
        // The device model string is checked against a list held in the settings, read through the
        // application context rather than a caller's context.
        return DefaultAppSettings.create(AppContext.getAppContext()).isNoSdSlotCardReader(Build.MODEL);
    }

    /**
     * サイズが600dp未満の端末かどうか判定する
     *
     * @param context コンテキスト
     * @return true ・・・ サイズが600dp未満 ／ false ・・・ サイズが600dp以上
     */
    public static boolean isSmallScreen(Context context) {
        // smallestScreenWidthDp stays the same when the device rotates, so the result does not
        // change with orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * バックアップ・リストアの処理を行うService が動作中かどうか確認する
     *
     * @param context コンテキスト
     * @return 動作中はtrue、そうでないとfalse
     */
    public static boolean isBackupServiceRunning(Context context) {
        // A null context falls back to the application context, which is enough to reach
        // ActivityManager.
        if (context == null) {
            context = AppContext.getAppContext();
        }

        try {
            List<ActivityManager.RunningServiceInfo> procInfos;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (am != null) {
                // Integer.MAX_VALUE asks for every running service so that none are cut off before
                // the class-name match.
                procInfos = am.getRunningServices(Integer.MAX_VALUE);
            } else {
                procInfos = null;
            }

            if (procInfos != null) {
                for (ActivityManager.RunningServiceInfo procInfo : procInfos) {
                    // Matches by canonical class name, so a running restore service and a running
                    // backup service both return true.
                    if (TextUtils.equals(RestoreProcessService.class.getCanonicalName(), procInfo.service.getClassName())
                            || TextUtils.equals(BackupProcessService.class.getCanonicalName(), procInfo.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            // Any failure, including a SecurityException or a null service entry, is logged and
            // reported as not running.
            AppLogger.error(th);
        }
        return false;
    }

    public static boolean hasPendingBackupFiles() {
        // Returns true only when canWriteExternal is false and StorageUtils reports at least one
        // pending backup file. A null list and an empty list both give false.
        if (!canWriteExternal) {
            List<?> fileList = StorageUtils.getPendingBackupFiles();
            if (fileList != null && fileList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the file as a link when its canonical path differs from its absolute path once the
     * parent has been made canonical. Links higher up in the path are therefore resolved and
     * ignored, and only the last component counts. Example: /a/link pointing to /a/target has
     * canonical /a/target and absolute /a/link, so the result is true.
     */
    public static boolean isSymbolicLink(File file) throws IOException {
        if (file == null) {
            // A null argument is rejected up front rather than failing later inside getParentFile.
            throw new NullPointerException("File must not be null");
        } else {
            File parent = file.getParentFile();
            // A file with no parent, such as a bare relative name, is compared as it is.
            File file2 = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());

            return !file2.getCanonicalFile().equals(file2.getAbsoluteFile());
        }
    }

    private static boolean isMailZipFile(File file) {
        // Matches the whole name: "mail_", exactly 14 digits, any single character, then "zip" in
        // any case. For example, mail_12345678901234.ZIP matches, while mail_123.zip and
        // xmail_12345678901234.zip do not.
        return file.getName().matches("mail_[0-9]{14}.(?i)zip");
    }

    /**
     * On storage reached through a document tree, children are listed via DocumentFile and mapped
     * back to File objects under the volume root. Otherwise this is the plain File.listFiles. It
     * returns null when the volume root is unknown or the listing fails.
     */
    public static File[] listFilesFiltered(File file, FileFilter filter) {
        // The volume UUID is what locates the volume root that document ids are resolved against.
        String path = StorageUtils.getVolumeUuid(file);
        // Falls back to File.listFiles when the path is not on removable or emulated storage, or
        // when no UUID is known. That path can also return null if the directory cannot be read.
        if (!isRemovableOrEmulated(file) || !StringUtils.isNotEmpty(path)) {
            return filter != null ? file.listFiles(filter) : file.listFiles();
        }
        try {
            // From here each child comes from the document tree. Its document id is mapped back to
            // a File so that callers can keep using java.io.File.
            DocumentFile documentNode = StorageUtils.getDocumentFile(file);
            File file2 = StorageUtils.getExternalStorageRoot(path);
            // Without a volume root no child can be mapped, so the whole listing is treated as
            // failed.
            if (file2 == null) {
                return null;
            }
            DocumentFile[] children = documentNode.listFiles();
            ArrayList arrayList = new ArrayList();
            for (DocumentFile node : children) {
                if (node != null) {
                    Uri uri = node.getUri();
                    String lastPathSegment = uri.getLastPathSegment();
                    if (!StringUtils.isEmpty(lastPathSegment)) {
                        // document id is "<volume>:<relative path>"
                        String[] split = lastPathSegment.split(File.pathSeparator);
                        if (split.length < 2 || StringUtils.isEmpty(split[1])) {
                        } else {
                            // Example: with document id VOL:dir/a.json and a root of /storage/VOL,
                            // split gives [VOL, dir/a.json] and the child becomes
                            // /storage/VOL/dir/a.json.
                            File file3 = new File(file2, split[1]);
                            // Children whose mapped File does not exist are logged and left out.
                            // The filter only ever sees files that exist.
                            if (!file3.exists()) {
                                AppLogger.warn(logTag, "[listFiles] not exists file\n\tlastPathSegment=" + lastPathSegment + "\n\tfile=" + file3);
                            } else if (filter == null || filter.accept(file3)) {
                                arrayList.add(file3);
                            }
                        }
                    }
                }
            }
            // An empty tree yields an empty array, not null. Null is kept for failures only.
            return (File[]) arrayList.toArray(new File[0]);
        } catch (Exception e) {
            AppLogger.error(logTag, "[listFiles]", e);
            return null;
        }
    }

    /**
     * Moves each entry of src into dst. It tries a rename first and recurses into directories
     * whose rename fails. Only a successful run deletes src, which leaves src in place on failure.
     * dst.mkdirs returns false when dst already exists, so dst must be absent or the move stops at
     * once.
     */
    private static boolean moveEntriesRecursively(File src, File dst) {
        boolean r = false;
        try {
            AppLogger.debug(logTag, "[migrationEntryMove]\n\tsrc=" + src + "\n\tdst=" + dst);
            try {
                AppLogger.debug(logTag, "[migrationEntryMove] dst mkdirs");
                r = dst.mkdirs();
            } catch (Exception e) {
                AppLogger.warn(logTag, "[migrationEntryMove] Cannot mkdirs", e);
                return false;
            }
            if (!r) {
                AppLogger.warn(logTag, "[migrationEntryMove] Cannot mkdirs");
                return false;
            }
            // A null listing, such as an unreadable src, counts as success. Because r is still
            // true from mkdirs, the finally block then tries to delete src.
            File[] entryList = src.listFiles();
            if (entryList == null) {
                AppLogger.debug(logTag, "[migrationEntryMove] src entry list null");
                return true;
            }
            if (entryList.length <= 0) {
                AppLogger.debug(logTag, "[migrationEntryMove] src entry list count 0");
                return true;
            }

            for (File srcEntry : entryList) {
                String entryName = srcEntry.getName();
                File dstEntry = new File(dst, entryName);
                AppLogger.debug(logTag, "[migrationEntryMove] rename\n\tsrc=" + srcEntry + "\n\tdst=" + dstEntry);
                boolean isDir = srcEntry.isDirectory();
                try {
                    // Renaming a whole directory moves its subtree in one step when source and
                    // destination are on the same file system.
                    r = srcEntry.renameTo(dstEntry);
                    if (!r) {
                        AppLogger.debug(logTag, "[migrationEntryMove] Cannot rename isDirectory=" + isDir);
                    }
                } catch (Exception e) {
                    AppLogger.debug(logTag, "[migrationEntryMove] Cannot rename isDirectory=" + isDir, e);
                }
                if (!r) {
                    if (isDir) {
                        // A failed directory rename falls back to moving its contents entry by
                        // entry. The nested call deletes the emptied subdirectory in its own
                        // finally block.
                        r = moveEntriesRecursively(srcEntry, dstEntry);
                        if (!r) {
                            return false;
                        }
                    } else {
                        // A plain file that cannot be renamed is not copied, so the whole move
                        // fails and src is kept.
                        AppLogger.warn(logTag, "[migrationEntryMove] File copy?");
                        return false;
                    }
                }
            }
            return true;
        } finally {
            // r holds the result of the last step. Every early false return leaves it false, so
            // src is deleted only after full success. Example: entries a (renamed) and b/ (moved
            // by recursion) leave r true, and src is then deleted.
            if (r) {
                AppLogger.debug(logTag, "[migrationEntryMove] Delete src=" + src);
                if (!src.delete()) {
                    AppLogger.warn(logTag, "[migrationEntryMove] Cannot delete");
                }
            }
        }
    }

    /**
     * Moves backup data found in one of the two older folder layouts on the SD card into the
     * top-level folder. Any existing top-level folder is first renamed with a time suffix or
     * cleaned, depending on the flags. Every failure is logged and ends the migration without an
     * exception.
     */
    public static void migrateSdBackupData(Context context) {
        try {
            File sd = findExternalSdCard();

            AppLogger.debug(logTag, "[migrationSDBackupData] sd=" + sd);

            if (sd == null) {
                AppLogger.debug(logTag, "[migrationSDBackupData] Not exists SD card");
                return;
            }

            // The permission checks run only when legacyMigrationDisabled is false. With the flag
            // set, the migration goes straight on to the layout check.
            if (!legacyMigrationDisabled) {
                if (usesScopedStorage) {
                    if (!StorageUtils.canReadRemovableSD(context)) {
                        AppLogger.debug(logTag, "[migrationSDBackupData] Android OS(" + Build.VERSION.SDK_INT + ") grater than P. Access to external storage is not allowed.");
                        return;
                    }
                } else {
                    boolean isGranted = PermissionChecker.hasPermission(context, "android.permission.WRITE_MEDIA_STORAGE");
                    if (!isGranted) {
                        AppLogger.debug(logTag, "[migrationSDBackupData] Android OS(" + Build.VERSION.SDK_INT + ") less than O. WRITE_MEDIA_STORAGE Permission is not granted.");
                        return;
                    }
                }
            }

            // Starts at epoch zero and is an out-parameter. detectBackupStatus sets it to the
            // newest status-file time in the current layout. If none is found, it stays zero and
            // the rename suffix is the epoch formatted in the default time zone.
            Date last = new Date(0);

            StorageUtils.RestorePathMode migrationStatus = detectBackupStatus(sd.getAbsolutePath(), last);
            File src;

            AppLogger.debug(logTag, "[migrationSDBackupData] status=" + migrationStatus);

            // Only the two older layouts have data to move. NORMAL means the current layout
            // already holds the newest data, and NON means no backup data was found.
            switch (migrationStatus) {
                case KITKAT:
                    src = new File(sd, StorageUtils.ausdbackupFilesSuffix + File.separator + "auBackupApps");
                    break;
                case KITKAT_GOOGLE_PLAY:
                    src = new File(sd, StorageUtils.ausdbackupForGpFilesSuffix + File.separator + "auBackupApps");
                    break;
                case NORMAL:
                    AppLogger.debug(logTag, "[migrationSDBackupData] Already migrated.");
                    return;
                case NON:
                default:
                    AppLogger.debug(logTag, "[migrationSDBackupData] No data to migrate.");
                    return;
            }

            AppLogger.debug(logTag, "[migrationSDBackupData] src path=" + src);

            if (!src.exists()) {
                AppLogger.warn(logTag, "[migrationSDBackupData] No exists:" + src);
                return;
            }

            File dest = new File(sd, "auBackupApps");
            boolean exists = dest.exists();

            AppLogger.debug(logTag, "[migrationSDBackupData] dest path=" + dest + " exists=" + exists);

            // Document-tree branch: the SD card is changed through DocumentsContract calls on the
            // card's document nodes, not through File operations.
            if (isLegacyStorageAvailable()) {
                ContentResolver resolver = context.getContentResolver();
                DocumentFile srcNode = null;
                DocumentFile destNode;
                DocumentFile destRoot = null;

                try {
                    srcNode = StorageUtils.getDocumentFile(src);
                    destRoot = StorageUtils.getDocumentFile(sd);
                } catch (Exception e) {
                    AppLogger.error(logTag, "[migrationSDBackupData] Cannot convert " + (srcNode == null ? "src" : "dest") + " path", e);
                }

                // When either node cannot be resolved there is nothing safe to move, so the
                // migration ends and both folders are left untouched.
                if (srcNode == null || destRoot == null) {
                    return;
                }

                try {
                    destNode = destRoot.findFile("auBackupApps");
                } catch (Exception e) {
                    destNode = null;
                }

                if (destNode != null) {
                    if (destNode.exists()) {
                        // The old destination is kept under a name with a yyyyMMddHHmmss suffix
                        // taken from the last-backup time. A fresh, empty directory can then be
                        // created with the plain name.
                        String newName = "auBackupApps." + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(last);
                        AppLogger.debug(logTag, "[migrationSDBackupData] dest rename to " + newName);
                        try {
                            if(DocumentsContract.renameDocument(resolver, destNode.getUri(), newName) == null) {
                                AppLogger.warn(logTag, "[migrationSDBackupData] Cannot rename dest");
                                return;
                            }
                        } catch (Exception e) {
                            AppLogger.warn(logTag, "[migrationSDBackupData] Cannot rename dest", e);
                            return;
                        }
                    }
                }

                DocumentFile newDocNode;
                try {
                    newDocNode = destRoot.createDirectory("auBackupApps");
                    if (newDocNode == null) {
                        AppLogger.warn(logTag, "[migrationSDBackupData] Failed to create auBackupApps in root directory.");
                        return;
                    }
                } catch (Exception e) {
                    AppLogger.warn(logTag, "[migrationSDBackupData] Failed to create auBackupApps in root directory.", e);
                    return;
                }

                // Entries are moved one by one, each into the new directory. The first failure
                // returns at once, which can leave some entries moved and the source folder in
                // place.
                for (DocumentFile entryNode : srcNode.listFiles()) {
                    AppLogger.debug(logTag, "[migrationSDBackupData] move \n\tsrc:" + entryNode.getUri().getLastPathSegment() + "\n\tsrc parent:" + srcNode.getUri().getLastPathSegment() + "\n\tdst:" + newDocNode.getUri().getLastPathSegment());
                    try {
                        if(DocumentsContract.moveDocument(resolver, entryNode.getUri(), srcNode.getUri(), newDocNode.getUri()) == null) {
                            AppLogger.warn(logTag, "[migrationSDBackupData] Cannot move");
                            return;
                        }
                    } catch (Exception e) {
                        AppLogger.warn(logTag, "[migrationSDBackupData] Cannot move", e);
                        return;
                    }
                }

                // The source folder is deleted only after every entry has moved. A failed delete
                // is only logged, because the data has already been moved.
                try {
                    if(!srcNode.delete()) {
                        AppLogger.warn(logTag, "[migrationSDBackupData] Cannot delete src");
                    }
                } catch (Exception e) {
                    AppLogger.warn(logTag, "[migrationSDBackupData] Cannot delete src", e);
                }
                return;
            }

            // File branch: an existing destination must be out of the way before src is renamed
            // onto it or its entries are moved into it, because moveEntriesRecursively needs dst
            // to be absent.
            if (exists) {
                if (legacyMigrationDisabled) {
                    File deletePath = new File(sd, "auBackupApps");
                    AppLogger.debug(logTag, "[migrationSDBackupData] delete " + deletePath);
                    int err = FileModuleBase.cleanDirectory(deletePath, true);
                    // Only an error code of 1 from cleanDirectory stops the migration. Other codes
                    // carry on to the move.
                    if (err == 1) {
                        AppLogger.debug(logTag, "[migrationSDBackupData] cleanDirectory: error=" + err);
                        return;
                    }
                } else {
                    String newName = "auBackupApps." + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(last);
                    File newDest = new File(sd, newName);
                    AppLogger.debug(logTag, "[migrationSDBackupData] dest rename to " + newDest);
                    try {
                        if (!dest.renameTo(newDest)) {
                            AppLogger.warn(logTag, "[migrationSDBackupData] Cannot rename dest");
                            return;
                        }
                    } catch (Exception e) {
                        AppLogger.warn(logTag, "[migrationSDBackupData] Cannot rename dest", e);
                        return;
                    }
                }
            }

            AppLogger.debug(logTag, "[migrationSDBackupData] path move");

            // A single rename moves the whole tree when that is possible. Otherwise it falls back
            // to moving entry by entry.
            if (!src.renameTo(dest)) {
                AppLogger.debug(logTag, "[migrationSDBackupData] Cannot move src to dest");
                if (moveEntriesRecursively(src, dest)) {
                    AppLogger.debug(logTag, "[migrationSDBackupData] Success entry move src to dest");
                } else {
                    AppLogger.warn(logTag, "[migrationSDBackupData] Cannot entry move src to dest");
                }
            }
        } catch(Throwable th) {
            // Catches Throwable so that a migration problem never reaches the caller. Callers can
            // treat the call as fire-and-forget.
            AppLogger.error(logTag, "[migrationSDBackupData]", th);
        }
    }

    public static boolean canUseScopedStorageForSd() {
        // True only when usesScopedStorage is set and legacyMigrationDisabled is not. With the
        // values fixed in the static initializer, this is decided once per process.
        return usesScopedStorage && !legacyMigrationDisabled;
    }

    /**
     * Decides whether copy and delete operations write through DocumentFile rather than File.
     * Paths for which StorageUtils.isAusdbackupPath is true always use plain File access.
     */
    public static boolean isRemovableStorage(File file) {
        boolean ret = false;
        if (canUseScopedStorageForSd()) {
            try {
                // Environment throws for a path that lies on no known volume. That exception is
                // swallowed below, so such a path counts as not removable.
                if (Environment.isExternalStorageEmulated(file)) {
                    ret = supportsDocumentTree && !StorageUtils.isAusdbackupPath(file);
                } else if (Environment.isExternalStorageRemovable(file)) {
                    ret = !StorageUtils.isAusdbackupPath(file);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }

        return ret;
    }

    public static boolean isLegacyStorageAvailable() {
        return supportsDocumentTree && !legacyMigrationDisabled;
    }

    /**
     * Unlike isRemovableStorage, emulated and removable volumes are treated the same here, and the
     * check is gated on isLegacyStorageAvailable. It also decides whether listFilesFiltered reads
     * through the document tree.
     */
    public static boolean isRemovableOrEmulated(File file) {
        boolean ret = false;
        if (isLegacyStorageAvailable()) {
            try {
                if (Environment.isExternalStorageEmulated(file) || Environment.isExternalStorageRemovable(file)) {
                    ret = !StorageUtils.isAusdbackupPath(file);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
        return ret;
    }

    /**
     * Opens the URL in a Custom Tab with the app's toolbar colour and a back-arrow close icon. It
     * returns false, without throwing, when no browser can handle the intent or when building or
     * launching the tab fails.
     */
    public static boolean openBrowser(Context context, String url) {

        try {
            Resources r = context.getResources();
            CustomTabsIntent intent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setToolbarColor(r.getColor(R.color.colorBase))
                    .setCloseButtonIcon(BitmapFactory.decodeResource(r, R.drawable.ic_arrow_back_white))
                    .enableUrlBarHiding()
                    .build();

            intent.launchUrl(context, Uri.parse(url));

            AppLogger.debug(logTag, "[openBrowser] url : " + url);
            return true;
        } catch (ActivityNotFoundException e) {
            AppLogger.warn(logTag, "[openBrowser] ActivityNotFoundException");
            // Only the missing-browser case tells the user with a toast. Other failures are only
            // logged.
            Toast.makeText(context, R.string.common_browser_not_found_toast, Toast.LENGTH_SHORT).show();

            return false;
        } catch (Exception e) {
            AppLogger.error(logTag, "[openBrowser]", e);
            return false;
        }
    }

    /**
     * Accepts null and swallows any close failure, so it can be called from finally blocks without
     * masking the earlier exception.
     */
    public static void closeCursor(Cursor taskCursor) {
        try {
            if (taskCursor != null) {
                taskCursor.close();
            }
        } catch (Exception e) {
            //何もしない
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Throws StorageSpaceException unless the free space is strictly greater than writeSize. A
     * size of zero or less is treated as 4096. Example: writeSize 0 becomes 4096, so with 4096
     * bytes free it still throws.
     */
    public static void checkFreeSpace(File file, long writeSize) throws StorageSpaceException {
        if (writeSize <= 0) {
            writeSize = 4096L;
        }
        long freeSpace = FileUtils.getUsableBytes(file);
        if (writeSize >= freeSpace) {
            throw new StorageSpaceException("writeSize(" + writeSize + ") >= space(" + freeSpace + ")");
        }
    }

    /**
     * Deletes every child of the directory but keeps the directory itself. It keeps going after a
     * failed child and then rethrows the last IOException. Failures other than IOException are
     * swallowed.
     */
    private static void cleanDirectory(File file) throws IOException {
        if (!file.exists()) {
            String message = "[cleanDirectory] " + file + " does not exist";
            throw new IllegalArgumentException(message);
        } else if (!file.isDirectory()) {
            String message = "[cleanDirectory] " + file + " is not a directory";
            throw new IllegalArgumentException(message);
        } else {
            IOException exception = null;
            // Lists through listFilesFiltered, so children on document-tree storage are found the
            // same way the rest of this class finds them.
            File[] files = listFilesFiltered(file, null);
            if (files == null) {
                throw new IOException("[cleanDirectory] Failed to list contents of " + file);
            } else {
                for (File child : files) {
                    try {
                        forceDelete(child);
                    } catch (IOException ioe) {
                        exception = ioe;
                    } catch (Exception e) {
                        // Do nothing
                    }
                }

                if (exception != null) {
                    throw exception;
                }
            }
        }
    }

    /**
     * Streams srcFile into a content Uri in 4 KB chunks. The returned count is srcFile.length()
     * measured before the copy, not a count of bytes written.
     */
    public static long copyFileToUri(File srcFile, File destDir, Uri destUri) throws IOException {

        // Free space is measured on destDir, not on the Uri. An equal size is already rejected.
        long freeSpace = getUsableBytes(destDir);
        long copySize = srcFile.length();
        if (copySize >= freeSpace) {
            throw new StorageSpaceException("[doCopyFile] Free space is " + freeSpace + ". but copy file size is " + copySize + ".");
        }

        // try-with-resources skips close for a null resource, so the null checks below can report
        // which side failed to open.
        try (InputStream srcStream = StorageUtils.openFileInputStream(srcFile);
             OutputStream destStream = StorageUtils.openUriOutputStream(destUri)) {
            if (srcStream != null) {
                if (destStream != null) {
                    byte[] buffer = new byte[4096];
                    int size;
                    while ((size = srcStream.read(buffer)) > 0) {
                        destStream.write(buffer, 0, size);
                    }
                    destStream.flush();
                } else {
                    throw new FileNotFoundException("[copyFile] uri:" + destUri.getLastPathSegment() + " cannot open");
                }
            } else {
                throw new FileNotFoundException("[copyFile] srcFile:" + srcFile + " cannot open");
            }
            return copySize;
        }
    }

    /**
     * Checks the arguments, makes sure the parent directory exists, and then hands off to
     * doCopyFile. Copying a file onto itself is caught by comparing canonical paths, so two
     * different spellings of one path are rejected as well.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("[copyFile] srcFile is null");
        } else if (destFile == null) {
            throw new NullPointerException("[copyFile] destFile is null");
        } else if (!srcFile.exists()) {
            throw new FileNotFoundException("[copyFile] srcFile:" + srcFile + " does not exist");
        } else if (srcFile.isDirectory()) {
            throw new IOException("[copyFile] srcFile:" + srcFile + " is directory");
        } else if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("[copyFile] srcFile:" + srcFile + " and destFile:" + destFile + " are same");
        } else {
            File parentFile = destFile.getParentFile();
            boolean isRemovable = isRemovableStorage(destFile);

            if (parentFile != null) {
                if (!parentFile.exists()) {
                    boolean result;
                    // On removable storage the parent is not made with mkdirs. Instead the
                    // DocumentFile for the destination is resolved and deleted, and result records
                    // whether that node has a parent.
                    if (isRemovable) {
                        DocumentFile documentNode = StorageUtils.getDocumentFile(destFile);
                        documentNode.delete();
                        DocumentFile node = documentNode.getParentFile();
                        result = node != null;
                    } else {
                        result = parentFile.mkdirs();
                    }

                    // Failing to create the parent is an error only when the parent still is not a
                    // directory, which lets a parent created concurrently pass.
                    if (!result && !parentFile.isDirectory()) {
                        throw new IOException("[copyFile] parent:" + parentFile + " directory cannot be created");
                    }
                }
            }

            // The read-only check is skipped on removable storage, where doCopyFile opens the
            // output through StorageUtils rather than FileOutputStream.
            if (destFile.exists() && !isRemovable && !destFile.canWrite()) {
                throw new IOException("[copyFile] destFile:" + destFile + " is read-only");
            } else {
                doCopyFile(srcFile, destFile);
            }
        }
    }

    /**
     * Returns an unshown builder so that the caller can adjust it before showing it. A null
     * listener leaves out that button. Because setCancelable(false) stops the back key from
     * dismissing the dialog, the buttons are the only way to close it.
     */
    public static AlertDialog.Builder createConfirmDialog(
            Context context,
            int titleId,
            int messageId,
            DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel
    ) {
        if (context == null) {
            context = AppContext.getAppContext();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is set only when its text differs from R.string.empty. Passing that resource
        // gives a dialog with a message and no title.
        if (!context.getText(R.string.empty).equals(context.getText(titleId))) {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId);

        builder.setCancelable(false);

        if (ok != null) {
            builder.setPositiveButton(android.R.string.ok, ok);
        }

        if (cancel != null) {
            builder.setNegativeButton(android.R.string.cancel, cancel);
        }

        return builder;
    }

    /**
     * Removes a directory and its contents through the recursion cleanDirectory, forceDelete,
     * deleteDirectory. A missing directory is a no-op.
     */
    private static void deleteDirectory(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        // A symbolic link is not emptied, so the contents of its target are kept and only the link
        // itself is deleted below.
        if (!isSymbolicLink(file)) {
            cleanDirectory(file);
        }

        if (FileUtils.isRemovableStorage(file)) {
            if (!StorageUtils.deleteDocumentFile(file)) {
                throw new IOException("[deleteDirectory] Unable to delete directory " + file + ".");
            }
        } else {
            if (!file.delete()) {
                String message = "[deleteDirectory] Unable to delete directory " + file + ".";
                throw new IOException(message);
            }
        }
    }

    /**
     * Best-effort delete that never throws. A directory's contents are cleared first, ignoring
     * failures, because the directory can only be deleted once it is empty. The result of the
     * final delete is returned, and null gives false.
     */
    public static boolean deleteFileOrDirectory(File file) {
        if (file == null) {
            return false;
        }

        try {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
        } catch (Exception e) {
            //regardless of whether or not it fails to clean the folder, I try to "delete" the folder / file later ...
        }

        try {
            if (FileUtils.isRemovableStorage(file)) {
                DocumentFile node = StorageUtils.getDocumentFile(file);
                return node.delete();
            } else {
                return file.delete();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies bytes from srcFile to destFile. It then checks that the lengths match and copies the
     * modification time. Output goes through a document stream when isRemovableStorage reports the
     * destination.
     */
    public static void doCopyFile(File srcFile, File destFile) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("[doCopyFile] destFile:" + destFile + " exists but is a directory");
        } else {
            // getUsableBytes walks up to the nearest existing ancestor, so a parent that does not
            // exist yet still gives a usable figure.
            long freeSpace = getUsableBytes(destFile.getParentFile());
            boolean isRemovable = isRemovableStorage(destFile);

            if (isRemovable) {
                AppLogger.debug(logTag, "[doCopyFile] fos open DocumentFile");
            } else {
                AppLogger.debug(logTag, "[doCopyFile] fos open File");
            }
            AppLogger.debug(logTag, "[doCopyFile] destDirectory = " + destFile.getPath());

            // The size is compared against free space measured on the parent before the output
            // stream is opened, so a refused copy leaves no empty file. A size equal to the free
            // space is already rejected.
            if (srcFile.length() >= freeSpace) {
                throw new StorageSpaceException("[doCopyFile] Free space is " + freeSpace + ". but copy file size is " + srcFile.length() + ".");
            }
            try (
                    FileInputStream srcStream = new FileInputStream(srcFile);
                    FileOutputStream destStream = isRemovable ?
                            StorageUtils.openDocumentOutputStream(destFile) : new FileOutputStream(destFile);
                    FileChannel in = srcStream.getChannel();
                    FileChannel out = destStream.getChannel()
            ) {
                long size = in.size();
                // A size at or above Integer.MAX_VALUE is copied through the stream buffer.
                // Smaller files go through FileChannel.transferTo in 4 KB steps.
                if (size >= Integer.MAX_VALUE) {
                    byte[] buffer = new byte[4096];
                    int size2;
                    while ((size2 = srcStream.read(buffer)) > 0) {
                        destStream.write(buffer, 0, size2);
                    }
                } else {
                    long position = 0L;
                    for (long count = 0L; position < size; position += count) {
                        count = Math.min(size - position, 4096L);
                        // transferTo may move fewer bytes than asked, so position moves forward by
                        // the count actually returned. Example: size 10000 gives requests of 4096,
                        // 4096 and 1808.
                        count = in.transferTo(position, count, out);
                    }
                }
            }

            // A length mismatch after the streams close means a partial copy, reported as
            // IOException. The destination file is left as it is.
            if (srcFile.length() != destFile.length()) {
                throw new IOException("[doCopyFile] Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
            } else {
                // Failing to copy the modification time is only logged, because the content has
                // already been copied correctly.
                if (!destFile.setLastModified(srcFile.lastModified())) {
                    AppLogger.warn(logTag, "[doCopyFile] not set last modified: destFile=" + destFile);
                }
            }
        }
    }

    /**
     * Writes action, categories, flags as hex, MIME type, data Uri, its last segment and each
     * extra as one debug log entry under the caller's tag.
     */
    public static void dumpIntent(String tag, Intent intent) {
        Bundle bundle = intent.getExtras();
        Uri data = intent.getData();

        StringBuilder sb = new StringBuilder();
        sb.append("[dumpIntent]");
        sb.append("\n\tintent=").append(intent);
        sb.append("\n\taction=").append(intent.getAction());
        sb.append("\n\tcategories=").append(intent.getCategories());
        sb.append("\n\tflags=").append(Integer.toHexString(intent.getFlags()));
        sb.append("\n\ttype=").append(intent.getType());
        sb.append("\n\tdata=").append(data);
        if (data != null) {
            sb.append("\n\tdata lastSeg=").append(data.getLastPathSegment());
        }

        if (bundle != null) {
            sb.append("\n\textra:");
            for (String key : bundle.keySet()) {
                sb.append("\n\t\t").append(key).append("=").append(bundle.get(key));
            }
        }

        AppLogger.debug(tag, sb.toString());
    }

    public static boolean hasExternalSdCard() {
        return findExternalSdCard() != null;
    }

    /**
     * Deletes a file, or a directory through deleteDirectory. Existence is read before the delete
     * attempt so that a failure can be reported as FileNotFoundException for a missing file and
     * IOException otherwise.
     */
    private static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            boolean filePresent = file.exists();
            if (!StorageUtils.deleteFile(file)) {
                if (!filePresent) {
                    throw new FileNotFoundException("[forceDelete] File does not exist: " + file);
                }

                String message = "[forceDelete] Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    /**
     * Returns the removable SD path only when getTotalBytes reports more than zero. getTotalBytes
     * gives zero for a card that cannot be written, so an unwritable or unmounted card counts as
     * absent.
     */
    public static File findExternalSdCard() {
        String sdCardPath = StorageUtils.getRemovableSDPath();

        if (StringUtils.isNotEmpty(sdCardPath)) {
            File sdCardDir = new File(sdCardPath);
            long sdCardSize = getTotalBytes(sdCardDir);
            AppLogger.debug(logTag, "[existExternalSDCard] RemovableSD=" + sdCardDir + " Space size=" + sdCardSize);
            if (sdCardSize > 0) {
                return sdCardDir;
            }
        }

        return null;
    }

    /**
     * Largest lastModified among the files, or 0 for a null or empty array. Missing files report 0
     * and so never raise the result.
     */
    public static long lastModifiedOf(File[] files) {
        long last = 0;
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    long cur = file.lastModified();
                    if (cur > last) {
                        last = cur;
                    }
                }
            }
        }
        return last;
    }

    /**
     * Returns the file with the largest lastModified. The comparison is strict, so the first file
     * wins a tie. Files reporting 0 are never chosen, and when nothing is above 0 the result is
     * null. Example: times 5, 9, 9 select the second file.
     */
    public static File newestFileIn(Collection<File> collection) {
        long last = 0;
        File newest = null;
        if (collection != null) {
            for (File file : collection) {
                if (file != null) {
                    long cur = file.lastModified();
                    if (cur > last) {
                        last = cur;
                        newest = file;
                    }
                }
            }
        }
        return newest;
    }

    /**
     * Sum of the files' lengths. Returns 0 for a null array; null elements are skipped.
     */
    public static long getTotalLength(File[] files) {
        long total = 0;
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    total += file.length();
                }
            }
        }
        return total;
    }

    /**
     * Same selection as newestFileIn, for an array.
     */
    public static File newestFile(File[] files) {
        long last = 0;
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    long cur = file.lastModified();
                    if (cur > last) {
                        last = cur;
                        newest = file;
                    }
                }
            }
        }
        return newest;
    }

    /**
     * Returns the total size of the image or video backup tree minus the size of the json files
     * directly inside its top folder. Example: a 1000-byte tree with 200 bytes of top-level json
     * gives 800. Any other module type throws IllegalArgumentException.
     */
    public static long remainingSpaceForType(ModuleType moduleType) {
        File backupDir;
        switch (moduleType) {
            case IMAGE:
                backupDir = new File(StorageUtils.getBackupRootPath() + PathConstants.imagePath);
                break;
            case VIDEO:
                backupDir = new File(StorageUtils.getBackupRootPath() + PathConstants.VIDEO_BACKUP_DIR);
                break;
            default:
                throw new IllegalArgumentException();
        }

        long dirsize = directorySize(backupDir);

        // recursive is false, so only json files in the top folder are subtracted. Empty files,
        // and unreadable ones off document-tree storage, are not counted by the filter.
        long repsize = sumFileSizes(false, "json", backupDir);

        return dirsize - repsize;
    }

    /**
     * Compares the newest status file in two older layouts and in the current layout, and names
     * the layout holding the newest one. lastBackup is an out-parameter, set only from the current
     * layout.
     */
    public static StorageUtils.RestorePathMode detectBackupStatus(String basePath, Date lastBackup) {
        if (StringUtils.isEmpty(basePath)) {
            return StorageUtils.RestorePathMode.NON;
        }

        File baseDir;
        long kitKatLastModified;
        long kitKatGooglePlayLastModified;
        long currentLastModified;

        Collection<File> filterResult = new LinkedList<>();

        kitKatLastModified = 0;
        kitKatGooglePlayLastModified = 0;
        currentLastModified = 0;

        baseDir = new File(basePath);
        boolean isEmulatedStorage = isRemovableOrEmulated(baseDir);

        FileFilter filter = new ExtensionFileFilter(isEmulatedStorage, FileUtils.backupExtensions);

        // path of KITKAT
        collectBackupPaths(filterResult, basePath + StorageUtils.ausdbackupFilesSuffix, PathConstants.statusPaths);
        if (filterResult.size() > 0) {
            kitKatLastModified = newestFileIn(filterResult).lastModified();
        }
        filterResult.clear();

        // path of KITKAT_GOOGLE_PLAY
        collectBackupPaths(filterResult, basePath + StorageUtils.ausdbackupForGpFilesSuffix, PathConstants.statusPaths);
        if (filterResult.size() > 0) {
            kitKatGooglePlayLastModified = newestFileIn(filterResult).lastModified();
        }
        filterResult.clear();

        // path of now
        collectBackupPaths(filterResult, basePath, PathConstants.statusPaths);
        if (filterResult.size() > 0) {
            File file = newestFileIn(filterResult);
            currentLastModified = file.lastModified();
            // 最終バックアップ日を格納
            if (lastBackup != null) {
                lastBackup.setTime(currentLastModified);
            }
        }

        // A tie goes to KITKAT first, then KITKAT_GOOGLE_PLAY. Example: times 100, 100 and 50 give
        // KITKAT, and 50, 80 and 80 give KITKAT_GOOGLE_PLAY.
        long lastModified = Math.max(Math.max(kitKatLastModified, kitKatGooglePlayLastModified), currentLastModified);

        if (lastModified > 0) {
            if (lastModified == kitKatLastModified) {
                return StorageUtils.RestorePathMode.KITKAT;
            } else if (lastModified == kitKatGooglePlayLastModified) {
                return StorageUtils.RestorePathMode.KITKAT_GOOGLE_PLAY;
            } else {
                return StorageUtils.RestorePathMode.NORMAL;
            }

        } else {
            // Without any status file, a non-empty file with a backup extension anywhere under the
            // mail folder still counts as current-layout data.
            filterResult.clear();
            File mailBackupPath = new File(basePath + "/PRIVATE/SHARP/BACKUP/MAIL");
            collectFiles(filterResult, mailBackupPath, filter, true);
            if (filterResult.size() > 0) {
                return StorageUtils.RestorePathMode.NORMAL;
            } else {
                return StorageUtils.RestorePathMode.NON;
            }
        }
    }

    /**
     * Like detectBackupStatus but checks only the current layout, so the result is NORMAL or NON.
     * It does not report a last-backup time.
     */
    public static StorageUtils.RestorePathMode detectBackupStatusNormal(String basePath) {
        if (StringUtils.isEmpty(basePath)) {
            return StorageUtils.RestorePathMode.NON;
        }

        File baseDir = new File(basePath);
        boolean isEmulatedStorage = isRemovableOrEmulated(baseDir);
        FileFilter filter = new ExtensionFileFilter(isEmulatedStorage, FileUtils.backupExtensions);
        Collection<File> filterResult = new LinkedList<>();
        long lastModified = 0;

        // path of now
        collectBackupPaths(filterResult, basePath, PathConstants.statusPaths);
        if (filterResult.size() > 0) {
            lastModified = newestFileIn(filterResult).lastModified();
        }

        if (lastModified > 0) {
            return StorageUtils.RestorePathMode.NORMAL;

        } else {
            filterResult.clear();
            File mailBackupPath = new File(baseDir, "PRIVATE/SHARP/BACKUP/MAIL");
            collectFiles(filterResult, mailBackupPath, filter, true);
            if (filterResult.size() > 0) {
                return StorageUtils.RestorePathMode.NORMAL;
            } else {
                return StorageUtils.RestorePathMode.NON;
            }
        }
    }

    /**
     * Returns the size of the volume, or 0 for null, for a path that cannot be written, or on
     * failure. With usesScopedStorage the app's own path on that volume is measured instead of the
     * given path.
     */
    public static long getTotalBytes(File file) {
        long size = 0;
        if (file == null) {
            return 0;
        }

        if (FileUtils.usesScopedStorage) {
            file = StorageUtils.getAppPath(file);
        }

        if (!file.canWrite()) {
            return size;
        }

        try {
            size = file.getTotalSpace();
        } catch (Exception e) {
            AppLogger.error(logTag, "[getTotalSpace]", e);
        }

        return size;
    }

    /**
     * Prefers StorageManager.getAllocatableBytes, which may be larger than getUsableSpace because
     * it counts cached data the system can clear. If that call fails, the result falls back to
     * getUsableSpace.
     */
    public static long getUsableBytes(File file) {
        if (FileUtils.usesScopedStorage) {
            file = StorageUtils.getAppPath(file);
        }

        long storageSpace = 0;
        if (file == null) {
            return storageSpace;
        }

        try {
            StorageManager storageManager = (StorageManager) AppContext.getAppContext().getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                UUID uuid = storageManager.getUuidForPath(file);
                return storageManager.getAllocatableBytes(uuid);
            }
        } catch (FileNotFoundException fnfe) {
            //Do nothing
        } catch (Exception e) {
            AppLogger.error(logTag, "[getUsableSpace]", e);
        }

        // getUsableSpace returns 0 for a path that does not exist, so the walk climbs to the
        // nearest existing ancestor. Example: a /x/y/z.bin not yet created measures /x/y. If no
        // ancestor exists, the result is 0.
        while (!file.exists()) {
            file = file.getParentFile();
            if (file == null) {
                return storageSpace;
            }
        }

        return file.getUsableSpace();
    }

    /**
     * Appends to results the files accepted by the filter, in listing order. Directories always
     * pass ExtensionFileFilter, so recursion can reach them. When withSubDir is false they are
     * skipped and not added. A listing that fails is ignored.
     */
    private static void collectFiles(Collection<File> results, File baseDir, FileFilter filter, boolean withSubDir) {
        File[] list = listFilesFiltered(baseDir, filter);
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    if (withSubDir) {
                        collectFiles(results, f, filter, true);
                    }
                } else {
                    results.add(f);
                    AppLogger.debug(logTag, f.getAbsolutePath());
                }
            }
        }
    }

    private static void collectBackupPaths(Collection<File> results, String path, String[] modulePaths) {
        File encPath = new File(path);
        boolean isEmulatedStorage = isRemovableOrEmulated(encPath);

        for (String mp : modulePaths) {
            // "<dir>*.<ext>" collects files with the extension directly under the directory
            int asteriskIdx = mp.indexOf('*');
            // asteriskIdx must be above 0, so an entry starting with '*' is taken as a plain path.
            // Entries with an empty folder or extension part are skipped.
            if (asteriskIdx > 0) {
                String searchPath = mp.substring(0, asteriskIdx);
                String ext = mp.substring(asteriskIdx + 2);
                if (StringUtils.isNotEmpty(searchPath) && StringUtils.isNotEmpty(ext)) {
                    FileFilter extensionFilter = new ExtensionFileFilter(isEmulatedStorage, ext);
                    File subDir = new File(encPath, searchPath);
                    if (subDir.exists() && subDir.isDirectory()) {
                        FileUtils.collectFiles(results, subDir, extensionFilter, false);
                    }
                }
            } else {
                File file = new File(encPath, mp);
                if (file.exists()) {
                    results.add(file);
                }
            }
        }
    }

    /**
     * Adds up the lengths of the matching files under base, including subfolders only when
     * recursive is set. A folder that cannot be listed gives 0.
     */
    public static long sumFileSizes(boolean recursive, String extension, File base) {
        FileFilter filter = new ExtensionFileFilter(FileUtils.isRemovableOrEmulated(base), extension);
        Collection<File> sumFiles = new LinkedList<>();
        FileUtils.collectFiles(sumFiles, base, filter, recursive);

        long sum = 0;
        for (File file : sumFiles) {
            sum += file.length();
        }
        return sum;
    }

    /**
     * Adds up file lengths through the tree. A path that is not a directory returns its own
     * length, which is 0 when it does not exist. A directory that cannot be listed counts as 0.
     */
    public static long directorySize(File directory) {
        if (!directory.isDirectory()) {
            return directory.length();
        }
        File[] list = listFilesFiltered(directory, null);
        long result = 0;
        if (list != null) {
            for (File file : list) {
                result += file.isDirectory() ? directorySize(file) : file.length();
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any module path shows backup data. Mail data counts only while the
     * mail app is installed normally. Names in the mail folder must match isMailZipFile. The three
     * mail backup folders are looked up under the removable SD path, not the backup root, and any
     * entry in them counts.
     */
    public static boolean hasBackupData() {
        String basePath = StorageUtils.getBackupRootPath();
        if (StringUtils.isEmpty(basePath)) {
            return false;
        }

        boolean isMailAppInstalled = MailAppRegistry.getAppState() == PackageUtils.InstallStatus.Normal;

        FileFilter mailFilter = FileUtils::isMailZipFile;

        for (String path : PathConstants.modulePaths) {
            String fullPath = basePath + path;

            File dir = new File(fullPath);

            if (PathConstants.MAIL_DIR.equals(path)) {
                if (isMailAppInstalled) {
                    File[] list = listFilesFiltered(dir, mailFilter);

                    if (list != null && list.length > 0) {
                        return true;
                    }
                }
            } else {
                if (PathConstants.PRIMARY_MAIL_BACKUP_DIR.equals(path)
                        || PathConstants.SECONDARY_MAIL_BACKUP_DIR.equals(path)
                        || PathConstants.TERTIARY_MAIL_BACKUP_DIR.equals(path)) {

                    File unknownFileBackuperDir = new File(StorageUtils.getRemovableSDPath() + path);

                    if (isMailAppInstalled) {
                        File[] fileList = listFilesFiltered(unknownFileBackuperDir, null);
                        if (fileList != null && fileList.length > 0) {
                            return true;
                        }
                    }
                } else {
                    // For every other module, the folder merely existing counts, even when it is
                    // empty.
                    if (dir.exists()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts directories so that traversal can go on. It accepts regular, non-empty files whose
     * extension is listed. Callers pass isRemovableOrEmulated as allowUnreadable, so files reached
     * through the document tree skip the canRead check.
     */
    private static class ExtensionFileFilter implements FileFilter {
        boolean allowUnreadable;
        String[] extensions;

        public ExtensionFileFilter(boolean allowUnreadable, String... extensions) {
            this.allowUnreadable = allowUnreadable;
            this.extensions = extensions;
        }

        /**
         * The extension is the text after the last dot, compared without regard to case, so
         * archive.tar.ZIP matches zip. A name with no dot, or ending in a dot, matches only an
         * empty entry in the list. A null list accepts every name.
         */
        private boolean hasAllowedExtension(String fileName) {
            if (this.extensions == null) {
                return true;
            }

            int index = fileName.lastIndexOf(".");
            String extension = index != -1 ? fileName.substring(index + 1) : null;

            for (String allow : this.extensions) {
                if (StringUtils.isEmpty(extension)) {
                    if (StringUtils.isEmpty(allow)) {
                        return true;
                    }
                } else {
                    if (extension.equalsIgnoreCase(allow)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean accept(File target) {
            if (target.isDirectory()) {
                return true;
            }
            // An empty file is rejected even when its extension matches, so zero-byte leftovers
            // never count as backup data.
            return target.isFile()
                    && (this.allowUnreadable || target.canRead())
                    && (target.length() > 0L)
                    && this.hasAllowedExtension(target.getName());
        }
    }
}
