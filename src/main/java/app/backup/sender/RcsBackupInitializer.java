/*
 * Installs the base intent factory that DeviceInfo's receiver-based backup checks require
 * beforehand.
 */
package app.backup.sender;

public abstract class RcsBackupInitializer extends DeviceInfo {

    public static void initialize() {
        intentFactory = new DefaultIntentFactory();
    }

    private static class DefaultIntentFactory extends IntentFactory {
    }
}
