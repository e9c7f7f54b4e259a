/*
 * An error event for one module that keeps a message field inherited from BaseErrorEvent. It
 * exposes that message through a getter, a setter and a static check that hands the text to
 * StringUtils.require.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.commons.StringUtils;

public class ErrorEvent extends BaseErrorEvent {

    /**
     * Rebuilds an ErrorEvent through the private Parcel constructor, which starts from the
     * no-argument constructor and then lets readFromParcel fill the fields.
     */
    public static final Parcelable.Creator<ErrorEvent> CREATOR = new Parcelable.Creator<ErrorEvent>() {

        @Override
        public ErrorEvent createFromParcel(Parcel in) {
            return new ErrorEvent(in);
        }

        @Override
        public ErrorEvent[] newArray(int size) {
            return new ErrorEvent[size];
        }
    };

    public ErrorEvent() {}

    public ErrorEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }

    private ErrorEvent(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Passes the message to StringUtils.require.
     *
     * @param message the message
     * @return always true
     */
    public static boolean validate(String message) {
        StringUtils.require(message);
        return true;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the result of validate, which is true whenever StringUtils.require returns normally.
     */
    public boolean hasValidMessage() {
        return validate(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
