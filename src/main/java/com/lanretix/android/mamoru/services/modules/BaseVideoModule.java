/*
 * Reports video backup status to callers as VideoBRInfo objects that can be parcelled. It follows
 * the same flow as the image module: a storage permission check, then a size and count from the
 * inherited SD video backup, then STATE_DATA_NONE when the data looks empty. The primary and
 * secondary paths apply different rules for what counts as empty.
 */
package com.lanretix.android.mamoru.services.modules;

import app.contacts.query.PermissionChecker;

import app.backup.ipc.BackupTaskConfig;

import app.backup.modules.BackupModule;

import backup.process.ProcessContract;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.ausdbackup.process.sdbackup.SdVideoBackup;
import com.lanretix.android.mamoru.provider.MediaInfo;

import java.util.List;

import listener.BackupOption;

public abstract class BaseVideoModule extends SdVideoBackup implements BackupModule {

    /**
     * Forwards the config's process mode and data id to the SD video backup.
     */
    public BaseVideoModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config.getProcessMode(), config.getDataId());
    }

    public BaseVideoModule(Context context, ProcessContract.BackupCallback callback) {
        super(context, null, callback, null);
    }

    /**
     * Any non-null result from getDeniedPermissions, including an empty list, counts as denied.
     * The result then gets STATE_NEED_STORAGE_PERMISSION and false is returned.
     */
    protected boolean checkStoragePermission(BRInfo result) {
        if (PermissionChecker.getDeniedPermissions(context, 1) != null) {
            result.addState(BRInfo.BRState.STATE_NEED_STORAGE_PERMISSION);
            return false;
        }
        return true;
    }

    public BRInfo newEmptyInfo() {
        return new VideoBRInfo();
    }

    public BRInfo createInfo(long dataSize, int numberOfData) {
        return new VideoBRInfo(dataSize, numberOfData);
    }

    @Override
    public BRInfo getPrimaryInfo() {
        long totalSize = getTotalSize();
        int itemCount = getRestoreState();
        VideoBRInfo result = (VideoBRInfo)createInfo(totalSize, itemCount);
        // On denial the result keeps its total size and count, but the empty check below is
        // skipped.
        if (checkStoragePermission(result) == false) {
            return result;
        }
        // Both values must be at most zero: a total size of 0 with an item count of 2 stays
        // unmarked.
        if (totalSize <= 0 && itemCount <= 0) {
            result.addState(BRInfo.BRState.STATE_DATA_NONE);
        }

        return result;
    }

    @Override
    public BRInfo getSecondaryInfo() {
        // Placeholder used only for the permission state; it is rebuilt from real figures once
        // permission passes.
        VideoBRInfo result = (VideoBRInfo)newEmptyInfo();
        if (checkStoragePermission(result) == false) {
            return result;
        }
        long backupSize = getBackupSize();
        int totalFileCount = getModeId();

        result = (VideoBRInfo)createInfo(backupSize, totalFileCount);

        // Either value alone at zero or below marks the data empty, unlike the both-required rule
        // in getPrimaryInfo.
        if(backupSize <= 0 || totalFileCount <= 0){
            result.addState(BRInfo.BRState.STATE_DATA_NONE);
            return result;
        }

        return result;
    }

    public static class VideoBRInfo extends BRInfo {
        public static final Parcelable.Creator<VideoBRInfo> CREATOR = new Parcelable.Creator<VideoBRInfo>() {
            @Override
            public VideoBRInfo createFromParcel(Parcel in) {
                return new VideoBRInfo(in);
            }

            @Override
            public VideoBRInfo[] newArray(int size) {
                return new VideoBRInfo[size];
            }
        };

        private List shareVideoList;

        public VideoBRInfo() {
        }

        public VideoBRInfo(long dataSize, int numberOfData) {
            super(dataSize, numberOfData);
        }

        /**
         * Unlike the image variant, this parcel constructor is public.
         */
        public VideoBRInfo(Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes: parent fields first, then the
            // MediaInfo list.
            shareVideoList = in.createTypedArrayList(MediaInfo.CREATOR);
        }

        @Override
        public String toString() {
            return "VideoBRInfo{"
                + "mShareVideoList=" + shareVideoList
                + "}\nparent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(shareVideoList);
        }
    }
}
