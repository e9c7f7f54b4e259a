package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import errors.StorageSpaceException;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import backup.process.ProcessEnums.ProcessType;
import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;

import com.google.gson.Gson;
import com.lanretix.android.ausdbackup.data.BRMediaData;
import com.lanretix.android.ausdbackup.data.Video;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.ExifDateUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.provider.MediaStoreSync;
import com.lanretix.android.mamoru.provider.MediaType;
import com.lanretix.android.mamoru.services.modules.BRInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import listener.BackupOption;
import config.PathConstants;

/**
 * Media SD backup and restore, for videos here: backup copies the MediaStore rows not on the SD card,
 * with their list file, into the SD media folder; restore copies them back under the device's media
 * folder with their MediaStore entry, skipping duplicates. The image side (SdImageBackupProcess)
 * overrides only the hooks that name the media kind.
 */
public abstract class VideoSdBackup extends SdBackupBase {

    private static final String ____logTag = "com.lanretix.android.ausdbackup.process.sdbackup.v";
    private static final String[] PROJECTION_SUM_SIZE =
            new String[] { "SUM(" + MediaStore.Video.Media.SIZE + ')' };
    private static final String[] PROJECTION_COUNT =
            new String[] { "COUNT(" + MediaStore.Video.Media._ID + ')' };
    private static final String[] PROJECTION_VIDEO = new String[] {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME

    };
    protected interface BackupCallback {
        void onVideosCollected(ProcessType processType
                , ArrayList<BRMediaData> videoList);

        void onBackupReady(ProcessType processType
                , @Nullable BRInfo backupResult);
    }
    private static final BRMediaData[] EMPTY = new BRMediaData[0];

    /*コンストラクタ*/
    public VideoSdBackup(
              @NonNull Context context
            , @NonNull BackupOption backupOption
            , @NonNull ProcessContract.BackupCallback callback
            , @NonNull String executorName) {
        super(context, backupOption, callback, executorName);
    }

    /** The MediaStore table of this media kind (videos here) on the given volume. */
    protected Uri getContentUri(@NonNull String volumeName) {
        return MediaStore.Video.Media.getContentUri(volumeName);
    }

    /** The target of this media kind; it names the module and its module type. */
    protected BackupTarget getBackupTarget() {
        return BackupTarget.VIDEO;
    }

    protected MediaType getMediaType() {
        return MediaType.VIDEO;
    }

    /** A new list entry of this media kind. */
    protected BRMediaData newMediaData() {
        return new Video();
    }

    /** The array type the list file is read into. */
    protected Class<? extends BRMediaData[]> getListType() {
        return Video[].class;
    }

    /** The folder of this media kind in the SD backup folder. */
    protected String getMediaFolder() {
        return PathConstants.VIDEO_BACKUP_DIR;
    }

    /** The name of the list file in that folder. */
    protected String getListFileName() {
        return "Video.json";
    }

    /** The device folder the media are restored into. */
    protected SdBackupTask.DirectoryType getRestoreDirectoryType() {
        return SdBackupTask.DirectoryType.MOVIES;
    }

    @NonNull
    private BRMediaData[] filterExistingVideos(final BRMediaData[] videos) {

        // Gson returns null for an empty JSON file. This is treated as no videos.
        if (videos == null) return EMPTY;

        final List<BRMediaData> tmpList = new ArrayList<>(Arrays.asList(videos));
        final Iterator<BRMediaData> iter = tmpList.iterator();

        while (iter.hasNext()) {
            final BRMediaData next = iter.next();
            // A missing entry, or one whose backup file is absent from the restore directory, is
            // dropped. This lets restore and the restore count ignore files that are gone.
            final String filePath = ((next) != null ? (getVideoDirectory() + (next.getBackupFilename())) : null);

            if (filePath == null || !new File(filePath).exists()) {
                iter.remove();
            }

        }

        final BRMediaData[] filtered = new BRMediaData[0];
        return tmpList.toArray(filtered);
    }

