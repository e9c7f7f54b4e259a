package com.lanretix.android.mamoru.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.contacts.query.StorageUtils;
import testsupport.Device;

/** The app's media provider mirrors the device's MediaStore (started with the app by ProviderSetup) and answers from the mirror. */
@RunWith(RobolectricTestRunner.class)
public class CloudMediaProviderTest {
    private Application app;
    private ContentResolver resolver;
    private long taken;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without these permissions the sync cannot read the media rows or their location data.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        Device.mountInternalStorage();
        Device.installSystemProviders();
        resolver = app.getContentResolver();
        GregorianCalendar march = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        // Calendar months start at 0, so 2 is March. Noon on the 15th in Tokyo is 03:00 UTC on the
        // same day, so year_month is 202403 in any zone the mirror uses.
        march.set(2024, 2, 15, 12, 0, 0);
        taken = march.getTimeInMillis();
    }

    private File media(Uri table, String folder, String name, String content) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", name);
        v.put("_size", file.length());
        v.put("datetaken", taken);
        // date_added and date_modified are in seconds, while datetaken stays in milliseconds.
        v.put("date_added", taken / 1000);
        v.put("date_modified", taken / 1000);
        resolver.insert(table, v);
        return file;
    }

    @Test
    public void mirroredImagesAndVideosAreAnsweredWithTheirHashes() throws Exception {
        File photo = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DCIM, "IMG_0001.jpg", "photo");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "MOV_0001.mp4", "clip");
        // The text file sits in the images table but is not a picture.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DOWNLOADS, "notes.txt", "not a picture");

        MediaStoreSync sync = MediaStoreSync.getInstance();
        assertTrue(sync.updateInternalMediaData(MediaType.IMAGE));
        assertTrue(sync.updateInternalMediaData(MediaType.VIDEO));

        // Sorting by filetype puts the image row before the video row.
        try (Cursor c = resolver.query(CloudMediaContract.mediaUri, new String[]{"_data", "hash", "filetype", "year_month"},
                null, null, "filetype")) {
            assertEquals("the text file is no image", 2, c.getCount());
            c.moveToFirst();
            assertEquals(photo.getAbsolutePath(), c.getString(0));
            assertEquals(sync.hashForPath(photo.getAbsolutePath()), c.getString(1));
            assertEquals(MediaType.IMAGE.getCode(), c.getInt(2));
            assertEquals(202403, c.getInt(3));
        }
        try (Cursor c = resolver.query(CloudMediaContract.yearMonthUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(202403, c.getInt(c.getColumnIndexOrThrow("year_month")));
        }

        // A copy of the same picture elsewhere is known as a stored duplicate; other content is not.
        File copy = new File(app.getCacheDir(), "IMG_0001.jpg");
        // The hash depends on the content, not the path: the copy has the same content at another
        // path, so it counts as already stored.
        Files.copy(photo.toPath(), copy.toPath());
        assertFalse(sync.getLocalStoredMedia(sync.hashForPath(copy.getAbsolutePath()), MediaType.IMAGE).isComplete());
        Files.write(copy.toPath(), "another photo".getBytes(StandardCharsets.UTF_8));
        assertTrue(sync.getLocalStoredMedia(sync.hashForPath(copy.getAbsolutePath()), MediaType.IMAGE).isComplete());

        // Removed from the device, the picture leaves the mirror at the next sync.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        // Deleting with no selection removes every image row from the device table.
        assertTrue(sync.updateInternalMediaData(MediaType.IMAGE));
        try (Cursor c = resolver.query(CloudMediaContract.mediaUri, null, "filetype=?", new String[]{"0"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void partnerAppsGetAFileProviderUriThatOpensTheFile() throws Exception {
        File export = new File(app.getCacheDir(), "mail_export.zip");
        Files.write(export.toPath(), "zip".getBytes(StandardCharsets.UTF_8));
        Uri uri = MediaFileProvider.createFileUri(app, export, true);
        assertNotNull(uri);
        // The authority belongs to the ausdbackup package.
        assertEquals("com.lanretix.android.ausdbackup.fileprovider", uri.getAuthority());
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("mail_export.zip", c.getString(c.getColumnIndexOrThrow("_display_name")));
        }
    }

    @Test
    public void aRowOnTheSdCardMapsToTheCardsMountPath() {
        // MediaStore names a removable volume by its lower-case UUID; the card is mounted upper-case.
        MatrixCursor c = new MatrixCursor(new String[]{"volume_name", "relative_path", "_display_name"});
        // The volume name is the lower-case UUID "1234-abcd", which maps to "/storage/1234-ABCD/"
        // followed by the relative path and the display name.
        c.addRow(new Object[]{"1234-abcd", "DCIM/", "IMG_0001.jpg"});
        c.moveToFirst();
        assertEquals("/storage/1234-ABCD/DCIM/IMG_0001.jpg", StorageUtils.getFilePathFromCursor(c));
    }
}
