// Stand-in for the messaging partner app com.lanretix.android.cmail: its provider of the RCS chat-thread (room) list.
package com.lanretix.android.cmail.backup.api.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lanretix.android.cmail.MessageStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One row per chat thread of the message store, newest first. */
public class RoomListProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lanretix.android.cmail.backup.roomlist";
    public static final Uri ROOMS = Uri.parse("content://" + AUTHORITY + "/rooms");

    /** Per-message size the partner estimates for a thread. */
    public static long messageSize = 1024;

    @Override
    public boolean onCreate() {
        return true;
    }

    public static Map<String, List<MessageStore.Message>> threads() {
        Map<String, List<MessageStore.Message>> threads = new LinkedHashMap<>();
        for (MessageStore.Message m : MessageStore.all()) {
            List<MessageStore.Message> list = threads.get(m.threadId);
            if (list == null) {
                threads.put(m.threadId, list = new ArrayList<>());
            }
            list.add(m);
        }
        return threads;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "thread_id", "thread_estimated_size",
                "thread_title", "thread_total_messages", "thread_total_files", "thread_total_calls", "thread_last_timestamp"};
        List<Object[]> rows = new ArrayList<>();
        long id = 0;
        for (Map.Entry<String, List<MessageStore.Message>> e : threads().entrySet()) {
            long last = 0;
            for (MessageStore.Message m : e.getValue()) {
                last = Math.max(last, m.date);
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case "_id": row[i] = ++id; break;
                    case "thread_id": row[i] = e.getKey(); break;
                    case "thread_estimated_size": row[i] = e.getValue().size() * messageSize; break;
                    case "thread_title": row[i] = e.getValue().get(0).address; break;
                    case "thread_total_messages": row[i] = e.getValue().size(); break;
                    case "thread_last_timestamp": row[i] = String.valueOf(last); break;
                    default: row[i] = 0; break;
                }
            }
            rows.add(row);
        }
        final int ts = java.util.Arrays.asList(columns).indexOf("thread_last_timestamp");
        if (ts >= 0) {
            Collections.sort(rows, (a, b) -> Long.compare(Long.parseLong((String) b[ts]), Long.parseLong((String) a[ts])));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
