/*
 * Reports network state through ConnectivityManager's NetworkInfo queries. getNetworkType checks
 * the connection kinds in a fixed order and names the first one that is connected. The other
 * methods are independent checks that each fetch the ConnectivityManager from the given context.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtils {

    /**
     * Checks in priority order: wifi, then WiMAX, then mobile. For example, with wifi and mobile
     * both connected the result is "wifi". Returns "unknown" when none is connected.
     */
    public static String getNetworkType(Context context) {
        if (isWifiConnected(context)) {
            return "wifi";
        }

        if (isWimaxConnected(context)) {
            return "wimax";
        }

        if (isMobileConnected(context)) {
            // Roaming is read from the active network, not from the mobile network queried just
            // above.
            return isRoaming(context) ? "mobile-roaming" : "mobile";
        }

        return "unknown";
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo mobileNetworkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean result = false;
        // getNetworkInfo gives null when the device has no network of this type, which counts as
        // not connected.
        if (mobileNetworkInfo != null) {
            result = mobileNetworkInfo.isConnected();
        }
        return result;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = isActiveNetworkOnline(connectivityManager);
        AppLogger.debug("NetworkUtils","[NetworkUtils] isOnline = " + result);
        return result;
    }

    /**
     * check network connection status
     */
    public static boolean isActiveNetworkOnline(ConnectivityManager connectivityManager) {
        // A null active network, meaning no default network, reports offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean result = false;
        if (networkInfo != null) {
            result = networkInfo.isConnected();
        }
        return result;
    }

    public static boolean isRoaming(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Roaming is only reported for a connected active network; with no connection the result
        // is false.
        boolean isOnline = ((activeNetwork != null) && activeNetwork.isConnected());
        if (isOnline) {
            return activeNetwork.isRoaming();
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device without wifi gives null here and is reported as not connected.
        if (network != null) {
            boolean result = network.isConnected();
            AppLogger.debug("NetworkUtils","[NetworkUtils] isWifiConnected = " + result);
            return result;

        }
        AppLogger.debug("NetworkUtils","[NetworkUtils] isWifiConnected = false");
        return false;
    }


    public static boolean isWimaxConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Same null handling as the mobile check: no WiMAX network means not connected.
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        boolean result = false;
        if (networkInfo != null) {
            result = networkInfo.isConnected();
        }
        return result;
    }

}
