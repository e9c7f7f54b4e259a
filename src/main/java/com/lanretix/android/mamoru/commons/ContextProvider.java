/*
 * Declares a single accessor that supplies an Android Context to callers.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
