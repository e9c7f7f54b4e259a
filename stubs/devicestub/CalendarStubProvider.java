// Stand-in for Android's calendar provider (authority com.android.calendar): calendars, events and
// reminders in SQLite; sync-adapter query parameters on the URI are accepted and need no handling here.
package devicestub;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarStubProvider extends SqliteTableProvider {
    @Override
    protected void createTables(SQLiteDatabase db) {
        StringBuilder calendars = new StringBuilder("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_name TEXT, account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                + " calendar_access_level INTEGER, ownerAccount TEXT, calendar_timezone TEXT, visible INTEGER NOT NULL DEFAULT 1,"
                + " sync_events INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0");
        for (int i = 1; i <= 10; i++) {
            calendars.append(", cal_sync").append(i).append(" TEXT");
        }
        db.execSQL(calendars.append(')').toString());
        // Events need no calendar_id, dtstart or eventTimezone here, while Android's calendar
        // provider rejects an event insert without them.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                + " eventTimezone TEXT, allDay INTEGER NOT NULL DEFAULT 0, rrule TEXT, hasAlarm INTEGER NOT NULL DEFAULT 0,"
                + " accessLevel INTEGER NOT NULL DEFAULT 0, organizer TEXT, lastDate INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
        // Events are read with their calendar's account, as the real provider's events view gives them.
        db.execSQL("CREATE VIEW events_view AS SELECT events.*, calendars.account_name AS account_name,"
                + " calendars.account_type AS account_type FROM events LEFT JOIN calendars ON events.calendar_id = calendars._id");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    protected String tableFor(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        switch (first) {
            case "calendars":
            case "events":
            case "reminders":
                return first;
            default:
                throw new IllegalArgumentException("unknown calendar uri " + uri);
        }
    }

    @Override
    protected String viewFor(Uri uri) {
        String table = tableFor(uri);
        return "events".equals(table) ? "events_view" : table;
    }
}
