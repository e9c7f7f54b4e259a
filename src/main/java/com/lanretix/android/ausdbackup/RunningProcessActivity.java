/*
 * Adds nothing of its own; all behaviour comes from BackupRestoreActivity2.
 */
package com.lanretix.android.ausdbackup;

public class RunningProcessActivity extends BackupRestoreActivity2 {

}
