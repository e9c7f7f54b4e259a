package app.contacts.query;

import android.Manifest;

import java.util.HashMap;

public abstract class PermissionMapper extends PermissionConstants {

	/* 連絡先の権限の一覧 */
	protected static final String[]	contactPermissions		= new String[] {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
	};

	/* 権限 -> 権限のグループ のマッピング */
	private static final HashMap<String, String> groupMap	= new HashMap<>();
	static {
		groupMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission-group.STORAGE");
		groupMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission-group.STORAGE");
		groupMap.put(Manifest.permission.ACCESS_MEDIA_LOCATION, "android.permission-group.STORAGE");
		groupMap.put(Manifest.permission.GET_ACCOUNTS, "android.permission-group.CONTACTS");
		groupMap.put(Manifest.permission.READ_CONTACTS, "android.permission-group.CONTACTS");
		groupMap.put(Manifest.permission.WRITE_CONTACTS, "android.permission-group.CONTACTS");
		groupMap.put(Manifest.permission.READ_CALENDAR, "android.permission-group.CALENDAR");
		groupMap.put(Manifest.permission.WRITE_CALENDAR, "android.permission-group.CALENDAR");
	}

	/**
	 * 指定の権限に該当する権限グループ名を取得する
	 *
	 * @param perm 権限
	 * @return 権限グループ名.該当する権限グループが無い場合は null.
	 */
	public static String getPermissionGroup(String perm) {
		return groupMap.get(perm);
	}

	/**
	 * 権限の配列から PermissionMask を作成する
	 *
	 * @param perms 権限の配列
	 * @return PermissionMask
	 */
	public static int getPermissionMask(String[] perms) {
		int mask = 0;
		if (perms != null && perms.length > 0) {
			for (String permission : perms) {
				// Each bit is set at most once; the (mask & bit) test skips the array search once
				// the bit is already set.
				if ((mask & 1) == 0 && containsPermission(permission, runtimePermissions)) {
					mask |= 1;
				}
				if ((mask & 2) == 0 && containsPermission(permission, contactPermissions)) {
					mask |= 2;
				}
				if ((mask & 8) == 0 && containsPermission(permission, calendarPermissions)) {
					mask |= 8;
				}
				if ((mask & 0x10) == 0 && containsPermission(permission, activePermissions)) {
					mask |= 0x10;
				}
				if ((mask & 0x20) == 0 && containsPermission(permission, backupPermissions)) {
					mask |= 0x20;
				}
			}
		}
		return mask;
	}

	/**
	 * Permission Mask から取得する権限の文字列配列
	 *
	 * @param mask PermissionMask
	 * @return 権限を表す文字列の配列
	 */
	public static String[] getPermissionsForMask(int mask) {
		String[] tempPerms = null;
		String[] perms = null;
		// Bits 1 through 8192 are tested, but only 1, 2, 8, 16 and 32 map to permissions; bit 4
		// and the higher bits are ignored. For example, mask 0x0B returns the storage (or media),
		// contacts and calendar permissions in that order.
		for (int bit = 0b01; bit <= 8192; bit <<= 1) {
			tempPerms = null;
			switch (mask & bit) {
			case 1:
				tempPerms = runtimePermissions;
				break;
			case 2:
				tempPerms = contactPermissions;
				break;
			case 8:
				tempPerms = calendarPermissions;
				break;
			case 16:
				// Notifications: empty below Android 13.
				tempPerms = activePermissions;
				break;
			case 32:
				// The messaging app's backup permission (RCS).
				tempPerms = backupPermissions;
				break;
			default:
				break;
			}
			if (tempPerms != null) {
				// When only one bit matches, the shared constant array itself is returned rather
				// than a copy.
				if (perms == null) {
					perms = tempPerms;
				} else {
					perms = concatPermissions(perms, tempPerms);
				}
			}
		}
		// This is null when no mapped bit is set.
		return perms;
	}

	/**
	 * アプリで処理対象とするすべての権限を取得する
	 *
	 * @return アプリで使用する権限全体の文字列配列
	 */
	public static String[] getAllPermissions() {
		// The order is storage (or media), contacts, calendar, messaging backup, notifications.
		String[] allPermissions = runtimePermissions;
		allPermissions = concatPermissions(allPermissions, contactPermissions);
		allPermissions = concatPermissions(allPermissions, calendarPermissions);
		allPermissions = concatPermissions(allPermissions, backupPermissions);
		allPermissions = concatPermissions(allPermissions, activePermissions);
		return allPermissions;
	}

}
