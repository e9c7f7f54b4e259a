/*
 * Holds one reminder as three ints: the event id it belongs to, its offset in minutes and its
 * method, each set and read directly.
 */
package com.lanretix.android.ausdbackup.data.calendar;

public class ReminderData {

    private int eventId; //イベントの_ID
    private int minutes; //分単位の時間。分前・分後
    private int method; // アラームの方法

    /**
     * Sets all three fields to 0 explicitly, which matches Java's own int default.
     */
    public ReminderData() {
        eventId = 0;
        minutes = 0;
        method = 0;
    }

    public int getEventId() {
        return eventId;
    }

    public int getMethod() {
        return method;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
