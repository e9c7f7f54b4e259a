// Stand-in for the messaging partner app com.lanretix.android.cmail: its RCS status/cancel receiver.
package com.lanretix.android.cmail.backup.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Answers GET_RCS_STATUS (2000, normal) and the two cancels. */
public class BackupRestoreReceiverNormal extends BroadcastReceiver {
    /** The status the stand-in reports; 2000 is normal. */
    public static int status = 2000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent reply;
        if ((BackupRestoreReceiverDangerous.P + "action.GET_RCS_STATUS").equals(action)) {
            reply = BackupRestoreReceiverDangerous.reply(intent, "RESPONSE_RCS_STATUS", true);
            reply.putExtra(BackupRestoreReceiverDangerous.P + "EXTRA_RCS_STATUS", status);
        } else if ((BackupRestoreReceiverDangerous.P + "action.CANCEL_EXPORT").equals(action)) {
            reply = BackupRestoreReceiverDangerous.reply(intent, "RESPONSE_CANCEL_EXPORT", true);
        } else if ((BackupRestoreReceiverDangerous.P + "action.CANCEL_RESTORE").equals(action)) {
            reply = BackupRestoreReceiverDangerous.reply(intent, "RESPONSE_CANCEL_RESTORE", true);
        } else {
            return;
        }
        context.sendBroadcast(reply);
    }
}
