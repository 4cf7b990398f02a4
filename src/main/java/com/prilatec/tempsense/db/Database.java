/*
 * Stores the app's devices, members, temperature readings, event logs and warnings in one local
 * SQLite file and maps rows to and from bean objects. One instance, created by init and then
 * reached through getInstance, holds a single writable connection that every method shares, and
 * the private helper creates all five tables when the file is first made. Most write methods run a
 * lookup query first and choose between insert, update, delete or doing nothing depending on
 * whether a row was found. Temperature and event-log rows are tied to a member through the same
 * header column the members table uses, and several queries turn the millisecond timestamp into
 * local dates or times inside SQL.
 */
package com.prilatec.tempsense.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prilatec.tempsense.bean.EventLogInfo;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.bean.WarnInfo;
import com.prilatec.tempsense.ble.DeviceInfo;
import com.prilatec.tempsense.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton: init must run once before getInstance, which otherwise returns null.
 */
public class Database {
    private final static String TAG = "Database";
    private final static String DB_NAME = "tempsense.db";
    private final static int DB_VERSION = 1;

    /**
     * Set only by init; later init calls keep the first instance and ignore their context.
     */
    private static Database mInstance = null;
    /**
     * Opened once in the constructor and never closed here, so returned cursors stay usable until
     * their callers close them.
     */
    private SQLiteDatabase mDB = null;

    //===========devices(address,model,serial,create_time)===========
    private final static String TBL_DEVICES = "devices";
    private final static String DEV_ADDRESS = "address";
    private final static String DEV_MODEL = "model";
    private final static String DEV_SERIAL = "serial";
    private final static String DEV_CREATE_TIME = "create_time";

    //=======members(memberID,header,name,sex,birthday)===========
    private final static String TBL_MEMBERS = "members";
    private final static String MEM_ID = "member_id";
    /**
     * Also the column that links temps and event_logs rows to a member, and the key used to find
     * members for update and delete.
     */
    private final static String MEM_HEADER = "header"; // 头像
    private final static String MEM_NAME = "name"; // 姓名
    private final static String MEM_SEX = "sex"; // 性别
    private final static String MEM_BIR = "birthday"; // 出生日期

    //=============event(type,des,image,date)=============
    private final static String TBL_EVENT_LOG = "event_logs";
    private final static String EVENT_LOG_ID = "log_id";
    private final static String EVENT_LOG_TYPE = "type";
    private final static String EVENT_LOG_DES = "des";
    private final static String EVENT_LOG_IMG = "img";
    private final static String EVENT_LOG_DATE = "date";

    //=============warning(type,des,date)=============
    private final static String TBL_EVENT_WARN = "event_warns";
    private final static String WARN_ID = "warn_id";
    private final static String WARN_TYPE = "type";
    private final static String WARN_DES = "des";

    //================temp(header,temp,timestamp)================
    private final static String TBL_TEMP = "temps";
    private final static String TEMP_ID = "temp_id";
    private final static String TEMP_TEMP = "temp";
    private final static String TEMP_TIMESTAMP = "timestamp";
    /**
     * Holds the same column name as TEMP_TEMP; selectData reads through these two.
     */
    private final static String TEMP_COL_TEMP = "temp";
    private final static String TEMP_COL_TIMESTAMP = "timestamp";

    /**
     * Only the first call builds the database, and getWritableDatabase creates the file and tables
     * if they do not exist yet.
     */
    public static Database init(Context context) {
        if (mInstance == null) {
            mInstance = new Database(context);
        }
        return mInstance;
    }

    public static Database getInstance() {
        return mInstance;
    }

    private Database(Context context) {
        DBHelper mHelper = new DBHelper(context);
        mDB = mHelper.getWritableDatabase();
    }


    /**
     * create_time is declared UNIQUE, so if a warning with the same time value already exists,
     * insert adds no row and returns -1 without throwing.
     */
    public void addWarn(WarnInfo warnInfo) {
        ContentValues cv = new ContentValues();
        cv.put(WARN_TYPE, warnInfo.getType());
        cv.put(WARN_DES, warnInfo.getDes());
        cv.put(DEV_CREATE_TIME, TimeUtils.currentTime());
        mDB.insert(TBL_EVENT_WARN, null, cv);
    }

