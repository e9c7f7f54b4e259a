package testsupport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.ModuleType;
import app.contacts.query.FileUtils;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import backup.process.ProcessFactory;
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
        // The same name ShadowSdCardSpace builds its card's UUID from.
        File root = ShadowEnvironment.addExternalDir("1234-ABCD");
        // Robolectric keeps one folder for the external dirs through the whole run: each test's card starts empty.
        deleteContents(root);
        File appDir = new File(root, "Android/data/com.lanretix.android.ausdbackup/files");
        appDir.mkdirs();
        // Removable is set per path, so the card's files and cache folders are each marked.
        ShadowEnvironment.setExternalStorageRemovable(appDir, true);
        File cacheDir = new File(root, "Android/data/com.lanretix.android.ausdbackup/cache");
        cacheDir.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(cacheDir, true);
        ShadowEnvironment.setExternalStorageState(cacheDir, Environment.MEDIA_MOUNTED);
        return root;
    }

    /**
     * Empties dir depth-first but keeps dir itself. Children go before their folder because
     * File.delete fails on a folder that is not empty. listFiles gives null for a plain file,
     * which ends the recursion.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /**
     * Mounts the device's own shared storage (emulated, not removable) as the primary volume, first among the app's
     * volumes as on a device: public folders (DCIM, Movies) and MediaStore files live there. Call before insertSdCard().
     */
    public static File mountInternalStorage() {
        // Added before the card so it comes first in the list of external dirs;
        // ShadowDeviceContext.getExternalFilesDir takes entry 0 of that list.
        File root = ShadowEnvironment.addExternalDir("emulated-0");
        // As the card: the folder outlives each test, and each test's storage starts empty.
        deleteContents(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageEmulated(root, true);
        return root;
    }

    /** A contact in the phone's own account (no account name or type), with its name and phone number. */
    public static void addContact(String name, String phone) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues account = new ContentValues();
        account.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        account.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        // The returned Uri ends in the new raw contact's id, and both data rows below are tied to
        // that id.
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account);
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        // A fresh ContentValues, so the name row's columns don't carry over into the phone row.
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Runs one target as the backup and restore services run it; a restore after the migration that the top screen's restore row runs first. */
    public static void runTarget(ModuleType module, ProcessEnums.ProcessType type) {
        if (type == ProcessEnums.ProcessType.SD_RESTORE) {
            FileUtils.migrateSdBackupData(RuntimeEnvironment.getApplication());
        }
        BackupTaskConfig config = BackupTaskConfig.newBuilder().setDataType(module)
                .setProcessMode(ProcessContract.BackupCallback.Manual).setProcessType(type)
                .setDataId(String.valueOf(System.currentTimeMillis())).build();
        // The restore runs after the migration above, in the order the top screen's restore row
        // uses.
        new ProcessFactory(RuntimeEnvironment.getApplication(), config).execute(type);
    }

    /**
     * Registers the stub providers under the real authorities, so the app's contacts, calendar and
     * MediaStore queries reach them.
     */
    public static void installSystemProviders() {
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarStubProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStubProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds the platform's media permissions and their groups, which Robolectric's package manager
     * lacks (it knows contacts and calendar), with the labels an Android 13+ device shows.
     */
    public static void installPlatformPermissions() {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        addGroup(pm, "android.permission-group.READ_MEDIA_VISUAL", "Photos and videos");
        addGroup(pm, "android.permission-group.STORAGE", "Files and documents");
        // Only the visual media group gets permissions; the STORAGE group is added with none.
        for (String name : new String[] {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.ACCESS_MEDIA_LOCATION"}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.packageName = "android";
            info.group = "android.permission-group.READ_MEDIA_VISUAL";
            pm.addPermissionInfo(info);
        }
    }

    private static void addGroup(ShadowPackageManager pm, String name, String label) {
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = name;
        group.packageName = "android";
        // nonLocalizedLabel is shown as the label as it stands, with no resource lookup.
        group.nonLocalizedLabel = label;
        pm.addPermissionGroupInfo(group);
    }

    /** Starts the info server's stand-in on a free loopback port and points the app's setting at it. */
    public static InfoServer startInfoServer() throws IOException {
        // A relative path, so it resolves against the test run's working directory.
        return startInfoServer(new File("stubs/infoserver/files"));
    }

    /** The same, serving the documents of another folder (a variant of the server's answers). */
    public static InfoServer startInfoServer(File folder) throws IOException {
        // Port 0 lets the server take a free port, and baseUrl() carries the port it got.
        InfoServer server = new InfoServer(folder, 0);
        // The URL is committed first, then ServerUrls.init() runs, so init comes after the new
        // setting is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerUrls.PREFS_NAME, 0).edit()
                .putString(ServerUrls.KEY_BASE_URL, server.baseUrl()).commit();
        ServerUrls.init(RuntimeEnvironment.getApplication());
        return server;
    }
}
