/*
 * Type returned by ModuleFactory; adds nothing to BackupInfoSource's two getters.
 */
package app.backup.modules;

public interface BackupModule extends BackupInfoSource {
}
