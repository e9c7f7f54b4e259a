/*
 * Carries an error kind across process boundaries as a Parcelable. writeToParcel puts the kind's
 * name and then a null parcelable slot, and readFromParcel consumes both in that same order,
 * turning the name back into a kind through errorTypeFromName.
 */
package com.lanretix.android.mamoru.services.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.commons.AppLogger;

public abstract class BaseErrorInfo implements Parcelable {

    /**
     * Stays Unknown when the no-arg constructor is used.
     */
    protected ErrorKind errorType = ErrorType.Unknown;

    public BaseErrorInfo() {}

    public BaseErrorInfo(ErrorKind errorType) {
        this(errorType, null);
    }

    public BaseErrorInfo(ErrorKind errorType, ErrorDetail detail) {
        this.errorType = errorType;
    }

    protected BaseErrorInfo(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Matches only ErrorType constants by exact name, so any other ErrorKind, an unmatched name or
     * null logs an error and comes back as Unknown.
     */
    protected ErrorKind errorTypeFromName(String name) {
        for (ErrorType cand : ErrorType.values()) {
            if (cand.name().equals(name)) {
                return cand;
            }
        }
        AppLogger.error(new Throwable(), "Unknown error type: name=" + name);
        return ErrorType.Unknown;
    }

    public void readFromParcel(Parcel source) {
        errorType = errorTypeFromName(source.readString());
        source.readParcelable(ErrorDetail.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorType.name());
        dest.writeParcelable(null, flags);
    }

    public static enum ErrorType implements ErrorKind {
        Unknown,
        Memory,
    }

    public interface ErrorKind {

        /**
         * Returns the name of this error type.
         */
        public String name();
    }

    public static abstract class ErrorDetail implements Parcelable {}
}
