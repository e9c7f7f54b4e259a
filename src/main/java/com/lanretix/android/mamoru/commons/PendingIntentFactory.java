/*
 * Wraps PendingIntent.getActivity and getService, adding FLAG_IMMUTABLE to the caller's flags when
 * FileUtils.isAndroid12OrLater is set.
 */
package com.lanretix.android.mamoru.commons;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.contacts.query.FileUtils;

public abstract class PendingIntentFactory {

	public static PendingIntent createActivityPendingIntent(final Context context, final int requestCode,
			final Intent intent, final int flags) {

		int tmpFlags = flags;

		if (FileUtils.isAndroid12OrLater) {
			// Android 12 and later require every PendingIntent to state its mutability; OR-ing
			// keeps the caller's other flags intact.
			tmpFlags |= PendingIntent.FLAG_IMMUTABLE;
		}

		return PendingIntent.getActivity(context, requestCode, intent, tmpFlags);
	}

	public static PendingIntent createServicePendingIntent(final Context context, final int requestCode,
			final Intent intent, final int flags) {

		int tmpFlags = flags;

		if (FileUtils.isAndroid12OrLater) {
			tmpFlags |= PendingIntent.FLAG_IMMUTABLE;
		}

		return PendingIntent.getService(context, requestCode, intent, tmpFlags);
	}
}
