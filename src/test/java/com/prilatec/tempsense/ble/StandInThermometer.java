package com.prilatec.tempsense.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT32;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plain stand-in for the "JM" thermometer (test code), played through Robolectric's Bluetooth shadows: it
 * advertises, offers its GATT services to a connection, answers the app's writes and reads, and sends its
 * notifications to the app's GATT callback.
 */
public class StandInThermometer {
    public static final String ADDRESS = "0C:1D:2E:3F:40:51";
    public static final String SERIAL = "A00001";
    public final BluetoothGattCharacteristic interval = chara(GattAttributes.UUID_MEASURE_INTERVAL);
    public final BluetoothGattCharacteristic time = chara(GattAttributes.UUID_SYSTEM_TIME);
    public final BluetoothGattCharacteristic upTime = chara(GattAttributes.UUID_UP_TIME);
    public final BluetoothGattCharacteristic hibernate = chara(GattAttributes.UUID_HIBERNATE);
    public final BluetoothGattCharacteristic measurement = chara(GattAttributes.UUID_TEMPERATURE_MEASUREMENT);
    public BluetoothGatt gatt;
    private final BLEService service;
    private final BluetoothDevice device;

    public StandInThermometer(BLEService service) {
        this.service = service;
        device = service.getAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("JM");
        upTime.setValue(3600, FORMAT_UINT32, 0);
        final BluetoothGattService[] services = {gattService(GattAttributes.UUID_DEVICE_SETTINGS, interval, time, upTime),
                gattService(GattAttributes.UUID_FACTORY_SETTINGS, hibernate),
                gattService(GattAttributes.UUID_HEALTH_THERMOMETER, measurement),
                gattService(GattAttributes.UUID_BATTERY_SERVICE, chara(GattAttributes.UUID_BATTERY_LEVEL)),
                gattService(GattAttributes.UUID_DEVICE_DATA, chara(GattAttributes.UUID_EVENT), chara(GattAttributes.UUID_TX))};
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            for (BluetoothGattService s : services) {
                shadowOf(newGatt).addDiscoverableService(s);
            }
        });
    }

    private static BluetoothGattCharacteristic chara(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    }

    private static BluetoothGattService gattService(UUID uuid, BluetoothGattCharacteristic... charas) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : charas) {
            s.addCharacteristic(c);
        }
        return s;
    }

    /**
     * An advertisement as parseAdvPacket reads a "JM" one: the flags and name structures, then the manufacturer
     * data (length at 7): company id at 9, flags at 11, model at 12 and the serial at 17 (length 15), or the short
     * form (length 12) with a 2-byte model at 12 and the serial at 14.
     */
    public static byte[] advert(int companyId, String serial, boolean shortForm) {
        byte[] r = new byte[31];
        System.arraycopy(new byte[]{2, 1, 6, 3, 9, 'J', 'M', (byte) (shortForm ? 12 : 15), (byte) 0xFF,
                (byte) companyId, (byte) (companyId >> 8), 0, 'T', 'S', '1', '0', '0'}, 0, r, 0, 17);
        System.arraycopy(serial.getBytes(), 0, r, shortForm ? 14 : 17, 6);
        return r;
    }

    public void advertise(byte[] scanRecord) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(service.getAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, scanRecord);
        }
    }

    /** The link comes up: the app's callback hears it, discovers the services and starts its setup. */
    public void linkUp() {
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    /**
     * The link drops (out of range, or switched off): the connection is gone before the app hears of it, so its
     * own disconnect then reports nothing more.
     */
    public void drop() {
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(null);
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        shadowOf(gatt).setGattCallback(callback);
        callback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** A proprietary measurement: flags (format, time stamp, temp0, temp1, battery), seconds, hundredths of °C. */
    public void send(long seconds, int temp0, int temp1) {
        measurement.setValue(new byte[10]);
        measurement.setValue(0x8F, FORMAT_UINT8, 0);
        measurement.setValue((int) seconds, FORMAT_UINT32, 1);
        measurement.setValue(temp0, FORMAT_UINT16, 5);
        measurement.setValue(temp1, FORMAT_UINT16, 7);
        measurement.setValue(90, FORMAT_UINT8, 9);
        service.getGattCallback().onCharacteristicChanged(gatt, measurement);
    }

    /** A measurement in the standard Health Thermometer format, given as its bytes. */
    public void sendStandard(byte... value) {
        measurement.setValue(value);
        service.getGattCallback().onCharacteristicChanged(gatt, measurement);
    }
}
