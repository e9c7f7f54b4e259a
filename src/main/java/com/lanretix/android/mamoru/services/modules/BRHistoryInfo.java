/*
 * History variant of BRInfo that adds no fields: its CREATOR and writeToParcel both go through
 * BRInfo, so its parcel holds exactly BRInfo's five values and a parceled instance comes back as
 * this class.
 */
package com.lanretix.android.mamoru.services.modules;

import android.os.Parcel;

public class BRHistoryInfo extends BRInfo {

    public static final Creator<BRHistoryInfo> CREATOR = new Creator<BRHistoryInfo>() {
        @Override
        public BRHistoryInfo createFromParcel(Parcel source) {
            return new BRHistoryInfo(source);
        }

        @Override
        public BRHistoryInfo[] newArray(int size) {
            return new BRHistoryInfo[size];
        }
    };

    public BRHistoryInfo() {
        super();
    }

    public BRHistoryInfo(long size, int count) {
        super(size, count);
    }

    protected BRHistoryInfo(Parcel source) {
        super(source);
    }

    @Override
    public String toString() {
        // The braces stay empty because there are no own fields; the base values follow on a new
        // line.
        return "BRHistoryInfo{"
                + "}\n"
                + "parent=" + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
