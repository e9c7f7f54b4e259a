/*
 * Gives each package one shared cache key derived from its installed version code, so cached
 * entries are tied to the app version.
 */
package app.cache.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AppVersionSignature {

    /**
     * Keyed by package name; nothing here removes entries, so a key lasts for the whole process.
     */
    private static final ConcurrentMap CACHE = new ConcurrentHashMap();

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }
        return info;
    }

    private static String getVersionString(PackageInfo packageInfo) {
        // A missing PackageInfo falls back to a random UUID. That process then keeps one unique
        // key, and a new process gets a different one.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    public static Key obtain(Context context) {
        String packageName = context.getPackageName();
        Key result = (Key) CACHE.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // If another thread stored a key first, putIfAbsent returns it and that key is used,
            // so every caller for a package gets the same key.
            Key alreadyInCache = (Key) CACHE.putIfAbsent(packageName, result);
            if (alreadyInCache != null) {
                result = alreadyInCache;
            }
        }
        return result;
    }

    private static Key createSignature(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        String versionCode = getVersionString(packageInfo);
        return new ObjectKey(versionCode);
    }
}
