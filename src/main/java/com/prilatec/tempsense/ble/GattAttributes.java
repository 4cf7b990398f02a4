package com.prilatec.tempsense.ble;

import java.util.UUID;

/**
 * The GATT services and characteristics the thermometer offers. The standard ones use the
 * Bluetooth SIG base UUID; the device's own services and characteristics use this app's 128-bit
 * UUIDs.
 */
public class GattAttributes {

    // Bluetooth SIG: Battery Service
    public static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    // Bluetooth SIG: Health Thermometer
    public static final UUID UUID_HEALTH_THERMOMETER = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_TEMPERATURE_MEASUREMENT = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    // Bluetooth SIG: Measurement Interval, offered in the device settings service
    public static final UUID UUID_MEASURE_INTERVAL = UUID.fromString("00002a21-0000-1000-8000-00805f9b34fb");

    // 设备设置: system time (written), up time (read)
    public static final UUID UUID_DEVICE_SETTINGS = UUID.fromString("a6ed0100-d344-460a-8075-b9e8ec90d71b");
    public static final UUID UUID_SYSTEM_TIME = UUID.fromString("a6ed0101-d344-460a-8075-b9e8ec90d71b");
    public static final UUID UUID_UP_TIME = UUID.fromString("a6ed0102-d344-460a-8075-b9e8ec90d71b");

    // 出厂设置: hibernate (written to switch the device off)
    public static final UUID UUID_FACTORY_SETTINGS = UUID.fromString("a6ed0200-d344-460a-8075-b9e8ec90d71b");
    public static final UUID UUID_HIBERNATE = UUID.fromString("a6ed0201-d344-460a-8075-b9e8ec90d71b");

    // 设备数据: event and tx notifications
    public static final UUID UUID_DEVICE_DATA = UUID.fromString("a6ed0300-d344-460a-8075-b9e8ec90d71b");
    public static final UUID UUID_EVENT = UUID.fromString("a6ed0301-d344-460a-8075-b9e8ec90d71b");
    public static final UUID UUID_TX = UUID.fromString("a6ed0302-d344-460a-8075-b9e8ec90d71b");
}
