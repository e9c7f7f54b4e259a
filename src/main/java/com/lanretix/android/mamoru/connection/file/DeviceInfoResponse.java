/*
 * Simple XML model for the device list: a root element with an optional result code and a wrapped
 * categories list, where each category holds a name and a wrapped devices list. isSuccess reports
 * success when a result element is present with code 0. Category classifies itself by exact name
 * match, and Device exposes its code element as the model.
 */
package com.lanretix.android.mamoru.connection.file;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "root")
public class DeviceInfoResponse extends AbsAPIResponse {
    private static final String TAG = DeviceInfoResponse.class.getSimpleName();

    @Element(name = "result", required = false)
    private Result result;
    /**
     * inline=false means category entries sit inside a categories wrapper element; a missing
     * wrapper leaves the list null.
     */
    @ElementList(name = "categories", entry = "category", type = Category.class, required = false, inline = false)
    private List<Category> categories;

    public Result getResult() {
        return result;
    }

    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public boolean isSuccess() {
        return result != null && result.getCode() == 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceInfoResponse{" +
                "result=" + result +
                ", categories=" + categories +
                '}';
    }

    @Root(name = "category")
    public static class Category {
        /**
         * Compared case-sensitively with categoryName through TextUtils.equals; a null
         * categoryName matches neither name.
         */
        private static final String sSP = "Android";
        private static final String sFP = "aFP";

        @Element(name = "categoryName", required = false)
        private String categoryName;
        @ElementList(name = "devices", entry = "device", type = Device.class, required = false, inline = false)
        private List<Device> devices;

        public String getCategoryName() {
            return categoryName;
        }

        public List<Device> getDevices() {
            return devices;
        }

        public boolean isSP() {
            return TextUtils.equals(sSP, categoryName);
        }

        public boolean isFP() {
            return TextUtils.equals(sFP, categoryName);
        }

        public boolean isAndroid() {
            return isSP() || isFP();
        }

        @NonNull
        @Override
        public String toString() {
            return "Category{" +
                    "categoryName=" + categoryName +
                    ", devices=" + devices +
                    '}';
        }
    }

    @Root(name = "result")
    public static class Result {
        /**
         * A primitive int: when code is absent inside result it stays 0, so isSuccess reports
         * success.
         */
        @Element(name = "code", required = false)
        private int code;

        public int getCode() {
            return code;
        }

        @NonNull
        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    '}';
        }
    }

    @Root(name = "device")
    public static class Device {
        /**
         * The one required element: a device without code fails the whole read, which
         * BaseDeviceInfoRequest.getResponse and XmlRequestBase.createResponse turn into null.
         */
        @Element(name = "code")
        private String code;
        @Element(name = "productName", required = false)
        private String productName;
        @Element(name = "mailType", required = false)
        private String mailType;

        public String getProductName() {
            return productName;
        }

        public String getMailType() {
            return mailType;
        }

        @NonNull
        public String getModel() {
            return code;
        }

        /**
         * Exact, case-sensitive match of the code element against model.
         */
        public boolean isModel(@NonNull String model) {
            return TextUtils.equals(code, model);
        }

        @NonNull
        @Override
        public String toString() {
            return "Device{" +
                    "code=" + code +
                    ", productName=" + productName +
                    ", mailType=" + mailType +
                    '}';
        }
    }

}
