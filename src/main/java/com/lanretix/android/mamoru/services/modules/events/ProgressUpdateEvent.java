/*
 * A mid-run progress report for one module, carrying a progress value and its maximum as longs, an
 * item count and its maximum, a total progress value and a boolean, all after ModuleEvent's shared
 * fields. Producers set values through setters. writeToParcel sends the shared fields first and
 * then these six values, and the private Parcel constructor reads them back in the same order.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressUpdateEvent extends ModuleEvent implements Parcelable {

    /**
     * This CREATOR also serves subclasses without their own, so a parcelled BackupProgressEvent or
     * RestoreProgressEvent is read back as a ProgressUpdateEvent.
     */
    public static final Creator<ProgressUpdateEvent> CREATOR = new Creator<ProgressUpdateEvent>() {

        @Override
        public ProgressUpdateEvent createFromParcel(Parcel in) {
            return new ProgressUpdateEvent(in);
        }

        @Override
        public ProgressUpdateEvent[] newArray(int size) {
            return new ProgressUpdateEvent[size];
        }
    };

    private String name;

    private long progress;
    private long maxProgress;

    private int count;
    private int maxCount;

    private int  totalProgress;

    private boolean boolObject;

    public ProgressUpdateEvent() {
        super();
    }

    public ProgressUpdateEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }

    /**
     * Private, so only CREATOR rebuilds instances from a parcel; it starts from the empty
     * constructor and lets readFromParcel assign each parcelled field.
     */
    private ProgressUpdateEvent(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.progress = in.readLong();
        this.maxProgress = in.readLong();
        this.count = in.readInt();
        this.maxCount = in.readInt();
        this.totalProgress = in.readInt();
        // Only an exact 1 reads as true. writeToParcel emits 1 or 0, so both sides agree, whereas
        // FinishEvent accepts any nonzero value.
        this.boolObject = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public long getProgress() {
        return progress;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public void setBoolObject(boolean boolObject) {
        this.boolObject = boolObject;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "\t{ [ProgressUpdateEvent] mTotalProgress=" + totalProgress +
            " mMaxProgress=" + maxProgress +
            " mProgress=" + progress +
            " mMaxCount=" + maxCount +
            " mCount=" + count +
            " mBoolObject=" + boolObject + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Two longs come first, then four ints. readFromParcel must consume them in this order,
        // because a Parcel keeps no field names and a misordered read would take the next value's
        // bytes.
        dest.writeLong(this.progress);
        dest.writeLong(this.maxProgress);
        dest.writeInt(this.count);
        dest.writeInt(this.maxCount);
        dest.writeInt(this.totalProgress);
        dest.writeInt(this.boolObject ? 1 : 0);
    }
}
