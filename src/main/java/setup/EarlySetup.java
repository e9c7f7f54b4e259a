package setup;

import ContextProvider.AppContext;

import config.ServerUrls;

/**
 * The first set-up step of the application's start, run right after the context and the crash
 * reporter are ready: it reads the settings later steps and screens depend on.
 */
public final class EarlySetup {
    private EarlySetup() {
    }

    public static void run() {
        // The info server's base URL is read before any screen starts a request.
        ServerUrls.init(AppContext.getAppContext());
    }
}
