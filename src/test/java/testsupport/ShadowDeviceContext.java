package testsupport;

import android.content.Context;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The device's app folders as Android lays them out: one "files" folder of the app on each storage
 * volume, the SD card's included, where Robolectric's own shadow knows only the primary one.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDeviceContext extends ShadowContextImpl {
    @RealObject
    private Context realObject;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        // One folder per external dir, in the order the dirs were added, each as
        // <volume>/Android/data/<package>/files.
        File[] dirs = Environment.buildExternalStorageAppFilesDirs(realObject.getPackageName());
        // A type is appended to each folder, so "Pictures" gives .../files/Pictures; null gives
        // the files folders themselves.
        File[] result = type == null ? dirs : Environment.buildPaths(dirs, type);
        // Android creates the folders it hands out, as ContextImpl does.
        for (File dir : result) {
            dir.mkdirs();
        }
        return result;
    }

    /** The app's files folder on the primary volume (<volume>/Android/data/<package>/files), as on a device. */
    @Implementation
    @Override
    protected File getExternalFilesDir(String type) {
        // Entry 0 is the first volume added, which mountInternalStorage makes the primary one.
        File dir = getExternalFilesDirs(type)[0];
        dir.mkdirs();
        return dir;
    }

    /** The app's cache folder on each storage volume (<volume>/Android/data/<package>/cache), the SD card's included. */
    @Implementation
    protected File[] getExternalCacheDirs() {
        // Built from the files folders with no type, so the cache list holds the same volumes in
        // the same order.
        File[] dirs = getExternalFilesDirs(null);
        File[] caches = new File[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            // The sibling of files: .../Android/data/<package>/files gives
            // .../Android/data/<package>/cache.
            caches[i] = new File(dirs[i].getParentFile(), "cache");
            caches[i].mkdirs();
        }
        return caches;
    }
}
