// Stand-in for the messaging partner app com.lanretix.android.cmail: its SMS backup receiver (vmessage.backup.* requests).
package com.lanretix.android.cmail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cmail.MessageStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Answers export/import/last-modified requests with a result broadcast to the caller's calling_class. */
public class SmsBackupRestoreReceiver extends BroadcastReceiver {
    private static final String PREFIX = "com.lanretix.android.cmail.vmessage.backup.";
    /** result codes: 1 done, 3 failed. */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent reply = new Intent();
        reply.setClassName(intent.getStringExtra("calling_package"), intent.getStringExtra("calling_class"));
        if ((PREFIX + "export_request").equals(action)) {
            reply.setAction(PREFIX + "export_result");
            String name = "sms_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".zip";
            try {
                MessageStore.export(new File(intent.getStringExtra("path"), name), null);
                reply.putExtra("result", RESULT_OK);
                reply.putExtra("fileName", name);
            } catch (Exception e) {
                android.util.Log.w("cmail.SmsBackup", action, e);
                reply.putExtra("result", RESULT_FAILED);
            }
        } else if ((PREFIX + "import_request").equals(action)) {
            reply.setAction(PREFIX + "import_result");
            int result = RESULT_OK;
            ArrayList<String> paths = intent.getStringArrayListExtra("path");
            try {
                for (String path : paths) {
                    MessageStore.importFile(new File(path));
                }
            } catch (Exception e) {
                android.util.Log.w("cmail.SmsBackup", action, e);
                result = RESULT_FAILED;
            }
            reply.putExtra("result", result);
        } else if ((PREFIX + "export_last_modified_request").equals(action)) {
            reply.setAction(PREFIX + "export_last_modified_result");
            long last = 0;
            for (MessageStore.Message m : MessageStore.all()) {
                last = Math.max(last, m.date);
            }
            reply.putExtra("last_modified", last);
        } else {
            return; // cancels: nothing is running in the background here
        }
        context.sendBroadcast(reply);
    }
}
