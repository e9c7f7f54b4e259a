/*
 * Finds where the device's internal and removable storage are mounted, derives the app's own
 * directories on them, and reads, writes, moves and deletes files there, going through the Storage
 * Access Framework when a volume needs a granted tree URI. Volume discovery runs as a cascade:
 * serial-number mode scans /proc/mounts, slot-option models use a fixed UsbDrive list, and other
 * devices try two vendor config files and then vold.fstab against /proc/mounts, with the
 * framework's app dirs as a further source. The check methods write their findings into the shared
 * static removableSDPath and internalStoragePath, and the getters that return those fields re-run
 * a check before reading them. File operations map a File to a volume uuid, look up the tree URI
 * stored for it, and walk the relative path down the document tree, creating missing segments on
 * the way.
 */
package app.contacts.query;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.preferences.StorageVolumePreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import config.PathConstants;
import androidx.documentfile.provider.DocumentFile;

public abstract class StorageUtils {
    /**
     * Gates the mount listing that checkStorage adds to its debug log.
     */
    private static final boolean debugEnabled = PathConstants.DEBUG;
    private static final String androidDataPath;
    private static final String ausdbackupRelativePath;
    public static final String filesRelativePath;
    private static final String cacheRelativePath;
    /**
     * The removable volume root found by the check that ran last. checkSystemStorage,
     * checkOemStorage, checkStorage, checkSerialNumberPaths and the slot-option branch of
     * getRemovableSDPath each reset it to null before searching, so a check that finds nothing
     * leaves null here rather than an earlier path.
     */
    private static String removableSDPath;
    /**
     * Set by checkStorage and checkSerialNumberPaths; it stays null until one of them has stored a
     * value.
     */
    private static String internalStoragePath;
    /**
     * DEFAULT means not yet decided. getRemovableSDRestorePath replaces it with the detected mode
     * on first use, and setRestoreMode can set it directly.
     */
    private static RestorePathMode restoreMode;
    /**
     * Fixed mount points tried in order by getRemovableSDPath on slot-option models; the first one
     * whose total size is above zero wins.
     */
    private static List usbDrivePaths;
    /**
     * These suffixes start with a separator, unlike the relative paths, so they append straight
     * onto a volume root: "/storage/1234-ABCD" + ausdbackupFilesSuffix gives the app's files dir
     * on that card. The ForGp variant points at the files dir of the second package name.
     */
    public static final String ausdbackupFilesSuffix;
    public static final String ausdbackupForGpFilesSuffix;

    /**
     * Chooses what getRemovableSDRestorePath returns. That method branches on ordinal(), so the
     * declaration order matters: 1 (KITKAT) appends ausdbackupFilesSuffix, 2 (KITKAT_GOOGLE_PLAY)
     * appends ausdbackupForGpFilesSuffix, 3 (NORMAL) returns the card root, NON returns null, and
     * DEFAULT triggers detection.
     */
    public enum RestorePathMode {
        DEFAULT,
        KITKAT,
        KITKAT_GOOGLE_PLAY,
        NORMAL,
        NON
    }

    static {
        // These relative paths carry no leading separator, so they can be appended to a storage
        // root with one separator between them. For example, "/storage/1234-ABCD" + '/' +
        // filesRelativePath gives
        // "/storage/1234-ABCD/Android/data/com.lanretix.android.ausdbackup/files".
        char separatorChar = File.separatorChar;
        androidDataPath = "Android" + separatorChar + "data";
        ausdbackupRelativePath = androidDataPath + separatorChar + "com.lanretix.android.ausdbackup";
        filesRelativePath = ausdbackupRelativePath + separatorChar + "files";
        cacheRelativePath = ausdbackupRelativePath + separatorChar + "cache";
        removableSDPath = null;
        internalStoragePath = null;
        restoreMode = RestorePathMode.DEFAULT;
        usbDrivePaths = Arrays.asList(new String[]{"/storage/UsbDriveA/", "/storage/UsbDriveB/", "/storage/UsbDriveC/",
                "/storage/UsbDriveD/", "/storage/UsbDriveE/", "/storage/UsbDriveF/"});
        ausdbackupFilesSuffix = separatorChar + androidDataPath + separatorChar + "com.lanretix.android.ausdbackup" + separatorChar + "files";
        ausdbackupForGpFilesSuffix = separatorChar + androidDataPath + separatorChar + "com.lanretix.android.ausdbackupforgp" + separatorChar + "files";
    }

