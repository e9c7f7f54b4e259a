/*
 * Broadcast receiver that, on a package-replaced broadcast, migrates SD backup data on a new
 * background thread. Intents with an empty action are dropped before doReceive, which subclasses
 * can override.
 */
package receiver;

import androidx.legacy.content.WakefulBroadcastReceiver;

import android.content.Context;
import android.content.Intent;

import app.contacts.query.FileUtils;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

public abstract class MigrationReceiver extends WakefulBroadcastReceiver {
    private static final String TAG;

    static {
        TAG = "b";
    }

    private static void runMigration(Context context) {
        FileUtils.migrateSdBackupData(context);
    }

    private void startMigration(Context context) {
        AppLogger.debug(TAG, "[migrationSDData]");
        // Runs on its own thread so onReceive doesn't wait; nothing reports when or whether
        // migration finished.
        new Thread(() -> runMigration(context)).start();
    }

    protected void doReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.debug(TAG, "[doReceive] action = " + action);
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            startMigration(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.debug(TAG, "[onReceive] action = " + action);
        if (StringUtils.isEmpty(action)) {
            return;
        }
        doReceive(context, intent);
    }
}
