/*
 * Opens upload_media.db, which keeps file metadata per media entry in MediaData and upload state
 * in UploadStatus, the two linked by a shared hash column. The UploadTargetData view joins them so
 * readers get every media row with its upload state filled in. Any version change, up or down,
 * drops every table and rebuilds the schema, so stored rows do not survive a schema change.
 */
package com.lanretix.android.mamoru.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.mamoru.commons.AppLogger;

class UploadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "upload_media.db";

    /**
     * Changing this value makes existing installs run onUpgrade or onDowngrade, and both discard
     * all stored rows.
     */
    private static final int DB_VERSION = 6;

    /**
     * The view query names MediaData and UploadStatus literally, so a different value here would
     * leave the view pointing at the old names.
     */
    public static String mediaTableName = "MediaData";
    public static String uploadStatusTableName = "UploadStatus";
    public static String uploadTargetViewName = "UploadTargetData";
    private Context context;

    public UploadDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Tables come first, then their hash indexes, then the view, because the view reads columns of
     * both tables. An SQLException is only logged: statements after the failing one are skipped
     * and onCreate still returns normally.
     */
    private void createTables(SQLiteDatabase db) {
        final String SQL = "CREATE TABLE "
                + mediaTableName
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_display_name TEXT,"
                + "title TEXT,"
                + "_data TEXT,"
                + "media_id INTEGER DEFAULT 0,"
                + "_size INTEGER DEFAULT 0,"
                + "datetaken INTEGER DEFAULT 0,"
                + "datetaken_exif TEXT,"
                + "date_added INTEGER DEFAULT 0,"
                + "date_modified INTEGER DEFAULT 0,"
                + "filetype INTEGER DEFAULT 0,"
                + "mime_type TEXT,"
                + "year_month INTEGER DEFAULT 0,"
                + "valid INTEGER DEFAULT 0,"
                + "hash TEXT NOT NULL"
                + ");";
        // Indexes the hash column that the view joins on and that rows are looked up by.
        final String SQL_INDEX = "CREATE INDEX idxSearchFile ON "
                + mediaTableName
                + "(hash);";
        final String SQL2 = "CREATE TABLE "
                + uploadStatusTableName
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "upload_status INTEGER DEFAULT 0,"
                + "upload_date INTEGER DEFAULT 0,"
                + "hash TEXT NOT NULL"
                + ");";
        final String SQL2_INDEX = "CREATE INDEX idxSearchStatus ON "
                + uploadStatusTableName
                + "(hash);";
        try {
            db.execSQL(SQL);
            db.execSQL(SQL2);
            db.execSQL(SQL_INDEX);
            db.execSQL(SQL2_INDEX);
            createUploadTargetView(db);
        } catch (SQLException e) {
            AppLogger.error("DatabaseHelper", e.toString());
        }
    }

    /**
     * Static so it can run on any open database, and IF NOT EXISTS makes a repeat call a no-op. As
     * a left join, a media row with no UploadStatus match still appears, with coalesce turning the
     * missing status and date into 0, and a hash with two status rows yields two view rows. Rows
     * sort by the text column datetaken_exif, so the order follows string comparison.
     */
    static void createUploadTargetView(SQLiteDatabase db) {
        final String SQL_CREATE = "CREATE VIEW IF NOT EXISTS "
                + uploadTargetViewName
                + " AS "
                + " SELECT "
                + "MediaData._id"
                + " AS _id,"
                + "MediaData._display_name"
                + " AS _display_name,"
                + "MediaData._size"
                + " AS _size,"
                + "MediaData.hash AS hash,"
                + "title, _data, media_id, datetaken, datetaken_exif, date_added,"
                + " date_modified, filetype, mime_type, year_month, valid,"
                + " coalesce(upload_status,0) AS upload_status,"
                + "coalesce(upload_date,0) AS upload_date"
                + " FROM MediaData"
                + " LEFT OUTER JOIN UploadStatus"
                + " ON MediaData.hash = UploadStatus.hash"
                + " ORDER BY datetaken_exif DESC;";
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.info("DatabaseHelper", "onCreate");
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.info("DatabaseHelper", "onDowngrade oldVersion = " + oldVersion + " newVersion = " + newVersion);

        // Tables are dropped first; SQLite removes a table's indexes along with it, which is why
        // the index drops use IF EXISTS, while DROP VIEW has no IF EXISTS and needs the view to be
        // present.
        final String SQL_DROP = "DROP TABLE " + mediaTableName + ";";
        final String SQL_DROP2 = "DROP TABLE " + uploadStatusTableName+ ";";
        final String SQL_DROP_INDEX = "DROP INDEX IF EXISTS idxSearchFile;";
        final String SQL_DROP_INDEX2 = "DROP INDEX IF EXISTS idxSearchStatus;";
        final String SQL_DROP_VIEW = "DROP VIEW " + uploadTargetViewName + ";";
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_DROP2);
        db.execSQL(SQL_DROP_INDEX);
        db.execSQL(SQL_DROP_INDEX2);
        db.execSQL(SQL_DROP_VIEW);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.info("DatabaseHelper", "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);

        // Same wipe-and-rebuild as onDowngrade: oldVersion is only logged, and the empty schema is
        // recreated for every upgrade path.
        final String SQL_DROP = "DROP TABLE " + mediaTableName + ";";
        final String SQL_DROP2 = "DROP TABLE " + uploadStatusTableName+ ";";
        final String SQL_DROP_INDEX = "DROP INDEX IF EXISTS idxSearchFile;";
        final String SQL_DROP_INDEX2 = "DROP INDEX IF EXISTS idxSearchStatus;";
        final String SQL_DROP_VIEW = "DROP VIEW " + uploadTargetViewName + ";";
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_DROP2);
        db.execSQL(SQL_DROP_INDEX);
        db.execSQL(SQL_DROP_INDEX2);
        db.execSQL(SQL_DROP_VIEW);
        createTables(db);
    }
}
