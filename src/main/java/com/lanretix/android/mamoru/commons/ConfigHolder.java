package com.lanretix.android.mamoru.commons;

import org.greenrobot.eventbus.EventBus;

public abstract class ConfigHolder {

    /**
     * One EventBus instance built with the default settings is shared by every caller for the
     * process lifetime.
     */
    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }
}
