/*
 * Keeps a local SQLite copy of per-thread summary rows (id, title, estimated size, message, file
 * and call counts, last timestamp) plus a selection flag, behind one shared instance. Callers fill
 * it from a source cursor with replaceAll or replaceWithSelection. They then mark rows with
 * updateSelection and read back selected ids, rows ordered by timestamp, or size totals. Rows are
 * copied column by column in toContentValues, which never copies thread_select, so new rows get
 * the column default of 0 unless insertWithSelection sets it. Public methods synchronize on the
 * instance, so reads and rewrites from different threads do not interleave.
 */
package quamevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanretix.android.mamoru.commons.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

import quamevia.ThreadDbHelper.ThreadColumns;

public class ThreadCache {

    private static final String TAG = "a";
    /**
     * Created lazily by getInstance and then reused for every later call, whatever Context is
     * passed afterwards.
     */
    private static ThreadCache instance = null;
    /**
     * Writable handle opened once in the constructor and used for every delete, insert and update;
     * reads instead fetch a handle from helper on each call.
     */
    private SQLiteDatabase database = null;
    private ThreadDbHelper helper = null;

    private ThreadCache(Context context) {
        helper = new ThreadDbHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Only the first call's Context builds the helper; later calls return the same object.
     */
    public static ThreadCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThreadCache(context);
        }
        return instance;
    }

    /**
     * Collects thread_id of every row whose thread_select is 1, in the order the query returns
     * them; an empty table or no selection gives an empty list.
     */
    public synchronized ArrayList getSelectedThreadIds() {
        Cursor cursor = null;

        ArrayList<String> result = new ArrayList<>();

        cursor = querySelectedThreads();
        if (cursor.moveToFirst()) {
            do {
                String threadid = cursor.getString(cursor.
                        getColumnIndexOrThrow("thread_id"));
                result.add(threadid);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    public synchronized ArrayList getAllThreadIds() {
        Cursor cursor = null;

        ArrayList<String> result = new ArrayList<String>();

        cursor = queryAllThreads();
        if (cursor.moveToFirst()) {
            do {
                String threadid = cursor.getString(cursor.
                        getColumnIndexOrThrow("thread_id"));
                result.add(threadid);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Returns an open cursor with every column, newest thread_last_timestamp first, or null when
     * there is no readable database; the caller must close it. The timestamp column is TEXT, so
     * ordering follows string comparison.
     */
    public synchronized Cursor queryThreadsByTimestamp() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            cursor = db.query("RcsThreadData",
                    ThreadColumns.allColumns, null, null, null,
                    null, "thread_last_timestamp DESC", null);
        }
        return cursor;
    }

    /**
     * clear commits on its own before insertAll starts its transaction, so if copying fails midway
     * the inserts roll back and the table is left empty.
     */
    public synchronized void replaceAll(Cursor cursor) {
        clear();
        insertAll(cursor);
    }

    public synchronized void clear() {
        if (database == null)
            return;
        try {
            database.delete("RcsThreadData", null, null);
        } catch (Exception ex) {
            AppLogger.error(TAG, ex.toString());
        }
    }

    /**
     * Sums sizes over selected rows; for example, selected sizes 100 and 250 with an unselected 50
     * give 350. A query error is logged and yields 0.
     */
    public synchronized long getSelectedThreadSize() {
        Cursor cursor = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            String[] arg0 = {"1"};// 1 means selected
            try {
                cursor = db.query("RcsThreadData", new String[]{"SUM(thread_estimated_size)"}, "thread_select=?", arg0, null, null, null, null);
            } catch (Exception e) {
                AppLogger.error(TAG, "getSelectedThreadSize: ", e);
            }
        }
        if (cursor == null) {
            return 0;
        }
        long ret = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return ret;
    }

    /**
     * Same sum without the selection filter, so the example above gives 400.
     */
    public synchronized long getTotalThreadSize() {
        Cursor cursor = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.query("RcsThreadData", new String[]{"SUM(thread_estimated_size)"}, null, null, null, null, null, null);
            } catch (Exception e) {
                AppLogger.error(TAG, "getSelectedThreadSize: ", e);
            }
        }
        if (cursor == null) {
            return 0;
        }
        long ret = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return ret;
    }

    /**
     * Maps thread_id to the new thread_select value; rows whose id is not a key keep their flag.
     * All updates run in one transaction, so an exception rolls every one of them back.
     */
    public synchronized void updateSelection(HashMap<String, Integer> threadIDs) {
        if (database == null)
            return;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null)
            return;

        String threadID = null;
        int value = 0;
        database.beginTransaction();
        Cursor allCursor = null;
        Cursor queryCursor = null;
        try {
            allCursor = queryAllThreads();
            if (allCursor.moveToFirst()) {
                do {
                    threadID = allCursor.getString(allCursor.
                            getColumnIndexOrThrow("thread_id"));
                    // Each matched row is rewritten from its current values plus the new flag; the
                    // update matches by thread_id, so duplicate ids all receive the same value.
                    if (threadIDs.containsKey(threadID)) {
                        value = threadIDs.get(threadID);
                        ContentValues values = toContentValues(allCursor);
                        values.put("thread_select", value);
                        String[] arg0 = {threadID+""};
                        queryCursor = db.query("RcsThreadData", ThreadColumns.allColumns,
                                "thread_id=?", arg0, null, null, null, null);
                        database.update("RcsThreadData", values,
                                "thread_id=?", arg0);
                        if (queryCursor != null) {
                            queryCursor.close();
                        }
                    }
                } while (allCursor.moveToNext());
                // Reached only when the table has at least one row; with an empty table there is
                // nothing to update.
                database.setTransactionSuccessful();
            }
            allCursor.close();
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception : " + e.toString());
        } finally {
            if (allCursor != null) {
                allCursor.close();
            }
            database.endTransaction();
        }
    }

    /**
     * Selected ids are read before clear deletes them, so selections for threads still present in
     * the new cursor survive the rebuild; ids no longer present are dropped.
     */
    public synchronized void replaceWithSelection(Cursor cursor) {
        ArrayList<String> selectedThreads = getSelectedThreadIds();
        clear();
        insertWithSelection(cursor, selectedThreads);
    }

    /**
     * Copies each row of the source cursor, which must expose the columns read by toContentValues,
     * or getColumnIndexOrThrow throws and the whole batch rolls back.
     */
    private void insertAll(Cursor cursor) {
        if (database == null)
            return;

        database.beginTransaction();
        try {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = toContentValues(cursor);
                    database.insert("RcsThreadData", null, values);
                } while (cursor.moveToNext());
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception : " + e.toString());
        } finally {
            database.endTransaction();
        }
    }

    private void insertWithSelection(Cursor cursor,
                                     ArrayList<String> selectedThreads) {
        if (database == null)
            return;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null)
            return;
        database.beginTransaction();
        String cusorThreadId = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    cusorThreadId = cursor.getString(cursor.
                            getColumnIndexOrThrow("thread_id"));
                    ContentValues values = toContentValues(cursor);
                    // Boolean.TRUE is stored as 1, the value querySelectedThreads filters on;
                    // other rows take the default 0.
                    if (selectedThreads.contains(cusorThreadId)) {
                        values.put("thread_select",
                                Boolean.TRUE);
                        database.insert("RcsThreadData", null, values);
                    } else {
                        database.insert("RcsThreadData", null,
                                values);
                    }
                } while (cursor.moveToNext());
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception : " + e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads the seven data columns by name and copies them; _id is left out so inserts get a new
     * autoincrement key, and thread_select is left out so each caller decides it.
     */
    private ContentValues toContentValues(Cursor cursor) {
        String threadId = cursor.getString(cursor
                .getColumnIndexOrThrow("thread_id"));

        long size = cursor.getLong(cursor
                .getColumnIndexOrThrow("thread_estimated_size"));

        String title = cursor.getString(cursor
                .getColumnIndexOrThrow("thread_title"));

        long msgCount = cursor.getLong(cursor
                .getColumnIndexOrThrow("thread_total_messages"));

        long fileCount = cursor.getLong(cursor
                .getColumnIndexOrThrow("thread_total_files"));
        long callCount = cursor.getLong(cursor
                .getColumnIndexOrThrow("thread_total_calls"));

        String timestamp = cursor.getString(cursor
                .getColumnIndexOrThrow("thread_last_timestamp"));

        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("thread_estimated_size",
                size);
        values.put("thread_total_messages",
                msgCount);
        values.put("thread_title",
                title);
        values.put("thread_total_files", fileCount);
        values.put("thread_total_calls", callCount);
        values.put("thread_last_timestamp",
                timestamp);
        return values;
    }

    private Cursor querySelectedThreads() {
        Cursor cursor = null;
        SQLiteDatabase db = helper.getReadableDatabase();

        if (db != null) {
            cursor = db.query("RcsThreadData",
                    ThreadColumns.allColumns, "thread_select"
                            + "=?",
                    new String[]{"1"}, null, null,
                    null, null);
        }

        return cursor;
    }

    /**
     * Returns every row in no set order, or null when there is no readable database; callers close
     * it.
     */
    private synchronized Cursor queryAllThreads() {
        Cursor cursor = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            cursor = db.query("RcsThreadData",
                    ThreadColumns.allColumns, null, null, null, null,
                    null, null);
        }
        return cursor;
    }
}