    /**
     * Finds the root dir of the volume with this uuid; an empty uuid or "primary" means primary
     * storage. Otherwise it first takes the app's external files dir whose third path segment
     * equals uuid, so "/storage/1234-ABCD/Android/data/<pkg>/files" matches "1234-ABCD" and yields
     * "/storage/1234-ABCD". Failing that, it runs the same candidate cascade as getRemovableSDPath
     * and matches each candidate by that segment. Returns null when nothing matches.
     */
    public static File getExternalStorageRoot(String uuid) {
        Context appContext = ContextProvider.AppContext.getAppContext();
        if (StringUtils.isEmpty(uuid) || "primary".equals(uuid)) {
            File primaryStorageRoot = getPrimaryStorageRoot();
            AppLogger.debug("BaseStorageUtility",
                    "[getExternalStorageRoot] primary uuid=" + uuid + "\n\troot=" + primaryStorageRoot);
            return primaryStorageRoot;
        }
        try {
            for (File appDir : appContext.getExternalFilesDirs(null)) {
                // getExternalFilesDirs can list null for a volume that is not available, hence the
                // null test.
                if (appDir != null && isMatchedUuid(appDir, uuid)) {
                    // A matching dir that is not shaped <root>/Android/data/<pkg>/<child> gives
                    // null here, and the loop moves on to the next dir.
                    File rootDir = getRootDirFromAppDir(appDir);
                    if (rootDir != null) {
                        AppLogger.debug("BaseStorageUtility",
                                "[getExternalStorageRoot] over L uuid=" + uuid + "\n\troot=" + rootDir);
                        return rootDir;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.warn("BaseStorageUtility", "[getExternalStorageRoot] Framework error", e);
        }
        try {
            List candidatePaths;
            String mode;
            // The vendor branch below rewrites the shared removableSDPath as a side effect, and
            // getRemovableSDPath reads that same field.
            if (FileUtils.serialNumberMode) {
                candidatePaths = getSerialNumberPaths();
                mode = "serial";
            } else if (FileUtils.isSlotOptionDevice()) {
                candidatePaths = getSlotOptionPaths();
                mode = "slot opt";
            } else {
                checkSystemStorage();
                if (StringUtils.isEmpty(removableSDPath)) {
                    checkOemStorage();
                }
                if (StringUtils.isEmpty(removableSDPath)) {
                    checkStorage();
                }
                if (StringUtils.isNotEmpty(removableSDPath)) {
                    candidatePaths = new ArrayList<>();
                    candidatePaths.add(removableSDPath);
                    mode = "vendor";
                } else {
                    candidatePaths = null;
                    mode = null;
                }
            }
            AppLogger.debug("BaseStorageUtility",
                    "[getExternalStorageRoot] mode=" + mode + " paths=" + candidatePaths + " check");
            // candidatePaths is null when no vendor source found a path, and also when
            // getSlotOptionPaths rejects the model.
            if (candidatePaths != null) {
                // Each candidate is matched on its third segment, so "/storage/UsbDriveA/" is
                // compared as "UsbDriveA".
                for (String candidatePath : (List<String>) candidatePaths) {
                    File candidate = new File(candidatePath);
                    if (isMatchedUuid(candidate, uuid)) {
                        AppLogger.debug("BaseStorageUtility",
                                "[getExternalStorageRoot] " + mode + " uuid=" + uuid + "\n\troot=" + candidate);
                        return candidate;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.warn("BaseStorageUtility", "[getExternalStorageRoot]", e);
        }
        AppLogger.warn("BaseStorageUtility", "[getExternalStorageRoot] error uuid=" + uuid + " root=null");
        return null;
    }

    /**
     * Opens the document that corresponds to file in write mode ("wt") through the stored tree URI.
     * Any missing intermediate directories and the file itself are created on the way.
     */
    public static ParcelFileDescriptor getFileDescriptorFromDocument(File file) throws IOException {
        Context appContext = ContextProvider.AppContext.getAppContext();
        // Throws IOException when no tree URI is stored for the file's volume. The "wt" mode below
        // also cuts an existing file to zero length.
        DocumentFile document = getDocumentFile(file);
        // The caller keeps the ParcelFileDescriptor, so the descriptor stays open until it is closed.
        ParcelFileDescriptor openFileDescriptor = appContext.getContentResolver().openFileDescriptor(document.getUri(), "wt");
        // A null descriptor from the resolver becomes an IOException, so callers get either an
        // open descriptor or an exception.
        if (openFileDescriptor != null) {
            return openFileDescriptor;
        }
        throw new IOException("[getFDFromDocumentFile] cannot open file=" + file + " uri=" + document.getUri());
    }

    public static FileOutputStream openDocumentOutputStream(File file) throws IOException {
        // The stream owns the descriptor and closes it when the stream is closed. Because the mode
        // is "wt", opening the stream already empties an existing file.
        return new ParcelFileDescriptor.AutoCloseOutputStream(getFileDescriptorFromDocument(file));
    }

    /**
     * Takes the text after the last dot: "photo.JPG" gives "JPG" and "a.tar.gz" gives "gz". A name
     * with no dot gives an empty string.
     */
    public static String getFileExtension(String fileName) {
        if (StringUtils.isNotEmpty(fileName) && fileName.contains(".")) {
            String[] split = fileName.split("\\.");
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * Lowercases with a fixed locale, so the result does not depend on the device's default
     * locale. createNewFile uses this value to look up the MIME type.
     */
    public static String getLowerCaseFileExtension(String fileName) {
        return getFileExtension(fileName).toLowerCase(Locale.JAPAN);
    }

    /**
     * Refreshes the shared fields before returning. Serial-number mode runs checkSerialNumberPaths
     * and other modes run checkStorage, and either one also rewrites removableSDPath. The result
     * can still be null when checkStorage returns early on a read error and no earlier call has
     * set the field.
     */
    public static String getInternalStoragePath() {
        if (FileUtils.serialNumberMode) {
            checkSerialNumberPaths();
        } else {
            checkStorage();
        }
        AppLogger.debug("BaseStorageUtility", "[getInternalStoragePath] mInternalStoragePath=" + internalStoragePath);
        return internalStoragePath;
    }

    /**
     * Returns the fixed UsbDrive mount list only for models that the settings flag as
     * slot-option models. It returns null in serial-number mode and for every other model.
     */
    public static List getSlotOptionPaths() {
        if (FileUtils.serialNumberMode) {
            return null;
        }
        String model = Build.MODEL;
        if (DefaultAppSettings.create(ContextProvider.AppContext.getAppContext()).isNoSdSlotCardReader(model)) {
            // Returns the single fixed-size list built in the static block; Arrays.asList allows
            // no adding or removing.
            return usbDrivePaths;
        }
        return null;
    }

    /**
     * Drops the volume-root segments from the absolute path and joins the rest with separators.
     * "/storage/1234-ABCD/DCIM/a.jpg" splits into ["", "storage", "1234-ABCD", "DCIM", "a.jpg"]
     * and yields "DCIM/a.jpg"; "/storage/emulated/0/Download/x" starts at index 4 and yields
     * "Download/x". Returns null for an empty uuid or for the volume root itself, and throws when
     * the path has fewer segments than the root needs.
     */
    public static String getRelativePath(File file) throws IOException {
        String volumeUuid = getVolumeUuid(file);
        if (StringUtils.isEmpty(volumeUuid)) {
            return null;
        }
        // the volume root takes one more path segment on the primary storage (/storage/emulated/0)
        int i = 3;
        if ("primary".equals(volumeUuid)) {
            i = 4;
        }
        String[] split = file.getAbsolutePath().split(File.separator);
        if (split.length >= i) {
            String relativePath = null;
            while (i < split.length) {
                if (StringUtils.isEmpty(relativePath)) {
                    relativePath = split[i];
                } else {
                    relativePath = relativePath + File.separator + split[i];
                }
                i++;
            }
            return relativePath;
        }
        throw new IOException("cannot split entry path=" + file.getAbsolutePath() + " paths=" + Arrays.toString(split));
    }

    /**
     * The static synchronized modifier and the inner block take the same reentrant lock on
     * StorageUtils.class. The call asks for the files-dir form of the backup path.
     */
    public static synchronized String getRemovableSDBackupPathDefault(Context context) {
        String removableSDBackupPath;
        synchronized (StorageUtils.class) {
            removableSDBackupPath = getRemovableSDBackupPath(context, true);
        }
        return removableSDBackupPath;
    }

    /**
     * The backup root on the card, where the migration leaves auBackupApps: the backup path without
     * the app's files folder.
     */
    public static String getBackupRootPath() {
        return getRemovableSDBackupPath(ContextProvider.AppContext.getAppContext(), false);
    }

    /**
     * Starts from the current removable root. With scoped storage and appendFilesDir it appends
     * the app's files dir, so "/storage/1234-ABCD" becomes
     * "/storage/1234-ABCD/Android/data/<pkg>/files". Otherwise, outside serial-number mode, it
     * returns the root of the first app files dir that lies on the removable path. In every other
     * case, including no matching app dir, it returns the root unchanged, and null when there is
     * no removable root.
     */
    public static synchronized String getRemovableSDBackupPath(Context context, boolean appendFilesDir) {
        // A null context falls back to the application context.
        if (context == null) {
            context = ContextProvider.AppContext.getAppContext();
        }
        String sdPath = getRemovableSDPath();
        if (StringUtils.isEmpty(sdPath)) {
            AppLogger.debug("BaseStorageUtility", "[getRemovableSDBackupPath] null");
            return null;
        }
        if (FileUtils.usesScopedStorage && appendFilesDir) {
            sdPath = sdPath + File.separatorChar + filesRelativePath;
        } else if (!FileUtils.serialNumberMode) {
            // Fetched once and reused by both passes below.
            File[] externalFilesDirs = context.getExternalFilesDirs(null);
            // These checks overwrite the removableSDPath that getRemovableSDPath just set, so the
            // prefix test below uses the newly found root.
            checkSystemStorage();
            if (StringUtils.isEmpty(removableSDPath)) {
                checkOemStorage();
            }
            if (StringUtils.isNotEmpty(removableSDPath)) {
                for (File appDir : externalFilesDirs) {
                    if (appDir != null) {
                        String appDirPath = appDir.toString();
                        if (appDirPath.startsWith(removableSDPath)) {
                            String backupPath;
                            if (appDirPath.contains("com.lanretix.android.ausdbackup")) {
                                // Strips the "/Android/data/<package>/files" tail to leave the
                                // volume root. For example,
                                // "/storage/1234-ABCD/Android/data/com.lanretix.android.ausdbackup/files"
                                // becomes "/storage/1234-ABCD".
                                backupPath = appDirPath.replace(ausdbackupFilesSuffix, "");
                            } else {
                                backupPath = appDirPath.replace(File.separator + filesRelativePath, "");
                            }
                            AppLogger.debug("BaseStorageUtility", "[getRemovableSDBackupPath] path=" + backupPath);
                            return backupPath;
                        }
                    }
                }
            }
            // Second pass using the mount tables, reached when the vendor config gave no path or
            // no app dir lay under it; checkStorage resets removableSDPath before searching.
            checkStorage();
            if (StringUtils.isNotEmpty(removableSDPath)) {
                for (File appDir : externalFilesDirs) {
                    if (appDir != null) {
                        String appDirPath = appDir.toString();
                        if (appDirPath.startsWith(removableSDPath)) {
                            String backupPath;
                            if (appDirPath.contains("com.lanretix.android.ausdbackup")) {
                                backupPath = appDirPath.replace(ausdbackupFilesSuffix, "");
                            } else {
                                backupPath = appDirPath.replace(File.separator + filesRelativePath, "");
                            }
                            AppLogger.debug("BaseStorageUtility", "[getRemovableSDBackupPath] path=" + backupPath);
                            return backupPath;
                        }
                    }
                }
            }
        }
        AppLogger.debug("BaseStorageUtility", "[getRemovableSDBackupPath] sdPath=" + sdPath);
        return sdPath;
    }

    /**
     * Picks the removable root for the device mode and stores it in the shared field.
     * Serial-number mode takes the first writable serial volume with free space, and slot-option
     * models take the first UsbDrive mount with a nonzero total size. Other devices try the system
     * vendor config, then the OEM one, then vold.fstab with /proc/mounts. Returns null when every
     * source comes up empty.
     */
    public static synchronized String getRemovableSDPath() {
        synchronized (StorageUtils.class) {
            if (FileUtils.serialNumberMode) {
                checkSerialNumberPaths();
            } else if (FileUtils.isSlotOptionDevice()) {
                // Cleared first, so a model with no mounted drive returns null rather than a path
                // left over from an earlier call.
                removableSDPath = null;
                List<String> slotOptionPaths = getSlotOptionPaths();
                if (slotOptionPaths != null) {
                    for (String path : slotOptionPaths) {
                        File file = new File(path);
                        if (FileUtils.getTotalBytes(file) > 0) {
                            removableSDPath = path;
                            break;
                        }
                    }
                }
            } else {
                checkSystemStorage();
                if (StringUtils.isEmpty(removableSDPath)) {
                    checkOemStorage();
                }
                if (StringUtils.isEmpty(removableSDPath)) {
                    checkStorage();
                }
            }
        }
        AppLogger.debug("BaseStorageUtility", "[getRemovableSDPath] mRemovableSDPath=" + removableSDPath);
        return removableSDPath;
    }

    /**
     * Builds the restore source from the removable root and restoreMode. For the root
     * "/storage/1234-ABCD", KITKAT gives "/storage/1234-ABCD/Android/data/<pkg>/files",
     * KITKAT_GOOGLE_PLAY gives the same path under the second package, and NORMAL gives the root
     * itself. NON, or no root at all, gives null.
     */
    public static String getRemovableSDRestorePath() {
        String removableSDRestorePath;
        synchronized (StorageUtils.class) {
            String removableSDPath2 = getRemovableSDPath();
            if (StringUtils.isEmpty(removableSDPath2) || restoreMode == RestorePathMode.NON) {
                AppLogger.debug("BaseStorageUtility", "[getRemovableSDRestorePath] null");
                return null;
            }
            // Ordinals follow the declaration order of RestorePathMode: 1 is KITKAT, 2 is
            // KITKAT_GOOGLE_PLAY and 3 is NORMAL. 0, DEFAULT, reaches the detection branch, since
            // NON has already returned above.
            int ordinal = restoreMode.ordinal();
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        removableSDRestorePath = removableSDPath2;
                    } else {
                        // Stores the mode detected from the card's contents and re-enters this
                        // method, so the detected mode picks the branch. The lock on
                        // StorageUtils.class is reentrant, so the nested call does not block.
                        setRestoreMode(FileUtils.detectBackupStatusNormal(removableSDPath2));
                        removableSDRestorePath = getRemovableSDRestorePath();
                    }
                } else {
                    removableSDRestorePath = removableSDPath2 + ausdbackupForGpFilesSuffix;
                }
            } else {
                removableSDRestorePath = removableSDPath2 + ausdbackupFilesSuffix;
            }
            AppLogger.debug("BaseStorageUtility", "[getRemovableSDRestorePath] " + removableSDRestorePath);
        }
        return removableSDRestorePath;
    }

    /**
     * Lists candidate removable roots for serial-number mode. When useRemovableAppDirs is set,
     * they come from the app's removable files dirs. Otherwise it scans /proc/mounts, whose second
     * field is the mount point, and keeps points directly under /storage whose names hold only hex
     * digits and '-'. An empty scan result, including a failed read, falls back to the app-dir
     * roots, so the result is never null.
     */
    private static List getSerialNumberPaths() {
        if (FileUtils.useRemovableAppDirs) {
            return getExternalRemovablePaths();
        }
        List serialPaths = new ArrayList<>();
        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            while (scanner.hasNext()) {
                String nextLine = scanner.nextLine();
                if (StringUtils.isEmpty(nextLine)) {
                    continue;
                }
                String[] split = nextLine.split(" ");
                // The length floor of 18 is "/storage/" plus 9 characters, the size of a name like
                // "1234-ABCD"; shorter mount points are skipped.
                if (split.length < 2 || split[1].length() < 18 || !split[1].startsWith("/storage/")) {
                    continue;
                }
                // a serial-number volume name consists of hex digits and '-' only
                String upperCase = split[1].substring(9).toUpperCase();
                for (int i = 0; i < upperCase.length(); i++) {
                    char charAt = upperCase.charAt(i);
                    if ((charAt < '0' || charAt > '9') && (charAt < 'A' || charAt > 'F') && charAt != '-') {
                        // Setting the string to null marks the line as rejected for the test
                        // below; a '/' also fails the test, which keeps nested mount points out.
                        upperCase = null;
                        break;
                    }
                }
                if (StringUtils.isNotEmpty(upperCase)) {
                    AppLogger.debug("BaseStorageUtility", "[getSerialNumberPaths] words[1]=" + split[1]);
                    serialPaths.add(split[1]);
                }
            }
        } catch (Throwable th) {
            AppLogger.error("BaseStorageUtility", "[getSerialNumberPaths] /proc/mounts", th);
        }
        return serialPaths.isEmpty() ? getExternalRemovablePaths() : serialPaths;
    }

    /**
     * For "primary", returns the first volume that is not a removable secondary one. For any other
     * uuid, returns the removable, non-primary volume whose uuid matches ignoring case. uuid must
     * not be null, because it is uppercased before the lookup. Returns null when the storage
     * service is unavailable or no volume matches.
     */
    private static StorageVolume getStorageVolumeByUuid(Context context, String uuid) {
        boolean removable = !TextUtils.equals(uuid, "primary");
        String upperCase = uuid.toUpperCase();
        // "storage" is the value of Context.STORAGE_SERVICE.
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        if (storageManager == null) {
            return null;
        }
        for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
            String volumeUuid = storageVolume.getUuid();
            if ((storageVolume.isRemovable() && !storageVolume.isPrimary()) == removable) {
                if (!removable) {
                    return storageVolume;
                }
                if (StringUtils.isNotEmpty(volumeUuid) && TextUtils.equals(upperCase, volumeUuid.toUpperCase())) {
                    return storageVolume;
                }
            }
        }
        return null;
    }

    /**
     * An empty subDir returns the given dir itself, so callers can pass an empty type to mean no
     * subdir.
     */
    private static File resolveSubDir(File file, String subDir) {
        return StringUtils.isNotEmpty(subDir) ? new File(file, subDir) : file;
    }

    /**
     * Emulated storage maps to "primary"; any other path takes its third segment, so
     * "/storage/1234-ABCD/x" gives "1234-ABCD". In serial-number mode that segment must be 9
     * characters with '-' at index 4, or the result is null. Outside that mode any third segment
     * is accepted, so "/mnt/extsd" gives "extsd". Fewer than three segments, or an exception from
     * the emulation check, also gives null.
     */
    public static String getVolumeUuid(File file) {
        try {
            if (Environment.isExternalStorageEmulated(file)) {
                return "primary";
            }
        } catch (Exception e) {
            return null;
        }
        String[] split = file.getAbsolutePath().split(File.separator);
        if (split.length < 3) {
            return null;
        }
        String volumeName = split[2];
        return ((volumeName.length() == 9 && volumeName.charAt(4) == '-') || !FileUtils.serialNumberMode) ? volumeName : null;
    }

    /**
     * True when the path contains Android/data/<pkg>, or else contains a directory named
     * ausdbackupTemporary with a separator on both sides. That second test matches files inside
     * the temporary folder but not the folder's own path.
     */
    public static boolean isAusdbackupPath(File file) {
        String str;
        String absolutePath = file.getAbsolutePath();
        if (!absolutePath.contains(ausdbackupRelativePath)) {
            StringBuilder sb = new StringBuilder();
            sb.append(File.separator);
            sb.append("ausdbackupTemporary");
            sb.append(File.separator);
            str = sb.toString();
        } else {
            str = ausdbackupRelativePath;
        }
        return absolutePath.contains(str);
    }

    /**
     * Needs both a removable root and a readable grant for its volume, and canReadStorage checks
     * the grant.
     */
    public static boolean canReadRemovableSD(Context context) {
        String removableSDPath2 = getRemovableSDPath();
        return !StringUtils.isEmpty(removableSDPath2) && canReadStorage(context, new File(removableSDPath2));
    }

    /**
     * Accepts null, so callers can pass a dir that the framework returned as null.
     */
    private static boolean isReadableDirectory(File file) {
        return file != null && file.exists() && file.isDirectory() && file.canRead();
    }

    /**
     * True only when the path has Android/data/com.lanretix.android.ausdbackup directly under the
     * volume root. On primary storage the package sits at index 6 of ["", "storage", "emulated",
     * "0", "Android", "data", pkg], and on a removable volume it sits at index 5.
     */
    private static boolean isAppDataDir(File file) {
        String volumeUuid = getVolumeUuid(file);
        boolean empty = StringUtils.isEmpty(volumeUuid);
        boolean result = false;
        if (empty) {
            return false;
        }
        int i = "primary".equals(volumeUuid) ? 6 : 5;
        String[] split = file.getAbsolutePath().split(File.separator);
        if (split.length <= i) {
            return false;
        }
        if (TextUtils.equals(split[i - 2], "Android") && TextUtils.equals(split[i - 1], "data") && TextUtils.equals(split[i], "com.lanretix.android.ausdbackup")) {
            result = true;
        }
        return result;
    }

    /**
     * Compares the third segment exactly, case included: "/storage/1234-ABCD/Android" matches
     * "1234-ABCD" but not "1234-abcd".
     */
    private static boolean isMatchedUuid(File file, String uuid) {
        String[] split = file.getAbsolutePath().split(File.separator);
        return split.length >= 3 && TextUtils.equals(split[2], uuid);
    }

    /**
     * Free space above zero is the only space requirement; no minimum size is checked.
     */
    private static boolean isWritableWithSpace(File file) {
        return file.exists() && file.canWrite() && file.getFreeSpace() > 0;
    }

    /**
     * Moves source's document into target's document, which moveDocument treats as the destination
     * parent, so target should name an existing directory. getDocumentFile creates any missing
     * segment of either path, and it creates target's last segment as a file when target is not
     * already a directory. A null parent, or a null result from moveDocument, becomes an
     * IOException.
     */
    public static void moveFileByDocumentFile(File source, File target) throws IOException {
        DocumentFile sourceDocument = getDocumentFile(source);
        DocumentFile targetDocument = getDocumentFile(target);
        DocumentFile sourceParent = sourceDocument.getParentFile();
        Context appContext = ContextProvider.AppContext.getAppContext();
        if (sourceParent == null
                || DocumentsContract.moveDocument(appContext.getContentResolver(), sourceDocument.getUri(), sourceDocument.getParentFile().getUri(), targetDocument.getUri()) == null) {
            throw new IOException("[moveFileByDocumentFile] Failed to move from '" + source + "' to '" + target + "'");
        }
    }

    /**
     * Opens the uri through the application context's content resolver; the caller closes the
     * stream.
     */
    public static InputStream openUriInputStream(Uri uri) throws FileNotFoundException {
        return ContextProvider.AppContext.getAppContext().getContentResolver().openInputStream(uri);
    }

    /**
     * Removable and emulated storage are read through the stored tree URI, and other paths use a
     * plain FileInputStream. getDocumentFile creates any missing segment, so the file should exist
     * before it is read this way.
     */
    public static InputStream openFileInputStream(File file) throws IOException {
        return FileUtils.isRemovableOrEmulated(file) ? ContextProvider.AppContext.getAppContext().getContentResolver().openInputStream(getDocumentFile(file).getUri()) : new FileInputStream(file);
    }

    /**
     * Opens the uri for writing through the application context's content resolver; the caller
     * closes the stream.
     */
    public static OutputStream openUriOutputStream(Uri uri) throws FileNotFoundException {
        return ContextProvider.AppContext.getAppContext().getContentResolver().openOutputStream(uri);
    }

    /**
     * Accepts only a dir laid out as <root>/Android/data/com.lanretix.android.ausdbackup/<child> and
     * returns <root>. For any other shape it returns null.
     */
    private static File getRootDirFromAppDir(File file) {
        File rootDir = null;
        File parentFile = file != null ? file.getParentFile() : null;
        // Each step goes up one level and checks the name, and a null at any step makes the rest
        // null. For example, "/storage/1234-ABCD/Android/data/<pkg>/files" climbs to
        // "/storage/1234-ABCD".
        File dataDir = (parentFile == null || !TextUtils.equals(parentFile.getName(), "com.lanretix.android.ausdbackup")) ? null : parentFile.getParentFile();
        File androidDir = (dataDir == null || !TextUtils.equals(dataDir.getName(), "data")) ? null : dataDir.getParentFile();
        if (androidDir != null && TextUtils.equals(androidDir.getName(), "Android")) {
            rootDir = androidDir.getParentFile();
        }
        AppLogger.debug("BaseStorageUtility", "[appDir2RootDir] \n\tapp=" + file + "\n\troot=" + rootDir);
        return rootDir;
    }

    /**
     * Sets the mode that getRemovableSDRestorePath reads on its next call: DEFAULT makes it detect
     * the mode again, and NON makes it return null.
     */
    public static void setRestoreMode(RestorePathMode restorePathMode) {
        restoreMode = restorePathMode;
    }

    /**
     * Readable only when the file's volume has a stored tree URI that grants the whole volume
     * root, the volume is still present, and the tree document reports that it can be read.
     * checkUriRoot is called with isPrimary false, so a grant for the primary volume never passes
     * here. An exception while building the DocumentFile gives false.
     */
    public static boolean canReadStorage(Context context, File file) {
        String volumeUuid = getVolumeUuid(file);
        AppLogger.debug("BaseStorageUtility", "[canReadStorage] uuid=" + volumeUuid);
        boolean readable = false;
        if (StringUtils.isEmpty(volumeUuid)) {
            return false;
        }
        Uri uri = StorageVolumePreferences.create(context).getUri(volumeUuid);
        AppLogger.debug("BaseStorageUtility", "[canReadStorage] uri=" + uri);
        if (uri == null || !checkUriRoot(context, uri, false)) {
            return false;
        }
        try {
            DocumentFile document = DocumentFile.fromTreeUri(context, uri);
            StringBuilder sb = new StringBuilder();
            sb.append("[canReadStorage] documentFile=");
            sb.append(document != null ? document.getUri() : null);
            AppLogger.debug("BaseStorageUtility", sb.toString());
            if (document != null && document.canRead()) {
                readable = true;
            }
            return readable;
        } catch (Exception e) {
            AppLogger.error("BaseStorageUtility", "[canReadStorage]", e);
            return false;
        }
    }

    /**
     * Reads an INI-style vendor config from /oem/etc. Spaces and full-width spaces are stripped,
     * so "removable_storage_path = /mnt/ext" becomes "removable_storage_path=/mnt/ext". A
     * bracketed line switches sections, and only the [storage] section counts. The first
     * removable_storage_path whose target has a nonzero total size becomes removableSDPath in
     * canonical form; a missing file is only logged.
     */
    private static void checkOemStorage() {
        removableSDPath = null;
        try {
            Scanner scanner = new Scanner(new File("/oem/etc/kddi_email_config"));
            boolean inStorageSection = false;
            try {
                while (scanner.hasNext()) {
                    String nextLine = scanner.nextLine();
                    if (StringUtils.isEmpty(nextLine)) {
                        continue;
                    }
                    String replaceAll = nextLine.replaceAll("[ \u3000]", "");
                    if (replaceAll.startsWith("[") && replaceAll.endsWith("]")) {
                        inStorageSection = replaceAll.equals("[storage]");
                        continue;
                    }
                    if (inStorageSection && replaceAll.startsWith("removable_storage_path")) {
                        // A key line with nothing after "=" splits into one element, so [1]
                        // throws; the scan stops there and the outer catch logs it.
                        File file = new File(replaceAll.split("=")[1].trim());
                        if (FileUtils.getTotalBytes(file) > 0) {
                            removableSDPath = file.getCanonicalPath();
                            break;
                        }
                    }
                }
            } catch (Throwable th) {
                try {
                    scanner.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            scanner.close();
        } catch (FileNotFoundException e) {
            AppLogger.warn("BaseStorageUtility", "[checkVendorOemStorage] vendor_email_config is not found");
        } catch (Throwable th) {
            AppLogger.error("BaseStorageUtility", "[checkVendorOemStorage]", th);
        }
    }

    /**
     * Same parsing as checkOemStorage, but of the config under /system/etc. Callers try this file
     * first and read the OEM one only when this one yields nothing.
     */
    private static void checkSystemStorage() {
        removableSDPath = null;
        try {
            Scanner scanner = new Scanner(new File("/system/etc/kddi_email_config"));
            boolean inStorageSection = false;
            try {
                while (scanner.hasNext()) {
                    String nextLine = scanner.nextLine();
                    if (StringUtils.isEmpty(nextLine)) {
                        continue;
                    }
                    String replaceAll = nextLine.replaceAll("[ \u3000]", "");
                    if (replaceAll.startsWith("[") && replaceAll.endsWith("]")) {
                        inStorageSection = replaceAll.equals("[storage]");
                        continue;
                    }
                    if (inStorageSection && replaceAll.startsWith("removable_storage_path")) {
                        File file = new File(replaceAll.split("=")[1].trim());
                        if (FileUtils.getTotalBytes(file) > 0) {
                            removableSDPath = file.getCanonicalPath();
                            break;
                        }
                    }
                }
            } catch (Throwable th) {
                try {
                    scanner.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            scanner.close();
        } catch (FileNotFoundException e) {
            AppLogger.warn("BaseStorageUtility", "[checkVendorStorage] vendor_email_config is not found");
        } catch (Throwable th) {
            AppLogger.error("BaseStorageUtility", "[checkVendorStorage]", th);
        }
    }

    /**
     * Accepts only a tree URI for a whole volume of the requested kind. The last path segment of
     * such a URI is "<volume>:". "1234-ABCD:" splits into ["1234-ABCD"], because split drops the
     * trailing empty string, and passes; "1234-ABCD:DCIM" has a non-empty second part and fails.
     * The volume part must be "primary" exactly when isPrimary is set, and a matching
     * StorageVolume must still exist.
     */
    public static boolean checkUriRoot(Context context, Uri uri, boolean isPrimary) {
        AppLogger.debug("BaseStorageUtility", "[checkRoot] uri=" + uri + " isPrimary=" + isPrimary);
        String lastPathSegment = uri.getLastPathSegment();
        AppLogger.debug("BaseStorageUtility", "[checkRoot] path=" + lastPathSegment);
        boolean isRoot = false;
        if (StringUtils.isEmpty(lastPathSegment)) {
            return false;
        }
        String pathSeparator = File.pathSeparator;
        String[] split = lastPathSegment.split(pathSeparator);
        AppLogger.debug("BaseStorageUtility", "[checkRoot] " + pathSeparator + " separatePath.length=" + split.length);
        if (split.length >= 3 || (split.length == 2 && StringUtils.isNotEmpty(split[1]))) {
            return false;
        }
        AppLogger.debug("BaseStorageUtility", "[checkRoot] separatePath[0]=" + split[0]);
        if (StringUtils.isEmpty(split[0]) || TextUtils.equals("primary", split[0]) != isPrimary) {
            return false;
        }
        StorageVolume storageVolumeByUuid = getStorageVolumeByUuid(context, split[0]);
        AppLogger.debug("BaseStorageUtility", "[checkRoot] volume=" + storageVolumeByUuid);
        if (storageVolumeByUuid != null) {
            isRoot = true;
        }
        return isRoot;
    }

    /**
     * Sets internalStoragePath to the primary external storage dir, then picks the first serial
     * candidate that is a writable directory with free space. When useRemovableAppDirs is set, the
     * test runs on the app's data dir under that root, Android/data/<pkg>, but the stored value is
     * the root itself.
     */
    private static void checkSerialNumberPaths() {
        internalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        removableSDPath = null;
        List<String> serialNumberPaths = getSerialNumberPaths();
        // An empty candidate list leaves removableSDPath null.
        if (serialNumberPaths.size() <= 0) {
            return;
        }
        for (String path : serialNumberPaths) {
            File file = new File(path);
            if (FileUtils.useRemovableAppDirs) {
                file = resolveAusdbackupDir(file);
                if (!file.exists()) {
                    // lets the system create the app-specific directories
                    ContextProvider.AppContext.getAppContext().getExternalFilesDir(null);
                }
            }
            if (file.exists() && file.isDirectory() && file.canWrite() && file.getFreeSpace() > 0) {
                removableSDPath = path;
                AppLogger.debug("BaseStorageUtility", "[checkSerialNumberPath] mRemovableSDPath=" + removableSDPath);
                break;
            }
        }
    }

    /**
     * Finds the removable and internal roots from the mount tables. A mount point counts only when
     * it appears both in vold.fstab and among the /proc/mounts entries from /dev/block/vold/, and
     * is a writable directory. A point equal to the primary external storage dir is internal
     * unless the platform reports that storage as removable. Every other point becomes
     * removableSDPath and pushes the previous one into internalStoragePath, so the last one listed
     * wins. Environment variables are the fallback when no point qualifies.
     */
    private static void checkStorage() {
        removableSDPath = null;
        ArrayList mountPaths = new ArrayList<>();
        ArrayList fstabPaths = new ArrayList<>();
        try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"))) {
            while (scanner.hasNext()) {
                String nextLine = scanner.nextLine();
                if (!nextLine.startsWith("dev_mount") && !nextLine.startsWith("fuse_mount")) {
                    continue;
                }
                String[] split = nextLine.split(" ");
                // The third field of a dev_mount line is the mount point, e.g. "/mnt/sdcard"; any
                // ":" suffix is cut so it compares equal to the /proc/mounts entry.
                split[2] = split[2].replaceAll(":.*$", "");
                fstabPaths.add(split[2]);
            }
        } catch (FileNotFoundException e) {
            internalStoragePath = Environment.getExternalStorageDirectory().toString();
            AppLogger.warn("BaseStorageUtility",
                    "[checkStorage]\n\tmRemovableSDPath=" + removableSDPath + "\n\tmInternalStoragePath=" + internalStoragePath, e);
        } catch (Throwable th) {
            AppLogger.error("BaseStorageUtility", "[checkStorage] /system/etc/vold.fstab", th);
            return;
        }
        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            while (scanner.hasNext()) {
                String nextLine = scanner.nextLine();
                if (nextLine.startsWith("/dev/block/vold/")) {
                    String[] split = nextLine.split(" ");
                    mountPaths.add(split[1].replaceAll(":.*$", ""));
                }
            }
        } catch (Throwable th) {
            AppLogger.error("BaseStorageUtility", "[checkStorage] /proc/mounts", th);
            return;
        }
        // Iterates backwards so that removing by index does not shift the entries not yet visited.
        for (int index = mountPaths.size() - 1; index >= 0; index--) {
            String path = (String) mountPaths.get(index);
            File file = new File(path);
            if (!fstabPaths.contains(path) || !file.exists() || !file.isDirectory() || !file.canWrite()) {
                mountPaths.remove(index);
            }
        }
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Take primary "/mnt/sdcard", not removable, with surviving mounts ["/mnt/sdcard",
        // "/mnt/extsd"]: the first sets internalStoragePath and the second sets removableSDPath to
        // "/mnt/extsd".
        for (String path : (ArrayList<String>) mountPaths) {
            if (absolutePath.equals(path)) {
                // A removable primary dir becomes removableSDPath if none is set yet; otherwise it
                // is treated as internal.
                if (Environment.isExternalStorageRemovable()) {
                    if (removableSDPath != null) {
                        internalStoragePath = path;
                        continue;
                    }
                    removableSDPath = path;
                    continue;
                }
                internalStoragePath = path;
                continue;
            }
            String previousPath = removableSDPath;
            if (previousPath != null) {
                internalStoragePath = previousPath;
            }
            removableSDPath = path;
        }
        // The primary dir counts as internal whenever it is not among the accepted mounts.
        if (!mountPaths.contains(absolutePath)) {
            internalStoragePath = absolutePath;
        }
        if (removableSDPath == null) {
            // Either variable is accepted only when its path has a nonzero total size. The second
            // variable is read only when SECONDARY_STORAGE is unset, not when it points at an
            // empty volume.
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            if (secondaryStorage != null) {
                if (FileUtils.getTotalBytes(new File(secondaryStorage)) > 0) {
                    removableSDPath = secondaryStorage;
                }
            } else {
                String docomoStorage = System.getenv("EXTERNAL_STORAGE_DOCOMO");
                if (docomoStorage != null && FileUtils.getTotalBytes(new File(docomoStorage)) > 0) {
                    removableSDPath = docomoStorage;
                }
            }
        }
        if (debugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n\tmRemovableSDPath=");
            sb.append(removableSDPath);
            sb.append("\n\tmInternalStoragePath=");
            sb.append(internalStoragePath);
            sb.append("\n\tmounts:");
            for (String path : (ArrayList<String>) mountPaths) {
                sb.append("\n\t\t");
                sb.append(path);
            }
            AppLogger.debug("BaseStorageUtility", "[checkStorage]" + sb.toString());
        }
    }

    /**
     * Creates the dir and any missing parents. The mkdirs result is only logged, so callers check
     * the dir afterwards, as getAppExternalDir does with isReadableDirectory.
     */
    private static void createDir(File file) {
        if (file.exists()) {
            return;
        }
        try {
            AppLogger.debug("BaseStorageUtility", "[createDir] create=" + file + " result:" + file.mkdirs());
        } catch (Exception e) {
            AppLogger.warn("BaseStorageUtility", "[createDir] create=" + file, e);
        }
    }

    /**
     * Builds the intent that asks the user for access to the volume with this uuid. With
     * supportsDocumentTree it is a document-tree picker; otherwise it is the per-volume access
     * request, where a null directory means the whole volume. Throws when volume lookup is
     * unsupported or no volume matches.
     */
    public static Intent createVolumeAccessIntent(Context context, String uuid) throws Exception {
        StorageVolume storageVolume = null;
        if (FileUtils.supportsStorageVolumes) {
            storageVolume = getStorageVolumeByUuid(context, uuid);
        }
        if (storageVolume != null) {
            if (FileUtils.supportsDocumentTree) {
                return storageVolume.createOpenDocumentTreeIntent();
            }
            return storageVolume.createAccessIntent(null);
        }
        throw new Exception("not exists volume uuid=" + uuid);
    }

    /**
     * Looks up the MIME type by the lowercased extension, so "Photo.JPG" maps through "jpg". An
     * unknown extension passes an empty MIME type to createFile.
     */
    private static DocumentFile createNewFile(DocumentFile parent, String fileName) {
        String lowerCaseFileExtension = getLowerCaseFileExtension(fileName);
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCaseFileExtension);
        StringBuilder sb = new StringBuilder();
        sb.append("[createNewFile] mime=");
        sb.append(mimeTypeFromExtension);
        sb.append(" fileName=");
        sb.append(fileName);
        AppLogger.debug("BaseStorageUtility", sb.toString());
        if (mimeTypeFromExtension == null) {
            mimeTypeFromExtension = "";
        }
        return parent.createFile(mimeTypeFromExtension, fileName);
    }

    /**
     * Before scoped storage the path comes from the _data column. Otherwise, or when that column
     * is missing or empty, it is rebuilt from volume_name, relative_path and _display_name if
     * document trees are supported. "external_primary", "Download/" and "a.jpg" give
     * "/storage/emulated/0/Download/a.jpg", and volume "1234-abcd" gives the root
     * "/storage/1234-ABCD". Returns null when no source gives a path.
     */
    public static String getFilePathFromCursor(Cursor cursor) {
        String string;
        if (!FileUtils.usesScopedStorage) {
            int columnIndex = cursor.getColumnIndex("_data");
            if (columnIndex >= 0) {
                string = cursor.getString(columnIndex);
            } else {
                AppLogger.warn("BaseStorageUtility", "[cursor2FilePath]\n\tidxData=" + columnIndex);
                string = null;
            }
        } else {
            string = null;
        }
        if (StringUtils.isEmpty(string) && FileUtils.supportsDocumentTree) {
            int volumeNameIndex = cursor.getColumnIndex("volume_name");
            int relativePathIndex = cursor.getColumnIndex("relative_path");
            int displayNameIndex = cursor.getColumnIndex("_display_name");
            if (volumeNameIndex >= 0 && relativePathIndex >= 0 && displayNameIndex >= 0) {
                String volumeName = cursor.getString(volumeNameIndex);
                String relativePath = cursor.getString(relativePathIndex);
                String displayName = cursor.getString(displayNameIndex);
                StringBuilder sb = new StringBuilder();
                sb.append(TextUtils.equals(volumeName, "external_primary") ? "/storage/emulated/0" : "/storage" + File.separator + volumeName.toUpperCase(Locale.ROOT));
                // MediaStore relative paths end with a separator, so only the leading one is added
                // here. A bare "/" is used as it is, which avoids a doubled separator.
                sb.append(TextUtils.equals(relativePath, File.separator) ? relativePath : File.separator + relativePath);
                sb.append(displayName);
                string = sb.toString();
            } else {
                AppLogger.warn("BaseStorageUtility", "[cursor2FilePath]\n\tidxVolumeName=" + volumeNameIndex
                        + "\n\tidxRelativePath=" + relativePathIndex + "\n\tidxName=" + displayNameIndex);
            }
        }
        AppLogger.debug("BaseStorageUtility", "[cursor2FilePath] " + string);
        return string;
    }

    /**
     * Removable-storage files are deleted through the stored tree URI and other files through
     * File.delete; a false result means nothing was deleted.
     */
    public static boolean deleteFile(File file) throws IOException {
        if (FileUtils.isRemovableStorage(file)) {
            return deleteDocumentFile(file);
        }
        return file.delete();
    }

    public static boolean deleteDocumentFile(File file) throws IOException {
        return getDocumentFile(file).delete();
    }

    /**
     * Finds the app's files or cache dir on primary or removable storage, with type as a subdir,
     * in three stages. First, the framework's primary dir is used when primary is requested and it
     * passes the checks. Next, each framework dir that is mounted, and whose removability equals
     * !primary, is tried: on Android R and later the storage root cut from it is returned without
     * a readable or writable test, while earlier versions return the dir itself after the checks.
     * Last, the path is built by hand. canWriteCheck adds the writable-with-space test.
     */
    public static File getAppExternalDir(Context context, boolean useFilesDir, boolean primary, String type, boolean canWriteCheck) {
        AppLogger.debug("BaseStorageUtility",
                "[getAppExternalDir] files=" + useFilesDir + " primary=" + primary + " type=" + type + " canWriteCheck=" + canWriteCheck);
        try {
            File primaryDir;
            if (useFilesDir) {
                primaryDir = context.getExternalFilesDir(null);
            } else {
                primaryDir = context.getExternalCacheDir();
            }
            // For primary storage with useFilesDir and type "Music", this returns "<primary app
            // files dir>/Music".
            if (isReadableDirectory(primaryDir) && primary && (!canWriteCheck || isWritableWithSpace(primaryDir))) {
                AppLogger.debug("BaseStorageUtility", "[getAppExternalDir] primary=" + primaryDir);
                return resolveSubDir(primaryDir, type);
            }
            AppLogger.debug("BaseStorageUtility",
                    "[getAppExternalDir] over L or primaryDir=" + primaryDir + " not null check");
            File[] externalDirs;
            if (useFilesDir) {
                externalDirs = context.getExternalFilesDirs(null);
            } else {
                externalDirs = context.getExternalCacheDirs();
            }
            for (File externalDir : externalDirs) {
                if (externalDir != null && "mounted".equals(Environment.getExternalStorageState(externalDir))
                        && Environment.isExternalStorageRemovable(externalDir) == !primary) {
                    if (FileUtils.isAndroidROrLater) {
                        File storageRoot = getStorageRootFromDir(externalDir, useFilesDir);
                        if (storageRoot != null) {
                            AppLogger.debug("BaseStorageUtility", "[getAppExternalDir] over R ret=" + storageRoot);
                            return resolveSubDir(storageRoot, type);
                        }
                    } else if (isReadableDirectory(externalDir) && (!canWriteCheck || isWritableWithSpace(externalDir))) {
                        AppLogger.debug("BaseStorageUtility", "[getAppExternalDir] over L ret=" + externalDir);
                        return resolveSubDir(externalDir, type);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.warn("BaseStorageUtility", "[getAppExternalDir] Framework error", e);
        }
        try {
            if (primary) {
                AppLogger.debug("BaseStorageUtility", "[getAppExternalDir] env primary check");
                File appDir = new File(Environment.getExternalStorageDirectory(), getAppDirRelativePath(useFilesDir, type));
                // A failed create is only logged; the readable check right after decides whether
                // this dir is used.
                createDir(appDir);
                if (isReadableDirectory(appDir) && (!canWriteCheck || isWritableWithSpace(appDir))) {
                    AppLogger.debug("BaseStorageUtility", "[getAppExternalDir] env primary ret=" + appDir);
                    // The files dir path already ends in type; the cache dir gets it here.
                    return useFilesDir ? appDir : resolveSubDir(appDir, type);
                }
            } else {
                // Same candidate cascade as getExternalStorageRoot, which also rewrites the shared
                // removableSDPath on the vendor branch.
                List candidatePaths;
                String mode;
                if (FileUtils.serialNumberMode) {
                    candidatePaths = getSerialNumberPaths();
                    mode = "serial";
                } else if (FileUtils.isSlotOptionDevice()) {
                    candidatePaths = getSlotOptionPaths();
                    mode = "slot opt";
                } else {
                    checkSystemStorage();
                    if (StringUtils.isEmpty(removableSDPath)) {
                        checkOemStorage();
                    }
                    if (StringUtils.isEmpty(removableSDPath)) {
                        checkStorage();
                    }
                    if (StringUtils.isNotEmpty(removableSDPath)) {
                        candidatePaths = new ArrayList<>();
                        candidatePaths.add(removableSDPath);
                        mode = "vendor";
                    } else {
                        candidatePaths = null;
                        mode = null;
                    }
                }
                AppLogger.debug("BaseStorageUtility",
                        "[getAppExternalDir] mode=" + mode + " paths=" + candidatePaths + " check");
                if (candidatePaths != null) {
                    for (String candidatePath : (List<String>) candidatePaths) {
                        File storageRoot = new File(candidatePath);
                        // getAppDirRelativePath already appends type for the files dir; only
                        // the cache dir gets it from resolveSubDir below.
                        File appDir = new File(storageRoot, getAppDirRelativePath(useFilesDir, type));
                        // Skips a candidate whose volume is not mounted before trying to create
                        // dirs on it.
                        if (!"mounted".equals(Environment.getExternalStorageState(appDir))) {
                            continue;
                        }
                        createDir(appDir);
                        if (isReadableDirectory(appDir) && (!canWriteCheck || isWritableWithSpace(appDir))) {
                            AppLogger.debug("BaseStorageUtility", "[getAppExternalDir] " + mode + " ret=" + appDir);
                            return useFilesDir ? appDir : resolveSubDir(appDir, type);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.warn("BaseStorageUtility", "[getAppExternalDir]", e);
        }
        AppLogger.warn("BaseStorageUtility", "[getAppExternalDir] error ret=null");
        return null;
    }

    /**
     * Maps a path to the app's own data root. The internal data dir is checked first, then <volume
     * root>/Android/data/com.lanretix.android.ausdbackup for the first external root that prefixes the
     * path. Returns null for null, empty or unrelated paths.
     */
    public static File getAppPath(File file) {
        AppLogger.debug("BaseStorageUtility", "[getAppPath] path=" + file);
        File appDataDir = null;
        if (file == null) {
            return null;
        }
        Context appContext = ContextProvider.AppContext.getAppContext();
        String absolutePath = file.getAbsolutePath();
        if (StringUtils.isEmpty(absolutePath)) {
            return null;
        }
        File filesDir = appContext.getFilesDir();
        if (filesDir != null) {
            // The parent of getFilesDir is the app's private data dir, so any path inside it maps
            // to that dir.
            appDataDir = filesDir.getParentFile();
        }
        if (appDataDir != null && absolutePath.startsWith(appDataDir.getAbsolutePath())) {
            AppLogger.debug("BaseStorageUtility", "[getAppPath] ret=" + appDataDir);
            return appDataDir;
        }
        // The roots come from the app's external files dirs, and the prefix test compares plain
        // path strings.
        for (File rootPath : (List<File>) getExternalRootPaths()) {
            if (absolutePath.startsWith(rootPath.getAbsolutePath())) {
                File resolveAusdbackupDir = resolveAusdbackupDir(rootPath);
                AppLogger.debug("BaseStorageUtility", "[getAppPath] ret=" + resolveAusdbackupDir);
                return resolveAusdbackupDir;
            }
        }
        return null;
    }

    /**
     * For the files dir the type is part of the path: (true, "Music") gives
     * "Android/data/<pkg>/files/Music". For the cache dir type is ignored here, and the result is
     * "Android/data/<pkg>/cache".
     */
    private static String getAppDirRelativePath(boolean useFilesDir, String type) {
        if (useFilesDir) {
            StringBuilder sb = new StringBuilder();
            sb.append(filesRelativePath);
            sb.append(StringUtils.isEmpty(type) ? "" : File.separatorChar + type);
            return sb.toString();
        }
        return cacheRelativePath;
    }

    /**
     * Appends the relative app data path, so "/storage/1234-ABCD" gives
     * "/storage/1234-ABCD/Android/data/<pkg>".
     */
    public static File resolveAusdbackupDir(File file) {
        return new File(file, ausdbackupRelativePath);
    }

    /**
     * Returns the existing child named name if findFile finds one, whatever its type; isFile
     * matters only when a new child is created. A failed create throws IOException instead of
     * returning null.
     */
    public static DocumentFile findOrCreateDocument(DocumentFile parent, String name, boolean isFile) throws IOException {
        DocumentFile child = parent.findFile(name);
        if (child == null) {
            child = isFile ? createNewFile(parent, name) : parent.createDirectory(name);
            if (child == null) {
                throw new IOException("[getDocumentFile] could not create:" + name + " dir:" + parent.getUri());
            }
        }
        return child;
    }

    /**
     * Starts at the tree root for uri and walks each segment of the file's relative path, finding
     * or creating it. Every segment is a directory except the last, which is a file unless file is
     * an existing directory; "DCIM/a.jpg" finds or makes DCIM and then a.jpg. An empty relative
     * path, including the volume root, returns the tree root itself.
     */
    public static DocumentFile getDocumentFile(Context context, Uri uri, File file) throws IOException {
        DocumentFile document = DocumentFile.fromTreeUri(context, uri);
        if (document == null) {
            throw new IOException("[getDocumentFile] No stored Uri:" + uri.toString());
        }
        String relativePath = getRelativePath(file);
        if (StringUtils.isNotEmpty(relativePath)) {
            String[] split = relativePath.split(File.separator);
            int length = split.length;
            for (int i = 0; i < length; i++) {
                document = findOrCreateDocument(document, split[i], i == length - 1 && !file.isDirectory());
            }
        }
        AppLogger.debug("BaseStorageUtility", "[getDocumentFile]\n\tfile=" + file + "\n\trelative=" + relativePath
                + "\n\tbase=" + uri + "\n\tret=" + document.getUri() + "\n\tlast=" + document.getUri().getLastPathSegment());
        return document;
    }

    /**
     * Looks up the tree URI stored for the file's volume uuid, and throws IOException when none is
     * stored.
     */
    public static DocumentFile getDocumentFile(File file) throws IOException {
        String volumeUuid = getVolumeUuid(file);
        Context appContext = ContextProvider.AppContext.getAppContext();
        Uri uri = StorageVolumePreferences.create(appContext).getUri(volumeUuid);
        if (uri == null) {
            throw new IOException("[getDocumentFile] No stored Uri for uuid:" + volumeUuid + " from file:" + file);
        }
        return getDocumentFile(appContext, uri, file);
    }

    /**
     * Turns each existing app files dir on removable storage into its volume root by cutting at
     * "/Android/data/<pkg>/files": "/storage/1234-ABCD/Android/data/<pkg>/files" gives
     * "/storage/1234-ABCD". An index of 0 or -1 adds nothing, and exceptions for a single dir are
     * logged and skipped.
     */
    private static List getExternalRemovablePaths() {
        List removablePaths = new ArrayList<>();
        for (File appDir : ContextProvider.AppContext.getAppContext().getExternalFilesDirs(null)) {
            if (appDir != null) {
                try {
                    if (Environment.isExternalStorageRemovable(appDir) && appDir.exists()) {
                        String absolutePath = appDir.getAbsolutePath();
                        int indexOf = absolutePath.indexOf(File.separatorChar + filesRelativePath);
                        if (indexOf > 0) {
                            String substring = absolutePath.substring(0, indexOf);
                            removablePaths.add(substring);
                            AppLogger.debug("BaseStorageUtility", "[getExternalRemovablePaths] removable root=" + substring);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error("BaseStorageUtility", "[getExternalRemovablePaths] dir=" + appDir, e);
                }
            } else {
                AppLogger.warn("BaseStorageUtility", "[getExternalRemovablePaths] dir=null");
            }
        }
        return removablePaths;
    }

    /**
     * Cuts the path at the files or cache relative path to get the volume root. The dir passed
     * must be of the kind useFilesDir names; otherwise the search fails and null comes back.
     */
    private static File getStorageRootFromDir(File file, boolean useFilesDir) {
        String absolutePath = file.getAbsolutePath();
        int indexOf = absolutePath.indexOf(new StringBuilder().append(File.separatorChar).append(useFilesDir ? filesRelativePath : cacheRelativePath).toString());
        if (indexOf > 0) {
            return new File(absolutePath.substring(0, indexOf));
        }
        return null;
    }

    /**
     * Same root derivation as getExternalRemovablePaths, but for every app files dir, primary
     * included, and with no existence test.
     */
    private static List getExternalRootPaths() {
        List rootPaths = new ArrayList<>();
        for (File appDir : ContextProvider.AppContext.getAppContext().getExternalFilesDirs(null)) {
            if (appDir != null) {
                try {
                    String absolutePath = appDir.getAbsolutePath();
                    int indexOf = absolutePath.indexOf(File.separatorChar + filesRelativePath);
                    if (indexOf > 0) {
                        File rootPath = new File(absolutePath.substring(0, indexOf));
                        rootPaths.add(rootPath);
                        AppLogger.debug("BaseStorageUtility", "[getExternalRootPaths] root=" + rootPath);
                    } else {
                        AppLogger.warn("BaseStorageUtility", "[getExternalRootPaths] not app path=" + absolutePath);
                    }
                } catch (Exception e) {
                    AppLogger.error("BaseStorageUtility", "[getExternalRootPaths: dir=" + appDir, e);
                }
            } else {
                AppLogger.warn("BaseStorageUtility", "[getExternalRootPaths] dir=null");
            }
        }
        return rootPaths;
    }

    /**
     * With document-tree support it climbs from the primary app files dir, e.g.
     * "/storage/emulated/0/Android/data/<pkg>/files" to "/storage/emulated/0". It gives null if
     * that dir is not found or has another shape. Otherwise it uses the platform's external
     * storage dir.
     */
    public static File getPrimaryStorageRoot() {
        return FileUtils.supportsDocumentTree
                ? getRootDirFromAppDir(getAppExternalDir(ContextProvider.AppContext.getAppContext(), true, true, null, false))
                : Environment.getExternalStorageDirectory();
    }

    /**
     * Serial-number mode returns every candidate root, while other modes return at most the
     * current single root. No root gives null, not an empty array.
     */
    public static String[] getRemovableSDPaths() {
        String[] strArr = null;
        if (FileUtils.serialNumberMode) {
            List serialNumberPaths = getSerialNumberPaths();
            if (serialNumberPaths.size() > 0) {
                strArr = (String[]) serialNumberPaths.toArray(new String[0]);
            }
        } else {
            String removableSDPath2 = getRemovableSDPath();
            if (StringUtils.isNotEmpty(removableSDPath2)) {
                strArr = new String[]{removableSDPath2};
            }
        }
        return strArr;
    }

    /**
     * With document-tree support the public dir is a plain subdir of the primary root, so type
     * "Download" gives "/storage/emulated/0/Download". An empty type gives the root, and a null
     * root stays null. Without that support, the platform's public dir for type is used.
     */
    public static File getExternalPublicDir(String type) {
        if (FileUtils.supportsDocumentTree) {
            File primaryStorageRoot = getPrimaryStorageRoot();
            if (primaryStorageRoot != null && !StringUtils.isEmpty(type)) {
                return new File(primaryStorageRoot, type);
            }
            return primaryStorageRoot;
        }
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * The files waiting in the public temporary folder ("ausdbackupTemporary") to be moved to the
     * SD card; an empty list when there are none.
     */
    public static List<File> getPendingBackupFiles() {
        // listFiles returns null for a missing folder or a non-directory, and that becomes an
        // empty mutable list. A found folder gives a fixed-size list backed by the array.
        File dir = getExternalPublicDir("ausdbackupTemporary");
        File[] files = dir != null ? dir.listFiles() : null;
        return files != null ? Arrays.asList(files) : new ArrayList<File>();
    }
}
