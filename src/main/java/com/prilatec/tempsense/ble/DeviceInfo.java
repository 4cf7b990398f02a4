/*
 * Holds the values read from one BLE advertisement and picks the byte layout to read from the
 * advertised device name. Identity is the address alone: equals and hashCode use only Address, so
 * two records with different readings compare equal. Fields that parseAdvPacket does not fill, and
 * everything the constructors do not set, stay 0 or null.
 */
package com.prilatec.tempsense.ble;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    String Name;
    public String Address;
    public int Type;
    public String Model;
    public String Serial;
    int Temp0;
    int Temp1;
    int Resis0;
    int Resis1;
    int Battery;
    int Uptime;
    int CompanyID;

    public static final int TYPE_THERMOMETER = 0x1000;
    private static final int TYPE_ECG = 0x2000;

    public DeviceInfo(){}
    public DeviceInfo(String addr, String mdl, String sn) {
        this.Address = addr;
        this.Model = mdl;
        this.Serial = sn;
    }

    @Override
    public String toString() {
        String str = "DeviceInfoL Info: name " + Name +
                ", address " + Address +
                ", type " + Type +
                ", model " + Model +
                ", serial " + Serial +
                ", temp0 " + Temp0 +
                ", temp1 " + Temp1 +
                ", resis0 " + Resis0 +
                ", resis1 " + Resis1 +
                ", battery " + Battery +
                ", uptime " + Uptime +
                ", companyid " + CompanyID;

        return str;
    }

    @Override
    public boolean equals(Object other){
        boolean result = false;

        if (other instanceof DeviceInfo ){
            DeviceInfo oth = (DeviceInfo)other;
            result = oth.Address.equals(this.Address);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes Address alone, to match equals. A null Address gives 0.
        return Address == null ? 0 : Address.hashCode();
    }

    private static int getUint16FromByteArray(byte[] array, int offset){
        // Reads an unsigned little-endian 16-bit value. Bytes 0x34, 0x12 give 0x1234 = 4660. The
        // 0xFF masks stop sign extension, so 0xFF, 0xFF gives 65535, not -1.
        return (array[offset]&0xFF) | ((array[offset+1]&0xFF)<<8);
    }

    private static String getStringFromByteArray(byte[] array, int offset, int len) {
        String Value = "";

        for (int i=0; i<len; i++){
            // Each signed byte is cast straight to char, so 0 to 127 map to ASCII and negative
            // bytes become chars from U+FF80 upward.
            char c = (char)array[offset+i];
            Value += c;
        }

        return Value;
    }

    private static String modelNumberToString() {
        return "EG000";
    }

    static DeviceInfo parseAdvPacket(BluetoothDevice device, byte[] scanRecord) {
        int offset = 0;
        DeviceInfo dev = null;

        // Index reads below assume the record is long enough. A shorter one throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        if (device != null && device.getName() != null && device.getAddress() != null) {
            dev = new DeviceInfo();

            dev.Name = device.getName();
            dev.Address = device.getAddress();

            // Only Type is set for this name. Model and Serial stay null.
            if (device.getName().equals("Thermometer")) {
                dev.Type = TYPE_THERMOMETER;
            }
            else if (device.getName().equals("PrilaTec")) {
                dev.Model = Integer.toString(getUint16FromByteArray(scanRecord, 0x0F));
                dev.Serial = getStringFromByteArray(scanRecord, 0x11, 6);
                dev.Type = TYPE_THERMOMETER;
            }
            else if (device.getName().equals("JM")) {
                // This byte selects the layout: 12 or 20 uses fixed slots, otherwise 15 or more
                // uses packed fields. Byte is signed, so raw values 128 to 255 are negative and
                // match neither, leaving only Type set.
                byte len = scanRecord[0x7];
                byte flag = scanRecord[0x0B];
                dev.Type = TYPE_THERMOMETER;

                // Each reading has a fixed slot that is read only if its flag bit is set. Battery
                // and Uptime are not read in this layout.
                if (len == 12 || len == 20) {
                    dev.Model = Integer.toString(getUint16FromByteArray(scanRecord, 12));
                    dev.Serial = getStringFromByteArray(scanRecord, 14, 6);

                    if((flag & (1<<2))>0) {
                        dev.Temp0 = getUint16FromByteArray(scanRecord, 20);
                    }
                    if((flag & (1<<3))>0) {
                        dev.Temp1 = getUint16FromByteArray(scanRecord, 22);
                    }
                    if((flag & (1<<4))>0) {
                        dev.Resis0 = getUint16FromByteArray(scanRecord, 24);
                    }
                    if((flag & (1<<5))>0) {
                        dev.Resis1 = getUint16FromByteArray(scanRecord, 26);
                    }
                }
                else if (len >= 15) {
                    dev.CompanyID = getUint16FromByteArray(scanRecord, 9);
                    dev.Model = getStringFromByteArray(scanRecord, 12, 5);
                    dev.Serial = getStringFromByteArray(scanRecord, 17, 6);

                    offset = 23;
                    // Packed fields start at 23 and follow each other only for set bits. With bits
                    // 2 and 4 set, Temp0 is at 23–24 and Resis0 at 25–26.
                    if((flag & (1<<2))>0) {
                        dev.Temp0 = getUint16FromByteArray(scanRecord, offset);
                        offset += 2;
                    }
                    if((flag & (1<<3))>0) {
                        dev.Temp1 = getUint16FromByteArray(scanRecord, offset);
                        offset += 2;
                    }
                    if((flag & (1<<4))>0) {
                        dev.Resis0 = getUint16FromByteArray(scanRecord, offset);
                        offset += 2;
                    }
                    if((flag & (1<<5))>0) {
                        dev.Resis1 = getUint16FromByteArray(scanRecord, offset);
                        offset += 2;
                    }

                    if((flag & (1<<6))>0) {
                        dev.Battery = getUint16FromByteArray(scanRecord, offset);
                        offset += 2;
                    }
                    // flag is sign-extended when promoted to int, but masking with 1<<7 still
                    // gives 128 when the top bit is set, so this test works.
                    if((flag & (1<<7))>0) {
                        dev.Uptime = getUint16FromByteArray(scanRecord, offset);
                    }
                }
            }
            else if (device.getName().equals("HW")) {
                byte flag = scanRecord[0x0B];
                dev.Type = TYPE_ECG;
                // Bit 0 gives a fixed Model string, and bit 1 a 6-byte Serial at 14–19.
                if ((flag&0x1)>0) {
                    dev.Model = modelNumberToString();
                }
                if ((flag&0x2)>0) {
                    dev.Serial = getStringFromByteArray(scanRecord, 0x0E, 6);
                }
            }
            else {
                dev = null;
            }
        }

        return dev;
    }
}
