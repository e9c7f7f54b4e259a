/*
 * Base for SD backup and restore tasks: it holds the context, listener and a reusable message, and
 * supplies file helpers. It names timestamped backup files, copies a content URI into a file, and
 * creates or deletes temporary folders under ausdbackupTemporary. It moves the finished backup
 * onto removable storage through DocumentFile and clears the target folder. Subclasses choose the
 * location through getTargetPath, which both moveBackupToSd and cleanFolder depend on.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import app.contacts.query.StorageUtils;

import backup.process.ProcessContract;

import com.lanretix.android.ausdbackup.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

import androidx.documentfile.provider.DocumentFile;

import listener.BackupOption;
import config.PathConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class SdBackupTask extends SimpleProcess {

    private static final String TAG = "h";

    /**
     * デバッグフラグ。
     */
    public static final boolean DEBUG = PathConstants.DEBUG;

    protected String message;

    public SdBackupTask(Context context, BackupOption listener, ProcessContract.BackupCallback callback, String type) {
        super(callback, type);
        message = null;

        // context and listener are superclass fields set after super() returns, so the
        // SimpleProcess constructor cannot use them.
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds a path only and creates nothing: the public directory for dirType, then auBackup and
     * a 14-digit yyyyMMddHHmmss stamp in Asia/Tokyo time.
     */
    public static File createBackupFile(DirectoryType dirType) {
        String dateString;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        dateString = dateFormat.format(Calendar.getInstance().getTime());

        //auBackupの下にファイルを作成
        return new File(Environment.getExternalStoragePublicDirectory(DirectoryType.getDirName(dirType)),
                "auBackup" + File.separator + dateString);
    }

    /**
     * 外部ストレージへのコピー処理
     * @param src
     * @param dest
     * @throws Exception
     */
    protected static void copyUriToFile(Uri src, File dest) throws Exception {
        // try-with-resources closes both streams even when a read throws. A null input stream is
        // reported as an Exception naming the URI.
        try (InputStream inputStream = StorageUtils.openUriInputStream(src)) {
            if (inputStream == null) {
                throw new Exception("inputStream is null. src=" + src);
            } else {
                try (OutputStream outputStream = new FileOutputStream(dest)) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = inputStream.read(buf)) >= 0) {
                        outputStream.write(buf, 0, len);
                    }
                }
            }
        }
    }

    /**
     * フォルダ内の一時ファイル削除
     *
     * @param context コンテキスト
     */
    public static void deleteTempFiles(Context context) {

        //保険でファイルを作成したパスも全て走査させる
        File cacheTempDir = new File(context.getCacheDir(), "ausdbackupTemporary");
        // The third argument is createTempDir's isInternal flag, so the two calls below cover both
        // places that createTempDir can use.
        File externalTempDir
                = StorageUtils.getAppExternalDir(
                context, false, true,
                "ausdbackupTemporary",true
        );
        File externalEmulatedTempDir
                = StorageUtils.getAppExternalDir(
                context, false, false,
                "ausdbackupTemporary",true
        );

        deleteRecursively(cacheTempDir);
        deleteRecursively(externalTempDir);
        deleteRecursively(externalEmulatedTempDir);

    }


    protected enum DirectoryType {
        DCIM(Environment.DIRECTORY_DCIM),
        MOVIES(Environment.DIRECTORY_MOVIES),
        MUSIC(Environment.DIRECTORY_MUSIC),
        NOTIFICATIONS(Environment.DIRECTORY_NOTIFICATIONS),
        RINGTONES(Environment.DIRECTORY_RINGTONES);

        private final String mDirName;

        DirectoryType(String dirName) {
            mDirName = dirName;
        }

        static String getDirName(DirectoryType dirType) {
            return dirType.mDirName;
        }
    }

    public int getModeId() {
        return 0;
    }

    public int getRestoreState() {
        return 0;
    }

    public String getLabel(int labelId, ModuleType type) {
        // Also stores the label in message as a side effect. For a Manual process, a second
        // resource string is appended after a space.
        message = context.getString(labelId);
        return (ProcessContract.BackupCallback.Manual == getProcessType()) ? message + " " + context.getString(R.string.MooMMDe_MSG0108) : message;
    }

    public String getTitle(int titleId) {
        message = context.getString(titleId);
        return (ProcessContract.BackupCallback.Manual == getProcessType()) ? message + " " + context.getString(R.string.b_titleSDBackup) : message;
    }

    /**
     * バックアップファイルをSDにコピーする。
     */
    protected void moveBackupToSd() {
        String fileName = getTargetPath();
        File src = new File(fileName);
        // Removes every occurrence of the separator followed by filesRelativePath: with rel
        // standing for that value, A/rel/B becomes A/B.
        File dest = new File(fileName.replace(File.separator + StorageUtils.filesRelativePath, ""));
        DocumentFile documentNode = null;
        try {
            documentNode = StorageUtils.getDocumentFile(dest);
            DocumentFile parent = documentNode;
            // The existing destination is deleted inside this log argument, which Java evaluates
            // before the call, so removing this line would stop the delete.
            AppLogger.debug(TAG, "[moveBackupSDFile] dest=" + dest + "\n\turi=" + parent.getUri().getLastPathSegment() + "\n\tdelete=" + parent.delete());
            StorageUtils.moveFileByDocumentFile(src,dest.getParentFile());
        } catch (Exception e) {
            AppLogger.error(TAG, "[moveBackupSDFile]", e);
            // On failure, the destination node is deleted if it was obtained, and the success
            // count is reset.
            if (documentNode != null) {
                documentNode.delete();
            }
            this.resetSuccessCount();
        }
    }

    protected File getExportTempDir(Context context, boolean isBackup){
        // Inverts the flag: a backup gets isInternal false and a restore gets true.
        return createTempDir(context,!isBackup,".export");
    }

    public void cleanFolder() {
        if (getTargetPath() != null) {
            try {
                // getTargetPath is evaluated again here, and any Throwable raised while clearing
                // is logged and swallowed.
                super.clearFolder(new File(getTargetPath()));
            }catch (Throwable e) {
                AppLogger.warn(TAG, "[clean] Failure clearn folder.", e);
            }
        }
    }

    protected String toJson(Object o) {
        // With HTML escaping off, characters such as <, > and & are written literally instead of
        // as unicode escapes.
        return new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(o);
    }

    /**
     * バックアップフォルダ名を取得する。
     *
     * @return　バックアップフォルダ名
     */
    protected abstract String getTargetPath();

    /**
     * Works depth first, because File.delete fails on a non-empty directory. Null or missing paths
     * return at once, and every exception is swallowed.
     */
    protected static void deleteRecursively(File fileOrDirectory){
        AppLogger.debug(TAG, "[deleteFile] " + fileOrDirectory);
        if (fileOrDirectory == null) {
            return;
        }
        try{
            if (!fileOrDirectory.exists()) {
                return;
            }
            if (fileOrDirectory.isDirectory()) {
                File[] files;
                try {
                    files = fileOrDirectory.listFiles();

                    if (files != null) {
                        for (File child: files) {
                            deleteRecursively(child);
                        }
                    }
                } catch (Exception e) {
                    // NOTE : セキュリティーエラーもあり。
                }
            }
            fileOrDirectory.delete();
        }catch (Exception e){

        }
    }

    /**
     * Returns null when the base folder is unavailable. With prefix .export, a time of 1000 and a
     * hash code of 24, the name becomes .export400.
     */
    public File createTempDir(Context context, boolean isInternal, String prefix) {
        File cacheTempDir = StorageUtils.getAppExternalDir(
                context, false, isInternal,
                "ausdbackupTemporary",true
        );
        if (cacheTempDir == null) {
            return null;
        }

        File parent = new File(cacheTempDir,
                (StringUtils.isEmpty(prefix) ? "" : prefix) + Long.toHexString(System.currentTimeMillis() + hashCode())
        );

        AppLogger.debug(TAG, "[getCacheTempPath] parent=" + parent + " exists=" + parent.exists());
        if (!parent.exists()) {
            // A failed mkdirs is only logged, so the returned folder may not exist.
            AppLogger.debug(TAG, "[getCacheTempPath] mkdirs=" + parent.mkdirs());
        }
        return parent;
    }
}
