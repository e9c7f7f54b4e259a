package app.mail;

import com.lanretix.android.ausdbackup.process.mail.MailResultReceiver;

/**
 * Base receiver type whose class name is the result receiver entry for slot 2.
 */
public abstract class MailAppBase
extends MailResultReceiver {
}
