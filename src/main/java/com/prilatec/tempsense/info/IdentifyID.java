/*
 * Shared constants. It holds integer IDs for activities, fragments and a sound, and string keys
 * for the user name, the first launch, the calendar hint, temperature settings, the 24-hour device
 * setting and the sound switches.
 */
package com.prilatec.tempsense.info;

/**
 * 标识 ID
 */
@SuppressWarnings("unused")
public class IdentifyID {
    // Activity ID
    public static final int ID_MEMBER_ADD_ACT = 2111;
    /**
     * All integer IDs in this class differ from each other and from BaseActivity's request codes,
     * so any of them can be used as a request code without clashing.
     */
    public static final int ID_MEMBER_DEL_ACT = 3111;
    public static final int ID_LOGIN_ACT = 4111;
    public static final int ID_SET_TEMP_ACT = 7111;
    public static final int ID_EVENT_ALTER_ACT = 1511;
    public static final int ID_TEMP_GRAPH_ACT = 1711;
    public static final int ID_CROP_ACT = 1811;

    public static final String USER_NAME = "USER_NAME";
    public static final String APP_FIRST = "APP_FIRST";
    public static final String CALENDAR_ACCOUNT_HINT = "CALENDAR_ACCOUNT_HINT";

    public static final int ID_EVENT_LOG_ADD_ACT = 1112;
    public static final int ID_EVENT_LOG_DEL_ACT = 1113;

    /**
     * Fragment IDs are small values kept separate from the four-digit activity IDs.
     */
    public static final int ID_EMPTY_FRAG = 16;
    public static final int ID_TEMP_FRAG = 8;

    public static final String MEMBER_POSITION = "MEMBER_POSITION";
    public static final int SOUND_MUSIC = 1911;

    public static final String TEMP_SET = "TEMP_SET";
    public static final String HIGH_TEMP = "HIGH_TEMP";
    public static final String LOW_TEMP = "LOW_TEMP";
    public static final String MODEL_SET = "MODEL_SET";
    public static final String DEVICE_24H = "DEVICE_24H";
    public static final String BATTERY_SOUND = "BATTERY_SOUND";
    /**
     * These four keys use camel-case field names but hold the same upper-case,
     * underscore-separated values as the other keys.
     */
    public static final String BleSound = "BLE_SOUND";
    public static final String DeviceSound = "DEVICE_SOUND";
    public static final String HighTempSound = "HIGH_TEMP_SOUND";
    public static final String LowTempSound = "LOW_TEMP_SOUND";

}
