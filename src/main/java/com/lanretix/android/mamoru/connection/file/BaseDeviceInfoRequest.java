/*
 * Loads the bundled device list xml/devices.xml from app assets, parses it with Simple XML into a
 * DeviceInfoResponse, and records in DevicePreferences the device models that have a mail type.
 * getAssets opens the asset and hands the stream to getResponse, which reads it to a string and
 * parses it; any failure is logged and yields null rather than an exception. DeviceInfoRequest
 * calls both static paths.
 */
package com.lanretix.android.mamoru.connection.file;

import android.content.Context;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.FileUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.DevicePreferences;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.core.Persister;

public class BaseDeviceInfoRequest extends XmlRequestBase<DeviceInfoResponse> {
    private static final String TAG = BaseDeviceInfoRequest.class.getSimpleName();

    public BaseDeviceInfoRequest(int kind) {
        super(kind);
    }

    protected static DeviceInfoResponse getAssets(Context context) {
        DeviceInfoResponse response = null;
        if (context == null) {
            return null;
        }

        // try-with-resources closes the asset stream even when parsing fails; an open or read
        // error is logged and null is returned.
        try (InputStream is = context.getAssets().open("xml/devices.xml")) {
            response = BaseDeviceInfoRequest.getResponse(is);

        } catch (Exception e) {
            AppLogger.error(TAG, "[getAssets]", e);
        }

        return response;
    }

    protected static DeviceInfoResponse getResponse(InputStream is) {
        String xmlData = FileUtils.readStringFile(is);
        if (StringUtils.isNotEmpty(xmlData)) {
            try {
                Persister persister = new Persister();
                // strict=false lets elements absent from the DeviceInfoResponse mapping be skipped
                // instead of failing the read.
                DeviceInfoResponse response = persister.read(DeviceInfoResponse.class, xmlData, false);
                AppLogger.debug(TAG, "xml data\n" + response.toString());
                return response;
            } catch (Exception e) {
                AppLogger.error(TAG, "[getResponse]", e);
            }
        }
        return null;
    }

    protected static void setAuMarketMailTypeModels(final List<DeviceInfoResponse.Device> devices, DevicePreferences preferences) {
        // An anonymous HashSet is filled in its initializer: a model is added when its mailType is
        // non-empty, so for devices A (mailType set) and B (none) the stored set is {A}, and
        // duplicate model codes collapse into one entry.
        preferences.setMarketMailModels(new HashSet<String>() {
            {
                for (DeviceInfoResponse.Device device : devices) {
                    if (StringUtils.isNotEmpty(device.getMailType())) {
                        add(device.getModel());
                    }
                }
            }
        });
    }

    @Override
    public Class<DeviceInfoResponse> clazz() {
        return DeviceInfoResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
