/*
 * Storage helpers for the app's own files: they resolve the private directory layout, copy assets
 * out, log file sizes, delete trees (including on removable storage), read UTF-8 text and zip the
 * data directory to a content URI. getAppDirs is the base. getDataDir takes its first entry, and
 * logExternalFiles and updateMediaStore rely on that. collectFiles builds the flat list of regular
 * files that updateMediaStore hands to ZipArchiver together with the root.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import app.contacts.query.StorageUtils;
import app.contacts.query.ZipArchiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class FileUtils {

    private static final String TAG = "o";

    /**
     * Returns {data, files, cache, shared_prefs, databases} in that order, and callers index by
     * position, e.g. [0] for the data dir. The data dir is the parent of the files dir, or else of
     * the cache dir, and if both are null it throws IllegalStateException. The last two entries
     * are always built under the data dir and are not checked for existence.
     */
    public static File[] getAppDirs(Context context) {

        File filesDir, cacheDir, dataDir, prefsDir = null, databasesDir = null;

        filesDir = context.getFilesDir();
        cacheDir = context.getCacheDir();
        dataDir = null;
        if (filesDir != null) {
            dataDir = filesDir.getParentFile();
        } else if (cacheDir != null) {
            dataDir = cacheDir.getParentFile();
        }

        // 取得できなかったディレクトリはデータディレクトリから補完する
        {
            if (dataDir == null) {
                throw new IllegalStateException("Cannot get data dir");
            }
            if (filesDir == null) {
                filesDir = new File(dataDir, "files");
            }
            if (cacheDir == null) {
                cacheDir = new File(dataDir, "cache");
            }
            prefsDir = new File(dataDir, "shared_prefs");
            databasesDir = new File(dataDir, "databases");
        }
        return new File[]{dataDir, filesDir, cacheDir, prefsDir, databasesDir,};
    }

    private static File getDataDir(Context context) {
        return getAppDirs(context)[0];
    }

    /**
     * 指定ディレクトリにアセットからファイルをコピー
     *
     * @param assetManager アセットマネージャー
     * @param assetPath    assetsフォルダ配下のファイルパス
     * @param copyToFile   保存先ファイル
     */
    public static boolean copyAssetToFile(AssetManager assetManager, String assetPath, File copyToFile) throws IOException {

        if (!copyToFile.getParentFile().mkdirs() && !copyToFile.createNewFile()) {
            AppLogger.debug(TAG, "[copyAssetToDir] failed mkdirs and createNewFile path = " + copyToFile);
            return false;
        }

        // Copies in 1024-byte chunks until read returns -1. Both streams close automatically, and
        // any IOException reaches the caller.
        try (InputStream inputStream = assetManager.open(assetPath); OutputStream outputStream = new FileOutputStream(copyToFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) > -1) {
                outputStream.write(buffer, 0, length);
            }
        }
        return true;
    }

    /**
     * Errors on the internal tree are caught and logged. The external loops skip null entries,
     * which Android returns for unavailable volumes.
     */
    public static void logExternalFiles(final Context context) {
        // 内部領域
        try {
            logFileSizes(getDataDir(context));
        } catch (Throwable t) {
            AppLogger.error(t);
        }
        // 外部領域(Files)
        {
            final File[] files = context.getExternalFilesDirs(null);
            if (files != null) {
                for (final File file : files) {
                    if (file != null) {
                        logFileSizes(file);
                    }
                }
            }
        }
        // 外部領域(Cache)
        {
            File[] files = context.getExternalCacheDirs();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        logFileSizes(file);
                    }
                }
            }
        }
    }

    /**
     * Recurses depth-first in path order, because File.compareTo compares pathnames, and logs
     * regular files only. A null listing ends that branch.
     */
    private static void logFileSizes(final File directory) {
        final File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        final List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, File::compareTo);
        for (final File file : fileList) {
            if (file.isDirectory()) {
                logFileSizes(file);
                continue;
            }
            AppLogger.verbose(file.getAbsolutePath() + " size=" + file.length());
        }
    }

    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory. On
     * removable storage the method returns right after the DocumentFile delete call. File.delete
     * runs only when that call throws or the file is not on removable storage.
     */
    public static void forceDelete(final File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            final File[] files = app.contacts.query.FileUtils.listFilesFiltered(file, null);
            if (files != null) {
                for (final File f : files) {
                    forceDelete(f);
                }
            }
        }
        if (app.contacts.query.FileUtils.isRemovableStorage(file)) {
            try {
                StorageUtils.getDocumentFile(file).delete();
                return;
            } catch (Exception ignore) {
            }
        }
        if (!file.delete()) {
            AppLogger.warn(TAG, "[forceDelete] cannot delete:" + file);
        }
    }

    /**
     * 指定されたディレクトリ以下の全ファイル リストを取得
     */
    private static void collectFiles(File dir, ArrayList<File> fileList) {
        // Appends only regular files and recurses into subdirectories. A directory whose listing
        // is null adds nothing.
        File files[] = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // ディレクトリの場合は再帰的に走査する。
                if (file.isDirectory()) {
                    collectFiles(file, fileList);
                } else {
                    fileList.add(file);
                }
            }
        }
    }

    /**
     * Streamからファイルを読み出す
     *
     * @return ファイルから読み込まれたString
     */
    public static String readStringFile(InputStream is) {
        // Line breaks are dropped, so "a\nb" reads as "ab". Null input or a read error gives null,
        // and the reader closes the stream after reading.
        if (is == null) {
            return null;
        }

        String returnString = null;

        try (InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8); BufferedReader bufferReader = new BufferedReader(inputStreamReader)) {

            StringBuilder inputBuilder = new StringBuilder();
            String line;

            while ((line = bufferReader.readLine()) != null) {
                inputBuilder.append(line);
            }

            returnString = inputBuilder.toString();
            AppLogger.debug(TAG, "[readStringFile] Read string : " + returnString);

        } catch (Exception e) {
            AppLogger.error(TAG, "[readStringFile]", e);
        }

        return returnString;
    }

    /**
     * A null dataDir means the app data dir. The collected file list and the root go to
     * ZipArchiver, and any failure returns false.
     */
    public static boolean updateMediaStore(Context context, Uri uri, File dataDir) {
        try {
            if (dataDir == null) {
                dataDir = getDataDir(context);
            }

            ArrayList<File> fileList = new ArrayList<>();
            collectFiles(dataDir, fileList);

            return ZipArchiver.zipToUri(dataDir, fileList, context.getContentResolver(), uri);
        } catch (Throwable t) {
            AppLogger.error(t);
        }
        return false;
    }

}
