/*
 * The event that opens a module's run, adding a title, an item count and a size to ModuleEvent's
 * shared fields. Values are set through setters before the event is sent. The Parcelable methods
 * write and read ModuleEvent's fields first and then title, count and size, in that order.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import android.os.Parcel;
import android.os.Parcelable;

public class StartEvent extends ModuleEvent implements Parcelable {

    /**
     * Rebuilds a StartEvent, and also any subclass lacking its own CREATOR, such as
     * BackupStartEvent and RestoreStartEvent.
     */
    public static final Creator<StartEvent> CREATOR = new Creator<StartEvent>() {

        @Override
        public StartEvent createFromParcel(Parcel in) {
            return new StartEvent(in);
        }

        @Override
        public StartEvent[] newArray(int size) {
            return new StartEvent[size];
        }
    };

    private String title;

    private int count;
    private long size;

    public StartEvent() {
        super();
    }

    public StartEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }

    private StartEvent(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The title may be null, because Parcel.writeString and readString carry a null through
        // unchanged.
        this.title = in.readString();
        this.count = in.readInt();
        this.size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "\t{ [StartEvent] mTitle=" + title +
            " mSize=" + size +
            " mCount" + count + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order title, count, size, with the int before the long, must mirror readFromParcel,
        // or the count and size would be read from the wrong bytes.
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeLong(size);
    }
}
