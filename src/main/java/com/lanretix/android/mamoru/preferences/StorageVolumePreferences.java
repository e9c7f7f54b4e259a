/*
 * Remembers a granted URI for each storage volume in the private "storage_volume"
 * SharedPreferences file. The key is the text before the first path separator in the URI's last
 * path segment.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

import java.io.File;

public class StorageVolumePreferences {
    private static final String logTag = "o";
    private SharedPreferences preferences = null;

    private StorageVolumePreferences(Context context) {
        this.preferences = context.getSharedPreferences("storage_volume", Context.MODE_PRIVATE);
    }

    public static StorageVolumePreferences create(Context context) {
        return new StorageVolumePreferences(context);
    }

    public Uri getUri(String uuid) {
        // A null or empty id is read as "primary".
        if(StringUtils.isEmpty(uuid)) {
            uuid = "primary";
        }
        String uri = preferences.getString(uuid, null);
        AppLogger.debug(logTag, "[getUri] uri = " + uri);
        // Returns null when nothing was saved for the volume.
        if (StringUtils.isEmpty(uri)) {
            return null;
        }

        return Uri.parse(uri);
    }

    public void saveUri(Uri uri) {
        String lastPath = uri.getLastPathSegment();
        if (StringUtils.isEmpty(lastPath)) {
            return;
        }
        // File.pathSeparator is ":" on Android, so a last segment of primary:Backup is saved under
        // key primary, which getUri finds for an empty id.
        String[] paths = lastPath.split(File.pathSeparator);
        String key;
        // A segment that starts with the separator gives an empty first part, and nothing is
        // saved.
        if (paths.length > 0 && (!StringUtils.isEmpty(key = paths[0]))) {
            preferences.edit().putString(key, uri.toString()).apply();
        }
    }

}
