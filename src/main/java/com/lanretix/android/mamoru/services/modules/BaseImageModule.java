/*
 * Reports image backup status to callers as ImageBRInfo objects that can travel in a Parcel. Both
 * info methods follow the same path: check storage permission, read a size and a count from the
 * inherited SD image process, and mark the result STATE_DATA_NONE when the data looks empty.
 * getPrimaryInfo reads getTotalSize and getRestoreState, while getSecondaryInfo reads
 * getBackupSize and getModeId.
 */
package com.lanretix.android.mamoru.services.modules;

import app.contacts.query.PermissionChecker;

import app.backup.ipc.BackupTaskConfig;

import app.backup.modules.BackupModule;

import backup.process.ProcessContract;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.ausdbackup.process.sdbackup.SdImageBackupProcess;
import com.lanretix.android.mamoru.provider.MediaInfo;

import java.util.List;

import listener.BackupOption;

public abstract class BaseImageModule extends SdImageBackupProcess implements BackupModule {

    /**
     * Takes the process mode and data id out of the task config and passes both to the SD image
     * process.
     */
    public BaseImageModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config.getProcessMode(), config.getDataId());
    }

    /**
     * Callback-only constructor; the backup option and the last super argument are passed as null.
     */
    public BaseImageModule(Context context, ProcessContract.BackupCallback callback) {
        super(context, null, callback, null);
    }

    /**
     * Adds STATE_NEED_STORAGE_PERMISSION to result and returns false when PermissionChecker reports
     * any denied permission, meaning a non-null result; an empty list still counts as denied.
     */
    protected boolean checkStoragePermission(BRInfo result) {
        if (PermissionChecker.getDeniedPermissions(context, 1) != null) {
            result.addState(BRInfo.BRState.STATE_NEED_STORAGE_PERMISSION);
            return false;
        }
        return true;
    }

    public BRInfo newEmptyInfo() {
        return new ImageBRInfo();
    }

    public BRInfo createInfo(long dataSize, int numberOfData) {
        return new ImageBRInfo(dataSize, numberOfData);
    }

    @Override
    public BRInfo getPrimaryInfo() {
        long requiredSize = getTotalSize();
        int itemCount = getRestoreState();
        ImageBRInfo result = (ImageBRInfo)createInfo(requiredSize, itemCount);
        // The permission check runs after the size and count are stored, so a denied result keeps
        // those numbers but is never marked STATE_DATA_NONE.
        if (checkStoragePermission(result) == false) {
            return result;
        }
        // Empty only when both values are at most zero: a size of 0 with a count of 3 is not
        // marked.
        if (requiredSize <= 0 && itemCount <= 0) {
            result.addState(BRInfo.BRState.STATE_DATA_NONE);
        }
        return result;
    }

    @Override
    public BRInfo getSecondaryInfo() {
        // This empty info only carries the permission state; when permission is granted it is
        // replaced by one built from the backup size and count.
        ImageBRInfo result = (ImageBRInfo)newEmptyInfo();
        if (checkStoragePermission(result) == false) {
            return result;
        }
        long backupSize = getBackupSize();
        int totalFileCount = getModeId();

        result = (ImageBRInfo)createInfo(backupSize, totalFileCount);

        // Here either value alone marks the data empty, which is stricter than getPrimaryInfo: a
        // backup size of 500 with a count of 0 gets STATE_DATA_NONE.
        if(totalFileCount <= 0 || backupSize <= 0){
            result.addState(BRInfo.BRState.STATE_DATA_NONE);
            return result;
        }

        return result;
    }

    /**
     * Image variant of BRInfo that adds a list of MediaInfo items to the parent's parcel data.
     */
    public static class ImageBRInfo extends BRInfo {
        public static final Parcelable.Creator<ImageBRInfo> CREATOR = new Parcelable.Creator<ImageBRInfo>() {
            @Override
            public ImageBRInfo createFromParcel(Parcel in) {
                return new ImageBRInfo(in);
            }

            @Override
            public ImageBRInfo[] newArray(int size) {
                return new ImageBRInfo[size];
            }
        };

        private List shareImageList;

        public ImageBRInfo() {
        }

        public ImageBRInfo(long dataSize, int numberOfData) {
            super(dataSize, numberOfData);
        }

        private ImageBRInfo(Parcel in) {
            super(in);
            // Reads the list after the parent's fields, in the same order writeToParcel writes
            // them. Changing the order on only one side misaligns every field that follows.
            shareImageList = in.createTypedArrayList(MediaInfo.CREATOR);
        }

        @Override
        public String toString() {
            return "ImageBRInfo{"
                + "mShareImageList=" + shareImageList
                + "}\nparent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(shareImageList);
        }
    }
}
