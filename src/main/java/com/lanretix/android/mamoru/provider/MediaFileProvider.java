/*
 * Builds a shareable content URI for a file, choosing between a FileProvider URI and a
 * document-file URI; any failure is logged and turned into a null result instead of being thrown.
 */
package com.lanretix.android.mamoru.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.contacts.query.FileUtils;
import app.contacts.query.StorageUtils;

import com.lanretix.android.mamoru.commons.AppLogger;

import java.io.File;

public abstract class MediaFileProvider extends FileProvider {

    private static final String TAG = "g";

    public static Uri createFileUri(Context context, File file, boolean isGetDocument) {
        try {
            Uri uri = null;
            // Document requests, or devices where legacy storage is unavailable, get a
            // FileProvider URI under the fixed authority; all other cases take the URI of the
            // file's DocumentFile.
            if (isGetDocument || !FileUtils.isLegacyStorageAvailable()) {
                uri = FileProvider.getUriForFile(context, "com.lanretix.android.ausdbackup.fileprovider", file);
            } else {
                uri = StorageUtils.getDocumentFile(file).getUri();
            }
            AppLogger.debug(TAG, "[getUriForFile] file=" + file + "\n\turi=" + uri);
            return uri;
        } catch (Exception e) {
            AppLogger.error(TAG, "[getUriForFile] file=" + file);
            return null;
        }
    }
}
