package com.lanretix.android.mamoru.preferences;

import android.content.Context;

/**
 * Concrete process preferences; every instance shares the same "process" file.
 */
public class ProcessPreferences extends BaseProcessPreferences {
    private ProcessPreferences(Context context) {
        super(context);
    }

    public static ProcessPreferences create(Context context) {
        return new ProcessPreferences(context);
    }
}
