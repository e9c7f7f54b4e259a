/*
 * Holds one BRInfo per ModuleType, an ordered list of target keys and a total size. Parceling is
 * driven by targetKeys rather than by the map: writeToParcel sends two parallel lists, key names
 * and their infos, then totalSize, and readFromParcel rebuilds both targetKeys and infoMap from
 * those lists. Map entries whose key is not in targetKeys are therefore lost across a parcel.
 */
package com.lanretix.android.mamoru.services.modules;

import app.backup.modules.ModuleType;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BRTargetFileInfo implements Parcelable {

    List targetKeys;    /* target keys */
    long totalSize;     /* total size */
    private HashMap infoMap = new HashMap();

    public BRTargetFileInfo() {

    }

    private BRTargetFileInfo(Parcel src) {
        readFromParcel(src);
    }

    public void clearInfo() {
        if (infoMap != null) {
            infoMap.clear();
        }
    }

    /**
     * Null when the type has no entry.
     */
    public BRInfo getInfo(ModuleType moduleType) {
        return infoMap != null ?
                (BRInfo) (infoMap.get(moduleType)) :
                null;
    }

    public HashMap getInfoMap() {
        return infoMap;
    }

    /**
     * Unlike clearInfo, recreates the map when it is null, so putInfo and getInfo work afterwards.
     */
    public void reset() {
        if (infoMap == null) {
            infoMap = new HashMap();
        }
        infoMap.clear();
    }

    public int describeContents() {
        return 0;
    }

    public boolean hasInfo(ModuleType moduleType) {
        return infoMap != null ?
                infoMap.containsKey(moduleType) :
                false;
    }

    /**
     * The two lists are paired by index, which holds because writeToParcel fills them in one loop.
     * readList restores each BRInfo through the class written with it, so subclasses such as
     * ContactsBRInfo keep their type.
     */
    public void readFromParcel(Parcel in) {
        List<String> keyNames = new ArrayList<String>();
        in.readList(keyNames, String.class.getClassLoader());

        List<BRInfo> vals = new ArrayList<BRInfo>();
        in.readList(vals, BRInfo.class.getClassLoader());

        targetKeys = new ArrayList<ModuleType>(keyNames.size());
        infoMap = new HashMap<ModuleType, BRInfo>(keyNames.size());
        for (int i = 0; i < keyNames.size(); i++) {
            ModuleType key = ModuleType.valueOf(keyNames.get(i));
            targetKeys.add(key);
            infoMap.put(key, vals.get(i));
        }

        totalSize = in.readLong();
    }

    public void putInfo(ModuleType moduleType, BRInfo info) {
        if (infoMap == null) {
            infoMap = new HashMap();
        }
        infoMap.put(moduleType, info);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTargetKeys(List selectableTypes) {
        targetKeys = selectableTypes;
    }

    /**
     * Example: targetKeys [A, B] with map entries A, B, C writes names [A, B] and the infos for A
     * and B; a key with no map entry writes a null info, and null targetKeys writes two empty
     * lists.
     */
    public void writeToParcel(Parcel out, int flags) {
        List<String> keyNames = new ArrayList<String>();
        List<BRInfo> vals = new ArrayList<BRInfo>();
        if (targetKeys != null) {
            for (ModuleType key : (List<ModuleType>) targetKeys) {
                keyNames.add(key.name());
                vals.add((BRInfo) infoMap.get(key));
            }
        }
        out.writeList(keyNames);
        out.writeList(vals);

        out.writeLong(totalSize);
    }

    public static final Creator<BRTargetFileInfo> CREATOR = new Creator<BRTargetFileInfo>() {

        public BRTargetFileInfo createFromParcel(Parcel source) {
            return new BRTargetFileInfo(source);
        }

        public BRTargetFileInfo[] newArray(int size) {
            return new BRTargetFileInfo[size];
        }
    };
}
