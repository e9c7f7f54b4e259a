/*
 * Reads boolean flags from application meta-data in the manifest, falling back to a
 * caller-supplied default when the meta-data cannot be read or lacks the key.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ContextProvider.AppContext;

public abstract class MetaDataUtils {
    /**
     * Get a boolean meta value from AndroidManifest.xml, or the default value
     */
    public static boolean getMetaBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        Bundle metaData = getAppMetaData();
        if (metaData != null) {
            value = metaData.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * Get Meta Data of application from AndroidManifest.xml
     */
    private static Bundle getAppMetaData() {
        // Any failure, such as the package not being found or a null app context, is swallowed and
        // reported as null, which makes getMetaBoolean return its default.
        try {
            Context context = AppContext.getAppContext();
            PackageManager packageManager = context.getPackageManager();
            // Looks up meta-data for a fixed package name rather than for the calling context's
            // own package.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    "com.lanretix.android.ausdbackup", PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
