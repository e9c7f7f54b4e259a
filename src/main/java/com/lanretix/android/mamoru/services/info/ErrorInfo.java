/*
 * Concrete error info whose CREATOR rebuilds instances through the Parcel constructor, so
 * BaseErrorInfo.readFromParcel restores the kind; the other constructors pass straight through to
 * the base.
 */
package com.lanretix.android.mamoru.services.info;

import android.os.Parcel;

public class ErrorInfo extends BaseErrorInfo {

    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        public ErrorInfo createFromParcel(Parcel source) {
            return new ErrorInfo(source);
        }

        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

    public ErrorInfo() {
        super();
    }

    public ErrorInfo(ErrorKind errorType) {
        super(errorType);
    }

    protected ErrorInfo(Parcel source) {
        super(source);
    }
}
