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
        File[] dirs = Environment.buildExternalStorageAppFilesDirs(realObject.getPackageName());
        return type == null ? dirs : Environment.buildPaths(dirs, type);
    }
}
