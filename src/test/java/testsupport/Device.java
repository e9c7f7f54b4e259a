package testsupport;

import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import config.ServerUrls;
import infoserver.InfoServer;

import devicestub.CalendarStubProvider;
import devicestub.ContactsStubProvider;
import devicestub.MediaStubProvider;

/** Sets up what a test device has: a removable SD card and the system providers' stand-ins. */
public final class Device {
    private Device() {
    }

    /** Mounts a removable SD card with the app's own folder on it, and returns the card's root. */
    public static File insertSdCard() {
        File root = ShadowEnvironment.addExternalDir("1234-ABCD");
        File appDir = new File(root, "Android/data/com.lanretix.android.ausdbackup/files");
        appDir.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(appDir, true);
        return root;
    }

    public static void installSystemProviders() {
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarStubProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStubProvider.class, MediaStore.AUTHORITY);
    }

    /** Starts the info server's stand-in on a free loopback port and points the app's setting at it. */
    public static InfoServer startInfoServer() throws IOException {
        InfoServer server = new InfoServer(new File("stubs/infoserver/files"), 0);
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerUrls.PREFS_NAME, 0).edit()
                .putString(ServerUrls.KEY_BASE_URL, server.baseUrl()).commit();
        ServerUrls.init(RuntimeEnvironment.getApplication());
        return server;
    }
}
