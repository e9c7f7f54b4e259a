/*
 * Receives result broadcasts from the messaging app and re-sends them inside this process through
 * LocalBroadcastManager under this app's own action names, copying the extras across unchanged.
 * Each known incoming action maps to one outgoing action, and on unsupported devices nothing is
 * relayed. The RCS receivers reuse this logic without changes.
 */
package com.lanretix.android.ausdbackup.process.sms;

import app.contacts.query.FileUtils;
import app.contacts.query.DeviceSupport;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.mamoru.commons.AppLogger;

public class SmsResultReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is dumped before the device check, so it is logged even when the relay is
        // skipped.
        FileUtils.dumpIntent(TAG, intent);
        if (DeviceSupport.isUnsupportedDevice()) {
            return;
        }
        String action = intent.getAction();
        AppLogger.debug(TAG, "[onReceive] action = " + action);
        // If the incoming action matches none of the branches, openIntent keeps no action but is
        // still sent with the extras.
        Intent openIntent = new Intent();
        // Calling equals on the constant keeps a null action from throwing.
        if ("com.lanretix.android.cmail.vmessage.backup.export_result".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT");
        } else if ("com.lanretix.android.cmail.vmessage.backup.import_result".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_IMPORT");
        } else if ("com.lanretix.android.cmail.vmessage.backup.export_last_modified_result".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT_LAST_MOD");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_RCS_STATUS".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_RCS_STATUS");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_CANCEL_EXPORT".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_CANCEL_EXPORT");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_CANCEL_RESTORE".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_CANCEL_IMPORT");
        } else if ("com.lanretix.android.cmail.action.FINISH_EXPORT".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_EXPORT");
        } else if ("com.lanretix.android.cmail.action.FINISH_RESTORE".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_IMPORT");
        } else if ("com.lanretix.android.cmail.action.NOTIFY_PROGRESS".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_NOTIFY_PROGRESS");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_ROOM_LIST".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_ROOM_LIST");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_EXPORT".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_EXPORT");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_RESTORE".equals(action)) {
            openIntent
                    .setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_IMPORT");
        }
        // getExtras returns null for an intent with no extras, so copying is skipped, and
        // otherwise every key keeps its original name for local listeners.
        Bundle configBundle = intent.getExtras();
        if (configBundle != null) {
            openIntent.putExtras(configBundle);
        }
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(openIntent);
    }
}
