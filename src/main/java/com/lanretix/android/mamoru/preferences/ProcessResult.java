/*
 * Serializable record of one backup or restore run, stored as JSON by Gson under the
 * SerializedName keys. It holds a process code, completion and cancel flags, an error code, type
 * codes, per-module DialogError slots and per-module TransferResult slots. getResult and setResult
 * route a ModuleType to its slot. Only IMAGE, VIDEO, ADDRESS_BOOK, CALENDAR, MAIL, SMS,
 * WIFI_SETTING and APP_SETTINGS have one.
 */
package com.lanretix.android.mamoru.preferences;

import app.backup.modules.ModuleType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProcessResult implements Serializable {
    @SerializedName("processCode") protected String processCode;

    @SerializedName("isCompleted") protected boolean completed;

    @SerializedName("isCanceled") protected boolean canceled;

    @SerializedName("errorCode") protected String errorCode;

    @SerializedName("processType") protected int processType;

    @SerializedName("executeType") protected int executeType;

    @SerializedName("emailError") protected DialogError emailError;

    @SerializedName("smsError") protected DialogError smsError;

    @SerializedName("addressError")   protected DialogError addressError;
    @SerializedName("imageError")     protected DialogError imageError;
    @SerializedName("videoError")     protected DialogError videoError;
    @SerializedName("calendarError")  protected DialogError calendarError;

    /**
     * One TransferResult per supported module; null means no result was set for that module.
     */
    @SerializedName("imageResult")      protected TransferResult imageResult;
    @SerializedName("videoResult")      protected TransferResult videoResult;
    @SerializedName("addressResult")    protected TransferResult addressResult;
    @SerializedName("calendarResult")   protected TransferResult calendarResult;
    @SerializedName("mailResult")       protected TransferResult mailResult;
    @SerializedName("smsResult")        protected TransferResult smsResult;
    @SerializedName("wifiSettingResult")    protected TransferResult wifiSettingResult;
    @SerializedName("appSettingsResult")    protected TransferResult appSettingsResult;

    /**
     * Used by Gson and by BaseProcessPreferences when no stored set exists; all slots start null.
     */
    public ProcessResult() {}

    /**
     * Seeds a zeroed TransferResult for each listed module so that counts start at 0. setResult
     * skips unsupported modules in the list, and a repeated module just gets a fresh object.
     */
    public ProcessResult(List<ModuleType> targets) {
        for (ModuleType moduleType: targets) {
            setResult(moduleType, new TransferResult());
        }
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    /**
     * Returns null both for a module with no slot and for a supported module that has not been set
     * yet.
     */
    public TransferResult getResult(ModuleType moduleType) {
        TransferResult result = null;

        switch (moduleType) {
            case IMAGE:
                result = imageResult;
                break;
            case VIDEO:
                result = videoResult;
                break;
            case ADDRESS_BOOK:
                result = addressResult;
                break;
            case CALENDAR:
                result = calendarResult;
                break;
            case MAIL:
                result = mailResult;
                break;
            case SMS:
                result = smsResult;
                break;
            case WIFI_SETTING:
                result = wifiSettingResult;
                break;
            case APP_SETTINGS:
                result = appSettingsResult;
                break;
        }

        return result;
    }

    /**
     * Package-private, so only code in this package, such as BaseProcessPreferences, changes the
     * slots. Types without a slot fall through to default and are ignored.
     */
    void setResult(ModuleType moduleType, TransferResult result) {
        switch (moduleType) {
            case IMAGE:
                imageResult = result;
                break;
            case VIDEO:
                videoResult = result;
                break;
            case ADDRESS_BOOK:
                addressResult = result;
                break;
            case CALENDAR:
                calendarResult = result;
                break;
            case MAIL:
                mailResult = result;
                break;
            case SMS:
                smsResult = result;
                break;
            case WIFI_SETTING:
                wifiSettingResult = result;
                break;
            case APP_SETTINGS:
                appSettingsResult = result;
                break;
            default:
        }
    }
}
