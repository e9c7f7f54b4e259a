package app.contacts.query;

import android.Manifest;

public abstract class PermissionConstants {
	private static final String[] mediaPermissions;
	private static final String[] mediaLocationPermissions;
	private static final String[] storagePermissions;

	protected static final String[] runtimePermissions;
	protected static final String[] calendarPermissions;
	protected static final String[] backupPermissions;

	private static final String[] emptyPermissions;
	private static final String[] notificationPermissions;
	protected static final String[] activePermissions;

	protected static String[] extraPermissions = null;

	static {

		mediaPermissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
				Manifest.permission.ACCESS_MEDIA_LOCATION };
		mediaLocationPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION };
		storagePermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

		// API 33+ uses the media permissions. Earlier levels use read storage plus media location
		// when document trees are supported, and otherwise read and write storage.
		runtimePermissions = !FileUtils.isAndroid13OrLater ? FileUtils.supportsDocumentTree ? mediaLocationPermissions : storagePermissions
				: mediaPermissions;

		calendarPermissions = new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
		backupPermissions = new String[] { "com.lanretix.android.cmail.permission.backup_data" };

		emptyPermissions = new String[0];
		notificationPermissions = new String[] { Manifest.permission.POST_NOTIFICATIONS };
		// Notification permission is requested only on API 33+.
		activePermissions = FileUtils.isAndroid13OrLater ? notificationPermissions : emptyPermissions;
	}

	/**
	 * If the second array is null or empty, the first array itself is returned rather than a copy.
	 * Otherwise the result has both lengths added, for example 2 + 1 = 3 entries.
	 */
	protected static String[] concatPermissions(String[] default1, String[] default2) {
		String[] result;

		if (default2 == null || default2.length <= 0) {
			result = default1;
		} else {
			result = new String[default1.length + default2.length];
			System.arraycopy(default1, 0, result, 0, default1.length);
			System.arraycopy(default2, 0, result, default1.length, default2.length);
		}
		return result;
	}

	/**
	 * A null name yields false, but a null array or null entry throws.
	 */
	protected static boolean containsPermission(String name, String[] permissions) {
		for (String permission : permissions) {
			if (permission.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
