/*
 * Concrete form of BaseChatThread whose CREATOR rebuilds instances from a Parcel through the
 * protected constructor, which Android needs to unparcel it.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ChatThread extends BaseChatThread {

	public ChatThread(Bundle bundle) {
		super(bundle);
	}

	protected ChatThread(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<ChatThread> CREATOR = new Parcelable.Creator<ChatThread>() {
		@Override
		public ChatThread createFromParcel(Parcel in) {
			return new ChatThread(in);
		}

		@Override
		public ChatThread[] newArray(int size) {
			return new ChatThread[size];
		}
	};
}
