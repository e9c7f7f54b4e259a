/*
 * Holds one RCS status code and classifies it. The constructor prefers the secondary code when the
 * primary is a normal code (2000 or 2001) and the secondary is positive. hasProblem and getState
 * then both read that single stored code. The code is parcelled as a nullable Integer through
 * writeValue and readValue.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.services.modules.BRInfo;

import java.io.Serializable;

public class RcsStatus implements Parcelable, Serializable {
    private Integer statusCode;

    public RcsStatus(Integer statusCode, Integer iStatusCode) {
        // statusCode is always unboxed here, so a null throws NullPointerException, while
        // iStatusCode is unboxed only when statusCode is 2000 or 2001. For example, (2000, 4007)
        // stores 4007, so hasProblem is true and getState gives STATE_RCS_APP_PERMISSION, while
        // (2000, 0) stores 2000.
        if ((2000 == statusCode || 2001 == statusCode)
                && 0 < iStatusCode) {
            this.statusCode = iStatusCode;
        } else {
            this.statusCode = statusCode;
        }
    }

    public abstract static class StatusCodes {
        public static boolean isAbnormalCode(int statusCode) {
            return 2000 != statusCode
                    && 2001 != statusCode;
        }
    }

    public boolean hasProblem() {
        return StatusCodes.isAbnormalCode(statusCode);
    }

    public BRInfo.BRState getState() {
        BRInfo.BRState state = null;

        // Any code not listed, including unfamiliar values from the other app, maps to
        // STATE_APP_BUSY.
        switch (statusCode) {
            case 2002:
                state = BRInfo.BRState.STATE_NEED_PROVISIONING;
                break;
            case 2000:
            case 2001:
                state = BRInfo.BRState.STATE_NORMAL;
                break;
            case 4007:
                state = BRInfo.BRState.STATE_RCS_APP_PERMISSION;
                break;
            case 2004:
                state = BRInfo.BRState.STATE_RCS_PASS_CODE_LOCKED;
                break;
            default:
                state = BRInfo.BRState.STATE_APP_BUSY;
                break;
        }
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue keeps the Integer's null-ness and must be paired with readValue in the Parcel
        // constructor.
        parcel.writeValue(statusCode);
    }

    protected RcsStatus(Parcel in) {
        statusCode = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<RcsStatus> CREATOR = new Parcelable.Creator<RcsStatus>() {
        @Override
        public RcsStatus createFromParcel(Parcel in) {
            return new RcsStatus(in);
        }

        @Override
        public RcsStatus[] newArray(int size) {
            return new RcsStatus[size];
        }
    };
}
