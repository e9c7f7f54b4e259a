/*
 * Holds fixed integer attribute identifiers in five public static arrays, grouped by the kind each
 * field name gives.
 */
package ContextProvider;

public abstract class SectionBarStyleable {
    public static final int[] colorAttrs = {2130968694, 2130969282, 2130969580, 2130969615};
    public static final int[] dimenAttrs = {2130969504, 2130969505, 2130969506};
    public static final int[] iconAttrs = {2130969364};
    public static final int[] layoutAttrs = {2130968677, 2130968731, 2130969134, 2130969386, 2130969774};
    public static final int[] sizeAttrs = {2130969131, 2130969668};
}
