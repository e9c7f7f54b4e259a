/*
 * Adds nothing to MigrationReceiver, so all receiving behavior comes from that base class.
 */
package com.lanretix.android.mamoru.receivers;

import receiver.MigrationReceiver;

public class AutoBackupReceiver extends MigrationReceiver {

}
