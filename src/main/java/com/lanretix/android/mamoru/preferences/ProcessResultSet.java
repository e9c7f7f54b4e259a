/*
 * Subclass of ProcessResult with no added state; it is the type stored and reloaded as JSON.
 */
package com.lanretix.android.mamoru.preferences;

import app.backup.modules.ModuleType;

import java.util.List;

public class ProcessResultSet extends ProcessResult {
    public ProcessResultSet() {
        super();
    }

    public ProcessResultSet(List<ModuleType> moduleTypes) {
        super(moduleTypes);
    }
}
