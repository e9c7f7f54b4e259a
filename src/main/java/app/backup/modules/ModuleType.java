/*
 * Enumerates the backup data kinds, each with a key and a content name, and either may be null.
 * valueOfContentName scans values() in declaration order and returns the first constant whose
 * content name matches. It returns null when none match.
 */
package app.backup.modules;

import com.lanretix.android.mamoru.commons.StringUtils;

public enum ModuleType {
    /**
     * アドレス帳
     */
    ADDRESS_BOOK("_module_address", "contacts"),
    /**
     * 画像
     */
    IMAGE("_module_image", "image"),

    /**
     * ビデオ
     */
    VIDEO("_module_video", "video"),
    /**
     * カレンダー
     */
    CALENDAR("_module_calendar", "calendar"),
    /**
     * SMS
     */
    SMS("_module_sms", "sms"),
    /**
     * メール
     */
    MAIL("_module_mail", "mail"),
    /**
     * ブックマーク
     */
    BOOKMARK(null, "bookmark"),
    /**
     * 通話履歴
     */
    CALL_HISTORY(null, "calls"),
    /**
     * ユーザー辞書
     */
    USER_DICTIONARY(null, "dictionary"),
    /**
     * アプリ
     */
    APPS(null, "apps"),
    /**
     * ホーム画面
     */
    LAUNCHER(null, "basichome"),
    /*
     * 壁紙
     */
    WALLPAPER(null, "wallpaper"),
    /**
     * 着信音
     */
    RING_TONE(null, "ringtone"),
    /**
     * 通知音
     */
    NOTIFICATION_TONE(null, "notificationtone"),
    /**
     * Wi-Fi 設定
     */
    WIFI_SETTING("_module_wifi_setting", "wifi"),
    /**
     * アプリ設定
     */
    APP_SETTINGS("_module_app_settings", null);

    /**
     * Null for BOOKMARK, CALL_HISTORY, USER_DICTIONARY, APPS, LAUNCHER, WALLPAPER, RING_TONE and
     * NOTIFICATION_TONE, so callers of getKey must allow for null.
     */
    private final String mKey;
    /**
     * Null only for APP_SETTINGS.
     */
    private final String mContentName;

    ModuleType(final String key, final String contentName) {
        mKey = key;
        mContentName = contentName;
    }

    public static ModuleType valueOfContentName(final String contentName) {
        for (final ModuleType module : ModuleType.values()) {
            // All content names differ from one another, so which constant matches does not depend
            // on the order of the scan.
            if (StringUtils.equals(module.getContentName(), contentName, false)) {
                return module;
            }
        }
        return null;
    }

    public String getContentName() {
        return mContentName;
    }

    public String getKey() {
        return mKey;
    }
}
