package backup.process;

/**
 * Backup and Restore operations for processes.
 */
public interface BackupRestoreProcess extends BackupRestoreOperations {}
