package app.analytics;

import logging.CrashlyticsLogger;

import android.os.Bundle;

/**
 * Sends nothing to analytics; each event only leaves one note in the Crashlytics log.
 */
public class FirebaseSkipListener implements AnalyticsEventListener {

	@Override
	public void logEvent(String name, Bundle parameters) {
		CrashlyticsLogger.getLogger().log("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
	}
}
