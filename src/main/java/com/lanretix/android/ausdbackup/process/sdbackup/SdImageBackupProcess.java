package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import backup.process.ProcessContract;

import com.lanretix.android.ausdbackup.data.BRMediaData;
import com.lanretix.android.ausdbackup.data.Image;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.provider.MediaType;

import listener.BackupOption;
import config.PathConstants;

/**
 * Image SD backup and restore: the video side's code (VideoSdBackup) run on MediaStore's images,
 * with data.Image entries in Image.json in the SD image folder, restored under DCIM/auBackup/&lt;time&gt;.
 */
public abstract class SdImageBackupProcess extends VideoSdBackup {

    /**
     * All four arguments pass straight to VideoSdBackup. Only the media-specific hooks below
     * differ from the video side.
     */
    public SdImageBackupProcess(
              @NonNull Context context
            , @NonNull BackupOption backupOption
            , @NonNull ProcessContract.BackupCallback callback
            , @NonNull String executorName) {
        super(context, backupOption, callback, executorName);
    }

    @Override
    protected Uri getContentUri(@NonNull String volumeName) {
        // volumeName picks the storage volume whose MediaStore image table is read.
        return MediaStore.Images.Media.getContentUri(volumeName);
    }

    @Override
    protected BackupTarget getBackupTarget() {
        return BackupTarget.IMAGE;
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.IMAGE;
    }

    @Override
    protected BRMediaData newMediaData() {
        return new Image();
    }

    @Override
    protected Class<? extends BRMediaData[]> getListType() {
        // The Image.json list is read into this array type, which has to agree with the Image made
        // by newMediaData.
        return Image[].class;
    }

    @Override
    protected String getMediaFolder() {
        return PathConstants.imagePath;
    }

    @Override
    protected String getListFileName() {
        // Image.json lies directly in imagePath, so the imagePath "*.json" entry of
        // PathConstants.statusPaths matches it.
        return "Image.json";
    }

    @Override
    protected SdBackupTask.DirectoryType getRestoreDirectoryType() {
        return SdBackupTask.DirectoryType.DCIM;
    }
}
