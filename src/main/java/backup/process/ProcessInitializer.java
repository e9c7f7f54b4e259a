package backup.process;

import android.content.Context;

import com.lanretix.android.mamoru.commons.AppLogger;

/**
 * Start-up step of the backup process layer, called through AppInitializer.
 */
public abstract class ProcessInitializer {
    private static final String TAG = "ProcessInitializer";

    /**
     * The process layer keeps no state across runs (each ProcessContract builds its own process), so
     * nothing needs preparing; the call only records that the layer was reached at start.
     */
    public static void initialize(Context context) {
        // context must not be null, since getPackageName is called on it directly.
        AppLogger.debug(TAG, "[initialize] " + context.getPackageName());
    }
}
