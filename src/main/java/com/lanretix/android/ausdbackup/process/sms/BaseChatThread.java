/*
 * Carries the result of a chat-room list request (room list URI, thread count, estimated size and
 * error code) so it can be passed between Android components as a Parcelable. The bundle
 * constructor fills the data fields only when the response status flag is true, and otherwise
 * records just the error code. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: uri, totalThreads, totalSize, errorCode.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.commons.AppLogger;

public abstract class BaseChatThread implements Parcelable {

	protected static final String TAG = "BaseChatThread";
	// 4 GiB
	private static final long MAX_STORAGE_BYTES = (long) Math.pow(1024, 3) * 4;

	// Error code reported when the response status is false
	private int errorCode = 0;

	private Uri uri;
	private int totalThreads;
	protected long totalSize;

	public BaseChatThread(Bundle bundle) {

		// A null bundle leaves every field at its default: null uri, zero counts and errorCode 0.
		if (bundle == null) {
			return;
		}
		// A missing status key reads as false, so a bundle without it takes the error path, and a
		// missing error code reads as 0.
		if (!bundle.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
			errorCode = bundle.getInt("com.lanretix.android.cmail.EXTRA_RESPONSE_ERROR_CODE");
			return;
		}
		// Each key is optional, and an absent key keeps that field's default.
		if (bundle.containsKey("com.lanretix.android.cmail.EXTRA_URI_ROOM_LIST")) {
			uri = bundle.getParcelable("com.lanretix.android.cmail.EXTRA_URI_ROOM_LIST");
		}
		if (bundle.containsKey("com.lanretix.android.cmail.EXTRA_TOTAL_THREADS")) {
			totalThreads = bundle.getInt("com.lanretix.android.cmail.EXTRA_TOTAL_THREADS");
		}
		if (bundle.containsKey("com.lanretix.android.cmail.EXTRA_ESTIMATED_SIZE")) {
			totalSize = bundle.getLong("com.lanretix.android.cmail.EXTRA_ESTIMATED_SIZE");
		}

		AppLogger.debug(TAG, "uri: " + uri + ", totalThreads: " + totalThreads + ", totalSize: " + totalSize);
	}

	protected BaseChatThread(Parcel in) {
		uri = in.readParcelable(Uri.class.getClassLoader());
		totalThreads = in.readInt();
		totalSize = in.readLong();
		errorCode = in.readInt();
	}

	public long getTotalSize() {
		return totalSize;
	}

	public Uri getUri() {
		return uri;
	}

	public boolean isStorageExceeded() {
		return isSizeExceeded(totalSize);
	}

	public boolean isSizeExceeded(long sizeByte) {
		AppLogger.debug(TAG, "[isExceededMaxValueStorage] sizeByte:" + sizeByte);
		// The comparison is inclusive, so 4294967296 bytes counts as exceeded and 4294967295 does
		// not.
		return sizeByte >= MAX_STORAGE_BYTES;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor, or unparcelled fields would receive
		// the wrong values.
		dest.writeParcelable(uri, flags);
		dest.writeInt(totalThreads);
		dest.writeLong(totalSize);
		dest.writeInt(errorCode);
	}
}