    @NonNull
    private BRMediaData[] loadVideoList(@NonNull File file) {
        if (file.exists()) {
            try (InputStream is = StorageUtils.openFileInputStream(file)) {
                try (InputStreamReader reader = (is == null ? null : new InputStreamReader(is))) {
                    return (reader == null)
                            ? EMPTY : filterExistingVideos(new Gson().fromJson(reader, getListType()));
                }
            } catch (Exception ex) {
                AppLogger.error(____logTag, "[getVideos] file=" + file, ex);
            }
        } else {
            AppLogger.debug(____logTag, "[getVideos] Not exists file=" + file);
        }
        return EMPTY;
    }

    /**
     * Both paths are canonicalized, so ".." segments and symlinks cannot move a file outside the
     * directory. The appended separator stops "/a/bc" from matching the base "/a/b".
     */
    private static boolean isWithinDirectory(@NonNull final File dir, @NonNull final File file) {
        try {
            final String base = dir.getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException ex) {
            // If canonicalization fails, the file is treated as outside the directory and the
            // entry is rejected.
            return false;
        }
    }

    // 動画ファイルのスキャン完了コールバック
    private static void onScanCompleted(final String path, @Nullable final Uri uri) {

        AppLogger.debug(____logTag
                , "[restore] scan completed\n\tpath=" + path + "\n\turi=" + uri);
    }

    @Nullable
    private static String buildNotLikeSelection(@Nullable final String[] noLikes) {

        // A null or empty array gives a null selection, so the query then matches every video. The
        // caller passes the same null or empty array as the selection arguments, which keeps the
        // placeholder count equal to the argument count.
        if (noLikes == null || noLikes.length <= 0) return null;

        final StringBuilder results = new StringBuilder();
        // One "not like ?" clause is emitted per volume, joined with AND, so a row is kept only if
        // its path starts with none of the removable volumes.
        for (int i = 0; i < noLikes.length; ++i) {
            if (i != 0) results.append(" AND ");
            results.append(MediaStore.Video.Media.DATA).append(" not like ?");
            // Each SD volume path gets a trailing '%' in place, so the same array serves as the
            // LIKE arguments for the query. For example, "/storage/ABCD-1234" becomes
            // "/storage/ABCD-1234%". Callers must pass a fresh array, because a second call on the
            // same array would append a second '%'.
            noLikes[i] = noLikes[i] + '%';
        }
        return results.toString();
    }

    /*バックアップした数を返す。*/
    @Override
    public int getRestoreState() {
        // The count is the number of JSON entries whose backup file still exists in the restore
        // directory.
        return loadVideoList(new File(getVideoJsonPath())).length;
    }

    public void startBackup() {

        if (isSuccess() || isErrorState()) {
            return;
        }

        // The module is registered before the permission check, so it is listed even when the
        // backup stops for denied permissions.
        listener.onStart(this.getTitle(getBackupTarget().getName()));
        if (PermissionChecker.getDeniedPermissions(context, 1) != null) {
            return;
        }

        backupVideos(ProcessEnums.ProcessType.SD_BACKUP, null, new BackupCallback() {

            @Override
            public void onVideosCollected(ProcessType type, ArrayList<BRMediaData> videos) {
                writeBackupToSd(videos);
            }

            @Override
            public void onBackupReady(ProcessType type, @Nullable BRInfo backupResult) {
                long target =  VideoSdBackup.this.getBackupSize();
                int id = VideoSdBackup.this.getModeId();
                VideoSdBackup.this.reportResult(getBackupTarget().toModuleType(), id, target, target);
            }
        });
    }

