/*
 * Data holder for one event log entry. It adds an ID, a type, a date, a description and an image
 * to MemberInfo.
 */
package com.prilatec.tempsense.info;

import com.prilatec.tempsense.bean.MemberInfo;

/**
 * EventLog 数据格式
 */

public class EventLogInfo extends MemberInfo {
    /**
     * VerticalRecyclerAdapter matches entries on this ID when replacing or removing them. If two
     * entries share an ID, only the first one is affected.
     */
    private long eventLogID; // 主键ID，用于修改和删除操作
    /**
     * Types 0 and 1 have their own title and icon in EventLogSelectorInfo. Any other value uses
     * the "other" title and icon.
     */
    private int eventType; // 事件种类
    /**
     * 0 means unset, and the list adapter writes no date or time text for it.
     */
    private long eventDate = 0; // 发生日期
    private String eventDes = ""; // 事件描述
    private String eventImg = ""; // 事件图片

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
