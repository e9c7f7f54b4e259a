/*
 * Checks which permissions in a permission bitmask are denied, turns them into display labels,
 * caches permission groups reported by the platform, and opens this app's settings screens.
 * requestPlatformGroups starts a new HandlerThread that runs resolveGroups there. resolveGroups
 * drops the cache when the stored SDK version is older than the running one, then asks
 * PackageManager for the group of each uncached permission. Results arrive on the main executor
 * and are saved with the current SDK version. getPermissionGroupNames reads that cache first, then
 * PermissionMapper's fixed mapping, then PackageManager. One lazily created SharedPreferences
 * instance holds the cache for every call.
 */
package app.contacts.query;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

public abstract class PermissionChecker {
	private static final String	TAG					= "m";
	private static final String	PREF_NAME			= "permission_group";
	private static final String	KEY_VERSION			= "version";
	/**
	 * Created on first use by getPreferences and reused after that, whatever Context later callers
	 * pass. It holds permission-name keys with group-name values, plus an int under KEY_VERSION.
	 */
	private static SharedPreferences preferences	= null;

	/**
	 * 権限グループ名をすべてクリア
	 *
	 * @param context Context
	 */
	private static void clearGroupNames(Context context) {
		AppLogger.debug("Clear permission group names");
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// clear() also removes KEY_VERSION, so getStoredVersion returns 0 until saveVersion runs
		// again.
		editor.clear().apply();
	}

	/**
	 * 権限に対応する権限グループ名を取得する
	 *
	 * @param context          Context
	 * @param permissionName   権限名
	 * @return 権限グループ名. 保存されていない場合はnull.
	 */
	private static String getGroupName(Context context, String permissionName) {
		return getPreferences(context).getString(permissionName, null);
	}

	/**
	 * 権限保存用のSharedPreferencesのインスタンスを取得する
	 *
	 * @param context          Context
	 * @return SharedPreferences
	 */
	private static synchronized SharedPreferences getPreferences(Context context) {
		// The method is synchronized because the resolver thread, main-executor callbacks and
		// other callers all reach here, and only one instance must be created.
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * 保存されている Android SDKバージョンを取得する
	 *
	 * @param context          Context
	 * @return Android SDKバージョン
	 */
	private static int getStoredVersion(Context context) {
		// 0 when nothing has been saved. That is below any SDK_INT, so resolveGroups then clears
		// the cache and queries every permission.
		return getPreferences(context).getInt(KEY_VERSION, 0);
	}

	/**
	 * 拒否されている権限から権限のグループ名を取得する
	 *
	 * @param context    Context
	 * @param permMask   PermissionMask
	 * @return 権限グループの通称となる文字列のリスト
	 */
	public static Collection getPermissionGroupNames(Context context, int permMask) {
		if (!FeatureFlags.permissionFeatureEnabled) {
			// When the feature is off, the caller gets an empty collection instead of null.
			return new LinkedHashMap<String, CharSequence>().values();
		}
		String[]			permissions	= PermissionMapper.getPermissionsForMask(permMask);
		// Keyed by group name, or by permission name when no group is used. This removes
		// duplicates and keeps the order in which denials are first found. For example,
		// READ_CONTACTS and WRITE_CONTACTS both denied give one CONTACTS label.
		LinkedHashMap<String, CharSequence> names				= new LinkedHashMap<>();
		PackageManager		pm			= context.getPackageManager();
		if (permissions != null) {
			for (String permission : permissions) {
				if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
					AppLogger.debug(TAG, "[getPermissionGroupNames] denied permission=" + permission);
					String group = null;
					if (FeatureFlags.platformGroupsEnabled) {
						group = getGroupName(context, permission);
					}
					// Lookup order is the cached platform group, then PermissionMapper's static
					// map, then addLabelForPermission. For example, an uncached READ_CONTACTS maps
					// to android.permission-group.CONTACTS.
					if (StringUtils.isEmpty(group)) {
						if (FeatureFlags.permissionGroupMappingEnabled) {
							group = PermissionMapper.getPermissionGroup(permission);
						}
					} else {
						AppLogger.debug("[getPermissionGroupNames] over than S : group=" + group);
					}
					if (StringUtils.isNotEmpty(group)) {
						try {
							PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(group, 0);
							addGroupLabel(pm, groupInfo, names);
						} catch (Exception e) {
							AppLogger.error(TAG, "[getPermissionGroupNames] " + group + ":", e);
						}
					} else {
						addLabelForPermission(pm, permission, names);
					}
				}
			}
		}
		return names.values();
	}

	/**
	 * 設定アクティビティを起動するインテントを作成する
	 * @param context  Context
	 * @param action   起動するアクション
	 * @param flags    インテントのフラグ定数
	 * @return Intent
	 */
	private static Intent createSettingsIntent(Context context, String action, int flags) {
		Intent intent = new Intent();
		intent.setAction(action);
		// The "package:" URI points the settings screen at this app.
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		// A flags value of 0 leaves the intent's flags unchanged.
		if (flags != 0) {
			intent.setFlags(flags);
		}
		return intent;
	}