    /*バックアップ*/
    protected void backupVideos(final ProcessType processType
            , @Nullable final BRInfo backupResult
            , @NonNull final BackupCallback callback) {

        AppLogger.debug(____logTag, "[backup] start" + " processType:" + processType);

        final String[] sdPaths = StorageUtils.getRemovableSDPaths();
        final String[] likeArgs = (sdPaths == null) ? null : sdPaths.clone();
        final String selectOnlyNotSDCard = buildNotLikeSelection(likeArgs);
        ArrayList<BRMediaData> backupList = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver()
                .query(getContentUri(MediaStore.VOLUME_EXTERNAL), VideoSdBackup.PROJECTION_VIDEO
                        , selectOnlyNotSDCard, likeArgs, null)) {

            if (cursor == null || !cursor.moveToFirst()) return;

            final int idxData =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            final int idxId =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            final int idxMime =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            final int idxSize =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            final int idxDisplayName =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

            do {
                if (isSuccess() || isErrorState()) return;

                final String filepath = cursor.getString(idxData);
                // The LIKE arguments are a copy, so sdPaths still hold the bare volume paths and
                // this canonical-path check drops files that resolve onto an SD volume.
                if (sdPaths != null) {
                    try {
                        final String canonicalPath =
                                new File(filepath).getCanonicalPath();
                        boolean matchesVolumePath = false;
                        for (String volumePath : sdPaths) {
                            if (canonicalPath.startsWith(volumePath)) {
                                matchesVolumePath = true;
                                break;
                            }
                        }
                        if (matchesVolumePath) continue;
                    } catch (Exception ex) {
                        AppLogger.warn(____logTag, "[backup] file=" + filepath);
                        continue;
                    }
                }

                final BRMediaData video = newMediaData();
                video.setUri(Uri.withAppendedPath(
                        getContentUri(MediaStore.VOLUME_EXTERNAL), cursor.getString(idxId)));
                video.setData(filepath);
                video.setMime_type(cursor.getString(idxMime));
                video.setSize(cursor.getLong(idxSize));

                String originalFilename = null;
                // The file name is taken from the DATA path only when neither storage condition
                // holds. Otherwise it stays null and DISPLAY_NAME is used further down.
                if (!((processType == ProcessType.SD_BACKUP && FileUtils.isLegacyStorageAvailable())
                        || (processType != ProcessType.SD_BACKUP && FileUtils.usesScopedStorage))) {
                    final String[] parts = (StringUtils.isEmpty(filepath))
                            ? null : filepath.split("/");
                    if (parts != null) {
                        // Only the last path segment is kept. Characters that are not allowed in
                        // names on the SD file system are stripped from it.
                        originalFilename = parts[parts.length -1].replaceAll("[\"|:<>*?]", "");
                    }
                }

                if (originalFilename == null) {
                    // original filename
                    originalFilename = cursor.getString(idxDisplayName);
                }

                // Backslashes and spaces are removed from either source of the name, so the stored
                // original name and the backup name derive from the same cleaned string.
                originalFilename = originalFilename
                        .replace("\\", "")
                        .replace(" ", "");
                video.setOriginalFilename(originalFilename);

                // Remove extension
                if (originalFilename.lastIndexOf(".") > 0) {
                    originalFilename = originalFilename
                            .substring(0, originalFilename.lastIndexOf("."));
                }

                // assign to backup filename
                video.setBackupFilename(originalFilename);

                backupList.add(video);
            } while (cursor.moveToNext());

        } catch (Exception ex) {
            AppLogger.warn(____logTag, "[backup]", ex);
        }

