/*
 * Static logging helper that writes each message to Android logcat and also passes it to Logger
 * for saving, but only while the enabled flag set by init is on. The methods that take a tag split
 * messages over 2048 characters into chunks for logcat, yet give Logger the whole text. The
 * shortcuts that take only a message or a throwable go through log and logInternal. These build a
 * tag from the calling class and line by walking the stack past registered trace classes, then
 * call back into the tag-taking methods. init must run first: before it, gate is null and
 * logInternal drops every entry.
 */
package com.lanretix.android.mamoru.commons;

import android.util.Log;

import app.logsave.LogContextProvider;
import app.logsave.Logger;
import app.logsave.LogSaverBase;
import app.logsave.LogcatReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public abstract class AppLogger {
    /**
     * Preferred cut points for splitLongMessage: of these, the one found last within the first
     * 2048 characters is used, and the chunk ends just after it.
     */
    private static final int[] primarySplitChars = new int[]{'\n', '>', ',', '}', ']'};
    /**
     * Fallback cut points, tried only when no primary character is found. Here the first character
     * in this order that appears wins, not the latest one, so a space beats a colon even when the
     * colon lies later.
     */
    private static final int[] secondarySplitChars = new int[]{' ', ':', '\"'};
    /**
     * Fully qualified names of classes whose frames logInternal treats as logging code when
     * finding the caller. init adds AppLogger itself; repeated adds leave duplicates, which do not
     * change the contains check.
     */
    private static final ArrayList traceClasses = new ArrayList();

    /**
     * Set only by init. While false, the logging methods here write nothing, except that
     * infoDirect can still reach Logger.log through logInternal.
     */
    private static boolean enabled = false;
    /**
     * Context source set by init; logInternal returns at once while it is null, and init and
     * setRunning read its context for the logcat setting.
     */
    private static LogContextProvider gate = null;

    public static void verbose(final String tag, final String message) {
        if (enabled) {
            // splitLongMessage returns null for a null or short message, so it goes to logcat in
            // one call; otherwise each chunk becomes its own logcat entry.
            final ArrayList<String> list = splitLongMessage(message);
            if (list == null) {
                Log.v(tag, message);
            } else {
                for (final String t : list) {
                    Log.v(tag, t);
                }
            }

            // Logger gets the unsplit message whatever the logcat split, so the saved copy stays
            // in one piece.
            Logger.log(Log.VERBOSE, tag, message, null);
        }
    }

    public static void verbose(final String tag, final String s, final Throwable t) {
        if (enabled) {
            final ArrayList<String> list = splitLongMessage(s);
            if (list == null) {
                Log.v(tag, s, t);
            } else {
                // The throwable is attached only to the last chunk, so its stack trace prints
                // once, after the full text. Example: three chunks give two plain Log.v calls and
                // a third with t.
                int i = 0;
                while (i < list.size()) {
                    int n = i + 1;
                    if (n < list.size()) {
                        Log.v(tag, list.get(i));
                    } else {
                        Log.v(tag, list.get(i), t);
                    }
                    i = n;
                }
            }

            Logger.log(Log.VERBOSE, tag, s, t);
        }
    }

    /**
     * Logs at warn level.
     */
    public static void verbose(final String s) {
        log(Log.WARN, s, null);
    }

    public static void warn(
            final String s,
            final String s2) {
        if (enabled) {
            // Same chunking as the verbose pair; short or null text is logged in one call.
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.w(s, s2);
            } else {
                final Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Log.w(s, iterator.next());
                }
            }
            Logger.log(Log.WARN, s, s2, null);
        }
    }

    public static void warn(
            final String s,
            final String s2,
            final Throwable t) {
        if (enabled) {
            // As in the verbose variant, only the final chunk carries the throwable.
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.w(s, s2, t);
            } else {
                int i = 0;
                while (i < list.size()) {
                    int n = i + 1;
                    if (n < list.size()) {
                        Log.w(s, list.get(i));
                    } else {
                        Log.w(s, list.get(i), t);
                    }
                    i = n;
                }
            }
            Logger.log(Log.WARN, s, s2, t);
        }
    }

    public static void warn(final Throwable t) {
        // The message is empty, but logInternal still prefixes the caller's method name, so the
        // entry reads "[method] " followed by the throwable.
        log(Log.WARN, "", t);
    }

    public static void warn(final Throwable t, final String s) {
        log(Log.WARN, s, t);
    }

    /**
     * Only forwards to Logger.setWaitMode; it does not change the enabled flag.
     */
    public static void setDebugMode(final boolean wait_mode) {
        Logger.setWaitMode(wait_mode);
    }

    public static void addTraceClass(final Class clazz) {
        // Stores the name rather than the Class because logInternal compares against
        // StackTraceElement.getClassName; a null clazz throws here.
        traceClasses.add(clazz.getName());
    }

    /**
     * @param s String to split
     * @return The string cut into chunks of at most 2048 characters if it is
     * longer than 2048 characters, otherwise null.
     */
    private static ArrayList<String> splitLongMessage(String s) {
        try {
            if (s != null) {
                // Only messages over 2048 characters are split; one of exactly 2048 returns null
                // and is logged whole.
                if (s.length() > 2048) {
                    ArrayList<String> array = new ArrayList<String>();
                    while (s.length() > 2048) {
                        int pos = -1;
                        for (int actual : primarySplitChars) {
                            // lastIndexOf with fromIndex 2047 searches indices 0 to 2047, so a
                            // chunk ending just after pos has at most 2048 characters. A hit at
                            // index 0 is ignored by tmp > 0, which avoids a one-character chunk.
                            int tmp = s.lastIndexOf(actual, 2047);
                            if (tmp > 0 && tmp > pos) {
                                pos = tmp;
                            }
                        }

                        if (pos < 0) {
                            for (int actual : secondarySplitChars) {
                                int tmp = s.lastIndexOf(actual, 2047);
                                if (tmp > 0 && tmp > pos) {
                                    pos = tmp;
                                    break;
                                }
                            }
                        }

                        // No cut character in range: cut hard so this chunk is exactly 2048
                        // characters.
                        if (pos < 0) {
                            pos = 2047;
                        }

                        // The cut character stays at the end of this chunk. Example: a
                        // 3000-character message whose only newline is at index 1500 gives a
                        // 1501-character chunk, and the 1499-character rest leaves the loop and is
                        // added below.
                        array.add(s.substring(0, pos + 1));
                        if (s.length() > (pos + 1)) {
                            s = s.substring(pos + 1);
                        } else {
                            s = "";
                        }
                    }

                    if (!s.isEmpty()) {
                        array.add(s);
                    }
                    return array;
                }
            }
        } catch (final Throwable t) {
            // Any failure while splitting falls through to return null, so the caller logs the
            // message unsplit; the failure itself is reported only while enabled.
            if (enabled) {
                Log.w("DebugLog", "[checkMaxLength]", t);
                Logger.log(Log.WARN, "DebugLog", "[checkMaxLength]", t);
            }
        }
        return null;
    }

    public static void debug(final String s) {
        log(Log.DEBUG, s, null);
    }

    public static void debug(
            final String s,
            final String s2) {
        if (enabled) {
            // Same split-then-log pattern at debug level, with Logger getting the full text.
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.d(s, s2);
            } else {
                final Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Log.d(s, iterator.next());
                }
            }
            Logger.log(Log.DEBUG, s, s2, null);
        }
    }

    public static void debug(
            final String s,
            final String s2,
            final Throwable t) {
        if (enabled) {
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.d(s, s2, t);
            } else {
                int i = 0;
                while (i < list.size()) {
                    int n = i + 1;
                    if (n < list.size()) {
                        Log.d(s, list.get(i));
                    } else {
                        Log.d(s, list.get(i), t);
                    }
                    i = n;
                }
            }
            Logger.log(Log.DEBUG, s, s2, t);
        }
    }

    public static void debug(final Throwable t) {
        log(Log.DEBUG, "", t);
    }

    /**
     * Returns the array it is given unchanged.
     */
    private static StackTraceElement[] identity(final StackTraceElement[] elements) {
        return elements;
    }

    public static void error(final String s) {
        log(Log.ERROR, s, null);
    }

    public static void error(
            final String s,
            final String s2) {
        if (enabled) {
            // Error-level twin of the debug pair; the chunking and the single Logger call are the
            // same.
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.e(s, s2);
            } else {
                final Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Log.e(s, iterator.next());
                }
            }
            Logger.log(Log.ERROR, s, s2, null);
        }
    }

    public static void error(
            final String s,
            final String s2,
            final Throwable t) {
        if (enabled) {
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.e(s, s2, t);
            } else {
                int i = 0;
                while (i < list.size()) {
                    int n = i + 1;
                    if (n < list.size()) {
                        Log.e(s, list.get(i));
                    } else {
                        Log.e(s, list.get(i), t);
                    }
                    i = n;
                }
            }
            Logger.log(Log.ERROR, s, s2, t);
        }
    }

    public static void error(final Throwable t) {
        log(Log.ERROR, "", t);
    }

    public static void error(final Throwable t, final String s) {
        log(Log.ERROR, s, t);
    }

    public static void logEnd() {
        // Goes through logInternal, so the tag names the calling class and line.
        log(Log.DEBUG, "End", null);
    }

    public static void logEnd(final String s) {
        log(Log.DEBUG, "End: " + s, null);
    }

    public static void info(final String s) {
        log(Log.INFO, s, null);
    }

    public static void info(
            final String tag,
            final String message) {
        if (enabled) {
            // Info-level twin of the pattern above; Logger always receives the whole message.
            final ArrayList<String> list = splitLongMessage(message);
            if (list == null) {
                Log.i(tag, message);
            } else {
                final Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Log.i(tag, iterator.next());
                }
            }
            Logger.log(Log.INFO, tag, message, null);
        }
    }

    public static void info(
            final String s,
            final String s2,
            final Throwable t) {
        if (enabled) {
            final ArrayList<String> list = splitLongMessage(s2);
            if (list == null) {
                Log.i(s, s2, t);
            } else {
                int i = 0;
                while (i < list.size()) {
                    int n = i + 1;
                    if (n < list.size()) {
                        Log.i(s, list.get(i));
                    } else {
                        Log.i(s, list.get(i), t);
                    }
                    i = n;
                }
            }
            Logger.log(Log.INFO, s, s2, t);
        }
    }

    public static void init(
            final LogContextProvider gate,
            final boolean enabled,
            final boolean configureQueue) {
        // gate and enabled are set before anything else so that logStart at the end can log. gate
        // must be non-null when enabled is true, since its context is read next.
        AppLogger.gate = gate;
        AppLogger.enabled = enabled;
        if (enabled && LogSaverBase.isLogcatEnabled(gate.getContext())) {
            // The logcat reader starts only if logging is enabled and the saved setting for this
            // context allows it; setRunning writes that same setting.
            new LogcatReader(gate).start();
        }
        if (configureQueue) {
            // Logger is configured only on request and receives the same enabled flag.
            Logger.configure(gate, enabled);
        }
        // Registers AppLogger so logInternal skips its own frames and tags the class that called
        // it; logStart then records a "Start" entry under that tag.
        addTraceClass(AppLogger.class);
        logStart();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isRunning() {
        // True only while logging is enabled and the logcat reader reports itself running.
        return enabled && LogcatReader.isRunning();
    }

    private static void log(final int i, final String s, final Throwable t) {
        if (enabled) {
            logInternal(i, s, t);
        }
    }

    /**
     * Logs at info level without checking whether logging is enabled.
     */
    public static void infoDirect(final String s) {
        logInternal(Log.INFO, s, null);
    }

    private static void logInternal(
            final int n, // Priority,
            final String s, // Message
            final Throwable t) {
        if (gate == null) {
            return;
        }

        // Stays 1 only for info and debug messages without a throwable. Those are the cases where
        // the tag-taking method does nothing when logging is off, so the check at the end can
        // still send them to Logger.log, as infoDirect needs.
        int look_exception = 1;
        final StackTraceElement[] elements = identity(Thread.currentThread().getStackTrace());
        StackTraceElement stackTraceElement = null;

        // The caller is the frame just after the outermost frame of a trace class
        for (int i = elements.length - 1; i >= 0; --i) {
            if (traceClasses.contains(elements[i].getClassName())) {
                // If the trace-class frame is the last one, there is no caller frame. The tag then
                // becomes "unknown" with no line number, and the message gets no method prefix.
                if (i + 1 < elements.length) {
                    stackTraceElement = elements[i + 1];
                }
                break;
            }
        }

        String[] split = null;
        if (stackTraceElement != null && !StringUtils.isEmpty(stackTraceElement.getClassName())) {
            split = stackTraceElement.getClassName().split("\\.");
        }

        final String tag = (split == null ? "unknown" : split[split.length - 1])
                + ((stackTraceElement == null) ? "" : String.format(Locale.JAPANESE, "(%1$4d)", stackTraceElement.getLineNumber()));

        String message = s;
        if (stackTraceElement != null) {
            // Prefixes the caller's method name, for example "[onCreate] Start".
            message = "[" + stackTraceElement.getMethodName() + "] " + s;
        }

        if (t == null) {
            // Priorities at or above ERROR, such as ASSERT, go to error; any priority not matched
            // below goes to verbose.
            if (n >= Log.ERROR) {
                error(tag, message);
                look_exception = 0;
            } else if (n == Log.WARN) {
                warn(tag, message);
                look_exception = 0;
            } else if (n == Log.INFO) {
                info(tag, message);
            } else if (n == Log.DEBUG) {
                debug(tag, message);
            } else {
                verbose(tag, message);
                look_exception = 0;
            }
        } else {
            if (n >= Log.ERROR) {
                error(tag, message, t);
            } else if (n == Log.WARN) {
                warn(tag, message, t);
            } else if (n == Log.INFO) {
                info(tag, message, t);
            } else if (n == Log.DEBUG) {
                debug(tag, message, t);
            } else {
                verbose(tag, message, t);
            }
            look_exception = 0;
        }

        // When enabled, the method called above has already passed the entry to Logger.log, so
        // this runs only in the disabled info and debug case and never logs twice.
        if (!enabled && look_exception != 0) {
            Logger.log(n, tag, message, t);
        }
    }

    public static void setRunning(final boolean running) {
        if (enabled) {
            debug("run=" + running);
            if (gate == null) {
                verbose("gate null");
            } else {
                // Saves the wanted state for this context first, so a later init starts or skips
                // the reader to match.
                LogSaverBase.setLogcatEnabled(gate.getContext(), running);
                if (running) {
                    if (LogcatReader.isRunning()) {
                        debug("Already start");
                    } else {
                        new LogcatReader(gate).start();
                        // Blocks the calling thread, polling every 100 ms until the new reader
                        // reports running; interruptions are ignored and polling goes on.
                        while (!LogcatReader.isRunning()) {
                            try {
                                Thread.sleep(100L);
                            } catch (final Throwable t) {
                            }
                        }
                    }
                } else if (!LogcatReader.isRunning()) {
                    debug("Not running");
                } else {
                    LogcatReader.cancel();
                    // Likewise waits in 100 ms steps until the cancelled reader stops.
                    while (LogcatReader.isRunning()) {
                        try {
                            Thread.sleep(100L);
                        } catch (final Throwable t2) {
                        }
                    }
                }
            }
        }
    }

    public static void logStart() {
        // Called at the end of init; logs at debug level under the caller-derived tag.
        log(Log.DEBUG, "Start", null);
    }

    public static void logStart(final String s) {
        log(Log.DEBUG, "Start: " + s, null);
    }
}
