/*
 * The base of the start, progress and finish events, holding the module type, the backup callback
 * and a process code. Its writeToParcel and readFromParcel handle those three values as the head
 * of each subclass's parcel. Subclasses call both methods before handling their own fields, so
 * this layout must stay stable for all of them.
 */
package com.lanretix.android.mamoru.services.modules.events;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;
import backup.process.ProcessFactory;

import android.os.Parcel;

abstract class ModuleEvent {

    private ModuleType moduleType;

    private ProcessContract.BackupCallback processMode;
    private String                         processCode;

    protected ModuleEvent() {}

    protected ModuleEvent(ModuleType type, ProcessContract.BackupCallback callback) {
        this.moduleType = type;
        this.processMode = callback;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public String getProcessCode() {
        return processCode;
    }

    public ProcessContract.BackupCallback getProcessMode() {
        return processMode;
    }

    protected void readFromParcel(Parcel in) {
        final int readInt = in.readInt();
        // A value of -1 stands for a null module type; any other value indexes
        // ModuleType.values(). The constants' order must therefore be the same where the event is
        // written and where it is read, so that, for example, ordinal 2 maps back to the third
        // constant on both sides.
        moduleType = readInt == -1 ? null : ModuleType.values()[readInt];
        final String mode = in.readString();
        processMode = mode == null ? null : ProcessFactory.parseType(mode);
        processCode = in.readString();
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    @Override
    public String toString() {
        return "{ [ModuleEvent]"
               + " mProcessCode=" + processCode
               + " mProcessMode=" + processMode
               + " mModuleTypes=" + moduleType + " }";
    }

    protected void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(moduleType == null ? -1 : moduleType.ordinal());
        // Writes a null string if processMode is null, for example on an event built with
        // the no-argument constructor.
        dest.writeString(processMode == null ? null : processMode.name());
        dest.writeString(processCode);
    }
}
