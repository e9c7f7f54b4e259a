/*
 * Accepts analytics events but only writes a debug message to the Crashlytics logger, dropping the
 * event name and parameters.
 */
package app.analytics;

import crashlytics.CrashlyticsLogger;

import android.os.Bundle;

public class FirebaseSkipListener implements AnalyticsEventListener {

	@Override
	public void logEvent(String name, Bundle parameters) {
		CrashlyticsLogger.getInstance().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
	}
}
