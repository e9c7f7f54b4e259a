/*
 * Holds three integer resource identifiers as constants assigned in a static initializer.
 */
package resources;

public abstract class ResourceIds {
    public static final int RES_7F090107;
    public static final int RES_7F09023F;
    public static final int RES_7F0902FC;

    static {
        RES_7F090107 = 2131296519;
        RES_7F09023F = 2131296831;
        RES_7F0902FC = 2131297020;
    }
}
