package app.trace;

/**
 * Generalizes the algorithms for cutting a stack trace.
 * The basic method, filter(), returns a modified stack.
 */
public interface TraceFilter {
    /**
     * Returns the trace to use, which may be the same array.
     */
    StackTraceElement[] filter(StackTraceElement[] trace);
}
