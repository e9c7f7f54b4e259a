package app.links;

import com.lanretix.android.mamoru.preferences.UrlInfoManager;
import com.lanretix.android.mamoru.preferences.UrlInfoPreferences;

/**
 * Link addresses the other-functions screen opens that are not terms or policy documents; they come
 * from the URL table (UrlInfoManager) like the other links.
 */
public final class LinkSettings {

    private LinkSettings() {
    }

    /**
     * The open-source licence page, under the URL table's "license" entry.
     */
    public static String getLicenseUrl() throws UrlInfoPreferences.MissingKeyException {
        // Throws MissingKeyException when the URL table has no "license" entry, and callers must
        // handle it.
        return UrlInfoManager.getInstance().getUrl("license");
    }
}
