/*
 * Holds one int string resource ID constant, set in a static initializer.
 */
package app.res.strings;

public abstract class StringIds {
	public static final int ID;

	static {
		ID = 0x7F120097;
	}

}
