// Stand-in for Android's media provider (authority media): image and video rows in SQLite, each row
// naming a real file through its _data column; rows are read and written as MediaStore's URIs name them.
package devicestub;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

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
}