    /**
     * Newest warnings first, because rows are sorted by create_time descending.
     */
    public List<WarnInfo> getWarnList() {
        List<WarnInfo> warnList = new ArrayList<>();
        Cursor c = mDB.rawQuery(
                "SELECT * FROM " + TBL_EVENT_WARN + " ORDER BY " + DEV_CREATE_TIME + " DESC", null);
        while (c.moveToNext()) {
            WarnInfo warn = new WarnInfo();
            warn.setId(c.getInt(c.getColumnIndex(WARN_ID)));
            warn.setType(c.getInt(c.getColumnIndex(WARN_TYPE)));
            warn.setDes(c.getString(c.getColumnIndex(WARN_DES)));
            warn.setTime(c.getLong(c.getColumnIndex(DEV_CREATE_TIME)));
            warnList.add(warn);
        }
        c.close();
        return warnList;
    }

    /**
     * Deletes only after a lookup finds the id, so an unknown id runs no DELETE at all.
     */
    public void delWarn(int id) {
        Cursor c = mDB.rawQuery(
                "SELECT * FROM " + TBL_EVENT_WARN + " WHERE " + WARN_ID +
                        " = '" + id + "'", null);
        if (c.moveToFirst()) {
            mDB.execSQL(
                    "DELETE FROM " + TBL_EVENT_WARN + " WHERE " + WARN_ID + " = " + id);
        }
        c.close();
    }

    public void cleanWarn() {
        mDB.execSQL("DELETE FROM " + TBL_EVENT_WARN);
    }

    //===========================Device Table===========================
    public void addDevice(DeviceInfo deviceInfo){
        Cursor c = mDB.rawQuery(
                "SELECT * FROM " + TBL_DEVICES + " WHERE " + DEV_ADDRESS +
                        " = ?", new String[]{String.valueOf(deviceInfo.Address)});
        if (c.moveToFirst()) {
            Log.d(TAG, "device " + deviceInfo.Address + " already exists");
        } else {
            ContentValues cv = new ContentValues();
            cv.put(DEV_ADDRESS, deviceInfo.Address);
            cv.put(DEV_MODEL, deviceInfo.Model);
            cv.put(DEV_SERIAL, deviceInfo.Serial);
            cv.put(DEV_CREATE_TIME, TimeUtils.currentTime());
            mDB.insert(TBL_DEVICES, null, cv);
        }
        c.close();
    }

    /**
     * No ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    public List<DeviceInfo> getDeviceList(){
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_DEVICES, null);
        while (c.moveToNext()) {
            DeviceInfo dev = new DeviceInfo(
                    c.getString(c.getColumnIndex(DEV_ADDRESS)),
                    c.getString(c.getColumnIndex(DEV_MODEL)),
                    c.getString(c.getColumnIndex(DEV_SERIAL))
            );
            deviceInfos.add(dev);
        }
        c.close();
        return deviceInfos;
    }
    //===========================Device Table===========================

    //===========================Temp Table===========================
    public void addTemp(TempInfo tempInfo) {
        ContentValues cv = new ContentValues();
        cv.put(MEM_HEADER, tempInfo.getHeader());
        cv.put(TEMP_TIMESTAMP, tempInfo.getTimestamp());
        cv.put(TEMP_TEMP, tempInfo.getTemp0());
        mDB.insert(TBL_TEMP, null, cv);
    }

    /**
     * Rows for one header within the inclusive range startTime to endTime, newest first;
     * selectData depends on that descending order to group readings by minute.
     */
    private Cursor queryTemp(String mHeader, long startTime, long endTime) {
        return mDB.rawQuery(
                "SELECT * FROM " + TBL_TEMP + " WHERE " + MEM_HEADER +
                        " = ? AND " + TEMP_TIMESTAMP + " >= '" + startTime + "' AND " +
                        TEMP_TIMESTAMP + " <= '" + endTime + "'" +
                        " ORDER BY " + TEMP_TIMESTAMP + " DESC", new String[]{String.valueOf(mHeader)});
    }

