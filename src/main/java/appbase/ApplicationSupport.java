package appbase;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Support work done while the Application's base context is attached.
 */
public final class ApplicationSupport {
    private ApplicationSupport() {
    }

    /**
     * Installs the secondary dex files, so classes outside the main dex can be loaded.
     */
    public static void attach(Context context) {
        // Install has to happen while the base context is attached, before any class outside the
        // main dex is loaded.
        MultiDex.install(context);
    }
}
