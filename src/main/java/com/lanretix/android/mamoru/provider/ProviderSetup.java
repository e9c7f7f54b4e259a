package com.lanretix.android.mamoru.provider;

import android.content.Context;

/**
 * Sets up the app's media provider side at application start.
 */
public final class ProviderSetup {

    private ProviderSetup() {
    }

    /**
     * Creates the MediaStoreSync instance that getInstance hands out afterwards.
     */
    public static void init(Context context) {
        // This runs once at start, before anything asks MediaStoreSync for its instance.
        MediaStoreSync.init(context);
    }
}
