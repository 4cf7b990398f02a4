/*
 * One temperature reading: a header inherited from MemberInfo, a timestamp and a temperature
 * value. All three are set through the constructor, since the class has no no-argument
 * constructor.
 */
package com.prilatec.tempsense.bean;

public class TempInfo extends MemberInfo {
    private long mTimestamp;

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public double getTemp0() {
        return mTemp0;
    }

    public void setTemp0(double temp) {
        mTemp0 = temp;
    }

    private double mTemp0;


    public TempInfo(String header, long timestamp, double temp) {
        this.setHeader(header);
        mTimestamp = timestamp;
        mTemp0 = temp;
    }

    @Override
    public String toString() {
        return "TempInfo{" + "mHeader" + this.getHeader() + "mTimestamp=" + mTimestamp + ", mTemp0=" + mTemp0 + '}';
    }
}
