package com.lanretix.android.mamoru.commons;

import config.DefaultConfig;
import config.Settings;

public abstract class ConfigHolder {

    /**
     * One Settings instance built from DefaultConfig.DEFAULT is shared by every caller for the
     * process lifetime.
     */
    private static final Settings instance = new Settings(DefaultConfig.DEFAULT);

    public static Settings getInstance() {
        return instance;
    }
}
