/*
 * Concrete result receiver that supplies registry entry 0 as its action table; all forwarding
 * logic is inherited.
 */
package com.lanretix.android.ausdbackup.process.mail;

import app.mail.MailAppRegistry;

public class AuEMailResultReceiver extends MailResultReceiver {

    public AuEMailResultReceiver() {
        super();
    }

    @Override
    protected String[] getActionNames() {
        return MailAppRegistry.getPackageInfo(0);
    }
}
