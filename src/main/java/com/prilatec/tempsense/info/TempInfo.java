/*
 * One temperature reading tied to a member header: a timestamp and a single temperature value, set
 * together in the constructor.
 */
package com.prilatec.tempsense.info;

import com.prilatec.tempsense.bean.MemberInfo;

/**
 * 温度 Info
 */
public class TempInfo extends MemberInfo {
    private long mTimestamp;
    private double mTemp0;

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public double getTemp0() {
        return mTemp0;
    }

    public void setTemp0(double temp0) {
        mTemp0 = temp0;
    }

    public TempInfo(String header, long timestamp, double temp) {
        super();
        // The header is stored through MemberInfo.setHeader, and toString reads it back through
        // getHeader.
        setHeader(header);
        mTimestamp = timestamp;
        mTemp0 = temp;
    }

    @Override
    public String toString() {
        return "TempInfo{" +
                "mHeader" + getHeader() +
                "mTimestamp=" + mTimestamp +
                ", mTemp0=" + mTemp0 +
                '}';
    }
}
