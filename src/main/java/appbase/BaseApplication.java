package appbase;

import android.app.Application;

/**
 * The framework Application that ContextProvider.AppContext builds on.
 */
public abstract class BaseApplication extends Application {
}
