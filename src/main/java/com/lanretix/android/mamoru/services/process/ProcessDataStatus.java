/*
 * Holds the progress counters of one backup target and carries them across a Parcel. The base
 * class owns the counters and their parcel layout. This subclass adds the BackupTarget and writes
 * it after the base fields, and the private Parcel constructor, reached through CREATOR, reads it
 * back in that same order.
 */
package com.lanretix.android.mamoru.services.process;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.preferences.BackupTarget;

public class ProcessDataStatus extends ProcessDataStatusBase
{
	private BackupTarget processType;

	public ProcessDataStatus(BackupTarget type, boolean active, boolean isChecked)
	{
		// Starts with process number 0.
		this(type, active, isChecked, 0);
	}
	
	public ProcessDataStatus(BackupTarget type, boolean active, boolean isChecked, int processNum)
	{
		super(type, active, isChecked, processNum);
		this.processType = type;
	}

	@Override
	public BackupTarget getItem()
	{
		return this.processType;
	}

	@Override
	public String toString()
	{
		return "id = " + processType
				+ "processNum = " + processNum
                + ": mSuccessCnt=" + successCnt
			    + ": mSuccessSize=" + successSize
                + ":mFailureCnt=" + failureCnt
                + ":nameId = " + nameId
                + ": isChecked = " + checked;

	}
	

	public static final Parcelable.Creator<ProcessDataStatus> CREATOR = new Parcelable.Creator<ProcessDataStatus>() {

		@Override
		public ProcessDataStatus createFromParcel(Parcel source)
		{
			return new ProcessDataStatus(source);
		}

		@Override
		public ProcessDataStatus[] newArray(int size)
		{
			return new ProcessDataStatus[size];
		}
		
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);	
		// The enum travels by its constant name, so valueOf on the reading side fails if that
		// constant is renamed or removed.
		dest.writeString(this.processType.name());
	}
	
	private ProcessDataStatus(Parcel parcel)
	{
		super(parcel);
		this.processType = BackupTarget.valueOf(parcel.readString());		
	}

}
