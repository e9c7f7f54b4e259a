package config;

import android.content.Context;

import ContextProvider.AppContext;

/**
 * The info server's three document URLs. The server's base URL is a setting, never an address
 * written in the code: the "info_server_url" value of the "server_settings" preferences, else the
 * system property "mamoru.info_server_url". With neither set the URLs are null, the requests fail
 * and startup goes on with the stored values.
 */
public final class ServerUrls {
    public static final String PREFS_NAME = "server_settings";
    public static final String KEY_BASE_URL = "info_server_url";
    public static final String PROPERTY_BASE_URL = "mamoru.info_server_url";

    private static final String MAMORU_INFO_PATH = "mamoru_info.xml";
    private static final String ACCOUNT_INFO_PATH = "account_info.xml";
    private static final String CALENDAR_SUPPORT_PATH = "calendar_support.json";

    /**
     * baseUrl is volatile so that a value set by init on one thread is seen by baseUrl() on
     * others. null means no setting was found.
     */
    private static volatile String baseUrl;

    private ServerUrls() {
    }

    /**
     * Reads the base URL setting; called once early in the application's start.
     */
    public static void init(Context context) {
        String url = null;
        if (context != null) {
            url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        }
        if (url == null || url.trim().isEmpty()) {
            url = System.getProperty(PROPERTY_BASE_URL);
        }
        // A value of only spaces counts as unset, and a set value is stored trimmed.
        baseUrl = (url == null || url.trim().isEmpty()) ? null : url.trim();
    }

    public static String baseUrl() {
        // While no URL is configured, every call reads the preferences and property again, so a
        // setting added later is picked up.
        if (baseUrl == null) {
            init(AppContext.getAppContext());
        }
        return baseUrl;
    }

    public static String mamoruInfoUrl() {
        return resolve(MAMORU_INFO_PATH);
    }

    public static String accountInfoUrl() {
        return resolve(ACCOUNT_INFO_PATH);
    }

    public static String calendarSupportUrl() {
        return resolve(CALENDAR_SUPPORT_PATH);
    }

    private static String resolve(String path) {
        String base = baseUrl();
        if (base == null) {
            return null;
        }
        // A '/' is added only when the base lacks one, so a base ending in '/' gets no double
        // slash.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