    /**
     * Returns an open cursor with a local date-time column named time and the temp column; the
     * caller must close it. Dividing by 1000 turns the stored milliseconds into the seconds that
     * 'unixepoch' expects.
     */
    public Cursor queryTemp1(String mHeader, long startTime, long endTime) {
        return mDB.rawQuery(
                "SELECT datetime(" + TEMP_TIMESTAMP + "/1000,'unixepoch','localtime') AS time," + TEMP_TEMP + " FROM " + TBL_TEMP + " WHERE " +
                        MEM_HEADER + " = ? AND " + TEMP_TIMESTAMP + " >= '" + startTime + "' AND " +
                        TEMP_TIMESTAMP + " <= '" + endTime + "'" +
                        " ORDER BY " + TEMP_TIMESTAMP + " DESC", new String[]{String.valueOf(mHeader)});
    }

    /**
     * One entry per local calendar date that has readings for the header, newest date first, each
     * from SQLite's date() function. The array is sized from getCount before reading, so an empty
     * result gives a zero-length array.
     */
    public String[] queryTempDate(String mHeader) {
        Cursor cursor = mDB.rawQuery("SELECT date(" + TEMP_TIMESTAMP + "/1000,'unixepoch','localtime') AS time FROM " + TBL_TEMP + " WHERE " + MEM_HEADER + " = ?" + " GROUP BY date(" + TEMP_TIMESTAMP + "/1000,'unixepoch','localtime') ORDER BY " + TEMP_TIMESTAMP + " DESC", new String[]{String.valueOf(mHeader)});
        String[] displayedValues = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()){
            displayedValues[i++] = cursor.getString(cursor.getColumnIndex("time"));
        }
        cursor.close();

