/*
 * Carries one event's fields as a mutable bean: ids, title and description, start and end times as
 * longs, recurrence and duration strings, location, organizer, all-day and alarm flags as ints,
 * and the account name and type. Getters and setters pass values straight through with no checks
 * or derived values, so fields can be filled in any order.
 */
package com.lanretix.android.ausdbackup.data.calendar;

public class EventData {

    private long id = 0;
    private String title = "";
    private String description = "";
    /**
     * dtstart and dtend are independent longs. Nothing here requires dtend to come after dtstart
     * or keeps them consistent with duration.
     */
    private long dtstart = 0;
    private long dtend = 0;
    /**
     * Starts at -1, while every other int here starts at 0. A caller checking whether the level
     * was set must therefore compare against -1, not 0.
     */
    private int accessLevel = -1;
    private long calendarId = 0;
    private String eventTimeZone = "";
    /**
     * hasAlarm and allDay are plain ints, so any value set is kept; nothing limits them to 0 and
     * 1.
     */
    private int hasAlarm = 0;
    /**
     * rrule and duration default to the empty string and are stored as given; this class does not
     * parse them.
     */
    private String rrule = "";
    private String duration = "";
    /**
     * lastDate is in milliseconds like dtstart and dtend, so it is a long.
     */
    private long lastDate = -1;
    private String eventLocation = "";
    private String organizer = "";
    private int allDay = 0;
    private String accountName = "";
    private String accountType = "";

    public int getAccessLevel() {
        return accessLevel;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getAllDay() {
        return allDay;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public String getDescription() {
        return description;
    }

    public long getDtend() {
        return dtend;
    }

    public long getDtstart() {
        return dtstart;
    }

    public String getDuration() {
        return duration;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public String getEventTimeZone() {
        return eventTimeZone;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public long getId() {
        return id;
    }

    public long getLastDate() {
        return lastDate;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getRrule() {
        return rrule;
    }

    public String getTitle() {
        return title;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public void setEventTimeZone(String eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
