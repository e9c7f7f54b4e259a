/*
 * Forwards application start-up to ProcessInitializer, passing the given context along.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

import backup.process.ProcessInitializer;

public abstract class AppInitializer {
    public static void init(Context context) {
        ProcessInitializer.initialize(context);
    }
}
