/*
 * Reports whether the given context is ready by delegating to ReadyState.isReady.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

import process.ReadyState;

public abstract class ContextChecker {
    public static boolean checkReady(Context context) {
        return ReadyState.isReady(context);
    }
}