	/**
	 * 指定の PermissionMask に対して、未許可の権限を取得する
	 * @param context  Context
	 * @param mask     対象の PermissionMask
	 * @return 未許可の権限の PermissionMask
	 */
	public static int getDeniedPermissionMask(Context context, int mask) {
		String[] deniedPerms = getDeniedPermissions(context, mask);
		// Sets a bit for each permission list that holds at least one denied permission. A null
		// array, meaning nothing is denied or the feature is off, gives 0.
		return PermissionMapper.getPermissionMask(deniedPerms);
	}

	/**
	 * 指定の PermissionMask に含まれる権限のうち、未許可の権限を取得する
	 * @param context  Context
	 * @param mask     対象の PermissionMask
	 * @return 未許可の権限の配列. 無い場合は null
	 */
	public static String[] getDeniedPermissions(Context context, int mask) {
		String[] permissions = PermissionMapper.getPermissionsForMask(mask);
		return filterDeniedPermissions(context, permissions);
	}

	/**
	 * 指定の権限のうち、未許可の権限だけを取り出す
	 * @param context      Context
	 * @param permissions  権限の配列
	 * @return 未許可の権限の配列. 無い場合は null
	 */
	public static String[] filterDeniedPermissions(Context context, String[] permissions) {
		if (!FeatureFlags.permissionFeatureEnabled) {
			return null;
		}
		// A null context or a null or empty array returns null, the same as nothing denied.
		if (context == null || permissions == null || permissions.length <= 0) {
			return null;
		}
		ArrayList<String> permList = new ArrayList<>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				permList.add(permission);
			}
		}
		if (permList.size() <= 0) {
			return null;
		}
		if (permList.size() == permissions.length) {
			// When every permission is denied, the caller's own array is returned rather than a
			// copy, so writing to the result changes the input.
			return permissions;
		} else {
			return permList.toArray(new String[0]);
		}
	}

	/**
	 * 権限グループの表示名を取得してMapに追加する
	 *
	 * @param pm         PackageManager
	 * @param info       PermissionGroupInfo
	 * @param names   権限定義ごとの権限に関する表示名
	 */
	private static void addGroupLabel(PackageManager pm, PermissionGroupInfo info, LinkedHashMap<String, CharSequence> names) {
		// The first label stored for a group name wins, and later duplicates are skipped.
		if (!names.containsKey(info.name)) {
			CharSequence label = info.loadLabel(pm);
			AppLogger.debug(TAG, "[groupCollection] group=" + info + "\n\tname=" + info.name + "\n\tlabel=" + label);
			names.put(info.name, label);
		}
	}

	/**
	 * 権限の表示名を取得してMapに追加する
	 *
	 * @param pm         PackageManager
	 * @param info       PermissionInfo
	 * @param names       権限定義ごとの権限に関する表示名
	 */
	private static void addPermissionLabel(PackageManager pm, PermissionInfo info, LinkedHashMap<String, CharSequence> names) {
		if (!names.containsKey(info.name)) {
			CharSequence label = info.loadLabel(pm);
			AppLogger.debug(TAG, "[groupCollection] info=" + info + "\n\tname=" + info.name + "\n\tlabel=" + label);
			names.put(info.name, label);
		}
	}

	/**
	 * 権限に対応する権限グループの表示名を取得してMapに追加する
	 *
	 * @param pm         PackageManager
	 * @param permission 権限名
	 * @param names       権限定義ごとの権限に関する表示名
	 */
	private static void addLabelForPermission(PackageManager pm, String permission, LinkedHashMap<String, CharSequence> names) {
		try {
			// The input may already be a group name, and such names go straight to the group
			// lookup.
			if (permission.contains(".permission-group.")) {
				PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(permission, 0);
				addGroupLabel(pm, groupInfo, names);
			} else {
				PermissionInfo info = pm.getPermissionInfo(permission, 0);
				AppLogger.debug(TAG, "[groupCollection] info=" + info + "\n\tname=" + info.name
						+ "\n\tgroup=" + info.group);
				// An empty group or one containing "UNDEFINED" falls back to the permission's own
				// label.
				if (StringUtils.isNotEmpty(info.group) && !info.group.contains("UNDEFINED")) {
					PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(info.group, 0);
					addGroupLabel(pm, groupInfo, names);
				} else {
					addPermissionLabel(pm, info, names);
				}
			}
		} catch (Exception e) {
			// Any lookup failure is logged, and the permission contributes no label.
			AppLogger.error(TAG, "[groupCollection] " + permission + ":", e);
		}
	}

	/**
	 * システムに定義されている権限グループを取得する
	 */
	public static void requestPlatformGroups(final Context context) {

		// The permission list is built before the feature flag is checked.
		final String[] permissions = PermissionMapper.getAllPermissions();

		if (!FeatureFlags.platformGroupsEnabled) {
			return;
		}

		// Each call starts a new thread, named from TAG plus the current time.
		String name    = TAG + System.currentTimeMillis();
		HandlerThread thread  = new HandlerThread(name);
		thread.start();

		Handler handler = new Handler(thread.getLooper());
		// resolveGroups runs on the new thread's looper, off the caller's thread.
		handler.post( () -> resolveGroups(context, permissions) );

	}

	/**
	 * 電池の最適化を無視する設定になっているかどうかを返す
	 * @param context  Context
	 * @return 電池の最適化を無視する時は true それ以外は false
	 */
	public static boolean isBatteryOptimizationIgnored(Context context) {

		if (!FeatureFlags.permissionFeatureEnabled) {
			// Reports the setting as ignored whenever the permission feature is off.
			return true;
		}

		boolean isIgnored = false;
		// A null PowerManager leaves the result false.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			isIgnored = pm.isIgnoringBatteryOptimizations(context.getPackageName());
		}
		return isIgnored;
	}

	/**
	 * 表示すべき権限がすべて許可されているかを判定する
	 * @param context   Context
	 * @return すべて許可済み場合は true, それ以外は false
	 */
	public static boolean isAllPermissionsGranted(Context context) {
		// On the first check, mask 59 is 1|2|8|16|32, every bit getPermissionsForMask maps. After
		// that only bit 1 is checked. The method also returns true when the feature is off,
		// because the denied mask is then 0.
		int mask = DefaultAppSettings.create(context).isFirstPermissionCheck() ? 59 : 1;
		int deniedMask = PermissionChecker.getDeniedPermissionMask(context, mask);
		return deniedMask == 0;
	}

	/**
	 * 指定の権限がアプリに付与されているかどうかを返す
	 * @param context   Context
	 * @param permName  権限名
	 * @return 付与されている場合は true, それ以外は false
	 */
	public static boolean hasPermission(Context context, String permName) {
		PackageManager pm = context.getPackageManager();
		// Any result other than PERMISSION_DENIED counts as granted.
		return pm.checkPermission(permName, context.getPackageName()) != PackageManager.PERMISSION_DENIED;
	}

	/**
	 * プラットフォームから権限のグループが通知されたときに呼ばれる
	 *
	 * @param context Context
	 * @param permName 権限名
	 * @param group 権限のグループ名
	 */
	private static void onGroupResolved(Context context, String permName, String group) {
		// A null or empty result stores nothing, so the permission stays uncached and is queried
		// again on the next resolve.
		if (StringUtils.isNotEmpty(group)) {
			saveGroupName(context, permName, group);
			// The version is saved only after at least one group has been stored.
			saveVersion(context);
		}
	}

	/**
	 * 権限のグループ名を調べる
	 * @param context Context
	 * @param permissions 権限の配列
	 */
	private static void resolveGroups(Context context, String[] permissions) {
		int version = getStoredVersion(context);
		// An SDK upgrade, or a stored version of 0, makes every cached group stale. It is cleared
		// before the lookups.
		if (version < Build.VERSION.SDK_INT) {
			clearGroupNames(context);
		}

		PackageManager pm = context.getPackageManager();
		// Callbacks run on the main executor, so onGroupResolved writes happen on the main thread.
		Executor       ex = context.getMainExecutor();

		for (String permission : permissions) {
			String group = getGroupName(context, permission);
			AppLogger.debug("check group permission=" + permission + " group=" + group);
			// Only permissions with no cached group are queried.
			if (!StringUtils.isNotEmpty(group)) {
				// This call is asynchronous, so the loop finishes before any group is saved.
				pm.getGroupOfPlatformPermission(permission, ex, (String result) -> {
					onGroupResolved(context, permission, result);
				});
			}
		}
	}

	/**
	 * 権限に対する権限グループの名前を保存する
	 *
	 * @param context         Context
	 * @param permissionName  権限名
	 * @param groupName       権限グループ名
	 */
	private static void saveGroupName(Context context, String permissionName, String groupName) {
		AppLogger.debug("permission=" + permissionName + " group name=" + groupName);
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(permissionName, groupName).apply();
	}

	/**
	 * Android SDK のバージョンを保存する
	 */
	private static void saveVersion(Context context) {
		SharedPreferences preferences = getPreferences(context);
		int currentVersion = Build.VERSION.SDK_INT;
		int savedVersion   = preferences.getInt(KEY_VERSION, 0);
		// A write is skipped when the stored version already matches.
		if (savedVersion != currentVersion) {
			AppLogger.debug("group version=" + currentVersion);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(KEY_VERSION, currentVersion).apply();
		}
	}

	/**
	 * アプリの詳細情報画面を開く
	 * @param context Context
	 */
	public static void startAppDetailsSettings(Context context) {
		startSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 0);
		AppLogger.debug(TAG, "startAppSettings");
	}

	/**
	 * バッテリー最適化の設定画面を開く
	 * @param context Context
	 */
	public static void startBatterySettings(Context context) {
		startSettings(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, 0);
		AppLogger.debug(TAG, "startAppSettings");
	}

	/**
	 * 設定画面を開くアクティビティを開始する
	 * @param context Context
	 * @param action  設定画面を開くアクションの名前
	 * @param flags   Intent のフラグ
	 */
	public static void startSettings(Context context, String action, int flags) {
		Intent intent = createSettingsIntent(context, action, flags);
		// The intent carries this app's package URI from createSettingsIntent.
		context.startActivity(intent);
	}
}
