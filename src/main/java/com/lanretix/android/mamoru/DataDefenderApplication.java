/*
 * Application class that adds nothing beyond the AppContext base it extends.
 */
package com.lanretix.android.mamoru;

import ContextProvider.AppContext;

public class DataDefenderApplication extends AppContext {
}
