package com.lanretix.android.mamoru.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleBase;
import app.backup.modules.ModuleType;

import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;

import com.lanretix.android.mamoru.commons.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

public abstract class FileModuleBase {
    private static final String LOG_TAG = "b";

    /**
     * The reference is weak, so the module may be collected while this object still exists; get()
     * can then return null.
     */
    protected WeakReference moduleRef;

    FileModuleBase(BackupModule module) {
        moduleRef = new WeakReference(module);
    }

    /**
     * Clear a directory.
     *
     * @param dir      the directory to be cleared
     * @param isDelDir true:
     *                 Delete all files and subfolders in the directory, and delete the directory itself.
     *                 false:
     *                 Delete all files and subfolders in the directory, but preserve the directory itself.
     * @return 0 on success, 1 if a deletion failed, 2 if dir is not an existing directory.
     */
    public static int cleanDirectory(File dir, boolean isDelDir) {
        // Returns 2 without deleting anything when dir is missing or not a directory.
        if (!dir.exists() || !dir.isDirectory()) {
            return 2;
        }

        boolean is_error = false;

        // Get a file list
        File[] fileList = FileUtils.listFilesFiltered(dir, null);
        if (fileList != null && fileList.length != 0) {

            // Empty the directory
            for (File file : fileList) {
                // Only in case of if item is a file, delete it.
                if (file.isDirectory()) {
                    // The nested call's return value is ignored, so a failure inside a subfolder
                    // never sets is_error here; it may only show up when this directory's own
                    // delete fails.
                    cleanDirectory(file, true); // Call recursively with cleanDirectory function
                } else {
                    try {
                        boolean isDel;
                        // Files on removable storage are deleted through the storage helper
                        // instead of File.delete().
                        if (FileUtils.isRemovableStorage(file)) {
                            isDel = StorageUtils.deleteDocumentFile(file);
                        } else {
                            isDel = file.delete();
                        }

                        if (isDel) {
                            AppLogger.debug(LOG_TAG, "[cleanDirectory] delete file = " + file.getAbsolutePath());
                        } else {
                            AppLogger.warn(LOG_TAG, "[cleanDirectory] failed delete file = " + file.getAbsolutePath());
                            is_error = true;
                        }
                    } catch (Exception e) {
                        AppLogger.warn(LOG_TAG, "[cleanDirectory]", e);
                        is_error = true;
                    }
                }
            }
        }

        // Delete the directory
        if (isDelDir) {
            try {
                boolean isDel;

                if (FileUtils.isRemovableStorage(dir)) {
                    isDel = StorageUtils.deleteDocumentFile(dir);
                } else {
                    isDel = dir.delete();
                }

                if (!isDel) {
                    AppLogger.warn(LOG_TAG, "[cleanDirectory] failed delete dir = " + dir.getAbsolutePath());
                    is_error = true;
                } else {
                    AppLogger.debug(LOG_TAG, "[cleanDirectory] delete dir = " + dir.getAbsolutePath());
                }
            } catch (Exception e) {
                AppLogger.warn(LOG_TAG, "[cleanDirectory]", e);
                is_error = true;
            }
        }

        // The loop keeps going after a failure, so every deletable item is removed before 1 is
        // returned.
        if (is_error) {
            return 1;
        }

        return 0;
    }

    /**
     * Only the listed module types get their own info subtype; any other type gets
     * ModuleBase.emptyInfo().
     */
    public static BRInfo createBRInfo(ModuleType moduleType) {
        BRInfo result;
        switch (moduleType) {
            case CALENDAR:
                result = new BaseCalendarModule.CalenderBRInfo();
                break;
            case ADDRESS_BOOK:
                result = new BaseContactsModule.ContactsBRInfo();
                break;
            case IMAGE:
                result = new BaseImageModule.ImageBRInfo();
                break;
            case VIDEO:
                result = new BaseVideoModule.VideoBRInfo();
                break;
            case MAIL:
                result = new BaseMailModule.MailBRInfo();
                break;
            case SMS:
                result = new BaseSmsModule.SmsBRInfo();
                break;
            case WIFI_SETTING:
                result = new BaseWiFiSettingModule.WifiSettingBRInfo();
                break;
            default:
                result = ModuleBase.emptyInfo();
        }

        return result;
    }

    /**
     * Same mapping as createBRInfo, with the size and count set.
     */
    public static BRInfo createBRInfoWithData(ModuleType moduleType, long dataSize, int numberOfData) {
        BRInfo result;
        switch (moduleType) {
            case CALENDAR:
                result = new BaseCalendarModule.CalenderBRInfo(dataSize, numberOfData);
                break;

            case ADDRESS_BOOK:
                result = new BaseContactsModule.ContactsBRInfo(dataSize, numberOfData);
                break;

            case IMAGE:
                result = new BaseImageModule.ImageBRInfo(dataSize, numberOfData);
                break;

            case VIDEO:
                result = new BaseVideoModule.VideoBRInfo(dataSize, numberOfData);
                break;

            case MAIL:
                result = new BaseMailModule.MailBRInfo(dataSize, numberOfData);
                break;

            case SMS:
                result = new BaseSmsModule.SmsBRInfo(dataSize, numberOfData);
                break;

            case WIFI_SETTING:
                result = new BaseWiFiSettingModule.WifiSettingBRInfo(dataSize, numberOfData);
                break;

            default:
                result = ModuleBase.createInfo(dataSize, numberOfData);
        }

        return result;
    }

    /**
     * Copy the file.
     *
     * @param srcFile  Copy from this file.
     * @param destFile Copy destination file.
     * @return 'true':Success，'false':Failure。
     */
    boolean copyFile(File srcFile, File destFile) {
        boolean isSucceeded = false;

        try (FileInputStream srcStream = new FileInputStream(srcFile)) {
            FileChannel srcChannel = srcStream.getChannel();

            // The free space checked is on the destination file's parent.
            File storage = destFile.getAbsoluteFile().getParentFile();
            long usableSize = FileUtils.getUsableBytes(storage);

            long srcSize = srcChannel.size();
            // Copies only when the free space is strictly greater than the source size; for a
            // 100-byte file, 100 free bytes returns false without opening destFile.
            if (usableSize > srcSize) {
                try (FileOutputStream destStream = new FileOutputStream(destFile)) {
                    FileChannel destChannel = destStream.getChannel();
                    // transferTo may move fewer bytes than asked, so it is repeated until done.
                    long position = 0;
                    while (position < srcSize) {
                        long transferred = srcChannel.transferTo(position, srcSize - position, destChannel);
                        if (transferred <= 0) {
                            break;
                        }
                        position += transferred;
                    }
                    isSucceeded = (position == srcSize);
                }
            }
        } catch (Exception e) {
            AppLogger.warn(LOG_TAG, "[copyFile]", e);
        }

        return isSucceeded;
    }

}
