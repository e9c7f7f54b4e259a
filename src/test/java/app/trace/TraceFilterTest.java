package app.trace;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TraceFilterTest {

    /**
     * Builds one frame per character, with class "app.Frame" plus that character. Frames built
     * from the same character compare equal, because method, file and line are the same.
     */
    private static StackTraceElement[] trace(String frames) {
        StackTraceElement[] trace = new StackTraceElement[frames.length()];
        for (int i = 0; i < trace.length; i++) {
            trace[i] = new StackTraceElement("app.Frame" + frames.charAt(i), "run", "Frame.java", 1);
        }
        return trace;
    }

    // RepeatedCycleFilter's own example: A B A B A B C with a repeat limit of 2 gives A B A B C.
    @Test
    public void repeatedCyclesAreCutToTheRepeatLimit() {
        assertArrayEquals(trace("ABABC"), new RepeatedCycleFilter(2).filter(trace("ABABABC")));
    }

    // The chain keeps the first filter result that fits maxDepth; when none fits, the trace is cut to
    // head and tail (maxDepth 5 over 10 frames keeps 0-2 and 8-9).
    @Test
    public void chainUsesTheFittingFilterResultElseHeadAndTail() {
        // First input: 11 frames, which the cycle filter cuts to 5, so it fits. Second input: no
        // cycle, so its 10 frames are cut to the first 3 and the last 2.
        TraceFilter chain = new ChainedTraceFilter(5, new RepeatedCycleFilter(1));
        assertArrayEquals(trace("XABCY"), chain.filter(trace("XABCABCABCY")));
        assertArrayEquals(trace("01289"), chain.filter(trace("0123456789")));
    }
}
