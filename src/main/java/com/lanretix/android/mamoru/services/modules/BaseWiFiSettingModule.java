/*
 * Defines the Wi-Fi settings module base and its parcelable status type. The status type extends
 * BRHistoryInfo with an upload date. Unlike the image and video modules, its constructor passes
 * only the process mode, not a data id.
 */
package com.lanretix.android.mamoru.services.modules;

import app.backup.ipc.BackupTaskConfig;

import app.backup.modules.ModuleBase;

import backup.process.ProcessContract;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import listener.BackupOption;

public abstract class BaseWiFiSettingModule extends ModuleBase {

    public BaseWiFiSettingModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config.getProcessMode());
    }

    public BaseWiFiSettingModule(Context context, ProcessContract.BackupCallback callback) {
        super(context, null, callback);
    }

    /**
     * Empty infos from this module are WifiSettingBRInfo, so callers can cast them to reach the
     * upload date.
     */
    @Override
    public BRInfo newEmptyInfo() {
        return new WifiSettingBRInfo();
    }

    public static class WifiSettingBRInfo extends BRHistoryInfo {
        public static final Parcelable.Creator<WifiSettingBRInfo> CREATOR = new Parcelable.Creator<WifiSettingBRInfo>() {
            @Override
            public WifiSettingBRInfo createFromParcel(Parcel in) {
                return new WifiSettingBRInfo(in);
            }

            @Override
            public WifiSettingBRInfo[] newArray(int size) {
                return new WifiSettingBRInfo[size];
            }
        };

        /**
         * Stays null until a value is read from a parcel; a null is written and read back as null
         * through the serializable calls.
         */
        private Date uploadedDate = null;

        public WifiSettingBRInfo() {
        }

        public WifiSettingBRInfo(long dataSize, int numberOfData) {
            super(dataSize, numberOfData);
        }

        protected WifiSettingBRInfo(Parcel in) {
            super(in);
            // Reads the date as the last field after the parent's data, matching the order in
            // writeToParcel.
            uploadedDate = (Date) in.readSerializable();
        }

        @Override
        public String toString() {
            return "WifiSettingBRInfo{"
                + "mUploadedDate=" + uploadedDate
                + "}\nparent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Must stay after super.writeToParcel, because the parcel constructor reads the
            // parent's fields first.
            dest.writeSerializable(uploadedDate);
        }
    }
}
