/*
 * Holds the items section of a parsed info response, mapped from XML by Simple XML annotations:
 * terms and policy versions with URLs, an app entry, a list of notices, an optional prompt with
 * choices, a list of key and URL pairs and separate download and upload timing values. Every
 * element is declared optional, so any of these fields or lists can be null after parsing. Several
 * nested types also carry Gson names, so the same objects can be read from or written to JSON.
 * Numbers arrive as text and are converted in getters that fall back to -1 or 0 when the text is
 * empty or, for whole numbers, not all digits.
 */
package com.lanretix.android.mamoru.connection.file.MamoruInfo;

import android.text.TextUtils;

import com.lanretix.android.mamoru.commons.NoticeItem;
import com.lanretix.android.mamoru.commons.StringUtils;

import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import com.google.gson.annotations.SerializedName;

/**
 * Shared by the concrete Items class, which adds the root element name that Simple XML matches.
 */
public abstract class BaseItems
{
    @Element(name = "terms", required = false)
    private Terms mTerms;

    @Element(name = "policy", required = false)
    private Policy mPolicy;

    @Element(name = "appli", required = false)
    private Appli mAppli;

    /**
     * With inline=false the entries sit inside an informations wrapper, each as an information
     * element; when the wrapper is absent the list stays null rather than empty, so callers must
     * check before iterating.
     */
    @ElementList(name = "informations", type = Information.class, inline = false, required = false, entry = "information")
    private List<Information> mInformationList;

    @Element(name = "appliOpt", required = false)
    private AppliOpt mAppliOpt;

    /**
     * Same wrapped layout as the notice list: a urlList element holding urlContainer entries, null
     * when the wrapper is missing; duplicate keys are kept as separate entries.
     */
    @ElementList(name = "urlList", type = UrlInfo.class, inline = false, required = false, entry = "urlContainer")
    private List<UrlInfo> mUrlList;

    @Element(name = "auMailErrorTime", required = false)
    private AuMailErrorTimeInfo mAuMailErrorTime;

    public Terms getTerms()
    {
        return mTerms;
    }

    public Policy getPolicy()
    {
        return mPolicy;
    }

    public Appli getAppli()
    {
        return mAppli;
    }

    public List<Information> getInformationList()
    {
        return mInformationList;
    }

    public AppliOpt getAppliOpt()
    {
        return mAppliOpt;
    }

    public List<UrlInfo> getUrlList()
    {
        return mUrlList;
    }

    public AuMailErrorTimeInfo getAuMailErrorTime()
    {
        return mAuMailErrorTime;
    }

    @Override
    public String toString()
    {
        // The closing brace is left off here; Items.toString appends it, so subclass output stays
        // balanced.
        return "Items{" +
                "mTerms=" + mTerms +
                ", mPolicy=" + mPolicy +
                ", mAppli=" + mAppli +
                ", mInformationList=" + mInformationList +
                ", mAppliOpt=" + mAppliOpt +
                ", mUrlList=" + mUrlList +
                ", mAuMailErrorTime=" + mAuMailErrorTime;
    }

    /**
     * Groups separate timing parameters for download and upload; either side is null when its
     * element is missing, so check before calling its getters.
     */
    public static class AuMailErrorTimeInfo {
        @Element(name = "download", required = false)
        private AuMailErrorTimeElement mDownload;

        @Element(name = "upload", required = false)
        private AuMailErrorTimeElement mUpload;

        public AuMailErrorTimeElement getDownloadTimeoutInfo() {
            return mDownload;
        }

        public AuMailErrorTimeElement getUploadTimeoutInfo() {
            return mUpload;
        }

        @Override
        public String toString() {
            return "AuMailErrorTimeInfo{" +
                    "mUpload='" + mUpload + '\'' +
                    ", mDownload='" + mDownload + '\'' +
                    '}';
        }
    }

    /**
     * Each value is kept as raw XML text and converted only on read, so an odd value does not stop
     * the XML from being parsed.
     */
    public static class AuMailErrorTimeElement {

        @Element(name = "slope", required = false)
        private String mSlope;

        @Element(name = "intercept", required = false)
        private String mIntercept;

        @Element(name = "maxErrorTime", required = false)
        private String mMaxErrorTime;

