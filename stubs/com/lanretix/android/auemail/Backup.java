// Stand-in for the mail partner app com.lanretix.android.auemail: its backup receiver (export size, export, import, cancel).
package com.lanretix.android.auemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Answers each request with its *_result broadcast to the caller's calling_class; result 1 is done, 3 failed. */
public class Backup extends BroadcastReceiver {
    private static final String P = "com.lanretix.android.auemail.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent reply = new Intent();
        reply.setClassName(intent.getStringExtra("calling_package"), intent.getStringExtra("calling_class"));
        int result = 1;
        if ((P + "export_size_request").equals(action)) {
            reply.setAction(P + "export_size_result");
            reply.putExtra("size", (double) MailStore.estimatedSize());
        } else if ((P + "export_request").equals(action)) {
            reply.setAction(P + "export_result");
            String dir = intent.getStringExtra("path");
            try {
                if (dir != null) {
                    String name = "mail_" + System.currentTimeMillis() + ".zip";
                    try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                        MailStore.export(out);
                    }
                    reply.putExtra("fileName", name);
                } else {
                    try (OutputStream out = context.getContentResolver().openOutputStream(intent.getData())) {
                        MailStore.export(out);
                    }
                }
                reply.putExtra("total_count", MailStore.all().size());
                reply.putExtra("success_count", MailStore.all().size());
            } catch (Exception e) {
                android.util.Log.w("auemail.Backup", action, e);
                result = 3;
            }
        } else if ((P + "import_request").equals(action)) {
            reply.setAction(P + "import_result");
            int count = 0;
            try {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra("data");
                ArrayList<String> paths = intent.getStringArrayListExtra("path");
                int n = uris != null ? uris.size() : paths.size();
                for (int i = 0; i < n; i++) {
                    try (InputStream in = uris != null ? context.getContentResolver().openInputStream(uris.get(i))
                            : new FileInputStream(paths.get(i))) {
                        count += MailStore.importArchive(in);
                    }
                }
                reply.putExtra("total_count", count);
                reply.putExtra("success_count", count);
            } catch (Exception e) {
                android.util.Log.w("auemail.Backup", action, e);
                result = 3;
            }
        } else {
            return; // export_cancel / import_cancel: nothing runs in the background here
        }
        reply.putExtra("result", result);
        context.sendBroadcast(reply);
    }
}
