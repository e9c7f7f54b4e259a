/*
 * Base receiver that turns a mail app's result broadcast into one of four in-app result actions.
 * It rebroadcasts the result with the original extras through LocalBroadcastManager, so only
 * receivers in this process see it. Subclasses supply the table of action names that the incoming
 * action is compared against.
 */
package com.lanretix.android.ausdbackup.process.mail;

import app.contacts.query.FileUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.mamoru.commons.AppLogger;

public abstract class MailResultReceiver extends BroadcastReceiver {

    private static final String TAG = "a";

    /**
     * Must return at least 16 entries, because indices 0, 9, 11, 12 and 15 are read.
     */
    protected abstract String[] getActionNames();

    /**
     * コンストラクタ。
     */
    public MailResultReceiver() {
        super();
    }

    /**
     * 受信レシーバー。
     *
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        FileUtils.dumpIntent(TAG, intent);
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        String[] strArray = getActionNames();
        String appType = strArray[0];

        AppLogger.debug(TAG, "action=" + action + " extras=" + extras + " package=" + appType);

        Intent resultIntent = new Intent();
        // Calls equals on the table entry, so a null incoming action matches nothing instead of
        // throwing.
        if (strArray[12].equals(action)) {
            resultIntent.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT");
        } else if (strArray[15].equals(action)) {
            resultIntent.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT");
        } else if (strArray[9].equals(action)) {
            resultIntent.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_SIZE");
        } else if (strArray[11].equals(action)) {
            resultIntent.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_LAST_MOD");
        }

        if (extras != null) {
            // Extras are copied unchanged, so whatever the mail app reported reaches the local
            // listeners.
            resultIntent.putExtras(extras);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);
    }
}