        if (!backupList.isEmpty()) {
            // onBackupReady fires before the duplicate names are resolved and before any file is
            // copied. The callback only reports totals taken from fresh MediaStore queries, not
            // from this list.
            callback.onBackupReady(processType, backupResult);

            // 同名のファイルが存在する場合は自動的に"(カウンタ)"でatach
            for (int i = 0; i < backupList.size(); i++) {
                String filename = backupList.get(i).getBackupFilename();
                int counter = 1;
                for (int k = 0; k < backupList.size(); k++) {
                    // Stopping mid-loop on success or error returns before onVideosCollected, so
                    // nothing is written for a cancelled run.
                    if (isSuccess() || isErrorState()) return;
                    if (i == k) continue;
                    final BRMediaData next = backupList.get(k);
                    if ((StringUtils.isNotEmpty(filename))
                            &&(filename.equalsIgnoreCase
                            (backupList.get(k).getBackupFilename()))) {
                        final String basename =  next.getBackupFilename();
                        next.setBackupFilename(
                                basename + '(' + (counter++) + ')');
                        final String alignedName = next.getBackupFilename();
                        String orgBasename =
                                next.getOriginalFilename();
                        // String.replace changes every occurrence of the old base name inside the
                        // original name, not only the base itself.
                        next.setOriginalFilename(
                                orgBasename.replace(basename, alignedName));
                    }
                }
            }

            callback.onVideosCollected(processType, backupList);
        }
    }

    protected String getJsonFileName() {
        return getTargetPath() + getListFileName();
    }
    /*ＵＩへ返すバックアップサイズ*/
    public long getBackupSize() {
        long size = 0;

        final String[] sdPaths = StorageUtils.getRemovableSDPaths();
        final String selectOnlyNotSDCard = buildNotLikeSelection(sdPaths);
        try (Cursor cursor = context.getContentResolver()
                .query(getContentUri(MediaStore.VOLUME_EXTERNAL), PROJECTION_SUM_SIZE, selectOnlyNotSDCard
                        , sdPaths, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                // SUM returns NULL when no rows match. getLong then reads it as 0.
                size = cursor.getLong(0);
            }
        } catch (Exception ex){
            AppLogger.error(____logTag, "[getBackupSize]", ex);
        }

        return size;
    }

    @Override
    protected String getTargetPath() {
        return StorageUtils.getRemovableSDBackupPathDefault(this.context)
                + getMediaFolder();
    }


    public String getVideoDirectory() {
        return StorageUtils.getRemovableSDRestorePath() + getMediaFolder();
    }

    /* 動画バックアップjson Path */
    protected String getVideoJsonPath() {
        return getVideoDirectory() + getListFileName();
    }

    /*総容量を返す。*/
    public long getTotalSize() {
        return FileUtils.remainingSpaceForType(getBackupTarget().toModuleType());
    }

    /*動画復元処理*/
    public void restoreVideos() {

        if (isSuccess() || isErrorState()) return;

        listener.onStart(this.getLabel(getBackupTarget().getName()
                , getBackupTarget().toModuleType()));

        if (PermissionChecker.getDeniedPermissions(context, 1) != null) {
            return;
        }

        MediaStoreSync mediaStoreSync = MediaStoreSync.getInstance();

        mediaStoreSync.updateInternalMediaData(getMediaType());

        BRMediaData[] entries =
                loadVideoList(new File(getVideoJsonPath()));

        // An empty or unreadable list leaves the restore with no result and no cleanup.
        if (entries.length <= 0) return;

        final List<Boolean> resultList = new ArrayList<>();

        long current = 0;
        long total = getTotalSize();
        int count = getRestoreState();
        // The restore state is reported once, before copying starts, with the total from
        // FileUtils.remainingSpaceForType.
        reportResult(getBackupTarget().toModuleType(), count, total, total);

        final File backup =
                new File(getVideoDirectory());

        String storage = StorageUtils.getInternalStoragePath();

        if (backup.exists() && !StringUtils.isEmpty(storage)
                && !isSuccess() && !isErrorState()) {

            final File movies = SdBackupTask.createBackupFile(
                    getRestoreDirectoryType());

            String relativePath = SdBackupTask.DirectoryType.getDirName(getRestoreDirectoryType()) + File.separator
                    + "auBackup" + File.separator
                    + movies.getName();

            // 宛先のディレクトリを作成する
            if(!FileUtils.usesScopedStorage) {
                AppLogger.debug(____logTag, "[restore] Less equal P mkdir:" + movies
                        + " result:" + movies.mkdirs());
            }

            // バックアップ対象の動画ファイルを、それぞれ宛先に復元する
            for (final BRMediaData entry : entries) {

                if (isSuccess() || isErrorState()) return;

                final File fSrc = new File(backup, entry.getBackupFilename());
                final File fDst = new File(movies, entry.getOriginalFilename());
                // Names come from the JSON on the SD card. Any entry whose source or destination
                // would escape its directory counts as a failure, which also keeps the backup
                // directory from being deleted at the end.
                if (!isWithinDirectory(backup, fSrc) || !isWithinDirectory(movies, fDst)) {
                    AppLogger.warn(____logTag, "[restore] invalid path\n\tsrc=" + fSrc + "\n\tdst=" + fDst);
                    resultList.add(false);
                    recordResult(false);
                    continue;
                }
                // The length of a missing source is 0, so entries that were already restored add
                // nothing to progress.
                current += fSrc.length();
                // 元ファイルがない＝過去にリストア済みと判断する
                if (!fSrc.exists()) {
                    if (fDst.exists()) {
                        recordResult(true);
                        updateProgress(current);
                    }
                }
                else {
                    boolean result = false;
                    try {
                        if(!FileUtils.usesScopedStorage){
                            FileUtils.copyFile(fSrc, fDst);

                            // If MediaStoreSync does not apply the update, the copied file is a
                            // duplicate of existing media and is deleted. The entry still counts
                            // as a success, so its source is removed.
                            if (!mediaStoreSync.getLocalStoredMedia(
                                    mediaStoreSync.hashForPath(fDst.getAbsolutePath())
                                    , getMediaType()).isComplete()) {
                                AppLogger.debug(____logTag, "[restore] 重複メディア " + fDst);
                                StorageUtils.deleteFile(fDst);
                            } else {
                                MediaScannerConnection.scanFile(context
                                        , new String[]{fDst.getAbsolutePath()}
                                        , null
                                        , VideoSdBackup::onScanCompleted);
                            }
                            result = true;
                        }else{

                            ContentResolver contentResolver = context.getContentResolver();
                            ContentValues contentValues = new ContentValues();

                            // DBへの登録処理
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fDst.getName());
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, entry.getMime_type());
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                            // The row is inserted as pending, so other apps do not see a partly
                            // copied file. IS_PENDING is cleared in the same update that sets the
                            // final size and date.
                            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                            Uri uri = contentResolver.insert(
                                    getContentUri("external_primary"), contentValues);

                            if (uri != null) {

                                long itemSize = FileUtils.copyFileToUri(fSrc, movies, uri);
                                // バックアップしていたメディア情報の撮影日時を取得
                                Date date = ExifDateUtils.parseExifDate(
                                        ExifDateUtils.getExifTakenDateFromUri(context, uri));
                                contentValues.clear();
                                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                contentValues.put(MediaStore.MediaColumns.SIZE, itemSize);
                                // リストア後の更新タイミングを設定
                                long time = (date != null) ? date.getTime() : System.currentTimeMillis();
                                // DATE_MODIFIED is in seconds, so the millisecond timestamp is
                                // divided by 1000. The capture date is used when it can be read,
                                // and the current time otherwise.
                                contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
                                contentResolver.update(uri, contentValues, null, null);

                                // メディアDBリストア
                                String hash = mediaStoreSync.hashForUri(uri, getMediaType());
                                // In scoped mode, a row counts as success only when a hash can be
                                // computed. A null insert URI or an empty hash leaves the result
                                // false, yet the source below is still deleted.
                                if (StringUtils.isNotEmpty(hash)) {
                                    result = true;
                                    if (!mediaStoreSync.getLocalStoredMedia(hash, getMediaType()).isComplete()) {
                                        AppLogger.debug(____logTag, "[restoreVideoFiles] 重複メディア uri=" + uri);
                                        contentResolver.delete(uri, null, null);
                                    }
                                }

                            } else {
                                AppLogger.debug(____logTag, "[restoreVideoFiles] uri is null");
                            }
                        }
                        // Reached after either branch finishes without an exception. The source is
                        // deleted even when the duplicate check removed the destination.
                        addSuccessSize(fSrc.length());
                        // 復元完了したファイルは元ファイルを削除する
                        StorageUtils.deleteFile(fSrc);

                    } catch (StorageSpaceException ex) {
                        AppLogger.error(____logTag
                                , "[restore] copy error\n\tsrc=" + fSrc + "\n\tdst=" + fDst, ex);
                        // 空き容量が足りなくなった
                        sendFreeSpaceExceededError(ProcessEnums.ProcessType.SD_RESTORE);
                        // Running out of space ends the whole restore. The finally block still
                        // records this entry first.
                        return;

                    } catch (Throwable ex) {
                        AppLogger.error(____logTag, "[restore] error\n\tsrc=" + fSrc + "\n\tdst=" + fDst, ex);

                    } finally {

                        resultList.add(result);
                        recordResult(result);
                        updateProgress(current);
                    }
                }
            }

            // バックアップの対象ファイル全てを復元できている場合は、復元元ディレクトリを削除する
            if (resultList.size() > 0 && !resultList.contains(false)) {
                FileUtils.deleteFileOrDirectory(backup);
            }

        }
    }

    /*json 書き出し*/
    protected void writeBackupToSd(@NonNull final ArrayList<BRMediaData> videoList) {

        final File json = new File(getJsonFileName());
        final String strJson;
        try {
            strJson = toJson(videoList);

            // Only the JSON text's length is checked against free space. If there is no room, the
            // run ends before any directory is created.
            FileUtils.checkFreeSpace(json, strJson.length());
        } catch (StorageSpaceException ex) {
            // 空き容量が足りなくなった
            AppLogger.error(____logTag, "[writeBackupSD] json", ex);
            sendFreeSpaceExceededError(ProcessEnums.ProcessType.SD_BACKUP);
            return;

        } catch (Exception ex) {
            AppLogger.error(____logTag, "[writeBackupSD] json", ex);
            return;
        }

        // ファイル保存用にディレクトリを作成
        final File destDir = new File(getTargetPath());
        AppLogger.debug(____logTag, "[writeBackupSD] " + destDir
                + "\n\tmkdirs result=" + destDir.mkdirs());

        boolean completed = false;
        try {
            // The JSON list is written before any video is copied, so restore can read the names
            // even after a partial copy. On failure, the finally block below deletes the
            // directory, JSON included.
            try (FileOutputStream fos = new FileOutputStream(json, false)) {
                try (OutputStreamWriter osw
                             = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {

                    osw.write(strJson);
                    osw.flush();
                }
            } catch (Exception ex) {
                AppLogger.error(____logTag, "[writeBackupSD] wirte", ex);
                return;
            }

            // 動画のバックアップを行う
            long current = 0;
            for (final BRMediaData entry: videoList) {

                // On cancellation the success count is reset, and completed stays false, so the
                // partial backup directory is deleted.
                if (isSuccess() || isErrorState()) {
                    this.resetSuccessCount();
                    return;
                }
                final Uri srcUri = entry.getUri();
                final File srcVideo =  StringUtils.isEmpty(entry.getData())
                        ? null
                        : new File(entry.getData());
                final File dstVideo = new File(destDir, entry.getBackupFilename());
                boolean result = false;
                try {
                    // The size from MediaStore is used when legacy storage is available or there
                    // is no path. Otherwise the length of the file on disk is used.
                    long fileLength = (FileUtils.isLegacyStorageAvailable() || srcVideo == null) ?
                            entry.getSize() : srcVideo.length();
                    FileUtils.checkFreeSpace(dstVideo, fileLength);
                    SdBackupTask.copyUriToFile(srcUri, dstVideo);
                    current += fileLength;
                    result = true;
                    addSuccessSize(fileLength);
                } catch (StorageSpaceException ex) {
                    // 空き容量が足りなくなった
                    AppLogger.error(____logTag
                            , "[writeBackupSD] Cannot copy\n\tsrc=" + srcVideo + " (uri=" + srcUri + ")" + "\n\tdst=" + dstVideo
                            , ex);
                    sendFreeSpaceExceededError(ProcessEnums.ProcessType.SD_BACKUP);
                    return;

                } catch (Exception ex) {
                    AppLogger.error(____logTag
                            , "[writeBackupSD] Cannot copy\n\tsrc=" + srcVideo + " (uri=" + srcUri + ")" + "\n\tdst=" + dstVideo
                            , ex);
                    // Any single copy failure aborts the whole backup. The directory is then
                    // deleted because completed is still false.
                    return;
                } finally {
                    recordResult(result);
                    updateProgress(current);
                }
            }
            // シーケンスが正常に完了したときのみ完了通知
            if (FileUtils.hasBackupData()) {
                this.finishProcess(getBackupTarget().toModuleType());
            }
            completed = true;

        } finally {
            // 中断・失敗時は保存用ディレクトリを削除する
            if (!completed) {
                FileUtils.deleteFileOrDirectory(destDir);
            }
        }
    }
    /*バックアップに含まれる動画の数を返す。*/
    @Override
    public int getModeId() {

        int count = 0;

        final String[] sdPaths = StorageUtils.getRemovableSDPaths();
        final String selectOnlyNotSDCard = buildNotLikeSelection(sdPaths);
        try (Cursor cursor = context.getContentResolver()
                .query(getContentUri(MediaStore.VOLUME_EXTERNAL), PROJECTION_COUNT, selectOnlyNotSDCard
                        , sdPaths, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            AppLogger.warn(____logTag, "[getBackupCount]", ex);
        }

        return count;
    }
}
