/*
 * Shortens a stack trace by collapsing blocks of frames that repeat back to back. filter runs
 * removeCycles, which scans once, finds candidate blocks through a map of each frame's last
 * position and confirms them with isCycleAt.
 */
package app.trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Shortens an exception stack by removing cyclic repetitions of elements.
 */
public class RepeatedCycleFilter implements TraceFilter {
    /**
     * Handed to removeCycles as the number of copies kept per cycle.
     */
    private final int maxDepth;

    public RepeatedCycleFilter(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /**
     * True when frames cs..ce-1 recur exactly from ce; a copy running past the array end is not a
     * cycle.
     */
    private static boolean isCycleAt(StackTraceElement[] arr, int cs, int ce) {
        final int csLen = ce - cs;
        if (ce + csLen > arr.length) {
            return false;
        }
        for (int i = 0; i < csLen; i++) {
            if (!arr[cs + i].equals(arr[ce + i])) {
                return false;
            }
        }
        return true;
    }

    private static StackTraceElement[] removeCycles(StackTraceElement[] frames, int maxRepeatCount) {
        Map<StackTraceElement, Integer> dict = new HashMap<>();
        StackTraceElement[] result = new StackTraceElement[frames.length];
        int j = 0;
        int repeatCount = 1;
        for (int i = 0; i < frames.length; i++) {
            var key = frames[i];
            var fi = dict.get(key);
            // remember where this element was seen, before the index skips ahead
            dict.put(key, i);
            if (fi != null && isCycleAt(frames, fi, i)) {
                var len = i - fi;
                // With a cap of 2, A B A B A B C keeps the first A B, copies the second, skips the
                // third and yields A B A B C.
                if (repeatCount < maxRepeatCount) {
                    System.arraycopy(frames, i, result, j, len);
                    j += len;
                    repeatCount++;
                }
                // skip the rest of the repeated cycle
                i += --len;
            } else {
                repeatCount = 1;
                result[j++] = frames[i];
            }
        }
        var filtered = new StackTraceElement[j];
        System.arraycopy(result, 0, filtered, 0, j);
        return filtered;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] trace) {
        var filteredTrace = removeCycles(trace, maxDepth);
        // Otherwise the input array itself is returned.
        if (filteredTrace.length < trace.length) {
            return filteredTrace;
        } else {
            return trace;
        }
    }
}
