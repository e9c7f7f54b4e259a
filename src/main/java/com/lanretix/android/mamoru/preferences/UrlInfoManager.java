/*
 * Process-wide single instance of UrlInfoPreferences, created lazily under a lock, so the first
 * getInstance call runs initSettings.
 */
package com.lanretix.android.mamoru.preferences;

public class UrlInfoManager extends UrlInfoPreferences {
    private static UrlInfoManager instance;

    public static synchronized UrlInfoManager getInstance() {
        // Read into a local so the field is assigned only once, after construction completes.
        UrlInfoManager instance = UrlInfoManager.instance;
        if (null == instance) {
            instance = new UrlInfoManager();
            UrlInfoManager.instance = instance;
        }

        return instance;
    }
}
