package app.contacts.query;

import android.content.Context;

import ContextProvider.AppContext;
import app.mail.MailAppRegistry;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

/**
 * Device-level support checks shared by subclasses. The subclass installs the handler.
 */
public abstract class DeviceSupport {
	
	private static String cachedModel;
	private static boolean supported;
	protected static Handler2 handler;

	public static String getDeviceModel() {
		return AccountHelper.getDeviceModel();
	}

	public static boolean isSupportedForDevice() {
		return resolveSupport(AppContext.getAppContext(), getDeviceModel());
	}

	/**
	 * Once a non-null value is found, cachedModel is set. Every later call then returns the stored
	 * result and ignores both arguments. A null context skips the lookup and returns the last
	 * result, initially false.
	 */
	synchronized public static boolean resolveSupport(Context context, String model) {
		if (context != null && cachedModel == null) {
			String support = AccountHelper.getPreferenceValue(context, model);
			supported = StringUtils.isNotEmpty(support);
			// A null value leaves the cache unset, so the next call looks up again.
			if (support != null) {
				cachedModel = model;
			}
		}
		return supported;
	}

	public static boolean isDataDefenderEnabled() {
		return MailAppRegistry.isSupported();
	}

	public static boolean isUnsupportedDevice() {
		boolean result = false;
		// When external storage is writable, the device is never reported unsupported.
		if (FileUtils.canWriteExternal) {
			result = false;
		} else {
			String model = getDeviceModel();
			result = DefaultAppSettings.create(AppContext.getAppContext()).isNoSupport(model);
			if (result) {
				AppLogger.info(TAG, "[isNotSupportDataDefender] " + model + " is not supported");
			}
		}
		return result;
	}

	/**
	 * Delegates to whatever handler a subclass installed.
	 */
	synchronized public static boolean dispatch(Context context, boolean paramBoolean) {
		return handler.handle(context, paramBoolean);
	}

	public static boolean dispatch(boolean paramBoolean) {
		return dispatch(AppContext.getAppContext(), paramBoolean);
	}

	private static final String TAG = "e";

	protected abstract static class Handler2 {
		public abstract boolean handle(Context paramContext, boolean paramBoolean);
	}
}
