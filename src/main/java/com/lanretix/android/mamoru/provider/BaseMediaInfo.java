/*
 * Defines the shared media record that moves between the content provider, cursors, parcels and
 * Gson. Subclasses fill the protected fields, either from a cursor or through the Parcel
 * constructor. writeToParcel and readFromParcel must handle the fields in the same order. Equality
 * and hashing are built around the content hash, with equality also requiring a matching file path
 * or, when either path is empty, a matching store id.
 */
package com.lanretix.android.mamoru.provider;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.lanretix.android.mamoru.commons.StringUtils;

import datehelper.YearMonthParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseMediaInfo implements Parcelable {

    /**
     * Gson uses the annotation names, so a field can be renamed without changing its JSON key, but
     * editing an annotation breaks previously stored JSON.
     */
    @SerializedName("mFileName")
    protected String fileName;
    @SerializedName("mSize")
    protected long size;

    @SerializedName("mFilePath")
    protected String filePath;
    @SerializedName("mMediaStoreId")
    protected long mediaStoreId;
    @SerializedName("mFileType")
    protected int fileType;

    @SerializedName("mDateAdded")
    protected long dateAdded;
    @SerializedName("mIds")
    protected List<String> ids;
    @SerializedName("mHash")
    protected String hash;

    /**
     * dateTaken holds the raw text, while dateTakenValue holds the numeric form that yearMonth is
     * derived from through toYearMonth.
     */
    @SerializedName("mDateTaken")
    protected String dateTaken;
    @SerializedName("mDateTakenValue")
    protected long dateTakenValue;
    @SerializedName("mYearMonth")
    protected int yearMonth;
    @SerializedName("mUpLoadStatus")
    protected int uploadStatus;

    public BaseMediaInfo() {
        super();
    }

    /**
     * Runs the no-argument constructor first so subclasses get defaults, then overwrites every
     * field from the parcel.
     */
    protected BaseMediaInfo(@NonNull final Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * A zero timestamp short-circuits to 0 without formatting; any other value is formatted as a
     * year-month string and then turned into an index.
     */
    public static int toYearMonth(final long dateTakenValue) {
        return dateTakenValue != 0 ? YearMonthParser.toIndex(StringUtils.formatYearMonth(dateTakenValue, Locale.JAPAN)) : 0;
    }

    public boolean isComplete() {
        return StringUtils.isEmpty(fileName) && StringUtils.isEmpty(hash) && StringUtils.isEmpty(filePath);
    }

    /**
     * The read order must match writeToParcel exactly, because a parcel has no field names; any
     * swap silently misassigns values.
     */
    public void readFromParcel(@NonNull final Parcel dest) {
        this.fileName = dest.readString();
        this.size = dest.readLong();
        this.hash = dest.readString();
        this.filePath = dest.readString();
        this.mediaStoreId = dest.readLong();
        this.fileType = dest.readInt();
        this.dateAdded = dest.readLong();
        // readStringList fills an existing list, so a fresh list is created on every read rather
        // than reusing the old one.
        this.ids = new ArrayList<>();
        dest.readStringList(this.ids);
        this.dateTaken = dest.readString();
        this.dateTakenValue = dest.readLong();
        this.yearMonth = dest.readInt();
        this.uploadStatus = dest.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only MediaInfo instances can compare equal. Paths are compared when both are non-empty,
     * otherwise store ids are compared, and the hashes must match in every case.
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = false;

        if(o instanceof MediaInfo) {
            final MediaInfo media = (MediaInfo) o;
            result = StringUtils.isNotEmpty(media.filePath) && StringUtils.isNotEmpty(this.filePath)
                    ? StringUtils.equals(media.filePath, this.filePath, false)
                    : media.mediaStoreId == this.mediaStoreId;
            result &= StringUtils.equals(media.hash, this.hash, true);
        }
        return result;
    }

    /**
     * Only the lower-cased hash feeds the hash code, so hashes that differ only in case land in
     * the same bucket, and a null hash gives 0.
     */
    @Override
    public int hashCode() {
        int result = 0;

        if (this.hash != null) {
            result += this.hash.toLowerCase(Locale.ROOT).hashCode();
        }
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "BaseMediaInfo{" +
                "mFileName='" + fileName + '\'' +
                ", mSize=" + size +
                ", mFilePath='" + filePath + '\'' +
                ", mMediaStoreId=" + mediaStoreId +
                ", mFileType=" + fileType +
                ", mDateAdded=" + dateAdded +
                ", mIds=" + ids +
                ", mHash='" + hash + '\'' +
                ", mDateTaken='" + dateTaken + '\'' +
                ", mDateTakenValue=" + dateTakenValue +
                ", mYearMonth=" + yearMonth +
                ", mUpLoadStatus=" + uploadStatus +
                '}';
    }

    /**
     * Writes the fields in the order that readFromParcel expects.
     */
    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(this.fileName);
        dest.writeLong(this.size);
        dest.writeString(this.hash);
        dest.writeString(this.filePath);
        dest.writeLong(this.mediaStoreId);
        dest.writeInt(this.fileType);
        dest.writeLong(this.dateAdded);
        dest.writeStringList(this.ids);
        dest.writeString(this.dateTaken);
        dest.writeLong(this.dateTakenValue);
        dest.writeInt(this.yearMonth);
        dest.writeInt(this.uploadStatus);
    }

}
