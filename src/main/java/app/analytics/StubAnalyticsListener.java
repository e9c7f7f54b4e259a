/*
 * Implements the analytics listener without keeping its ListenerSource, and logEvent records
 * nothing before throwing a NullPointerException.
 */
package app.analytics;

import android.os.Bundle;

import listeners.ListenerSource;

public class StubAnalyticsListener implements AnalyticsEventListener {

	public StubAnalyticsListener(ListenerSource listenerSource) {
	}

	@Override
	public void logEvent(String name, Bundle parameters) {
		throw null; // 呼び出されると常に例外を投げる
	}
}
