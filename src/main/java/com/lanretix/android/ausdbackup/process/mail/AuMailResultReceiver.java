/*
 * Gates the inherited result handling with a registration count shared by every instance.
 * register() raises the count and, on its first call, caches four accepted actions. onReceive
 * drops broadcasts while the count is zero, forwards accepted ones through the parent handler and
 * then lowers the count. Each register() call therefore admits one matching broadcast.
 */
package com.lanretix.android.ausdbackup.process.mail;

import android.content.Context;
import android.content.Intent;

import app.mail.MailAppRegistry;

import com.lanretix.android.mamoru.commons.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AuMailResultReceiver extends MailResultReceiver {
    private static final String TAG = AuMailResultReceiver.class.getSimpleName();
    /**
     * Shared by every instance, and also the lock object for register and unregister.
     */
    private static final AtomicInteger registerCount = new AtomicInteger(0);

    /**
     * Built once on the first register() call and never rebuilt. It holds the same four indices
     * that the parent maps to result actions.
     */
    private static ArrayList actionNames = null;

    public AuMailResultReceiver() {
        super();
    }

    /**
     * Registration
     */
    public static void register() {
        synchronized (registerCount) {
            int count = registerCount.incrementAndGet();
            AppLogger.debug(TAG, "[register] count=" + count);
            if (actionNames == null) {
                String[] strArray = MailAppRegistry.getPackageInfo(1);

                actionNames = new ArrayList();
                actionNames.add(strArray[12]);
                actionNames.add(strArray[15]);
                actionNames.add(strArray[9]);
                actionNames.add(strArray[11]);
            }
        }
    }

    /**
     * Cancel registration
     */
    public static void unregister() {
        synchronized (registerCount) {
            int count = registerCount.get();
            AppLogger.debug(TAG, "[unregister] count=" + count);
            if (count > 0) {
                // Decrements only when the count is positive, so extra unregister calls leave the
                // count at zero rather than negative.
                registerCount.decrementAndGet();
            }
        }
    }

    @Override
    protected String[] getActionNames() {
        return MailAppRegistry.getPackageInfo(1);
    }

    /**
     * Receiving receiver.
     *
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int count = registerCount.get();
        if (count <= 0) {
            AppLogger.warn(TAG, "[onReceive] not registered : count="+ count);
            return;
        }

        String action = intent.getAction();
        if (actionNames != null && actionNames.contains(action)) {
            super.onReceive(context, intent);

            // unregister receiver
            AppLogger.debug(TAG, "[onReceive] to unregister");
            // Consumes this registration, so a second matching broadcast is dropped unless
            // register() has run again.
            unregister();
        } else {
            AppLogger.warn(TAG, "[onReceive] Illegal action=" + action);
        }
    }
}
