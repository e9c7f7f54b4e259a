package crashlytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a process-wide log level that starts at NONE.
 */
public final class LogConfig {
    public static final LogConfig INSTANCE = new LogConfig();

    private static LogLevel currentLevel = LogLevel.NONE;

    private LogConfig() {
    }

    public static final void setLevel(LogLevel level) {
        Intrinsics.checkNotNullParameter(level, "<set-?>");
        currentLevel = level;
    }

    /**
     * The numeric levels rise with severity, from NONE=0 to ASSERT=3.
     */
    public static enum LogLevel implements Comparable<LogLevel> {
        NONE(0),
        WARN(1),
        THROW(2),
        ASSERT(3);

        private final int level;

        LogLevel(int value) {
            this.level = value;
        }

        public final int getLevel() {
            return this.level;
        }
    }

}
