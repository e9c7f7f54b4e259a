package app.mail;

import com.lanretix.android.ausdbackup.process.mail.MailResultReceiver;

/**
 * Result receiver of the mail app in slot 2 (its class name is that slot's receiver entry).
 */
public class MailAppBase
extends MailResultReceiver {

    @Override
    protected String[] getActionNames() {
        return MailAppRegistry.getPackageInfo(2);
    }
}
