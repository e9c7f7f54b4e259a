/*
 * Gson-mapped response of a notification-info API. Response holds a count string and an array of
 * NotificationInfo items whose fields are raw JSON strings. For each item, isInvalidData decides
 * whether it is usable, and setDefaultValue replaces a bad interval, push flag or timestamp with
 * fixed fallbacks. compareTo orders items by numeric priority and then by id. Parcelable support
 * lets items be passed in a Parcel, with writeToParcel and the Parcel constructor sharing one
 * field order. compareTo parses without checks, so items are meant to pass isInvalidData before
 * sorting.
 */
package com.lanretix.android.mamoru.connection.aucloud.backup;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.android.mamoru.commons.NoticeItem;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.aucloud.AuCloudApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class GetNotificationInfoResponse extends AuCloudApiResponse {
    public static final String TAG = "GetNotificationInfoResponse";

    @SerializedName("response")
    public Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    public static class Response {
        @SerializedName("notification_count")
        private String mNotificationCount;

        @SerializedName("notification_list")
        private NotificationInfo[] mNotificationList;


        /**
         * Parses the count string on each call; a null or non-numeric count throws
         * NumberFormatException.
         */
        public int getNotificationCount() {
            return Integer.parseInt(mNotificationCount);
        }

        public NotificationInfo[] getNotificationList() {
            return mNotificationList;
        }

        public static class NotificationInfo implements Comparable<NotificationInfo>, NoticeItem, Parcelable {
            @SerializedName("notification_id")
            private String mNotificationId;

            @SerializedName("priority")
            private String mPriority;

            @SerializedName("note")
            private String mNote;

            @SerializedName("url")
            private String mUrl;

            @SerializedName("push_flag")
            private String mPushFlag;

            @SerializedName("appver_Android")
            private String mAppVer;

            @SerializedName("interval")
            private String mInterval;

            @SerializedName("displaystart")
            private String mDisplayStart;

            @SerializedName("displayend")
            private String mDisplayEnd;

            @SerializedName("timestamp")
            private String mTimestamp;

            @SerializedName("data1")
            private String mData1;

            @SerializedName("data2")
            private String mData2;

            @SerializedName("data3")
            private String mData3;


            public NotificationInfo() {}
            /**
             * Reads fields in exactly the order writeToParcel writes them; changing one order
             * without the other swaps field values.
             */
            protected NotificationInfo(Parcel in) {
                this.mNotificationId = in.readString();
                this.mPriority       = in.readString();
                this.mNote           = in.readString();
                this.mUrl            = in.readString();
                this.mPushFlag       = in.readString();
                this.mAppVer         = in.readString();
                this.mInterval       = in.readString();
                this.mDisplayStart   = in.readString();
                this.mDisplayEnd     = in.readString();
                this.mTimestamp      = in.readString();
                this.mData1          = in.readString();
                this.mData2          = in.readString();
                this.mData3          = in.readString();
            }

            public String getNotificationId() {
                return mNotificationId;
            }

            public String getPriority() {
                return mPriority;
            }

            /**
             * The note field serves as the NoticeItem title and the url field as its link.
             */
            @Override
            public String getTitle() {
                return mNote;
            }

            @Override
            public String getLink() {
                return mUrl;
            }

            public String getPushFlag() {
                return mPushFlag;
            }

            public String getAppVer() {
                return mAppVer;
            }

            public String getInterval() {
                return mInterval;
            }

            public String getDisplayStart() {
                return mDisplayStart;
            }

            public String getDisplayEnd() {
                return mDisplayEnd;
            }

            public String getTimestamp() {
                return mTimestamp;
            }

            public String getData1() {
                return mData1;
            }

            public String getData2() {
                return mData2;
            }

            public String getData3() {
                return mData3;
            }

            /**
             * This source supplies no importance or date for NoticeItem, so both return null.
             */
            @Override
            public Integer getImportant() {
                return null;
            }

            @Override
            public String getDate() {
                return null;
            }

            @Override
            public int compareTo(NotificationInfo o) {
                // Ascending by priority, then by id on a tie. For example, priorities 1 and 1 with
                // ids 5 and 3 compare the ids, so id 3 sorts first. Non-numeric priority or id
                // throws NumberFormatException.
                int compareVal = Integer.compare(Integer.parseInt(this.getPriority()), Integer.parseInt(o.getPriority()));

                if (compareVal == 0) {
                    compareVal = Integer.compare(Integer.parseInt(this.getNotificationId()), Integer.parseInt(o.getNotificationId()));
                }

                return compareVal;
            }

            private boolean isInvalidId() {
                String notificationId = getNotificationId();

                // The checks are ordered so parseInt only sees a non-empty all-digit string.
                // Because isDigitsOnly rejects a minus sign, the "<= 0" test only catches zeros
                // such as "0" or "00". A digit string beyond Integer.MAX_VALUE makes parseInt
                // throw.
                return (StringUtils.isEmpty(notificationId))            ||
                        (!TextUtils.isDigitsOnly(notificationId))       ||
                        (Integer.parseInt(notificationId) <= 0);
            }

            private boolean isInvalidPriority() {
                String notificationPriority = getPriority();

                // Same rule as the id: non-empty, all digits, and greater than zero.
                return (StringUtils.isEmpty(notificationPriority))  ||
                        (!TextUtils.isDigitsOnly(notificationPriority)) ||
                        (Integer.parseInt(notificationPriority) <= 0);
            }

            private boolean isInvalidUrl() {
                if (getLink() == null) {
                    return true;
                }
                // A link needs both a scheme and a host. A bare relative path such as "news/1" has
                // neither and is invalid.
                Uri url = Uri.parse(getLink());

                return StringUtils.isEmpty(url.getScheme()) || StringUtils.isEmpty(url.getHost());
            }

            private boolean isInvalidAppVer() {
                String appVer = getAppVer();

                // Only digits are allowed, so "120" passes while "1.2.0" fails.
                return StringUtils.isEmpty(appVer) || !TextUtils.isDigitsOnly(appVer);
            }

            /**
             * Expects "H:M" times such as "9:30" and rejects hours over 23 or minutes over 59. A
             * part that is not numeric, or nothing after the colon as in "9:", is also rejected.
             */
            private boolean isInvalidTimeZone(final String timeZone) {
                if(StringUtils.isEmpty(timeZone) || !timeZone.contains(":")) {
                    return true;
                }

                try {
                    // Only the first two parts are read, so "9:30:15" is accepted as 9:30. A
                    // leading space, as in " 9:30", fails to parse and is rejected.
                    String[] splits = timeZone.split(":");
                    int hour   = Integer.parseInt(splits[0]);
                    int minute = Integer.parseInt(splits[1]);

                    return (hour < 0) || (23 < hour) || (minute < 0) || (59 < minute);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    return true;
                }
            }

            public boolean isInvalidData() {
                // Uses non-short-circuit | so every check runs even after one has failed. The item
                // is invalid if any check is true, including an empty title or a display start
                // equal to the display end. Push flag, interval and timestamp are not checked
                // here; setDefaultValue normalizes them instead.
                return ( isInvalidId()          |
                         isInvalidPriority()    |
                         StringUtils.isEmpty(getTitle())| 
                         isInvalidUrl()         |
                         isInvalidAppVer()      |
                         isInvalidTimeZone(getDisplayStart()) |
                         isInvalidTimeZone(getDisplayEnd()) |
                         TextUtils.equals(getDisplayStart(), getDisplayEnd()) );
            }

            @Override
            public int describeContents() {
                // The parcel carries only strings and no file descriptors, so the flags are 0.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Write order must stay the same as the read order in the Parcel constructor.
                dest.writeString(this.mNotificationId);
                dest.writeString(this.mPriority);
                dest.writeString(this.mNote);
                dest.writeString(this.mUrl);
                dest.writeString(this.mPushFlag);
                dest.writeString(this.mAppVer);
                dest.writeString(this.mInterval);
                dest.writeString(this.mDisplayStart);
                dest.writeString(this.mDisplayEnd);
                dest.writeString(this.mTimestamp);
                dest.writeString(this.mData1);
                dest.writeString(this.mData2);
                dest.writeString(this.mData3);
            }

            /**
             * Parcelable requires a static CREATOR to rebuild items and arrays when unparcelling.
             */
            public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
                @Override
                public NotificationInfo createFromParcel(Parcel source) {
                    return new NotificationInfo(source);
                }

                @Override
                public NotificationInfo[] newArray(int size) {
                    return new NotificationInfo[size];
                }
            };

            /**
             * Replaces invalid values rather than rejecting the item. For example, an interval of
             * "0" or "abc" becomes "72", and a push flag of null or "2" becomes "0".
             */
            public void setDefaultValue() {
                if ((StringUtils.isEmpty(mInterval))           ||
                        (!TextUtils.isDigitsOnly(mInterval))   ||
                        (Integer.parseInt(mInterval) <= 0)) {
                    mInterval = "72"; //default value if Api response is invalid
                }

                if (!TextUtils.equals(mPushFlag, "1")) {
                    mPushFlag = "0";
                }

                try {
                    // The parser is lenient by default, so out-of-range fields roll over instead
                    // of failing; for example, month 13 becomes January of the next year. After
                    // that, the checks below mainly reject years before 1970.
                    Date timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mTimestamp);
                    if (timeStamp.getYear() + 1900 < 1970 || timeStamp.getMonth() + 1 < 1 || timeStamp.getMonth() + 1 > 12 || timeStamp.getDate() < 1 || timeStamp.getDate() > 31 ||
                            timeStamp.getHours() < 0 || timeStamp.getHours() > 23 || timeStamp.getMinutes() < 0 || timeStamp.getMinutes() > 59 || timeStamp.getSeconds() < 0 || timeStamp.getSeconds() > 59 ) {
                        mTimestamp = "1970-1-1 9:0:0"; //default value if Api response is invalid
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mTimestamp = "1970-1-1 9:0:0"; //default value if Api response is invalid
                }
            }

            @Override
            public String toString() {
                // Prefixes Object's default class-and-hash text to a bracketed list of every
                // field.
                return super.toString() + ", " +
                        "[" +
                        "NotificationId: " + mNotificationId + ", " +
                        "Priority: " + mPriority + ", " +
                        "Note: " + mNote + ", " +
                        "Url: " + mUrl + ", " +
                        "PushFlag: " + mPushFlag + ", " +
                        "AppVer: " + mAppVer + ", " +
                        "Interval: " + mInterval + ", " +
                        "DisplayStart: " + mDisplayStart + ", " +
                        "DisplayEnd: " + mDisplayEnd + ", " +
                        "Timestamp: " + mTimestamp + ", " +
                        "Data1: " + mData1 + ", " +
                        "Data2: " + mData2 + ", " +
                        "Data3: " + mData3 +
                        "]";
            }


        }
    }
}
