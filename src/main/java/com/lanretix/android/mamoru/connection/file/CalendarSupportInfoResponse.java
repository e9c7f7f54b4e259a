/*
 * Gson model for the calendar support JSON downloaded by CalendarSupportInfoRequest. The top level
 * holds two objects, support and callendar, made of string arrays plus two lists of account
 * objects; Gson fills the fields by reflection and getters expose them. A key absent from the JSON
 * leaves its field null, so any getter here may return null.
 */
package com.lanretix.android.mamoru.connection.file;

import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CalendarSupportInfoResponse extends AbsAPIResponse {
    private static final String TAG = CalendarSupportInfoResponse.class.getSimpleName();

    /**
     * Bound by SerializedName, so the JSON keys must match these exact spellings, including
     * callendar; a changed annotation value leaves the field unfilled.
     */
    @SerializedName("support")
    public Support mSupport;
    @SerializedName("callendar")
    public Callendar mCallendar;

    public static class Support {

        /**
         * Each array keeps the JSON order and any duplicates; Gson creates no empty array for a
         * missing key.
         */
        @SerializedName("no_sdslot_cardreader")
        private String[] mNoSdSlotCardReader;
        @SerializedName("no_sdslot_rootsearch")
        private String[] mNoSdSlotRootSearch;
        @SerializedName("no_support")
        private String[] mNoSupport;

        public String[] getNoSdSlotCardReader() {
            return mNoSdSlotCardReader;
        }

        public String[] getNoSdSlotRootSearch() {
            return mNoSdSlotRootSearch;
        }

        public String[] getNoSupport() {
            return mNoSupport;
        }
    }

    public static class Callendar {

        /**
         * String arrays map JSON string arrays, and the two lists map arrays of objects; a JSON
         * null or missing key leaves the field null rather than empty.
         */
        @SerializedName("restore_ignore")
        private String[] mRestoreIgnore;
        @SerializedName("multi_account")
        private String[] mMultiAccount;
        @SerializedName("callendar_account")
        private List<CallendarAccount> mCallendarAccount;
        @SerializedName("callendar_owner_account")
        private List<CallendarOwnerAccount> mCallendarOwnerAccount;
        @SerializedName("holiday_callendars_models")
        private String[] mHolidayCallendarModels;
        @SerializedName("holiday_callendars_display")
        private String[] mHolidayCallendarDisplay;
        @SerializedName("restore_search")
        private String[] mRestoreSearch;
        @SerializedName("no_backup_callendar_display_name")
        private String[] mNoBackupCallendarDisplayName;
        @SerializedName("body_callendar_account")
        private String[] mBodyCallendarAccount;

        public String[] getBodyCallendarAccount() {
            return mBodyCallendarAccount;
        }

        public String[] getNoBackupCallendarDisplayName() {
            return mNoBackupCallendarDisplayName;
        }

        public String[] getRestoreSearch() {
            return mRestoreSearch;
        }

        public String[] getHolidayCallendarDisplay() {
            return mHolidayCallendarDisplay;
        }

        public String[] getHolidayCallendarModels() {
            return mHolidayCallendarModels;
        }

        public List<CallendarOwnerAccount> getCallendarOwnerAccount() {
            return mCallendarOwnerAccount;
        }

        public List<CallendarAccount> getCallendarAccount() {
            return mCallendarAccount;
        }

        public String[] getMultiAccount() {
            return mMultiAccount;
        }

        public String[] getRestoreIgnore() {
            return mRestoreIgnore;
        }

        /**
         * One element of callendar_owner_account: an object with account and name strings.
         */
        public static class CallendarOwnerAccount {

            @SerializedName("account")
            private String mAccount;
            @SerializedName("name")
            private String mName;

            public String getAccount() {
                return mAccount;
            }

            public String getName() {
                return mName;
            }
        }

        /**
         * One element of callendar_account: an object with name, model and type strings; keys not
         * declared here are ignored by Gson.
         */
        public static class CallendarAccount {

            @SerializedName("name")
            private String mName;
            @SerializedName("model")
            private String mModel;
            @SerializedName("type")
            private String mType;

            public String getName() {
                return mName;
            }

            public String getModel() {
                return mModel;
            }

            public String getType() {
                return mType;
            }
        }
    }
}
