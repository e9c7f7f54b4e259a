/*
 * Receiver that adds nothing of its own, so each broadcast goes through SmsResultReceiver's relay
 * into a local broadcast.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.content.Context;
import android.content.Intent;

public class RcsDataResultReceiver extends SmsResultReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
