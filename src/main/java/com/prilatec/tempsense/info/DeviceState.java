/*
 * Integer codes for the connection state of the Bluetooth device. The two negative values mark a
 * tap on the device icon and Bluetooth being switched off. The values 0 to 13 cover the states
 * from idle through scanning, connecting, connected, failure, reconnect and disconnect.
 */
package com.prilatec.tempsense.info;

/**
 * 蓝牙设备连接状态
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class DeviceState {
    public static final int DEVICE_CLICK = -1; // 点击了 “设备图标” 做弹框处理
    public static final int DEVICE_BLE_CLOSED = -2; // 蓝牙处于关闭状态

    public static final int DEVICE_FREE = 0; // 启动时的默认状态
    public static final int DEVICE_SCAN = 1; // 扫描设备
    public static final int DEVICE_NO_DEVICE = 2; // 扫描之后，没有找到设备
    public static final int DEVICE_SELECT = 3; // 选中了某个设备
    public static final int DEVICE_CONNECTING = 4; // 连接中
    public static final int DEVICE_RECONNECTING = 5; // 重连中
    public static final int DEVICE_CONNECTED = 6; // 测温仪连接成功
    public static final int DEVICE_THERMOMETER = 7; // 测温仪功能状态
    public static final int DEVICE_CONNECT_FAIL = 8; // 连接失败
    // DEVICE_DISCONNECT and DEVICE_DISCONNECTED are separate codes. The first follows a failed
    // connection and is not followed by a reconnect; the second follows the thermometer stopping.
    public static final int DEVICE_DISCONNECT = 9; // 断开连接（连接失败之后不做重连动作）
    public static final int DEVICE_END = 10; // 外围退出时，需要走断连操作
    public static final int DEVICE_CLOSE = 11; // 关闭操作
    public static final int DEVICE_RECONNECT = 12; // 重连
    public static final int DEVICE_DISCONNECTED = 13; // 断开连接（由测温仪停止后，断开蓝牙）

}
