package config;

import com.lanretix.android.mamoru.preferences.UrlInfoManager;

/**
 * Page addresses the screens open, read from the URL table kept by UrlInfoManager.
 */
public class UrlConfig {

    /**
     * Key of the backup FAQ page in the URL table.
     */
    private static final String KEY_FAQ_BACKUP = "faq_backup";

    private UrlConfig() {
    }

    /**
     * @return the address of the backup FAQ page
     * @throws UrlInfoManager.MissingKeyException if the URL table has no such entry
     */
    public static String getFaqUrl() throws UrlInfoManager.MissingKeyException {
        // The address is looked up on every call and none is kept here, so the current URL table
        // is always used.
        return UrlInfoManager.getInstance().getUrl(KEY_FAQ_BACKUP);
    }
}