        return displayedValues;
    }

    /**
     * False when the header has no readings; otherwise deletes every reading for it and returns
     * true.
     */
    public boolean delTemp(String mHeader) {
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_TEMP + " WHERE " + MEM_HEADER + " = ?", new String[]{String.valueOf(mHeader)});
        boolean found = c.moveToFirst();
        c.close();
        return found && mDB.delete(TBL_TEMP, MEM_HEADER + "=?", new String[]{mHeader}) != -1;
    }



    //=====================Member Table=========================
    public boolean addMember(MemberInfo memberInfo) {
        Cursor c = mDB.rawQuery(
                "SELECT * FROM " + TBL_MEMBERS + " WHERE " + MEM_NAME + " =?", new String[]{memberInfo.getName()});
        if (c.moveToFirst()) {
            c.close();
            return false;
        } else {
            c.close();
            ContentValues cv = new ContentValues();
            cv.put(MEM_HEADER, memberInfo.getHeader());
            cv.put(MEM_NAME, memberInfo.getName());
            cv.put(MEM_SEX, memberInfo.getSex());
            cv.put(MEM_BIR, memberInfo.getBir());
            return mDB.insert(TBL_MEMBERS, null, cv) != -1;
        }
    }

    /**
     * Sorted by header ascending as text, not by member_id.
     */
    public List<MemberInfo> getMemberList() {
        List<MemberInfo> memberList = new ArrayList<>();
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_MEMBERS + " ORDER BY "+MEM_HEADER+" ASC", null);
        while (c.moveToNext()) {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setId(c.getInt(c.getColumnIndex(MEM_ID)));
            memberInfo.setHeader(c.getString(c.getColumnIndex(MEM_HEADER)));
            memberInfo.setName(c.getString(c.getColumnIndex(MEM_NAME)));
            memberInfo.setSex(c.getInt(c.getColumnIndex(MEM_SEX)));
            memberInfo.setBir(c.getLong(c.getColumnIndex(MEM_BIR)));
            memberList.add(memberInfo);
        }
        c.close();
        return memberList;
    }

    /**
     * The member is found by header, so the header cannot be changed here; the row's member_id is
     * read from the cursor before closing it and used as the update key.
     */
    public boolean updateMember(MemberInfo memberInfo) {
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_MEMBERS + " WHERE " + MEM_HEADER + " = ?", new String[]{String.valueOf(memberInfo.getHeader())});
        if (c.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put(MEM_NAME, memberInfo.getName());
            cv.put(MEM_HEADER, memberInfo.getHeader());
            cv.put(MEM_SEX, memberInfo.getSex());
            cv.put(MEM_BIR, memberInfo.getBir());
            String[] args = {c.getString(c.getColumnIndex(MEM_ID))};
            c.close();
            // A name that another member has already leaves the row as it is and returns false.
            return mDB.updateWithOnConflict(TBL_MEMBERS, cv, MEM_ID + "=?", args, SQLiteDatabase.CONFLICT_IGNORE) > 0;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * Deletes only the member row; temperature readings and event logs stored under the same
     * header stay in their tables.
     */
    public boolean delMember(String mHeader) {
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_MEMBERS + " WHERE " + MEM_HEADER + " = ?", new String[]{String.valueOf(mHeader)});
        boolean found = c.moveToFirst();
        c.close();
        return found && mDB.delete(TBL_MEMBERS, MEM_HEADER + "=?", new String[]{mHeader}) != -1;
    }



    //=====================EventLog Operation=========================
    public long addEventLog(EventLogInfo eventLogInfo) {
        // Stays -1 unless the update or insert below succeeds.
        long eventLogID = -1;
        Cursor c = mDB.rawQuery(
                "SELECT * FROM " + TBL_EVENT_LOG + " WHERE " + EVENT_LOG_ID + " =? AND " + MEM_HEADER + " =?", new String[]{String.valueOf(eventLogInfo.getEventLogID()),eventLogInfo.getHeader()});
        ContentValues cv = new ContentValues();
        cv.put(MEM_HEADER, eventLogInfo.getHeader());
        cv.put(EVENT_LOG_TYPE, eventLogInfo.getEventType());
        cv.put(EVENT_LOG_DATE, eventLogInfo.getEventDate());
        cv.put(EVENT_LOG_DES, eventLogInfo.getEventDes());
        cv.put(EVENT_LOG_IMG, eventLogInfo.getEventImg());
        // For example, log id 5 under header "A" when that pair exists updates it and returns 5,
        // while log id 5 under header "B" inserts a new row.
        if (c.moveToFirst()) {
            if( mDB.update(TBL_EVENT_LOG, cv, EVENT_LOG_ID + "=? AND " + MEM_HEADER + " =?", new String[]{String.valueOf(eventLogInfo.getEventLogID()),eventLogInfo.getHeader()}) == 1 ){
                eventLogID = eventLogInfo.getEventLogID();
            }

        } else {
            eventLogID = mDB.insert(TBL_EVENT_LOG, null, cv);
        }
        c.close();
        return eventLogID;
    }

    /**
     * No ORDER BY, so callers get rows in SQLite's order.
     */
    public List<EventLogInfo> getEventLogList(String mHeader) {
        List<EventLogInfo> eventLogList = new ArrayList<>();
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_EVENT_LOG + " WHERE " + MEM_HEADER + " = ?", new String[]{String.valueOf(mHeader)});
        while (c.moveToNext()) {
            EventLogInfo eventLogInfo = new EventLogInfo();
            eventLogInfo.setEventLogID(c.getInt(c.getColumnIndex(EVENT_LOG_ID)));
            eventLogInfo.setHeader(c.getString(c.getColumnIndex(MEM_HEADER)));
            eventLogInfo.setEventType(c.getInt(c.getColumnIndex(EVENT_LOG_TYPE)));
            eventLogInfo.setEventDate(c.getLong(c.getColumnIndex(EVENT_LOG_DATE)));
            eventLogInfo.setEventDes(c.getString(c.getColumnIndex(EVENT_LOG_DES)));
            eventLogInfo.setEventImg(c.getString(c.getColumnIndex(EVENT_LOG_IMG)));
            eventLogList.add(eventLogInfo);
        }
        c.close();
        return eventLogList;
    }

    /**
     * True only when the id existed and exactly one row was removed.
     */
    public boolean delEventLog(long id) {
        Cursor c = mDB.rawQuery("SELECT * FROM " + TBL_EVENT_LOG + " WHERE " + EVENT_LOG_ID + " = '" + id + "'", null);
        boolean found = c.moveToFirst();
        c.close();
        return found && mDB.delete(TBL_EVENT_LOG, EVENT_LOG_ID + "=?", new String[]{id + ""}) == 1;
    }

    /**
     * The tables have no foreign keys, so the order of these deletes does not matter.
     */
    public void cleanDatabase() {
        mDB.execSQL("DELETE FROM " + TBL_DEVICES);
        mDB.execSQL("DELETE FROM " + TBL_MEMBERS);
        mDB.execSQL("DELETE FROM " + TBL_TEMP);
        mDB.execSQL("DELETE FROM " + TBL_EVENT_WARN);
        mDB.execSQL("DELETE FROM " + TBL_EVENT_LOG);
        // Clearing sqlite_sequence resets every AUTOINCREMENT counter, so new member, log, reading
        // and warning ids start again from 1.
        mDB.execSQL("DELETE FROM sqlite_sequence");
    }



    // Keeps only the highest reading per minute, oldest first
    public List<TempInfo> selectData(String header, long startTime, long endTime) {
        double currentTemp = 0.0f;
        Cursor cursor = queryTemp(header,startTime,endTime);
        List<TempInfo> dataH = new ArrayList<>();
        while (cursor.moveToNext()) {
                double temp = cursor.getDouble(cursor.getColumnIndex(TEMP_COL_TEMP));
                long time = cursor.getLong(cursor.getColumnIndex(TEMP_COL_TIMESTAMP));
                // Formatting to the minute makes readings in the same clock minute produce equal
                // keys.
                String minute = TimeUtils.longToString(time,"yyyy-MM-dd HH:mm");
                if (dataH.size() > 0){
                    if (minute.equals(TimeUtils.longToString(dataH.get(0).getTimestamp(),"yyyy-MM-dd HH:mm"))){
                        currentTemp = dataH.get(0).getTemp0();
                        if (currentTemp < temp){
                            // The timestamp moves with the value, so each kept entry carries the
                            // time of its own maximum reading.
                            dataH.get(0).setTemp0(temp);
                            dataH.get(0).setTimestamp(time);
                        }
                    } else {
                        // Rows arrive in descending time order, so a new minute key means the
                        // previous minute is finished.
                        dataH.add(0,new TempInfo(header,time,temp));
                    }
                } else {
                    dataH.add(0,new TempInfo(header,time,temp));
                }

        }
        cursor.close();
        return dataH;
    }


    /**
     * Opens tempsense.db at version 1 and builds the schema when the file is created.
     */
    private class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TBL_DEVICES + " (" +
                            DEV_ADDRESS + " VARCHAR PRIMARY KEY," +
                            DEV_MODEL + " VARCHAR," +
                            DEV_SERIAL + " VARCHAR," +
                            DEV_CREATE_TIME + " INTEGER)");
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TBL_MEMBERS + " (" +
                            MEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            MEM_HEADER + " VARCHAR UNIQUE," +
                            MEM_NAME + " VARCHAR UNIQUE," +
                            MEM_SEX + " INTEGER," +
                            MEM_BIR + " INTEGER)");
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TBL_EVENT_LOG + " (" +
                            EVENT_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            MEM_HEADER + " VARCHAR," +
                            EVENT_LOG_TYPE + " VARCHAR," +
                            EVENT_LOG_DATE + " INTEGER," +
                            EVENT_LOG_DES + " VARCHAR," +
                            EVENT_LOG_IMG + " VARCHAR)");
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TBL_TEMP + "(" +
                            TEMP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            MEM_HEADER + " VARCHAR," +
                            TEMP_TIMESTAMP + " INTEGER," +
                            TEMP_TEMP + " FLOAT, UNIQUE(" + MEM_HEADER + "," + TEMP_TIMESTAMP + "))");
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TBL_EVENT_WARN + "(" +
                            WARN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            WARN_TYPE + " INTEGER," +
                            WARN_DES + " VARCHAR, "+
                            DEV_CREATE_TIME + " INTEGER UNIQUE)");
        }

        /**
         * Called when DB_VERSION is higher than the version stored in the file; its empty body
         * leaves the existing tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int version_old, int version_new) {
        }
    }
}
