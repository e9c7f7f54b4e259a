/*
 * Queries the PackageManager about another app: whether it is installed and enabled, whether it is
 * a "_Stub" build and whether its version is new enough. It also builds an intent for that app's
 * system settings page. checkAppStatus folds these checks into one InstallStatus, and the boolean
 * helpers each answer a single question. Every lookup goes through the given Context's
 * PackageManager, and none changes any app's state.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public abstract class PackageUtils {

    /**
     * Opens the system app-details screen for packageName.
     */
    public static Intent createAppSettingsIntent(final String packageName) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    public enum InstallStatus {
        Normal,
        NotInstalled,
        Unable,
        Stub,
        NotSupportVersion,
    }

    /**
     * Checks run in a fixed order, and the first match wins: disabled, then stub, then too old,
     * then Normal. A disabled app with an old version therefore reports Unable. Any exception,
     * such as an absent package or a null versionName, leaves NotInstalled.
     */
    public static InstallStatus checkAppStatus(final Context context, final String packageName, int supportVersion) {
        AppLogger.logStart("packageName=" + packageName + " supportVersionCode=" + supportVersion);
        InstallStatus result = InstallStatus.NotInstalled;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                final int enabled = packageManager.getApplicationEnabledSetting(packageName);
                // DEFAULT counts as enabled. Any other state, such as DISABLED or DISABLED_USER,
                // gives Unable.
                if (enabled != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        && enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    result = InstallStatus.Unable;
                    AppLogger.verbose("enable=" + enabled);
                } else  if (packageInfo.versionName.endsWith("_Stub") && packageInfo.versionCode == 0) {
                    result = InstallStatus.Stub;
                    AppLogger.verbose("versionName=" + packageInfo.versionName + " versionCode=" + packageInfo.versionCode);
                } else if (packageInfo.versionCode < supportVersion) {
                    result = InstallStatus.NotSupportVersion;
                    AppLogger.verbose("versionCode=" + packageInfo.versionCode);
                } else {
                    result = InstallStatus.Normal;
                }
            }
        } catch (final Throwable t) {
            AppLogger.debug(t);
        }
        AppLogger.logEnd("ret=" + result);
        return result;
    }

    /**
     * Returns true when no launcher activity matches, which includes an uninstalled package.
     * Otherwise the enabled state decides, with DEFAULT and ENABLED counting as enabled.
     */
    public static boolean isAppEnabledOrAbsent(final Context context, final String packageName) {
        if (!hasLauncherActivity(context, packageName)) {
            return true;
        }
        AppLogger.logStart(packageName);
        final PackageManager packageManager = context.getPackageManager();
        final int enabled = packageManager.getApplicationEnabledSetting(packageName);
        boolean result = (enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        AppLogger.logEnd("result=" + result);
        return result;
    }

    public static boolean hasLauncherActivity(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        AppLogger.verbose(packageName);
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // GET_DISABLED_COMPONENTS keeps disabled launcher activities in the list, so a disabled
        // app still counts as present and reaches the enabled-state check.
        final List<?> pkgAppsList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_DISABLED_COMPONENTS);
        for (final Object obj : pkgAppsList) {
            ResolveInfo info = (ResolveInfo) obj;
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo.packageName.equals(packageName)) {
                AppLogger.verbose("true");
                return true;
            }
        }
        AppLogger.verbose("false");
        return false;
    }

    /**
     * True only when the package is installed and its versionCode is at least supportVersion.
     * Absence or any lookup error gives false.
     */
    public static boolean isVersionSupported(final Context context, final String packageName, final int supportVersion) {
        final PackageManager packageManager = context.getPackageManager();
        int subAppVersionCode;
        try {
            AppLogger.verbose(packageName);
            subAppVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            AppLogger.verbose("versionCode=" + subAppVersionCode + " SUPPORT_VER=" + supportVersion);
            if (subAppVersionCode >= supportVersion) {
                AppLogger.verbose("true");
                return true;
            }
        } catch (Throwable t) {
            AppLogger.debug(t);
        }
        return false;
    }
}
