/*
 * Supplies the Android Context that the log writers need for preferences and the log directory.
 */
package app.logsave;

import android.content.Context;

public interface LogContextProvider {
	Context getContext();
}
