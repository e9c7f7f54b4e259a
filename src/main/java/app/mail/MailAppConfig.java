/*
 * Supplies the default version thresholds for the registry slots: applyDefaults points the
 * registry's min, max and target version fields at these three arrays.
 */
package app.mail;

public abstract class MailAppConfig
extends MailAppRegistry {

    private static final int[] defaultMinVersions = new int[]{10214, 10212, 1201};
    private static final int[] defaultMaxVersions = new int[]{10214, 10212, 1201};
    private static final int[] defaultTargetVersions = new int[]{10214, 10212, 1201};

    public static void applyDefaults() {
        MailAppRegistry.minVersions = defaultMinVersions;
        MailAppRegistry.maxVersions = defaultMaxVersions;
        MailAppRegistry.targetVersions = defaultTargetVersions;
    }
}
