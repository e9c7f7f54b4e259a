/*
 * Creates and opens the database file "rcs.db" at schema version 1 with a single RcsThreadData
 * table, and supplies the column lists that ThreadCache queries with.
 */
package quamevia;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.mamoru.commons.AppLogger;

public class ThreadDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "b";
    public ThreadDbHelper(Context context) {
        super(context, "rcs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.info(TAG, "onCreate");
        try {
            // thread_select defaults to 0, so rows inserted without it count as unselected; a
            // failing CREATE is logged and not rethrown.
            db.execSQL("CREATE TABLE RcsThreadData(_id INTEGER PRIMARY KEY AUTOINCREMENT,thread_id TEXT,thread_estimated_size INTEGER,thread_title TEXT,thread_total_messages INTEGER,thread_total_files INTEGER,thread_total_calls INTEGER,thread_last_timestamp TEXT,thread_select INTEGER DEFAULT 0);");
        } catch (SQLException e) {
            AppLogger.error(TAG, e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; the existing table is kept unchanged when the version number rises.
        AppLogger.info(TAG, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
    }

    public static abstract class ThreadColumns {
        public static String[] defaultColumns = {"_id", "thread_id",
                "thread_estimated_size", "thread_title",
                "thread_total_messages", "thread_total_files",
                "thread_total_calls", "thread_last_timestamp"};
        /**
         * Same as defaultColumns plus thread_select, the column the selection queries filter on.
         */
        public static String[] allColumns = {"_id", "thread_id",
                "thread_estimated_size", "thread_title",
                "thread_total_messages", "thread_total_files",
                "thread_total_calls", "thread_last_timestamp",
                "thread_select"};
    }
}