        public float getSlope() {
            // No digit check here because a slope may carry a decimal point: "0.5" gives 0.5f, and
            // text rejected by StringUtils.isNotEmpty gives -1f.
            return StringUtils.isNotEmpty(mSlope) ? Float.parseFloat(mSlope) : -1f;
        }

        public int getIntercept() {
            // TextUtils.isDigitsOnly accepts only digit characters, so a sign or decimal point
            // falls back to -1: "120" gives 120, "-5" and "1.5" give -1. The isNotEmpty check
            // comes first because isDigitsOnly returns true for an empty string.
            return StringUtils.isNotEmpty(mIntercept) && TextUtils.isDigitsOnly(mIntercept) ? Integer.parseInt(mIntercept) : -1;
        }

        public int getMaxErrorTime() {
            // Same rule as getIntercept: "300" gives 300, and any text containing a non-digit
            // gives -1.
            return StringUtils.isNotEmpty(mMaxErrorTime) && TextUtils.isDigitsOnly(mMaxErrorTime) ? Integer.parseInt(mMaxErrorTime) : -1;
        }

        @Override
        public String toString() {
            return "AuMailErrorTimeElement{" +
                    "mSlope='" + mSlope + '\'' +
                    ", mIntercept='" + mIntercept + '\'' +
                    ", mMaxErrorTime='" + mMaxErrorTime + '\'' +
                    '}';
        }
    }

    /**
     * Terms and Policy have the same three text fields; versions stay strings, so any comparison
     * between versions is done by callers.
     */
    public static class Terms
    {
        @Element(name = "version", required = false)
        private String mVersion;

        @Element(name = "minorVersion", required = false)
        private String mMinorVersion;

        @Element(name = "url", required = false)
        private String mUrl;

        public String getVersion()
        {
            return mVersion;
        }

        public String getMinorVersion()
        {
            return mMinorVersion;
        }

        public String getUrl()
        {
            return mUrl;
        }

        @Override
        public String toString()
        {
            return "Terms{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mMinorVersion='" + mMinorVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }

    public static class Policy
    {
        @Element(name = "version", required = false)
        private String mVersion;

        @Element(name = "minorVersion", required = false)
        private String mMinorVersion;

        @Element(name = "url", required = false)
        private String mUrl;

        public String getVersion()
        {
            return mVersion;
        }

        public String getMinorVersion()
        {
            return mMinorVersion;
        }

        public String getUrl()
        {
            return mUrl;
        }

        @Override
        public String toString()
        {
            return "Policy{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mMinorVersion='" + mMinorVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }

    /**
     * All four values are raw strings with no conversion or checks.
     */
    public static class Appli
    {
        @Element(name = "version", required = false)
        private String mVersion;

        @Element(name = "url", required = false)
        private String mUrl;

        @Element(name = "message", required = false)
        private String mMessage;

        @Element(name = "choice", required = false)
        private String mChoice;

        public String getVersion()
        {
            return mVersion;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public String getChoice()
        {
            return mChoice;
        }

        @Override
        public String toString()
        {
            return "Appli{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mMessage='" + mMessage + '\'' +
                    ", mChoice='" + mChoice + '\'' +
                    '}';
        }
    }

    /**
     * Implements NoticeItem, so callers can handle these notices through that interface; the Gson
     * names keep the JSON keys equal to the XML element names.
     */
    public static class Information implements NoticeItem
    {
        @Element(name = "date", required = false)
        @SerializedName("date")
        private String mDate;

        @Element(name = "link", required = false)
        @SerializedName("link")
        private String mLink;

        @Element(name = "title", required = false)
        @SerializedName("title")
        private String mTitle;

        /**
         * Boxed Integer so a missing important element stays null instead of becoming 0.
         */
        @Element(name = "important", required = false)
        @SerializedName("important")
        private Integer mImportant;

        @Override
        public String getDate()
        {
            return mDate;
        }

        @Override
        public String getLink()
        {
            return mLink;
        }

        @Override
        public String getTitle()
        {
            return mTitle;
        }

