/*
 * Asks ActivityManager whether the system is low on memory and, if so, shows a warning toast
 * through DelayedToast that disappears after four seconds.
 */
package com.lanretix.android.mamoru.commons;

import android.app.ActivityManager;
import android.content.Context;

import com.lanretix.android.mamoru.R;

public abstract class LowMemoryChecker {
    private static final String TAG = "w";

    /**
     * Shows a low-memory toast when the system reports low memory.
     */
    public static boolean showIfLowMemory(Context context) {
        if (!isLowMemory(context)) {
            return false;
        }
        // Passes the application context because the delayed task keeps hold of it until the toast
        // is cancelled.
        DelayedToast.show(context.getApplicationContext(),
                R.string.root_check_photo_available_low_memory,
                4000);
        return true;
    }

    public static boolean isLowMemory(Context context) {
        // A null context is treated as not low on memory, so showIfLowMemory then returns false
        // and shows nothing.
        if (context == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        AppLogger.debug(TAG, "[isLowMemory] " + String.valueOf(memoryInfo.lowMemory));

        return memoryInfo.lowMemory;
    }
}
