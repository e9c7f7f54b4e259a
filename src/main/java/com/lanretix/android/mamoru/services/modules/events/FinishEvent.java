/*
 * A module's end-of-run summary that carries success, failure and total counts, a total length, a
 * total progress value and a cancel flag, on top of the module type, callback and process code
 * kept by ModuleEvent. Callers fill it through setters. writeToParcel puts ModuleEvent's fields
 * first and then its own, and the Parcel constructor starts empty and replays them through
 * readFromParcel in that same order.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import android.os.Parcel;
import android.os.Parcelable;

public class FinishEvent extends ModuleEvent implements Parcelable {

    /**
     * This CREATOR also unparcels subclasses that declare none, such as BackupFinishEvent and
     * RestoreFinishEvent, so those come back as a plain FinishEvent.
     */
    public static final Creator<FinishEvent> CREATOR = new Creator<FinishEvent>() {

        @Override
        public FinishEvent createFromParcel(Parcel in) {
            return new FinishEvent(in);
        }

        @Override
        public FinishEvent[] newArray(int size) {
            return new FinishEvent[size];
        }
    };

    private String name;

    private long totalLength;
    private int  totalProgress;
    private int  totalCount;

    private int successCount;
    private int failedCount;

    private boolean cancel;

    public FinishEvent() {
        super();
    }

    public FinishEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }

    /**
     * Protected so subclasses may also build from a parcel; super() leaves the fields at their
     * defaults until readFromParcel overwrites them.
     */
    protected FinishEvent(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.successCount = in.readInt();
        this.failedCount = in.readInt();
        this.totalCount = in.readInt();
        this.totalLength = in.readLong();
        this.totalProgress = in.readInt();
        // The cancel flag travels as an int, and any nonzero value reads back as true.
        this.cancel = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "\t{ [FinishEvent] mTotalLength=" + totalLength +
            " " + "mTotalProgress=" + totalProgress +
            " " + "mTotalCount=" + totalCount +
            " " + "mSuccessCount=" + successCount +
            " " + "mFailedCount=" + failedCount +
            " " + "mCancel=" + cancel + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order successCount, failedCount, totalCount, totalLength, totalProgress, cancel must
        // match readFromParcel exactly. Swapping two int writes would silently swap their values
        // on the other side, and moving the long would shift every later read.
        dest.writeInt(this.successCount);
        dest.writeInt(this.failedCount);
        dest.writeInt(this.totalCount);
        dest.writeLong(this.totalLength);
        dest.writeInt(this.totalProgress);
        dest.writeInt(this.cancel ? 1 : 0);
    }
}
