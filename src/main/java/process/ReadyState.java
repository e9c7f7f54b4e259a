package process;

import android.content.Context;

import app.contacts.query.PermissionChecker;

/**
 * Whether the app is ready to run a backup or restore process.
 */
public abstract class ReadyState {
    /**
     * Ready when no storage permission (PermissionMask 1) is denied.
     */
    public static boolean isReady(Context context) {
        // Any nonzero mask means a storage permission is denied, so not ready.
        return PermissionChecker.getDeniedPermissionMask(context, 1) == 0;
    }
}
