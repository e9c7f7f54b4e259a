package app.contacts.query;

import android.content.Context;

public abstract class DataDefenderBootstrap extends DeviceSupport {
	public static void install() {
		// After install, dispatch always returns false.
		handler = new DisabledHandler();
	}

	private static class DisabledHandler extends Handler2 {

		@Override
		public boolean handle(Context paramContext, boolean paramBoolean) {
			return false;
		}
	}
}
