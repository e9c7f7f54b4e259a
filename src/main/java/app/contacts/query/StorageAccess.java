/*
 * Builds the system settings intent that asks for all-files access for this app and reports
 * whether that access is granted. Both depend on FeatureFlags.allFilesAccessSupported.
 */
package app.contacts.query;

import ContextProvider.AppContext;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

/**
 * オールファイルアクセス権限関連
 */
public abstract class StorageAccess extends StorageUtils {

	/**
	 * オールファイルアクセス権限の許可のリクエストで使用する Intent を作成する
	 * @return 作成できた場合は Intent, できない場合は null
	 */
	public static Intent createAllFilesAccessIntent() {
		// The method stays null when all-files access is unsupported, so callers must check for
		// null.
		Intent intent = null;
		if (FeatureFlags.allFilesAccessSupported) {
			intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			intent.setData(Uri.parse("package:" + AppContext.getAppContext().getPackageName()));
		}
		return intent;
	}

	/**
	 * オールファイルアクセス権限が許可されているかどうか
	 * @return 許可されている場合は true, それ以外は false
	 */
	public static boolean hasAllFilesAccess() {
		// The result is false whenever support is off, without querying Environment.
		boolean enabled = false;
		if (FeatureFlags.allFilesAccessSupported) {
			enabled = Environment.isExternalStorageManager();
		}
		return enabled;
	}

}
