/*
 * Keeps per-target process state: success and failure counts, success size, a name resource id,
 * and flags for checked, active and completed. Subclasses supply the item through getItem and
 * extend the parcel layout after the fields written here.
 */
package com.lanretix.android.mamoru.services.process;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.mamoru.preferences.TargetItem;

/**
 * Data object for process status
 */
public abstract class ProcessDataStatusBase implements Parcelable
{
 
	protected int processNum;
	
	protected int successCnt;
    
	protected long successSize = 0;
	
    protected int failureCnt;
    
    protected int nameId;
    
    protected boolean checked;
    
    /**
     * Keeps the checked value given at construction. No setter here changes it, so it can differ
     * from checked after setChecked.
     */
    protected boolean initiallyChecked;
    
    protected boolean active;
    
    protected boolean completed = false;
    
	public ProcessDataStatusBase(TargetItem type, boolean active, boolean isChecked, int processNum)
	{
		this.active = active;
		this.checked = isChecked;
		this.initiallyChecked = isChecked;
		this.processNum = processNum;		
        // Resolved once from the item's name. This runs during construction, so an override of
        // resolveNameId sees subclass fields that are not yet assigned.
        this.nameId = this.resolveNameId(type);
	}
	
	abstract public TargetItem getItem();
	
	public int resolveNameId(TargetItem item)
	{
		return item.getName();
    }
	
	public int getSuccessCnt()
	{
		return successCnt;
	}


	public long getSuccessSize()
	{
		return successSize;
	}

	public boolean isChecked()
	{
		return checked;
	}
    
    public boolean isCompleted()
	{
		return completed;
	}
    
    public boolean isActive()
    {
    	return active;
    }

	
	public void setChecked(boolean check)
	{
		this.checked = check;
	}
    
    public void setCompleted(boolean complete)
    {
    	this.completed = complete;
    }

    public void setActive(boolean active)
    {
    	this.active = active;
    }

    public void setFailureCnt(int cnt)
    {
    	this.failureCnt = cnt;
    }
    
    public void setSuccessCnt(int cnt)
    {
    	this.successCnt = cnt;
    }

	public void setSuccessSize(long size)
	{
		this.successSize = size;
	}

	public void setProcessNum(int processNum)
	{
		this.processNum = processNum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order is five numbers, then four flags as bytes 1 or 0. The Parcel constructor reads
		// in exactly this order, so both must change together, and subclasses append after it.
		dest.writeInt(processNum);
		dest.writeInt(successCnt);
		dest.writeLong(successSize);
		dest.writeInt(failureCnt);
		dest.writeInt(nameId);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeByte((byte) (initiallyChecked ? 1 : 0));
		dest.writeByte((byte) (completed ? 1 : 0));		
	}
	
	protected ProcessDataStatusBase(Parcel parcel)
	{
		this.processNum = parcel.readInt();
		this.successCnt = parcel.readInt();
		this.successSize = parcel.readLong();
		this.failureCnt = parcel.readInt();
		this.nameId = parcel.readInt();
		// Only a byte of 1 reads as true.
		this.active = parcel.readByte() == 1;
		this.checked = parcel.readByte() == 1;	
		this.initiallyChecked = parcel.readByte() == 1;
		this.completed = parcel.readByte() == 1;
	}

}
