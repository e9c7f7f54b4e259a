package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the error events: the module header followed by the error message.
 */
public abstract class BaseErrorEvent extends ModuleEvent implements Parcelable {

    /**
     * May be null. writeString and readString carry null through a parcel.
     */
    protected String message;

    public BaseErrorEvent() {
        super();
    }

    public BaseErrorEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must match writeToParcel below: the header first, then the message.
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "\t{ [ErrorEvent] mMessage=" + message + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header has to be written first, because readFromParcel reads it before the message.
        // Swapping the order on either side breaks unparcelling.
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }
}