        @Override
        public Integer getImportant()
        {
            return mImportant;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o instanceof Information)
            {
                Information item = (Information) o;

                // Two notices are equal only when link, title, date and important all match;
                // Objects.equals treats two nulls as equal, so two notices with every field
                // missing are equal.
                return Objects.equals(mLink, item.mLink) &&
                        Objects.equals(mTitle, item.mTitle) &&
                        Objects.equals(mDate, item.mDate) &&
                        Objects.equals(mImportant, item.mImportant);
            }
            else
            {
                return false;
            }
        }

        @Override
        public String toString()
        {
            // Prints only link and title, so two unequal notices can look identical in logs.
            return "Information{" +
                    "mLink='" + mLink + '\'' +
                    ", mTitle='" + mTitle + '\'' +
                    '}';
        }
    }

    /**
     * A message with a required left choice, an optional right choice with its URL, an id, a
     * version and an interval given in whole hours.
     */
    public static class AppliOpt
    {
        /**
         * 3,600,000 ms; this fits in int, and getIntervalMillis multiplies it in long arithmetic
         * after Long.parseLong.
         */
        private static final long HOUR_MILLIS = 3600 * 1000;

        @Element(name = "id", required = false)
        @SerializedName("id")
        private String mId;

        @Element(name = "version", required = false)
        @SerializedName("version")
        private String mVersion;

        @Element(name = "leftChoice", required = false)
        @SerializedName("leftChoice")
        private String mLeftChoice;

        @Element(name = "rightChoice", required = false)
        @SerializedName("rightChoice")
        private String mRightChoice;

        @Element(name = "url", required = false)
        @SerializedName("url")
        private String mUrl;

        @Element(name = "message", required = false)
        @SerializedName("message")
        private String mMessage;

        @Element(name = "interval", required = false)
        @SerializedName("interval")
        private String mInterval;

        public String getId()
        {
            return mId;
        }

        public String getVersion()
        {
            return mVersion;
        }

        public String getLeftChoice()
        {
            return mLeftChoice;
        }

        public String getRightChoice()
        {
            return mRightChoice;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public String getInterval()
        {
            return mInterval;
        }

        public long getIntervalMillis()
        {
            // Only plain digit strings count as hours: "3" gives 3 × 3,600,000 = 10,800,000 ms,
            // while "" or "1.5" give 0, so a zero result also means no usable interval.
            return StringUtils.isNotEmpty(mInterval) && TextUtils.isDigitsOnly(mInterval) ? Long.parseLong(mInterval) * HOUR_MILLIS : 0;
        }

        public boolean canDisplay()
        {
            // Requires id, version, left choice, message and interval, with interval only
            // non-empty, not numeric; the right choice is optional, but when it is given a URL
            // must be too. Example: rightChoice "Open" with no url returns false, while no
            // rightChoice and no url returns true if the other five are set.
            return !StringUtils.isEmpty(mId) &&
                    !StringUtils.isEmpty(mVersion) &&
                    !StringUtils.isEmpty(mLeftChoice) &&
                    !StringUtils.isEmpty(mMessage) &&
                    !StringUtils.isEmpty(mInterval) &&
                    (!StringUtils.isNotEmpty(mRightChoice) || !StringUtils.isEmpty(mUrl));
        }

        public long getVersionLongNum()
        {
            // Versions compare as whole numbers: "12" gives 12, and a dotted or signed value such
            // as "1.2" gives -1, which is below any valid version.
            return StringUtils.isNotEmpty(mVersion) && TextUtils.isDigitsOnly(mVersion) ? Long.parseLong(mVersion) : -1;
        }

        @Override
        public String toString()
        {
            return "Appli{" +
                    "mId='" + mId + '\'' +
                    ", mVersion='" + mVersion + '\'' +
                    ", mLeftChoice='" + mLeftChoice + '\'' +
                    ", mRightChoice='" + mRightChoice + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mMessage='" + mMessage + '\'' +
                    ", mInterval='" + mInterval + '\'' +
                    '}';
        }
    }

    /**
     * One key and URL pair; finding a URL by key is left to callers.
     */
    public static class UrlInfo
    {
        @Element(name = "key", required = false)
        @SerializedName("key")
        private String mKey;

        @Element(name = "url", required = false)
        @SerializedName("url")
        private String mUrl;

        public String getKey()
        {
            return mKey;
        }

        public String getUrl()
        {
            return mUrl;
        }

        @Override
        public String toString()
        {
            return "UrlInfo{" +
                    "mKey='" + mKey + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }
}
