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

    public static void sendClick2(final String medium, final String screenID, final String objectName) {
        Logger.debug(TAG, "dummy: sendClick(" + medium + ", " + screenID + ", " + objectName + ")");
    }

    public static void sendScreenView2(final String screenName) {
        Logger.debug(TAG, "dummy: sendScreenView(" + screenName + ")");
    }

    public static void sendClickWithCustomDimension2(String medium, final String screenID, final String objectName,
            int index, final String value) {

        Logger.debug(TAG, "dummy: sendClickWithCustomDimension(" + medium + ", " + screenID + ", " + objectName
                + ", " + index + ", " + value + ")");
    }

    public static void sendImpWithCustomDimension2(String medium, final String screenID, final String objectName,
            int index, final String value) {

        Logger.debug(TAG, "dummy: sendImpWithCustomDimension(" + medium + ", " + screenID + ", " + objectName
                + ", " + index + ", " + value + ")");
    }

    /**
     * Ignores both arguments.
     */
    public static void setUserOptions(boolean userConsent, HashMap userInfo) {

    }
}
