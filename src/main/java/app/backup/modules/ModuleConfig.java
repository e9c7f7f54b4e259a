package app.backup.modules;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the one event bus of the module events, built with the default config when the class loads.
 */
public abstract class ModuleConfig {

    private static final EventBus sConfig = EventBus.builder().build();

    public static EventBus getConfig() {
        return sConfig;
    }
}
