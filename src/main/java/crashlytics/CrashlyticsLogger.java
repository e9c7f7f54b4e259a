package crashlytics;

import android.util.Log;

/**
 * Wraps android.util.Log and filters by a minimum priority.
 */
public class CrashlyticsLogger {

    static final CrashlyticsLogger LOGGER = new CrashlyticsLogger("FirebaseCrashlytics");

    private final String tag;
    private int minLevel;

    /**
     * The default threshold is INFO, so warn, error and info always print.
     */
    public CrashlyticsLogger(String tag) {
        this.tag = tag;
        this.minLevel = Log.INFO;
    }

    /**
     * The threshold check runs first, so Log.isLoggable is consulted only below the threshold. For
     * example, DEBUG (3) is below INFO (4), so debug output appears only if the tag is enabled
     * through system properties.
     */
    private boolean isLoggable(int level) {
        return (minLevel <= level) || Log.isLoggable(tag, level);
    }

    public static CrashlyticsLogger getInstance() {
        return LOGGER;
    }

    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable tr) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg, tr);
        }
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable tr) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, msg, tr);
        }
    }

    public void verbose(String msg) {
        verbose(msg, null);
    }

    public void verbose(String msg, Throwable tr) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, msg, tr);
        }
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg, tr);
        }
    }
}
