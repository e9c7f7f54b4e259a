// Stand-in for Android's contacts provider (authority com.android.contacts): raw contacts, their data
// rows and groups in SQLite, read through a data view that joins each data row to its raw contact.
package devicestub;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStubProvider extends SqliteTableProvider {
    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                + " starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0,"
                + " display_name TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, sourceid TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT, is_primary INTEGER NOT NULL DEFAULT 0,"
                + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0,"
                + " group_visible INTEGER NOT NULL DEFAULT 0, notes TEXT, should_sync INTEGER NOT NULL DEFAULT 1,"
                + " sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, system_id TEXT,"
                + " version INTEGER NOT NULL DEFAULT 1, favorites INTEGER NOT NULL DEFAULT 0,"
                + " auto_add INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
                + " raw_contacts.deleted AS deleted, raw_contacts.starred AS starred, raw_contacts.display_name AS display_name"
                + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
    }

    @Override
    protected String tableFor(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        switch (first) {
            case "raw_contacts":
            case "contacts":
                return "raw_contacts";
            case "groups":
                return "groups";
            case "data":
                return "data";
            default:
                throw new IllegalArgumentException("unknown contacts uri " + uri);
        }
    }

    @Override
    protected String viewFor(Uri uri) {
        String table = tableFor(uri);
        return "data".equals(table) ? "data_view" : table;
    }

    /** A raw contact is its own aggregate contact here; a deleted raw contact takes its data rows with it. */
    @Override
    protected void afterInsert(Uri uri, long id) {
        if ("raw_contacts".equals(tableFor(uri))) {
            ContentValues values = new ContentValues();
            values.put("contact_id", id);
            db().update("raw_contacts", values, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright here, while Android's contacts provider only sets deleted=1 on
        // a raw contact unless the URI carries caller_is_syncadapter=true.
        int count = super.delete(uri, selection, selectionArgs);
        db().execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }
}
