/*
 * Adds the two operations a proxy dispatches to: restore and backup.
 */
package backup.process;

public interface BackupRestoreOperations extends Process {
    void restore();
    void backup();
}
