package app.trace;

/**
 * Composes a set of filters.
 * Filters are tried in turn on the original trace,
 * until the number of items in the result is less than or equal to the maximum number.
 * A result that is still too long is cut down to its head and tail.
 */
public class ChainedTraceFilter implements TraceFilter {
    private final int maxDepth;
    private final TraceFilter[] filters;
    private final HeadTailTraceFilter trimmer;

    /**
     * The filters run in the order given; the trimmer shares the same maxDepth.
     */
    public ChainedTraceFilter(int maxDepth, TraceFilter... filers) {
        this.maxDepth = maxDepth;
        this.filters = filers;
        this.trimmer = new HeadTailTraceFilter(maxDepth);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] trace) {
        var filteredTrace = trace;
        if (filteredTrace.length > maxDepth) {
            // Each filter gets the original trace, not the previous result, so filters never
            // stack; only the last result tried is kept.
            for (var reducer : filters) {
                if (filteredTrace.length <= maxDepth) {
                    break;
                }
                filteredTrace = reducer.filter(trace);
            }

            // When no filter brings the trace down to maxDepth, the last filter's result is cut to
            // head and tail.
            if (filteredTrace.length > maxDepth) {
                filteredTrace = trimmer.filter(filteredTrace);
            }
        }
        return filteredTrace;
    }
}
