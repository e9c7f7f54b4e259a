package app.contacts.query;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import ContextProvider.AppContext;
import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.file.AccountInfoResponse;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

/**
 * Static per-process caches over DefaultAppSettings lookups.
 */
public abstract class AccountHelper {
	private static String accountName, accountType, deviceModel;
	private static String cachedModelValue;
	private static String cachedModelName;
	private static String cachedModelFlag;

	/**
	 * The stored account name wins and is remembered. When settings have none, the last remembered
	 * name is returned, which may be null.
	 */
	public synchronized static String getAccountName(Context context) {
		String result = null;
		AccountInfoResponse.ContactAccount contactAccount = DefaultAppSettings.create(context).getContactAccount();
		if (contactAccount != null && contactAccount.getAccountName() != null) {
			result = contactAccount.getAccountName();
			accountName = contactAccount.getAccountName();
		} else {
			result = accountName;
		}
		return result;
	}

	public synchronized static String getAccountType(Context context) {
		String result = null;
		AccountInfoResponse.ContactAccount contactAccount = DefaultAppSettings.create(context).getContactAccount();
		if (contactAccount != null && contactAccount.getAccountType() != null) {
			result = contactAccount.getAccountType();
			accountType = contactAccount.getAccountType();
		} else {
			result = accountType;
		}
		return result;
	}

	/**
	 * Only a lookup for this device's own model, with a non-empty result, is cached. Other models
	 * always go to settings.
	 */
	public static String getPreferenceValue(Context context, String modelFlag) {
		String result = null;
		boolean sameValue = TextUtils.equals(modelFlag, getDeviceModel());
		if (StringUtils.isNotEmpty(cachedModelValue) && sameValue) {
			result = cachedModelValue;
		} else {
			result = DefaultAppSettings.create(context).getCalendarAccountName(modelFlag);
			if (sameValue && StringUtils.isNotEmpty(result)) {
				cachedModelValue = result;
			}
		}
		return result;
	}

	public static String getCachedModelValue(Context context, String model) {
		String result = null;
		boolean sameModel = TextUtils.equals(model, getDeviceModel());
		// Unlike getPreferenceValue, this caches any non-null result, including an empty string.
		if (cachedModelName != null && sameModel) {
			result = cachedModelName;
		} else {
			result = DefaultAppSettings.create(context).getCalendarAccountType(model);
			if (sameModel && result != null) {
				cachedModelName = result;
			}
		}
		return result;
	}

	public static String getCachedModelName(Context context, String modelFlag) {
		String result = null;
		boolean sameValue = TextUtils.equals(modelFlag, getDeviceModel());
		if (cachedModelFlag != null && sameValue) {
			result = cachedModelFlag;
		} else {
			result = DefaultAppSettings.create(context).getCalendarOwnerAccount(modelFlag);
			if (sameValue && result != null) {
				cachedModelFlag = result;
			}
		}
		return result;
	}

	/**
	 * Computed once with all whitespace removed, for example "AB 12 C" becomes "AB12C". Model
	 * lookups compare against this form.
	 */
	public static synchronized String getDeviceModel() {
		if (deviceModel == null) {
			deviceModel = Build.MODEL.replaceAll("\\s", "");
		}
		return deviceModel;
	}

	public static boolean isValueSet(String modelFlag) {
		return StringUtils.isNotEmpty(getCachedModelValue(AppContext.getAppContext(), modelFlag));
	}

	public static boolean isWhitelisted(String modelFlag) {
		return DefaultAppSettings.create(AppContext.getAppContext()).isMultiAccount(modelFlag);
	}

	public static boolean isPrivacyEnabled(String modelFlag) {
		return DefaultAppSettings.create(AppContext.getAppContext()).isBodyCalendarAccount(modelFlag);
	}

	public static boolean isGoogleAccount(BaseBRContacts.AccountInfo account) {
		return account != null && TextUtils.equals(account.getAccountType(), "com.google");
	}

	public static boolean isExcluded(String modelFlag) {
		return DefaultAppSettings.create(AppContext.getAppContext()).isHolidayCalendarDisplay(modelFlag);
	}

	public static boolean isHidden(String modelFlag) {
		return DefaultAppSettings.create(AppContext.getAppContext()).isNoBackupCalendarDisplayName(modelFlag);
	}

	/**
	 * A null or empty flag counts as protected without consulting settings.
	 */
	public static boolean isProtected(String modelFlag) {
		boolean result = true;
		if (StringUtils.isEmpty(modelFlag)) {
			result = true;
		} else {
			DefaultAppSettings settings = DefaultAppSettings.create(AppContext.getAppContext());
			result = settings.isRestoreIgnore(modelFlag);
		}
		return result;
	}

	public static boolean isRestricted(String modelFlag) {
		return DefaultAppSettings.create(AppContext.getAppContext()).isRestoreSearch(modelFlag);
	}

	/**
	 * True only if all four values are non-empty, modelFlag equals accountName and modelValue
	 * equals accountType. For example ("a","t","a","t") gives true, and ("a","","a","") gives
	 * false.
	 */
	public static boolean isSameAccountPair(String modelFlag, String modelValue, String accountName, String accountType) {
		boolean result = true;

		if (StringUtils.isEmpty(modelFlag) || StringUtils.isEmpty(modelValue) || StringUtils.isEmpty(accountName)
				|| StringUtils.isEmpty(accountType)) {
			result = false;
		} else if (!modelFlag.equals(accountName) || !modelValue.equals(accountType)) {
			result = false;
		}

		return result;
	}

	public static boolean isMonitored(String modelFlag) {
		return DefaultAppSettings.create(AppContext.getAppContext()).isHolidayCalendarModel(modelFlag);
	}
}
