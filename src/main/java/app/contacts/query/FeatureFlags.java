package app.contacts.query;

import android.os.Build;

/**
 * Which permission and storage features the running platform offers.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** Runtime permissions (Android 6.0, API 23, and later). */
    public static final boolean permissionFeatureEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * The static permission-to-group mapping is needed from Android 10 (API 29), where the platform
     * no longer reports a permission's group in its PermissionInfo.
     */
    public static final boolean permissionGroupMappingEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /** All-files access (MANAGE_EXTERNAL_STORAGE, Android 11, API 30, and later). */
    public static final boolean allFilesAccessSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    /** The platform names a permission's group (getGroupOfPlatformPermission, Android 12, API 31). */
    public static final boolean platformGroupsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
}
