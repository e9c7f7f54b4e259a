/*
 * Holds one contact group as a mutable bean. It also supplies three static helpers that work on a
 * list of such groups: lookup by id, lookup by title, and the next free id. The lookups scan the
 * list in order and return the first match or null, and the id helper returns one more than the
 * largest id present. Each field has a plain getter and setter with no checks.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.mamoru.commons.StringUtils;

import java.util.List;

/**
 * 連絡帳のグループ
 */
public class GroupData {
    /**
     * String fields start as null here, unlike the int fields, which have fixed defaults:
     * groupVisible, shouldSync and dirty start at 1, autoAdd and groupIsReadOnly at -1, and the
     * rest at 0.
     */
    private int id = 0;                             // 0
    private String accountName = null;              // 1
    private String accountType = null;              // 2
    private String sync1 = null;                    // 3
    private String sync2 = null;                    // 4
    private String sync3 = null;                    // 5
    private String sync4 = null;                    // 6
    private String systemId = null;                 // 7
    private int groupVisible = 1;                   // 8
    private int shouldSync = 1;                     // 9
    private int deleted = 0;                        // 10
    private int version = 0;                        // 11
    private String title = null;                    // 12
    private int dirty = 1;                          // 13
    private String sourceId = null;                 // 14
    private String notes = null;                    // 15
    private int autoAdd = -1;                        // 16
    private String favorites = null;                // 17
    private int groupIsReadOnly = -1;                // 18

    /**
     * グループIDをキーに、リスト内からGroupDataを返す
     *
     * @param groupId ID
     * @param groupList GroupDataリスト
     *
     * @return GroupData
     */
    public static GroupData getGroupData(int groupId, List<GroupData> groupList) {
        // A null list is treated like an empty one and yields null. A null element inside the list
        // would throw when its id is read.
        if (null != groupList) {
            for (GroupData data : groupList) {
                // Linear scan, so when ids repeat, the earliest group in list order wins.
                if (data.getId() == groupId)
                    return data;
            }
        }
        return null;
    }

    /**
     * グループ名をキーに、リスト内からGroupDataを返す
     *
     * @param nameGroup グループ名
     * @param groupLst GroupDataリスト
     *
     * @return GroupData
     */
    public static GroupData getGroupData(String nameGroup, List<GroupData> groupLst) {
        // Same rules as the id lookup: a null list gives null, and the first group whose title
        // matches wins.
        if (null != groupLst) {
            for (GroupData data : groupLst) {
                // The title is passed first and the searched name second; a group with a null
                // title is still handed to StringUtils.equals rather than skipped.
                if (StringUtils.equals(data.getTitle(), nameGroup, false))
                    return data;
            }
        }
        return null;
    }

    /**
     * 新しいグループIDを取得する
     *
     * @param groupList GroupDataリスト
     *
     * @return newGroupId
     */
    public static int getNewGroupId(List<GroupData> groupList) {
        // The result is one more than the largest id in the list, or 1 if the list is null, empty
        // or holds only ids below 1.
        int groupId = 1; // デフォルトのグループIDは1
        if (null != groupList) {
            for (GroupData data : groupList) {
                // 新しいgroupIdをセットする
                int newGroupId = Math.max(data.getId(), groupId);
                // True whenever the group's id is at least the current candidate, so the candidate
                // moves to id + 1. For ids 3, 1, 5 it goes from 1 to 4, stays at 4, then becomes
                // 6, which is returned.
                if (newGroupId == data.getId()) {
                    // An id of Integer.MAX_VALUE makes this addition wrap to Integer.MIN_VALUE,
                    // and any later id in the list then raises the candidate again.
                    groupId = newGroupId + 1;
                }
            }
        }
        return groupId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getAutoAdd() {
        return autoAdd;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getDirty() {
        return dirty;
    }

    public String getFavorites() {
        return favorites;
    }

    public int getGroupIsReadOnly() {
        return groupIsReadOnly;
    }

    public int getGroupVisible() {
        return groupVisible;
    }

    public int getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public int getShouldSync() {
        return shouldSync;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSync1() {
        return sync1;
    }

    public String getSync2() {
        return sync2;
    }

    public String getSync3() {
        return sync3;
    }

    public String getSync4() {
        return sync4;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAutoAdd(int autoAdd) {
        this.autoAdd = autoAdd;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public void setGroupIsReadOnly(int groupIsReadOnly) {
        this.groupIsReadOnly = groupIsReadOnly;
    }

    public void setGroupVisible(int groupVisible) {
        this.groupVisible = groupVisible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setShouldSync(int shouldSync) {
        this.shouldSync = shouldSync;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSync1(String sync1) {
        this.sync1 = sync1;
    }

    public void setSync2(String sync2) {
        this.sync2 = sync2;
    }

    public void setSync3(String sync3) {
        this.sync3 = sync3;
    }

    public void setSync4(String sync4) {
        this.sync4 = sync4;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
