package app.logsave;

import android.util.Log;

/**
 * Logcat-only logging for the log-saving code itself; it cannot go through AppLogger, which feeds
 * the log queue it would be reporting on.
 */
final class SaveLogger {

    private SaveLogger() {
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * t may be null; Log.e then logs the message alone.
     */
    static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
