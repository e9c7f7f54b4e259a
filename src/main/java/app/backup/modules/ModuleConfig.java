package app.backup.modules;

import settings.DefaultConfig;
import settings.Settings;

/**
 * Holds one shared Settings instance built from the default config when the class loads.
 */
public abstract class ModuleConfig {

    private static final Settings sConfig = new Settings(DefaultConfig.DEFAULT);

    public static Settings getConfig() {
        return sConfig;
    }
}
