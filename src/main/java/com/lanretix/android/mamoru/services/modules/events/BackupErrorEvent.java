/*
 * An error event for a backup module that appends one boolean flag after everything its parent
 * writes to or reads from a parcel. How the flag is encoded depends on
 * FileUtils.supportsDocumentTree: it is either a native boolean or an int of 1 or 0. Both the
 * writing and the reading side must therefore see the same value of that switch, or every later
 * read would be misaligned.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;

import app.contacts.query.FileUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupErrorEvent extends ErrorEvent {

    /**
     * Because this class declares its own CREATOR, hiding the static one in ErrorEvent, the parcel
     * framework rebuilds a BackupErrorEvent and reads the extra flag.
     */
    public static final Parcelable.Creator<BackupErrorEvent> CREATOR = new Parcelable.Creator<BackupErrorEvent>() {

        @Override
        public BackupErrorEvent createFromParcel(Parcel in) {
            return new BackupErrorEvent(in);
        }

        @Override
        public BackupErrorEvent[] newArray(int size) {
            return new BackupErrorEvent[size];
        }
    };

    private boolean isSmartPassMember;

    public BackupErrorEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        super(type, callback);
    }

    private BackupErrorEvent(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        if (FileUtils.supportsDocumentTree) {
            isSmartPassMember = in.readBoolean();
        } else {
            isSmartPassMember = in.readInt() != 0;
        }
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "\t{ [BackupErrorEvent] isSmartPassMember=" + isSmartPassMember + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (FileUtils.supportsDocumentTree) {
            dest.writeBoolean(isSmartPassMember);
        } else {
            dest.writeInt(isSmartPassMember ? 1 : 0);
        }
    }
}
