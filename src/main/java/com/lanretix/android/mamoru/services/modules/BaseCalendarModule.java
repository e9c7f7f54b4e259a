/*
 * Reports calendar backup data as a CalenderBRInfo in two forms. getPrimaryInfo takes its count
 * from getRestoreState and its size from getBackupFileSize, and getSecondaryInfo takes them from
 * getModeId and getBackupSizeBytes. Both flag STATE_NEED_CALENDAR_PERMISSION and return early when
 * the permission check fails, and otherwise flag STATE_DATA_NONE when the count or size is zero or
 * below.
 */
package com.lanretix.android.mamoru.services.modules;

import app.contacts.query.PermissionChecker;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.BackupModule;
import listener.BackupOption;
import backup.process.ProcessContract;

import com.lanretix.android.ausdbackup.process.sdbackup.SdCalendarBackup;

import android.content.Context;
import android.os.Parcel;

public abstract class BaseCalendarModule extends SdCalendarBackup implements BackupModule {

    public BaseCalendarModule(Context context, ProcessContract.BackupCallback callback) {
        super(context, null, callback, null);
    }

    public BaseCalendarModule(Context context, BackupOption opt, BackupTaskConfig config) {
        super(context, opt, config.getProcessMode(), config.getDataId());
    }

    @Override
    public BRInfo getPrimaryInfo() {
        int calendarCount = getRestoreState();
        long calendarbackupSize = getBackupFileSize();
        BRInfo info = createInfo(calendarbackupSize, calendarCount);

        // Counts are read before the permission check here, so an info returned for a denied
        // permission still carries them.
        if (!checkCalendarPermission(info)) {
            return info;
        }

        // Example: size 2048 with count 0 still marks the data as absent.
        if (0 >= calendarbackupSize || calendarCount <= 0) {
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
        }

        return info;
    }

    @Override
    public BRInfo getSecondaryInfo() {
        // The cast depends on createEmptyInfo and createInfo returning CalenderBRInfo; an override
        // returning another BRInfo type makes it throw ClassCastException. Unlike the primary
        // path, counts are read only after the permission passes.
        CalenderBRInfo info = (CalenderBRInfo) createEmptyInfo();

        if (!checkCalendarPermission(info)) {
            return info;
        }

        int calendarCount = getModeId();
        long calendarbackupSize = getBackupSizeBytes();
        info = (CalenderBRInfo) createInfo(calendarbackupSize, calendarCount);
        if (calendarCount <= 0 || calendarbackupSize <= 0) {
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
        }
        return info;
    }

    protected boolean checkCalendarPermission(BRInfo info) {
        // Any non-null result from the lookup counts as denied.
        if (PermissionChecker.getDeniedPermissions(context, 8) != null) {
            info.addState(BRInfo.BRState.STATE_NEED_CALENDAR_PERMISSION);
            return false;
        }
        return true;
    }

    public BRInfo createInfo(long calendarbackupSize, int calendarCount) {
        return new CalenderBRInfo(calendarbackupSize, calendarCount);
    }

    public BRInfo createEmptyInfo() {
        return new CalenderBRInfo();
    }

    /**
     * Adds no fields; its CREATOR lets a parceled instance come back as this class with BRInfo's
     * layout.
     */
    public static class CalenderBRInfo extends BRHistoryInfo {

        public static final Creator<CalenderBRInfo> CREATOR = new Creator<CalenderBRInfo>() {
            @Override
            public CalenderBRInfo createFromParcel(Parcel source) {
                return new CalenderBRInfo(source);
            }

            @Override
            public CalenderBRInfo[] newArray(int size) {
                return new CalenderBRInfo[size];
            }
        };

        public CalenderBRInfo() {
            super();
        }

        public CalenderBRInfo(long calendarSize, int calendarCount) {
            super(calendarSize, calendarCount);
        }

        private CalenderBRInfo(Parcel source) {
            super(source);
        }

        @Override
        public String toString() {
            return "CalenderBRInfo{"
                    + "}\n"
                    + "parent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }
}
