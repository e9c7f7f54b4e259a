package com.lanretix.android.ausdbackup.process.sdbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.backup.modules.ImageModule;
import app.backup.modules.ModuleType;
import app.backup.modules.VideoModule;
import app.contacts.query.FileUtils;
import app.contacts.query.StorageUtils;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import config.PathConstants;
import testsupport.Device;

/** Image and video backup to the SD card and restore from it, run as the backup and restore services run a target. */
@RunWith(RobolectricTestRunner.class)
public class VideoSdBackupTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION);
        Device.mountInternalStorage();
        Device.insertSdCard();
        Device.installSystemProviders();
        resolver = app.getContentResolver();
    }

    /** A file in the device's media folder with its MediaStore row, as the camera leaves it. */
    private File media(Uri table, String folder, String name, String mime, String content) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", name);
        // The size comes from the file. Image secondary info sums it: "photo one" is 9 bytes and
        // "photo two!" is 10, giving 19.
        v.put("_size", file.length());
        v.put("mime_type", mime);
        // MediaStore keeps date_modified in seconds, and lastModified is in milliseconds.
        v.put("date_modified", file.lastModified() / 1000);
        resolver.insert(table, v);
        return file;
    }

    private static String[] names(File dir) {
        String[] names = dir.list();
        // File.list gives no set order, so the names are sorted before comparing.
        java.util.Arrays.sort(names);
        return names;
    }

    private static long files(String folder) throws Exception {
        // Files.walk holds the directory open until the stream is closed. Subfolders such as
        // auBackup are counted too.
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(Environment.getExternalStoragePublicDirectory(folder).toPath())) {
            return all.filter(Files::isRegularFile).count();
        }
    }

    @Test
    public void imagesAndVideosGoToTheSdCardAndComeBack() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        File photo1 = media(images, Environment.DIRECTORY_DCIM, "IMG_0001.jpg", "image/jpeg", "photo one");
        File photo2 = media(images, Environment.DIRECTORY_DCIM, "IMG_0002.jpg", "image/jpeg", "photo two!");
        File clip = media(videos, Environment.DIRECTORY_MOVIES, "MOV_0001.mp4", "video/mp4", "a short clip");

        // Only the two images are counted; the clip sits in the video table.
        BRInfo toBackUp = new ImageModule(app, ProcessContract.BackupCallback.Manual).getSecondaryInfo();
        assertEquals(2, toBackUp.getCount());
        assertEquals(photo1.length() + photo2.length(), toBackUp.getSize());

        Device.runTarget(ModuleType.IMAGE, ProcessEnums.ProcessType.SD_BACKUP);
        Device.runTarget(ModuleType.VIDEO, ProcessEnums.ProcessType.SD_BACKUP);

        String backupRoot = StorageUtils.getRemovableSDBackupPathDefault(app);
        File imageDir = new File(backupRoot + PathConstants.imagePath);
        File videoDir = new File(backupRoot + PathConstants.VIDEO_BACKUP_DIR);
        // Copies are named without their extensions, and Image.json keeps the original names and
        // types. In String order "IMG_" sorts before "Image" because 'M' comes before 'm'.
        assertArrayEquals(new String[]{"IMG_0001", "IMG_0002", "Image.json"}, names(imageDir));
        assertArrayEquals(new String[]{"MOV_0001", "Video.json"}, names(videoDir));
        assertEquals("photo two!", new String(Files.readAllBytes(new File(imageDir, "IMG_0002").toPath()), StandardCharsets.UTF_8));
        String list = new String(Files.readAllBytes(new File(imageDir, "Image.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(list, list.contains("IMG_0001.jpg") && list.contains("image/jpeg"));

        // The user removes them from the device; the top screen resets the restore path mode on coming back.
        for (File f : new File[]{photo1, photo2, clip}) {
            assertTrue(f.delete());
        }
        resolver.delete(images, null, null);
        resolver.delete(videos, null, null);
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        FileUtils.migrateSdBackupData(app);

        BRInfo toRestore = new VideoModule(app, ProcessContract.BackupCallback.Manual).getPrimaryInfo();
        // The card holds one video to restore.
        assertEquals(1, toRestore.getCount());

        Device.runTarget(ModuleType.IMAGE, ProcessEnums.ProcessType.SD_RESTORE);
        Device.runTarget(ModuleType.VIDEO, ProcessEnums.ProcessType.SD_RESTORE);

        try (Cursor c = resolver.query(images, new String[]{"_data", "_display_name", "is_pending"}, null, null, "_display_name")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            File restored = new File(c.getString(0));
            assertEquals("IMG_0001.jpg", c.getString(1));
            // An is_pending of 0 means the restored row is visible to other apps.
            assertEquals(0, c.getInt(2));
            // Restored files go under an auBackup folder, not back to their old path.
            assertTrue(restored.getPath(), restored.getPath().contains(Environment.DIRECTORY_DCIM + "/auBackup/"));
            assertEquals("photo one", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
        }
        try (Cursor c = resolver.query(videos, new String[]{"_data"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(0), c.getString(0).contains(Environment.DIRECTORY_MOVIES + "/auBackup/"));
        }
        String restoreRoot = StorageUtils.getRemovableSDPath();
        // Once restored, the backup folders on the card are removed.
        assertFalse("restored backup removed", new File(restoreRoot + PathConstants.imagePath).exists()
                || new File(restoreRoot + PathConstants.VIDEO_BACKUP_DIR).exists());
    }

    @Test
    public void aPictureStillOnTheDeviceIsNotRestoredTwice() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        media(images, Environment.DIRECTORY_DCIM, "IMG_0001.jpg", "image/jpeg", "photo one");
        Device.runTarget(ModuleType.IMAGE, ProcessEnums.ProcessType.SD_BACKUP);
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        // Counted after the backup, so any file the restore adds would change it.
        long before = files(Environment.DIRECTORY_DCIM);

        Device.runTarget(ModuleType.IMAGE, ProcessEnums.ProcessType.SD_RESTORE);

        try (Cursor c = resolver.query(images, new String[]{"_data"}, null, null, null)) {
            assertEquals("only the original is listed", 1, c.getCount());
            c.moveToFirst();
            // The remaining row is the original, not a restored copy.
            assertFalse(c.getString(0), c.getString(0).contains("auBackup"));
        }
        assertEquals("no restored copy left on the phone", before, files(Environment.DIRECTORY_DCIM));
        assertFalse("the backup counts as restored", new File(StorageUtils.getRemovableSDPath() + PathConstants.imagePath).exists());
    }
}
