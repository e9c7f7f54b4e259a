/*
 * Turns on Crashlytics crash collection and tags reports with fixed build details and the device
 * model.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.contacts.query.DeviceSupport;

public abstract class CrashReportInitializer {
    private static final String TAG = "i";
    private static boolean initialized;

    public static void init(final Context context) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // initialized is set true just before it is read, so collection is always enabled and the
        // custom keys are always written.
        initialized = true;
        AppLogger.debug(TAG, "[init] active=" + initialized);
        crashlytics.setCrashlyticsCollectionEnabled(initialized);

        if (initialized) {
            crashlytics.setCustomKey("VERSION_NAME", "8.09.94");
            crashlytics.setCustomKey("FLAVOR", "sdSpSduiSdlMinRNotCloudVSd");
            crashlytics.setCustomKey("BUILD_TYPE", "backupR");
            crashlytics.setCustomKey("BUILD_VERSION", "jenkins-auMamoru-android_July24Development-release-123-123");
            // The device model is read from DeviceSupport at run time; the other keys are
            // constants.
            crashlytics.setCustomKey("MODEL_NAME", DeviceSupport.getDeviceModel());
            crashlytics.setCustomKey("SPECIAL_CODE", "");
            FirebaseCrashlytics.getInstance().setCustomKey("SPECIAL_CODE", "");
        }
    }
}
