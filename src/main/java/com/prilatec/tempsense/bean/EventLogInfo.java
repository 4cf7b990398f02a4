/*
 * A single event-log entry for a member, adding an id, a type, a time, a description and an image
 * value to the MemberInfo fields.
 */
package com.prilatec.tempsense.bean;

public class EventLogInfo  extends MemberInfo {
    /**
     * The id is -1 until it is set. The date defaults to 0, and the two strings start empty rather
     * than null, so readers need no null check before setters are called.
     */
    private long eventLogID = -1;
    private int eventType;
    private long eventDate = 0;
    private String eventDes = "";
    private String eventImg = "";

    public long getEventLogID() {
        return eventLogID;
    }

    public void setEventLogID(long eventLogID) {
        this.eventLogID = eventLogID;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getEventDate() {
        return eventDate;
    }

    public void setEventDate(long eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventDes() {
        return eventDes;
    }

    public void setEventDes(String eventDes) {
        this.eventDes = eventDes;
    }

    public String getEventImg() {
        return eventImg;
    }

    public void setEventImg(String eventImg) {
        this.eventImg = eventImg;
    }
}
