/*
 * Both the class and initialize are no-ops that accept the application context and do nothing.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

public abstract class DummyInitializer {

	public static void initialize(Context applicationContext) {
	}
}
