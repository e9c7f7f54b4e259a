/*
 * Describes one backup or restore item by size, count and a set of BRState flags packed as bits of
 * one long. The constructors and the setters keep originalSize and originalCount equal to the
 * values they set, while the state methods touch only the flag bits. A state of 0 means no flags,
 * which is what STATE_NORMAL stands for. Parceling writes size, count, originalSize, originalCount
 * and state in that order, and the Parcel constructor reads them back the same way; subclasses
 * append their own data after these five.
 */
package com.lanretix.android.mamoru.services.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.commons.AppLogger;

public class BRInfo implements Parcelable {

    private static final String TAG = BRInfo.class.getSimpleName();
    /**
     * Bitwise OR of the BRState values added; starts at 0 in both public constructors.
     */
    private long state;
    protected long size;
    protected int count;
    private long firstSize;
    private long originalSize;
    private int originalCount;
    public static final Creator<BRInfo> CREATOR = new Creator<BRInfo>() {

        public BRInfo createFromParcel(Parcel source) {
            return new BRInfo(source);
        }

        public BRInfo[] newArray(int size) {
            return new BRInfo[size];
        }
    };

    public BRInfo() {
        state = BRState.STATE_NORMAL.getState();
        this.size = 0;
        this.originalSize = 0;
        this.count = 0;
        this.originalCount = 0;
    }

    public BRInfo(long size, int count) {
        state = BRState.STATE_NORMAL.getState();
        this.size = size;
        this.originalSize = size;
        this.count = count;
        this.originalCount = count;
    }

    /**
     * Order must match writeToParcel exactly; a subclass reads its own extra values only after
     * this returns.
     */
    protected BRInfo(Parcel source) {
        this.size = source.readLong();
        this.count = source.readInt();
        this.originalSize = source.readLong();
        this.originalCount = source.readInt();
        this.state = source.readLong();
    }

    /**
     * STATE_NORMAL has value 0, so OR-ing it would change nothing; it is handled as a reset
     * instead. Example: state 0x02 plus STATE_DATA_NONE (0x80) gives 0x82, and adding STATE_NORMAL
     * then gives 0.
     */
    public void addState(BRState value) {
        if (value == BRState.STATE_NORMAL) {
            state = BRState.STATE_NORMAL.getState();
        } else {
            state = state | value.getState();
        }
        AppLogger.debug(TAG, "[addState] mValue = " + Long.toHexString(state));
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    /**
     * True only when no flag bit is set.
     */
    public boolean isNormal() {
        return state == BRState.STATE_NORMAL.getState();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Checks that every bit of the value is set; since STATE_NORMAL is 0, hasState(STATE_NORMAL)
     * is true for any state.
     */
    public boolean hasState(BRState value) {
        return (state & value.getState()) == value.getState();
    }

    /**
     * Clears the value's bits, e.g. 0x82 minus STATE_DATA_NONE gives 0x02; a flag that is not set
     * leaves state unchanged.
     */
    public void removeState(BRState value) {
        if (hasState(value)) {
            state = state & (~value.getState());
        }
    }

    /**
     * Overwrites the original count too, so no earlier value is kept.
     */
    public void setCount(int count) {
        this.count = count;
        this.originalCount = count;
    }

    public void setSize(long size) {
        this.size = size;
        this.originalSize = size;
    }

    @Override
    public String toString() {
        return "BRInfo{"
                + "mState=" + state
                + ", mSize=" + size
                + ", mCount=" + count
                + ", mFirstSize=" + firstSize
                + ", mOriginalSize=" + originalSize
                + ", mOriginalCount=" + originalCount
                + '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeInt(count);
        dest.writeLong(originalSize);
        dest.writeInt(originalCount);
        dest.writeLong(state);
    }

    /**
     * Each state is a distinct bit so several can be held at once in one long. Values from
     * 0x80000000L need the L suffix, or they are read as negative ints and sign-extend.
     */
    public enum BRState {
        // true : 選択可 false : 選択不可
        STATE_NORMAL(0x00, true),
        STATE_NEED_STORAGE_PERMISSION(0x01, false),
        STATE_NEED_CONTACTS_PERMISSION(0x02, false),
        STATE_NEED_CALENDAR_PERMISSION(0x08, false),
        STATE_NEED_MESSAGE_DATA_PERMISSION(0x20, false),
        STATE_NEED_SYSTEM_SETTING_PERMISSION(0x40, false),
        STATE_DATA_NONE(0x80, false),
        STATE_BACKUP_COMPLETED(0x200, false),
        STATE_RESTORE_COMPLETED(0x400, false),
        STATE_RCS_PASS_CODE_LOCKED(0x800, false),
        STATE_RCS_APP_PERMISSION(0x2000, false),
        STATE_APP_BUSY(0x4000, false),
        STATE_DATA_CONFORM_ERROR(0x8000, false),
        STATE_RCS_BACKUP_SIZE_OVER(0x20000, false),
        STATE_NEED_APP_INSTALL(0x00040000, false),
        STATE_NEED_APP_UPDATE(0x00080000, false),
        STATE_NEED_APP_INSTALL_PERMISSION(0x00100000, false),
        STATE_NEED_APP_ACTIVATION(0x00200000, false),
        STATE_NEED_PROVISIONING(0x00400000, false),
        STATE_NEED_WIFI_SETTING(0x00800000, false),
        STATE_ADDRESS_BOOK_OVER_3000(0x02000000, false),
        STATE_NOT_SELECT_RESTORE_APPS(0x04000000, false),
        STATE_RCS_CHAT_THREAD_CONFIRM(0x08000000, true),
        STATE_SELECT_RESTORE_APPS(0x20000000, true),
        STATE_NEED_LOGIN_AU_MARKET(0x40000000, false),
        STATE_NEED_ADDRESS_ACCOUNT_CHOOSE(0x80000000L, false),
        STATE_ADDRESS_ACCOUNT_CHANGE(0x200000000L, true),
        STATE_EMAIL_DATA_SELECT(0x400000000L, true),
        STATE_VIEW_GONE(0x800000000L, false),
        STATE_DENIED_PERMISSION(0x1000000000L, false);

        /**
         * Single bit ORed into BRInfo.state; not every bit position has a constant, e.g. 0x04 and
         * 0x10 are not used.
         */
        private final long mValue;
        private final boolean mIsCheckable;

        BRState(long value, boolean isCheckable) {
            mValue = value;
            mIsCheckable = isCheckable;
        }

        public long getState() {
            return mValue;
        }

        public boolean isCheckable() {
            return mIsCheckable;
        }
    }
}
