/*
 * Names the kinds of process; BackupTarget.isSDTarget uses them to choose which items apply.
 */
package com.lanretix.android.mamoru.preferences;

public enum ProcessType {
    /** バックアップ中 */
    Backup,
    /** レストア中 */
    Restore,
    Delete,
    Status,
    Main,
    Sub,
    AutoBackup,
    DefaultCheck,
    InList,

    StatusMain2,
    Deprecated,
    Repeal,
    Wizard,
}
