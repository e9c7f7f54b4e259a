/*
 * Holds one int resource ID constant, set in a static initializer.
 */
package app.res.ids;

public abstract class ResourceIds {
	public static final int ID;

	static {
		ID = 0x7F070146;
	}

}
