// Stand-in for the messaging partner app com.lanretix.android.cmail: its RCS backup receiver (room list, export, restore).
package com.lanretix.android.cmail.backup.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cmail.MessageStore;
import com.lanretix.android.cmail.backup.api.provider.RoomListProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/** Answers GET_ROOM_LIST, REQUEST_EXPORT and REQUEST_RESTORE with RESPONSE_* (and FINISH_*) to the calling package. */
public class BackupRestoreReceiverDangerous extends BroadcastReceiver {
    static final String P = "com.lanretix.android.cmail.";
    /** Set to make the next exports fail (as when the app's storage is full). */
    public static boolean failExport = false;

    static Intent reply(Intent request, String action, boolean ok) {
        Intent reply = new Intent(P + "action." + action);
        reply.setPackage(request.getStringExtra(P + "EXTRA_PACKAGE_NAME"));
        reply.putExtra(P + "EXTRA_RESPONSE_STATUS", ok);
        return reply;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((P + "action.GET_ROOM_LIST").equals(action)) {
            Intent reply = reply(intent, "RESPONSE_ROOM_LIST", true);
            int threads = RoomListProvider.threads().size();
            reply.putExtra(P + "EXTRA_URI_ROOM_LIST", RoomListProvider.ROOMS);
            reply.putExtra(P + "EXTRA_TOTAL_THREADS", threads);
            reply.putExtra(P + "EXTRA_ESTIMATED_SIZE", MessageStore.all().size() * RoomListProvider.messageSize);
            context.sendBroadcast(reply);
        } else if ((P + "action.REQUEST_EXPORT").equals(action)) {
            String[] rooms = intent.getStringArrayExtra(P + "EXTRA_ROOM_LIST");
            List<String> ids = rooms != null ? Arrays.asList(rooms) : null;
            boolean ok = !failExport;
            try {
                if (!ok) {
                    throw new java.io.IOException("no space");
                }
                File tmp = File.createTempFile("rcs", ".zip", context.getCacheDir());
                MessageStore.export(tmp, ids);
                copy(new java.io.FileInputStream(tmp), context.getContentResolver().openOutputStream(intent.getData()));
                tmp.delete();
            } catch (Exception e) {
                android.util.Log.w("cmail.RcsBackup", action, e);
                ok = false;
            }
            context.sendBroadcast(reply(intent, "RESPONSE_EXPORT", ok));
            if (ok) {
                context.sendBroadcast(reply(intent, "FINISH_EXPORT", true));
            }
        } else if ((P + "action.REQUEST_RESTORE").equals(action)) {
            boolean ok = true;
            try {
                File tmp = File.createTempFile("rcs", ".zip", context.getCacheDir());
                copy(context.getContentResolver().openInputStream(intent.getData()), new FileOutputStream(tmp));
                MessageStore.importFile(tmp);
                tmp.delete();
            } catch (Exception e) {
                android.util.Log.w("cmail.RcsBackup", action, e);
                ok = false;
            }
            context.sendBroadcast(reply(intent, "RESPONSE_RESTORE", ok));
            if (ok) {
                context.sendBroadcast(reply(intent, "FINISH_RESTORE", true));
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                o.write(buf, 0, n);
            }
        }
    }

}
