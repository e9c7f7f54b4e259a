// Stand-in for the device's system content providers (contacts, calendar, media), which the Robolectric
// host lacks: a provider over an in-memory SQLite database whose tables are named by the URI path.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class SqliteTableProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    /** Creates the tables and views of this provider. */
    protected abstract void createTables(SQLiteDatabase db);

    /** The table that the URI's rows are written to. */
    protected abstract String tableFor(Uri uri);

    /** The table or view that the URI's rows are read from; the written table unless a view joins more. */
    protected String viewFor(Uri uri) {
        return tableFor(uri);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    protected SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Narrows the selection to the row whose id ends the URI, if it ends in one. */
    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(last);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(viewFor(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insertOrThrow(tableFor(uri), null, values == null ? new ContentValues() : values);
        afterInsert(uri, id);
        return ContentUris.withAppendedId(uri, id);
    }

    /** A hook for rows that the real provider fills in on insert. */
    protected void afterInsert(Uri uri, long id) {
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(tableFor(uri), values, withId(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(tableFor(uri), withId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here, while the device's contacts, calendar and media providers
        // answer with each URI's MIME type.
        return null;
    }
}
