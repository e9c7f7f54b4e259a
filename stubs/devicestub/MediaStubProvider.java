// Stand-in for Android's media provider (authority media): image and video rows in SQLite, each row
// naming a real file through its _data column; rows are read and written as MediaStore's URIs name them,
// and a deleted row's file is deleted with it.
package devicestub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStubProvider extends SqliteTableProvider {
    private static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
            + " _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, relative_path TEXT, volume_name TEXT DEFAULT 'external_primary',"
            + " is_pending INTEGER NOT NULL DEFAULT 0, duration INTEGER, width INTEGER, height INTEGER,"
            + " orientation INTEGER, bucket_display_name TEXT)";

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images" + COLUMNS);
        // Images and video keep separate id sequences here, so one _id can name a row in each. In
        // Android's media provider both are rows of one files table and share its ids.
        db.execSQL("CREATE TABLE video" + COLUMNS);
        db.execSQL("CREATE VIEW files AS SELECT * FROM images UNION ALL SELECT * FROM video");
    }

    /** content://media/{volume}/images/media and content://media/{volume}/video/media. */
    @Override
    protected String tableFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && ("images".equals(segments.get(1)) || "video".equals(segments.get(1)))) {
            return segments.get(1);
        }
        if (segments.size() >= 2 && "file".equals(segments.get(1))) {
            return "files";
        }
        throw new IllegalArgumentException("unknown media uri " + uri);
    }

    /**
     * MediaStore fills a row's file and its place from each other: a row inserted without _data gets its file at
     * <primary volume>/<relative_path>/<_display_name>; a row inserted with a _data on the primary volume gets its
     * relative_path (and display name); relative_path always ends in a separator.
     */
    @Override
    protected void afterInsert(Uri uri, long id) {
        String table = tableFor(uri);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        try (Cursor c = db().query(table, new String[]{"_data", "relative_path", "_display_name"}, "_id=" + id, null, null, null, null)) {
            ContentValues values = new ContentValues();
            if (c.moveToFirst() && c.isNull(0) && !c.isNull(2)) {
                File dir = new File(root, c.isNull(1) ? "" : c.getString(1));
                dir.mkdirs();
                values.put("_data", new File(dir, c.getString(2)).getAbsolutePath());
                // MediaStore keeps relative_path ending in a separator.
                if (!c.isNull(1) && !c.getString(1).endsWith(File.separator)) {
                    values.put("relative_path", c.getString(1) + File.separator);
                }
            } else if (!c.isNull(0) && c.isNull(1) && c.getString(0).startsWith(root)) {
                File file = new File(c.getString(0));
                values.put("relative_path", file.getParent().substring(root.length()) + File.separator);
                if (c.isNull(2)) {
                    values.put("_display_name", file.getName());
                }
            }
            if (values.size() > 0) {
                db().update(table, values, "_id=" + id, null);
            }
        }
    }

    /** MediaStore deletes a deleted row's file with it. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<File> files = new ArrayList<>();
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    files.add(new File(c.getString(0)));
                }
            }
        }
        int count = super.delete(uri, selection, selectionArgs);
        for (File file : files) {
            file.delete();
        }
        return count;
    }

    /** The row's file, opened in the asked mode. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst() || c.isNull(0)) {
                throw new FileNotFoundException("no file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
