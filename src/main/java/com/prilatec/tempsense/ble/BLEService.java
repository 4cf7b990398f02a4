/*
 * Scans for Bluetooth LE advertisements, turns each one that DeviceInfo.parseAdvPacket accepts
 * into an INTENT_ACTION_SCAN_EVENT broadcast, and keeps a map of devices keyed by address that
 * receives GATT events from one shared callback. onCreate must run before any other call, because
 * it creates the device map and the Handler that scan timeouts post back to. startScan starts a
 * daemon Timer; when it fires, the task posts to the Handler, which stops the scan and broadcasts
 * EVENT_SCAN_FINISHED. stopScan does the same early. Clients bind through LocalBinder to reach the
 * instance, and getThermometer registers one Thermometer per address on first request.
 */
package com.prilatec.tempsense.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class BLEService extends Service {
    public static final int TEMP_ERROR = 42;
    public static final int TEMP_MIN = 25;
    public static final int TEMP_MAX = 45;
    /**
     * Evaluates to 655.35; the 100.0 makes this floating-point division, where 65535/100 would
     * give 655.
     */
    public static final double TEMP_EX = 65535/100.0;

    /**
     * These values go in EXTRA_EVENT_TYPE: STARTED is sent from startScan, RESULT once per parsed
     * advertisement, and FINISHED on timeout or stopScan.
     */
    public static final int EVENT_SCAN_STARTED = 1;
    public static final int EVENT_SCAN_RESULT = 2;
    public static final int EVENT_SCAN_FINISHED = 3;

    public static final String INTENT_ACTION_SCAN_EVENT = "BLESERVICE_SCAN_EVENT";
    public static final String EXTRA_EVENT_TYPE = "EXTRA_EVENT_TYPE";
    // Intent EVENT_SCAN_RESULT has following extra data. Not for other Intents.
    public static final String EXTRA_DEVICE_RSSI = "EXTRA_DEVICE_RSSI";
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
    public static final String EXTRA_DEVICE_MODEL = "EXTRA_DEVICE_MODEL";
    public static final String EXTRA_DEVICE_SERIAL = "EXTRA_DEVICE_SERIAL";
    public static final String EXTRA_DEVICE_TEMP0 = "EXTRA_DEVICE_TEMP0";
    public static final String EXTRA_DEVICE_TEMP1 = "EXTRA_DEVICE_TEMP1";
    public static final String EXTRA_DEVICE_BATTERY = "EXTRA_DEVICE_BATTERY";
    public static final String EXTRA_DEVICE_RESIS0 = "EXTRA_DEVICE_RESIS0";
    public static final String EXTRA_DEVICE_RESIS1 = "EXTRA_DEVICE_RESIS1";
    public static final String EXTRA_DEVICE_UPTIME = "EXTRA_DEVICE_UPTIME";
    public static final String EXTRA_DEVICE_COMPANY_ID = "EXTRA_DEVICE_COMPANY_ID";

    private final static String TAG = BLEService.class.getSimpleName();

    // Binder interface to Service
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Set to true only when onCreate obtained both the manager and the adapter. When it is false,
     * mBluetoothAdapter is null and startScan would dereference null.
     */
    private boolean mReady = false;
    /**
     * Keyed by Bluetooth address string. The GATT callbacks look devices up here, while
     * getThermometer and onDestroy write to it, so a concurrent map is used.
     */
    private ConcurrentHashMap<String, BLEDevice> mDevices = null;
    private boolean mScanning = false;
    /**
     * The TimerTask runs on the Timer's own thread and posts through this Handler, so the code
     * that stops the scan runs on the Handler's thread.
     */
    private Handler mHandler = null;

    // Forwards GATT events to the device registered for the connection's address.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Events for an address with no registered device are dropped, including those that
            // arrive after onDestroy has cleared the map.
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                mDev.onConnectionStateChange(status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                mDev.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                mDev.onCharacteristicRead(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                mDev.onCharacteristicWrite(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                mDev.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                // Neither the descriptor nor the status is passed on, so the device learns only
                // that a read finished.
                mDev.onDescriptorRead();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BLEDevice mDev = mDevices.get(gatt.getDevice().getAddress());
            if(mDev != null) {
                mDev.onDescriptorWrite();
            }
        }
    };

    /**
     * Every caller gets the same callback object. It tells connections apart only by remote
     * address, so events reach a BLEDevice only if it is in mDevices under that address.
     */
    public final BluetoothGattCallback getGattCallback() {
        return mGattCallback;
    }

    public BluetoothAdapter getAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Returns a new list, so changing it does not change the registered devices. The order follows
     * map iteration and is not fixed.
     */
    public ArrayList<BLEDevice> getBLEDeviceList() {
        ArrayList<BLEDevice> temp = new ArrayList<>();

        for (Map.Entry<String, BLEDevice> entry : mDevices.entrySet()) {
            temp.add(entry.getValue());
        }

        return temp;
    }


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A null result (unknown name, or missing device, name or address) sends nothing. Each
            // accepted advertisement is broadcast separately, and repeats from one address are not
            // merged.
            DeviceInfo devInfo = DeviceInfo.parseAdvPacket(device, scanRecord);

            if(devInfo != null) {
                Log.d(TAG, "ScanResult: "+devInfo.toString());

                Intent intent = new Intent(INTENT_ACTION_SCAN_EVENT);
                intent.putExtra(EXTRA_EVENT_TYPE, EVENT_SCAN_RESULT);

                // RSSI comes from the scan callback, not from DeviceInfo. Fields the parser did
                // not fill are sent as 0 or null.
                intent.putExtra(EXTRA_DEVICE_RSSI, rssi);
                intent.putExtra(EXTRA_DEVICE_TYPE, devInfo.Type);
                intent.putExtra(EXTRA_DEVICE_ADDRESS, devInfo.Address);
                intent.putExtra(EXTRA_DEVICE_NAME, devInfo.Name);
                intent.putExtra(EXTRA_DEVICE_MODEL, devInfo.Model);
                intent.putExtra(EXTRA_DEVICE_SERIAL, devInfo.Serial);
                intent.putExtra(EXTRA_DEVICE_TEMP0, devInfo.Temp0);
                intent.putExtra(EXTRA_DEVICE_TEMP1, devInfo.Temp1);
                intent.putExtra(EXTRA_DEVICE_BATTERY, devInfo.Battery);
                intent.putExtra(EXTRA_DEVICE_RESIS0, devInfo.Resis0);
                intent.putExtra(EXTRA_DEVICE_RESIS1, devInfo.Resis1);
                intent.putExtra(EXTRA_DEVICE_UPTIME, devInfo.Uptime);
                intent.putExtra(EXTRA_DEVICE_COMPANY_ID, devInfo.CompanyID);

                sendBroadcast(intent);
            }
        }
    };

    private TimerTask mTimerTask = null;
    private Timer mTimer = null;

    /**
     * The timeout is in seconds and is multiplied by 1000 for Timer.schedule: a timeout of 10 ends
     * the scan after 10000 ms.
     */
    public void startScan(long timeout) {
        // Cancels any earlier timer and clears posts already queued, so an old timeout cannot end
        // this new scan.
        stopTimer();

        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopTimer();
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);

                        Intent intent = new Intent(INTENT_ACTION_SCAN_EVENT);
                        intent.putExtra(EXTRA_EVENT_TYPE, EVENT_SCAN_FINISHED);
                        sendBroadcast(intent);
                    }
                });
            }
        };

        // A daemon timer, so its thread does not keep the process alive. stopTimer cancels it.
        mTimer = new Timer(true);
        // Timer.schedule throws IllegalArgumentException for a negative delay, so a negative
        // timeout throws before mScanning is set or the scan starts.
        mTimer.schedule(mTimerTask, timeout * 1000);
        mScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);

        Intent intent = new Intent(INTENT_ACTION_SCAN_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, EVENT_SCAN_STARTED);
        sendBroadcast(intent);
    }

    /**
     * Can be called when nothing is scheduled. Nulling the fields and dropping a timeout already
     * posted lets the next startScan start from a clean state.
     */
    private void stopTimer() {
        // Only timeout runnables are posted to this Handler here, so clearing everything drops a
        // timeout that has fired but not yet run.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void stopScan() {
        // Does nothing after a timeout has already ended the scan, so FINISHED is not broadcast
        // twice.
        if (mScanning) {
            stopTimer();

            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            Intent intent = new Intent(INTENT_ACTION_SCAN_EVENT);
            intent.putExtra(EXTRA_EVENT_TYPE, EVENT_SCAN_FINISHED);
            sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Asks the system to recreate the service if it is killed after being started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        super.onCreate();

        // Get a reference to BluetoothAdapter through BluetoothManager.
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (mBluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
        } else {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        }

        if (mBluetoothManager != null && mBluetoothAdapter != null)
            mReady = true;

        // Created even when Bluetooth is unavailable, so getBLEDeviceList, getThermometer and
        // onDestroy still work. Check isReady before scanning.
        mDevices = new ConcurrentHashMap<>();
        // A Handler built with no Looper argument uses the calling thread's looper, which for
        // onCreate is the main thread.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnects first, then clears the map, so GATT callbacks that arrive late find no
        // device and are ignored.
        for (Map.Entry<String, BLEDevice> entry : mDevices.entrySet()) {
            BLEDevice thermometer = entry.getValue();
            thermometer.disconnect();
        }
        mDevices.clear();

        stopScan();
    }

    public Thermometer getThermometer(DeviceInfo info){
        // Only this method adds to mDevices, so every entry is a Thermometer and the cast holds. A
        // null Address makes the lookup throw NullPointerException, because ConcurrentHashMap
        // rejects null keys.
        Thermometer mDev = (Thermometer)mDevices.get(info.Address);
        if(mDev==null) {
            mDev = new Thermometer(info, this);
            mDevices.put(info.Address, mDev);
        }

        return mDev;
    }

    public boolean isReady() {
        return mReady;
    }

    private final IBinder mBinder = new LocalBinder();
}
