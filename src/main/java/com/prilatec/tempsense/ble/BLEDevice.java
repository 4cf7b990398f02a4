/*
 * Abstract base for one remote BLE device, holding its BluetoothGatt and a connection state
 * machine, and broadcasting every state change as an intent that carries the device address and
 * new state. connect() opens a fresh GATT through the owning BLEService and its GATT callback.
 * onConnectionStateChange then decides whether a drop ends the session, retries at once, or starts
 * a ten-second reconnect timer. Subclasses supply the device-specific reset and the service,
 * characteristic and descriptor handlers.
 */
package com.prilatec.tempsense.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class BLEDevice {

    public static final int STATE_INIT = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_RECONNECTING = 3;
    public static final int STATE_DISCONNECTING = 4;
    public static final int STATE_DISCONNECTED = 5;
    public static final int STATE_SHUTTING_DOWN = 6;
    public static final int STATE_SHUTDOWN = 7;

    public static final int EVENT_STATE_CHANGE = 1;

    /**
     * RECONNECT_TIMEOUT is only the message what-code for mTimerHandler, not a duration; the delay
     * is RECONNECT_INTERVAL, 10000 ms, which is 10 seconds.
     */
    private static final int RECONNECT_TIMEOUT = 3;
    private static final int RECONNECT_INTERVAL = 10000;

    public static final String INTENT_ACTION_EVENT =
            "BLEDEVICE_EVENT";
    public static final String EXTRA_EVENT_TYPE =
            "EXTRA_EVENT_TYPE";
    public static final String EXTRA_DEVICE_ADDRESS =
            "EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_STATE =
            "EXTRA_DEVICE_STATE";
    /**
     * Set by connect() so that one disconnect arriving during that connect attempt triggers an
     * immediate retry instead of the timed reconnect; onConnectionStateChange clears it after that
     * single retry.
     */
    private boolean reset;
    private DeviceInfo mDeviceInfo = null;

    /**
     * Package-private so that classes in this package, including the service, can read it
     * directly.
     */
    int mState = STATE_INIT;
    private String mAddress = null;
    private BLEService mBLEService = null;

    BluetoothGatt mGatt = null;

    public BLEDevice(DeviceInfo deviceInfo, BLEService bleService) {
        mDeviceInfo = deviceInfo;
        mAddress = deviceInfo.Address;
        mBLEService = bleService;
    }

    private TimerTask mTimerTask = null;
    private Timer mTimer = null;

    /**
     * Cancels any earlier timer, then schedules a one-shot task. The task only posts to
     * mTimerHandler if the state is still RECONNECTING when it fires, so a disconnect or shutdown
     * requested in the meantime cancels the reconnect.
     */
    private void startTimer() {
        stopTimer();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mState == STATE_RECONNECTING) {
                    Message m = new Message();
                    m.what = RECONNECT_TIMEOUT;
                    mTimerHandler.sendMessage(m);
                }
            }
        };
        // A daemon timer thread does not keep the process alive. The reconnect itself runs on the
        // handler's thread, not on this timer thread.
        mTimer = new Timer(true);

        mTimer.schedule(mTimerTask, RECONNECT_INTERVAL);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Created with the default Handler constructor, so it uses the looper of the thread that
     * constructs this device; that thread must have a looper.
     */
    private final MyHandler mTimerHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a pending timeout message does not keep the
     * device reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BLEDevice> mDevice;

        MyHandler(BLEDevice device) {
            mDevice = new WeakReference<>(device);
        }

        @Override
        public void handleMessage(Message m) {
            BLEDevice device = mDevice.get();
            switch (m.what) {
                case RECONNECT_TIMEOUT:
                    device.connectToDevice();
                    break;
            }
            super.handleMessage(m);
        }
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public int getState() {
        return mState;
    }

    public String getAddress() {
        return mAddress;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BLEService getBLEService() {
        return mBLEService;
    }

    /**
     * Sends the broadcast through the owning service with the event type, address and current
     * mState, so callers must set mState before calling it.
     */
    private void broadcastState() {
        final Intent intent = new Intent(INTENT_ACTION_EVENT);

        intent.putExtra(EXTRA_EVENT_TYPE, EVENT_STATE_CHANGE);

        intent.putExtra(EXTRA_DEVICE_ADDRESS, getAddress());
        intent.putExtra(EXTRA_DEVICE_STATE, mState);
        getBLEService().sendBroadcast(intent);

    }

    // Invokes the hidden BluetoothGatt.refresh() to clear the cached services
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return ((Boolean) refresh.invoke(gatt)).booleanValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If already connected, it only rebroadcasts CONNECTED and returns true. Otherwise it closes
     * any old GATT, lets the subclass reset, and opens a new GATT. It returns false if no remote
     * device is found or if any exception occurs; in both cases mState keeps its previous value.
     */
    public boolean connect() {

        if (mState == STATE_CONNECTED) {
            broadcastState();
            return true;
        }

        reset = true;
        try {
            resetGatt();
            resetDeviceStatus();
            BluetoothDevice mDev = mBLEService.getAdapter().getRemoteDevice(mAddress);
            if (mDev == null) {
                return false;
            }
            // autoConnect false requests a direct connection attempt rather than waiting in the
            // background for the device.
            mGatt = mDev.connectGatt(mBLEService, false, mBLEService.getGattCallback());
            if (mGatt != null) {
                mState = STATE_CONNECTING;
                broadcastState();
            }
            return mGatt != null;
        } catch (Exception e) {
        }
        return false;
    }

    public abstract void resetDeviceStatus();

    /**
     * The result reaches the subclass through onServicesDiscovered.
     */
    private void discoverServices() {
        mGatt.discoverServices();
    }

    /**
     * Disconnects before closing. If either call throws, the field is still cleared so a later
     * connect starts from a new GATT.
     */
    private void resetGatt() {

        try {
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
        } catch (Exception ex) {
            mGatt = null;
        }
    }

    /**
     * Used by the timed and immediate retries. Unlike connect(), it neither changes mState nor
     * broadcasts, so the state stays RECONNECTING or CONNECTING until a connected callback
     * arrives.
     */
    private boolean connectToDevice() {
        try {
            BluetoothDevice mDev = mBLEService.getAdapter().getRemoteDevice(mAddress);
            if (mDev != null) {
                mGatt = mDev.connectGatt(mBLEService, false, mBLEService.getGattCallback());
                return true;
            } else {

                return false;
            }
        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * DISCONNECTING is set before the GATT closes, so a disconnected callback counts as requested
     * and does not trigger a reconnect. Closing the GATT drops a callback that has not arrived yet,
     * so DISCONNECTED is then set here.
     */
    public void disconnect() {

        mState = STATE_DISCONNECTING;
        broadcastState();

        resetDeviceStatus();

        resetGatt();

        if (mState == STATE_DISCONNECTING) {
            mState = STATE_DISCONNECTED;
            broadcastState();
        }
    }

    /**
     * Only marks the state and broadcasts; the later disconnected callback turns SHUTTING_DOWN
     * into SHUTDOWN.
     */
    void shutdown() {
        mState = STATE_SHUTTING_DOWN;
        broadcastState();
    }

    /**
     * Enables local notifications for the characteristic. Any failure, such as a missing service
     * or characteristic, is caught and reported as false.
     */
    boolean setCharacteristicNotification(UUID service, UUID chara) {
        boolean rc = false;
        try {
            BluetoothGattCharacteristic mCharacteristic = mGatt.getService(service).getCharacteristic(chara);
            rc = mGatt.setCharacteristicNotification(mCharacteristic, true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    /**
     * A connected report with status 113 is ignored, because it matches neither branch. A
     * connected report with any other status sets CONNECTED and starts service discovery.
     */
    void onConnectionStateChange(int status, int newState) {
        
        if (status != 113 && newState == BluetoothProfile.STATE_CONNECTED) {
            mState = STATE_CONNECTED;
            broadcastState();
            discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (mState ==  STATE_SHUTTING_DOWN) {
                mState = STATE_SHUTDOWN;
                broadcastState();
            } else if (mState ==  STATE_DISCONNECTING) {
                mState = STATE_DISCONNECTED;
                broadcastState();
            } else if (mState !=  STATE_CONNECTING || !reset){
                Log.d("TempSense", "STATE_RECONNECTING");

                mState = STATE_RECONNECTING;
                broadcastState();

                resetGatt();

                startTimer();
            } else if (reset){
                reset = false;

                Log.d("TempSense", "STATE_CONNECTING");

                resetGatt();

                connectToDevice();
            }
        }
    }

    public abstract void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    public abstract void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    public abstract void onDescriptorRead();

    public abstract void onDescriptorWrite();
}
