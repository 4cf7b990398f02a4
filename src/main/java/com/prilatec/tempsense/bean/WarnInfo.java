/*
 * Holds one warning record: its id, type code, reading text and stored time, with getTypeID
 * choosing the icon for the type.
 */
package com.prilatec.tempsense.bean;

import com.prilatec.tempsense.R;

/**
 * A temperature warning: type 5 low or 6 high, des the reading, time when it was stored.
 */
public class WarnInfo {
    private int id;
    private int type;
    private String des;
    private long time;

    public WarnInfo() {
    }

    /**
     * Leaves id and time at 0 until their setters run.
     */
    public WarnInfo(String des, int type) {
        this.des = des;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 类型图标：5 低温，6 高温
     */
    public int getTypeID() {
        // Any type other than 5, not only 6, gives the high-temperature icon.
        return type == 5 ? R.mipmap.ic_warn_low : R.mipmap.ic_warn_high;
    }
}
