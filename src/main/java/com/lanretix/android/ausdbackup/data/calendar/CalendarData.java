/*
 * Holds one calendar's settings as a plain mutable bean: a name and display name, an int color and
 * sync flag, the owning account's name and type, an access level, a time zone and an owner string,
 * plus ten free-form calSync string slots. Each field has its own getter and setter that read or
 * replace it directly, with no checks, conversion or shared state, so values can be set in any
 * order. Every field starts as "" or 0, so an instance that nobody has filled in can be read
 * without null checks.
 */
package com.lanretix.android.ausdbackup.data.calendar;

/**
 * カレンダーのデータクラス
 * 指定した情報を格納するためのクラスデータ
 */
public class CalendarData {

    /**
     * Defaults to the empty string, like every String field here. It becomes null only if a caller
     * passes null to its setter, because no setter rejects null.
     */
    private String name = "";
    private String calendarDisplayName = "";
    /**
     * The color is kept as a raw int exactly as set; this class does no packing or unpacking of
     * it.
     */
    private int calendarColor = 0;
    /**
     * Stored as an int rather than a boolean, so any value a caller sets is kept as is, not just 0
     * or 1.
     */
    private int syncEvents = 0;
    private String accountName = "";
    private String accountType = "";
    /**
     * The access level is kept as a String here, unlike the int color and sync fields, so whatever
     * text the caller sets is handed back unchanged.
     */
    private String calendarAccessLevel = "";
    private String calendarTimeZone = "";
    private String ownerAccount = "";
    /**
     * calSync1 to calSync10 are ten independent opaque strings. Each is read and written only
     * through its own matching getter and setter.
     */
    private String calSync1 = "";
    private String calSync2 = "";
    private String calSync3 = "";
    private String calSync4 = "";
    private String calSync5 = "";
    private String calSync6 = "";
    private String calSync7 = "";
    private String calSync8 = "";
    private String calSync9 = "";
    private String calSync10 = "";

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getCalendarAccessLevel() {
        return calendarAccessLevel;
    }

    public int getCalendarColor() {
        return calendarColor;
    }

    public String getCalendarDisplayName() {
        return calendarDisplayName;
    }

    public String getCalendarTimeZone() {
        return calendarTimeZone;
    }

    public String getName() {
        return name;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public int getSyncEvents() {
        return syncEvents;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCalendarAccessLevel(String calendarAccessLevel) {
        this.calendarAccessLevel = calendarAccessLevel;
    }

    public void setCalendarColor(int calendarColor) {
        this.calendarColor = calendarColor;
    }

    public void setCalendarDisplayName(String calendarDisplayName) {
        this.calendarDisplayName = calendarDisplayName;
    }

    public void setCalendarTimeZone(String calendarTimeZone) {
        this.calendarTimeZone = calendarTimeZone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public void setSyncEvents(int syncEvents) {
        this.syncEvents = syncEvents;
    }

    public String getCalSync1() {
        return calSync1;
    }

    public void setCalSync1(String calAsSync1) {
        this.calSync1 = calAsSync1;
    }

    public String getCalSync2() {
        return calSync2;
    }

    public void setCalSync2(String calAsSync2) {
        this.calSync2 = calAsSync2;
    }

    public String getCalSync3() {
        return calSync3;
    }

    public void setCalSync3(String calAsSync3) {
        this.calSync3 = calAsSync3;
    }

    public String getCalSync4() {
        return calSync4;
    }

    public void setCalSync4(String calAsSync4) {
        this.calSync4 = calAsSync4;
    }

    public String getCalSync5() {
        return calSync5;
    }

    public void setCalSync5(String calAsSync5) {
        this.calSync5 = calAsSync5;
    }

    public String getCalSync6() {
        return calSync6;
    }

    public void setCalSync6(String calAsSync6) {
        this.calSync6 = calAsSync6;
    }

    public String getCalSync7() {
        return calSync7;
    }

    public void setCalSync7(String calAsSync7) {
        this.calSync7 = calAsSync7;
    }

    public String getCalSync8() {
        return calSync8;
    }

    public void setCalSync8(String calAsSync8) {
        this.calSync8 = calAsSync8;
    }

    public String getCalSync9() {
        return calSync9;
    }

    public void setCalSync9(String calAsSync9) {
        this.calSync9 = calAsSync9;
    }

    public String getCalSync10() {
        return calSync10;
    }

    public void setCalSync10(String calAsSync10) {
        this.calSync10 = calAsSync10;
    }
}
