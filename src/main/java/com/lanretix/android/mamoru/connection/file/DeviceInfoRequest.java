/*
 * Seeds DevicePreferences from the bundled device list. assetsInit parses the asset through
 * BaseDeviceInfoRequest.getAssets and hands the result to setPreference with version 1.
 * setPreference walks the categories, skips those named neither Android nor aFP, and stores
 * mail-type models from the Android category.
 */
package com.lanretix.android.mamoru.connection.file;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.DevicePreferences;

import java.util.List;

public class DeviceInfoRequest extends BaseDeviceInfoRequest {
    private static final String TAG = DeviceInfoRequest.class.getSimpleName();

    public DeviceInfoRequest(int kind) {
        super(kind);
    }

    public static void assetsInit(Context context) {
        if (context == null) {
            AppLogger.warn(TAG, "[assetsInit] context null");
            return;

        }
        DevicePreferences devicePrefs = DevicePreferences.create(context);

        DeviceInfoResponse response = BaseDeviceInfoRequest.getAssets(context);
        // When context or the parsed asset is null, assetsInit returns before setPreference, so no
        // version is written in those cases.
        if (response == null) {
            AppLogger.error(TAG, "[assetsInit] assets response null");
            return;
        }
        setPreference(response, devicePrefs, 1);
    }

    public static void setPreference(@NonNull DeviceInfoResponse response, @NonNull DevicePreferences devicePrefs, int version) {
        try {

            List<DeviceInfoResponse.Category> categoryList = response.getCategories();
            if (categoryList == null) {
                AppLogger.warn(TAG, "[setPreference] categories null");
                return;
            }
            for (DeviceInfoResponse.Category category : categoryList) {

                // only Android category
                if (!category.isAndroid()) {
                    AppLogger.debug(TAG, "[setPreference] category=" + category.getCategoryName());
                    continue;
                }

                final List<DeviceInfoResponse.Device> devices = category.getDevices();
                if (devices == null) {
                    AppLogger.warn(TAG, "[setPreference] devices null category=" + category.getCategoryName());
                    continue;
                }

                // Only the category named Android feeds the model set; an aFP category passes the
                // isAndroid filter above but stores nothing.
                if (category.isSP()) {
                    BaseDeviceInfoRequest.setAuMarketMailTypeModels(devices, devicePrefs);
                }

            }

        } finally {
            // finally writes the version even when categories are null, a category is skipped or
            // an exception escapes, so the version marks the attempt rather than a successful
            // load.
            devicePrefs.setVersion(version);
        }
    }

}
