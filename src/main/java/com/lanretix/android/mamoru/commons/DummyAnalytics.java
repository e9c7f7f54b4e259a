/*
 * Provides no-op analytics calls: each send method only writes its arguments to the debug log
 * under a fixed tag, and initialize and setUserOptions do nothing.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

import java.util.HashMap;

/**
 * ダミー実装
 */
public abstract class DummyAnalytics {

    private static final String TAG = "c";

    public static void initialize(final Context applicationContext) {
    }

    /**
     * Arguments are concatenated as they are, so a null shows up as the text null instead of
     * failing; the other send methods log the same way.
     */
    public static void sendClick(final String medium, final String screenID, final String objectName) {
        AppLogger.debug(TAG, "dummy: sendClick(" + medium + ", " + screenID + ", " + objectName + ")");
    }

    public static void sendEvent(final String category, final String action, final String label) {
        AppLogger.debug(TAG, "dummy: sendEvent(" + category + ", " + action + ", " + label + ")");
    }

    public static void sendScreenView(final String screenName) {
        AppLogger.debug(TAG, "dummy: sendScreenView(" + screenName + ")");
    }

    public static void sendClickWithCustomDimension(String medium, final String screenID, final String objectName,
            int index, final String value) {

        AppLogger.debug(TAG, "dummy: sendClickWithCustomDimension(" + medium + ", " + screenID + ", " + objectName
                + ", " + index + ", " + value + ")");
    }

    public static void sendImpWithCustomDimension(String medium, final String screenID, final String objectName,
            int index, final String value) {

        AppLogger.debug(TAG, "dummy: sendImpWithCustomDimension(" + medium + ", " + screenID + ", " + objectName
                + ", " + index + ", " + value + ")");
    }

    /**
     * Consent and user info are ignored, and nothing is stored or sent.
     */
    public static void setUserOptions(boolean userConsent, HashMap userInfo) {

    }
}
