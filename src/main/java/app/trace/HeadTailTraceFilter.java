package app.trace;

/**
 * Shortens an exception stack by pruning its center,
 * so that the first and last elements are preserved.
 */
public class HeadTailTraceFilter implements TraceFilter {
    private final int maxDepth;

    public HeadTailTraceFilter(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] trace) {
        // A trace of at most maxDepth elements is returned as the same array.
        if (trace.length > maxDepth) {
            // With an odd maxDepth the head gets the extra slot. For maxDepth 5 and 10 elements,
            // it keeps 0-2 and 8-9.
            var half = maxDepth / 2;

            var newTrace = new StackTraceElement[maxDepth];
            System.arraycopy(trace, 0, newTrace, 0, maxDepth - half);
            System.arraycopy(trace, trace.length - half, newTrace, maxDepth - half, half);
            return newTrace;
        }
        return trace;
    }
}
