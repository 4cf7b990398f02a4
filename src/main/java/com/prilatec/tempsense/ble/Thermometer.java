/*
 * Drives a Bluetooth LE thermometer through its GATT callbacks and reports everything it learns as
 * broadcast intents with action THERMOMETER_EVENT. When services are discovered it caches the
 * device-settings and factory-settings services, calls setCharacteristicNotification for the
 * battery, temperature, event and TX characteristics, and writes the measurement interval. Each
 * successful write callback starts the next step: the interval write starts setup, setup writes
 * the clock, and the clock write ends setup and requests the uptime. Temperature and battery
 * notifications are decoded and broadcast. A daemon Timer posts to a Handler so that a 30 second
 * setup timeout is reported on the handler's thread.
 */
package com.prilatec.tempsense.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilatec.tempsense.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Thermometer extends BLEDevice
{
	// Device Setup States
	private static final int SETUP_STATE_NOT_STARTED = 0;
	/**
	 * Setup moves from NOT_STARTED to SET_TIME when the clock write is sent, and to DONE when that
	 * write is confirmed.
	 */
	private static final int SETUP_STATE_SET_TIME = 2;
	private static final int SETUP_STATE_DONE = 3;

	// Device Information Read States
	private static final int READ_STATE_NOT_STARTED = 0;
	/**
	 * mReadState is set to this value only when a device-info read timeout is handled.
	 */
	private static final int READ_STATE_DONE = 255;

	/**
	 * Message.what codes that the timer task posts to MyHandler; the task picks one when it fires.
	 */
	private static final int DEVICE_SETUP_TIMEOUT = 1;
	private static final int READ_DEVICE_INFO_TIMEOUT = 2;

	// User Intents
	public static final String INTENT_ACTION_EVENT = "THERMOMETER_EVENT";

	public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_EVENT_TYPE = "EXTRA_EVENT_TYPE";

	/**
	 * Values carried in EXTRA_EVENT_TYPE of every broadcast; the extras that come with them depend
	 * on the type.
	 */
	public static final int EVENT_TEMPERATURE = 1;
	public static final int EVENT_BATTERY = 2;
	private static final int EVENT_DEVICE_SETUP_STARTED = 3;
	private static final int EVENT_DEVICE_SETUP_DONE = 4;
	public static final int EVENT_DEVICE_SETUP_FAILED = 5;
	public static final int EVENT_READ_DEVICE_INFO_STARTED = 6;
	public static final int EVENT_READ_DEVICE_INFO_DONE = 7;
	private static final int EVENT_READ_DEVICE_INFO_FAILED = 8;
	public static final int EVENT_READ_UPTIME = 9;
	private static final int EVENT_SHUTTING_DOWN_FAILED = 13;

	public static final String EXTRA_TEMPERATURE = "EXTRA_TEMPERATURE";
	public static final String EXTRA_TEMP0 = "EXTRA_TEMP0";
	public static final String EXTRA_TEMP1 = "EXTRA_TEMP1";
	public static final String EXTRA_UPTIME = "EXTRA_UPTIME";
	public static final String EXTRA_CHANNEL = "EXTRA_CHANNEL";

	public static final String EXTRA_BATTERY = "EXTRA_BATTERY";
	public static final String EXTRA_TIMESTAMP = "EXTRA_TIMESTAMP";

	private static final String EXTRA_RESIS0 = "EXTRA_RESIS0";
	private static final String EXTRA_RESIS1 = "EXTRA_RESIS1";

	private BluetoothGattService mDeviceSettings = null;
	private BluetoothGattService mFactorySettings = null;

	private int mServiceSetupState = SETUP_STATE_NOT_STARTED;
	private int mReadState = READ_STATE_NOT_STARTED;

	/**
	 * Last temperature in Celsius, -1.0 until the first measurement; the proprietary path updates
	 * it only when a complete packet is broadcast.
	 */
	private double mTemp0 = -1.0;
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	/**
	 * Handler() binds to the Looper of the thread that constructs the Thermometer, so timeout
	 * events are broadcast on that thread rather than on the Timer thread.
	 */
	private final MyHandler mTimerHandler = new MyHandler(this);
	/**
	 * Interval value written to the device after service discovery; setInterval replaces it.
	 */
	private int mTime = 10;

	Thermometer(DeviceInfo deviceInfo, BLEService bleService)
	{
		super(deviceInfo, bleService);
	}

	@Override
	public void resetDeviceStatus()
	{
		return;
	}

	/**
	 * Holds the Thermometer only weakly, so queued timeout messages do not keep a disconnected
	 * device object alive.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<Thermometer> mThermometer;

		MyHandler(Thermometer thermometer)
		{
			mThermometer = new WeakReference<>(thermometer);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Thermometer thermometer = mThermometer.get();
			switch (msg.what)
			{
				case DEVICE_SETUP_TIMEOUT:
					thermometer.broadcastEvent(EVENT_DEVICE_SETUP_FAILED);
					break;
				// A read timeout also marks reading finished, so a later timer firing is not
				// treated as a read still in progress.
				case READ_DEVICE_INFO_TIMEOUT:
					thermometer.broadcastEvent(EVENT_READ_DEVICE_INFO_FAILED);
					thermometer.mReadState = READ_STATE_DONE;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Cancels any earlier timer first, so at most one timeout is pending. The task decides which
	 * timeout applies only when it fires, from mState and the two state fields at that moment.
	 */
	private void startTimer(long delay)
	{
		stopTimer();
		mTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				// The setup check comes first, so a setup that has started reports a setup timeout
				// even when a read is also in progress.
				if (mState == STATE_CONNECTED && mServiceSetupState != SETUP_STATE_NOT_STARTED)
				{
					msg.what = DEVICE_SETUP_TIMEOUT;
					mTimerHandler.sendMessage(msg);
				}
				else if (mState == STATE_CONNECTED && mReadState != READ_STATE_NOT_STARTED)
				{
					msg.what = READ_DEVICE_INFO_TIMEOUT;
					mTimerHandler.sendMessage(msg);
				}

			}
		};
		// A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
		// again; passing true makes its thread a daemon.
		mTimer = new Timer(true);
		mTimer.schedule(mTimerTask, delay);
	}

	private void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void broadcastEvent(int eventType)
	{
		Intent intent = new Intent(INTENT_ACTION_EVENT);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, getAddress());
		intent.putExtra(EXTRA_EVENT_TYPE, eventType);
		getBLEService().sendBroadcast(intent);
	}

	private void broadcastUpTime(long uptime)
	{
		Intent intent = new Intent(INTENT_ACTION_EVENT);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, getAddress());
		intent.putExtra(EXTRA_EVENT_TYPE, EVENT_READ_UPTIME);
		intent.putExtra(EXTRA_UPTIME, uptime);
		getBLEService().sendBroadcast(intent);
	}

	/**
	 * Runs the setup steps on each call. setTime=true forces a restart from NOT_STARTED (after the
	 * interval write). setTime=false (after the clock write) completes SET_TIME. A null
	 * mDeviceSettings throws inside the try, and that throw is reported as
	 * EVENT_DEVICE_SETUP_FAILED.
	 */
	public void setupServices(BluetoothGattCharacteristic characteristic, boolean setTime)
	{
		try
		{
			if (getGatt() == null)
				return;
			else if (setTime)
				mServiceSetupState = SETUP_STATE_NOT_STARTED;

			switch (mServiceSetupState)
			{
				case SETUP_STATE_NOT_STARTED:
					Log.d("TempSense","SETUP_STATE_NOT_STARTED");
					startTimer(30 * 1000);
					broadcastEvent(EVENT_DEVICE_SETUP_STARTED);

					BluetoothGattCharacteristic chara;
					chara = mDeviceSettings.getCharacteristic(GattAttributes.UUID_SYSTEM_TIME);
					if (chara != null)
					{
						mServiceSetupState = SETUP_STATE_SET_TIME;
						// Unix time in seconds. The int cast keeps the low 32 bits, and
						// FORMAT_UINT32 writes them little-endian at offset 0.
						long time = System.currentTimeMillis() / 1000;

						chara.setValue((int) time, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
						getGatt().writeCharacteristic(chara);
					}

					break;

				case SETUP_STATE_SET_TIME:
					// Only the confirmed write of the system-time characteristic ends setup;
					// stopping the timer first prevents a late setup-timeout event.
					if (characteristic != null && characteristic.getUuid().equals(GattAttributes.UUID_SYSTEM_TIME))
					{
						stopTimer();
						Log.d("TempSense","SETUP_STATE_SET_TIME");
						mServiceSetupState = SETUP_STATE_DONE;
						broadcastEvent(EVENT_DEVICE_SETUP_DONE);
					}
					break;
			}

		}
		catch (Exception ex)
		{
			Log.d("TempSense",ex.toString());
			broadcastEvent(EVENT_DEVICE_SETUP_FAILED);
		}
	}

	/**
	 * Ignores a discovery that did not succeed. setDeviceInterval runs even if the try failed,
	 * because it checks for a missing service itself.
	 */
	public void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		Log.d("TempSense", "onServicesDiscovered  ");
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			Log.d("TempSense", "onServicesDiscovered  GATT_SUCCESS");
			try
			{
				mDeviceSettings = gatt.getService(GattAttributes.UUID_DEVICE_SETTINGS);
				mFactorySettings = gatt.getService(GattAttributes.UUID_FACTORY_SETTINGS);

				setCharacteristicNotification(GattAttributes.UUID_BATTERY_SERVICE, GattAttributes.UUID_BATTERY_LEVEL);
				setCharacteristicNotification(GattAttributes.UUID_HEALTH_THERMOMETER, GattAttributes.UUID_TEMPERATURE_MEASUREMENT);
				setCharacteristicNotification(GattAttributes.UUID_DEVICE_DATA, GattAttributes.UUID_EVENT);
				setCharacteristicNotification(GattAttributes.UUID_DEVICE_DATA, GattAttributes.UUID_TX);
			}
			catch (Exception ex)
			{
				Log.d("TempSense", "onServicesDiscovered" + ex.toString());
				broadcastEvent(EVENT_DEVICE_SETUP_FAILED);
			}

			// Sent after the notification requests. Its write confirmation in
			// onCharacteristicWrite starts the setup sequence.
			setDeviceInterval(mTime);
		}
	}

	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status)
	{
		Log.d("TempSense", "onCharacteristicRead");
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// Uptime is read as an unsigned 32-bit little-endian value at offset 0 and widened to
			// long for the broadcast.
			if (characteristic.getUuid().equals(GattAttributes.UUID_UP_TIME))
			{
				Integer uptime;
				uptime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
				broadcastUpTime(uptime);
				Log.d("TempSense", "UpTime" + uptime);
			}
			else if (characteristic.getUuid().equals(GattAttributes.UUID_MEASURE_INTERVAL))
			{
				Log.d("DeviceInterval", Arrays.toString(characteristic.getValue()));
			}
		}
	}

	/**
	 * Each confirmed write starts the next step: interval write leads to a setup restart, and
	 * clock write leads to setup completion plus an uptime read. A write with a non-success status
	 * ends the chain, and the pending timer then reports the timeout.
	 */
	public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status)
	{
		Log.d("TempSense", "onCharacteristicWrite");
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			if (characteristic.getUuid().equals(GattAttributes.UUID_MEASURE_INTERVAL))
			{
				setupServices(null, true);
			}
			else if (characteristic.getUuid().equals(GattAttributes.UUID_SYSTEM_TIME))
			{
				setupServices(characteristic, false);
				getUpTime();
			}
		}
	}

	public void onDescriptorRead()
	{
		return;
	}

	public void onDescriptorWrite()
	{
		return;
	}

	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
	{
		Log.d("TempSense", "onCharacteristicChanged");
		if (GattAttributes.UUID_TEMPERATURE_MEASUREMENT.equals(characteristic.getUuid()))
		{
			int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			// Bit 7 of the Flags field marks the proprietary measurement format.

			if ((flag & 0x80) == 0x00)
			{
				// Bit 7 clear means the standard Health Thermometer layout; set means the packed
				// proprietary layout.
				processHTSIndication(characteristic);
			}
			else
			{
				processHTSProprietaryIndication(characteristic);
			}
		}
		else if (GattAttributes.UUID_BATTERY_LEVEL.equals(characteristic.getUuid()))
		{
			processBASNotification(characteristic);
		}
	}

	/**
	 * Standard layout: flags at byte 0, an IEEE-11073 32-bit FLOAT at bytes 1-4, an optional
	 * 7-byte timestamp at 5-11, then an optional type byte. Example of the Fahrenheit branch: 98.6
	 * gives (98.6 - 32) / 1.8 = 37.0.
	 */
	private void processHTSIndication(BluetoothGattCharacteristic characteristic)
	{
		int flag;
		double temperature;
		long timestamp = 0;
		int channel = 0;
		flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

		// This bit of the Flags field indicates the units of the Temperature Measurement Value field of the Temperature Measurement characteristic.
		// If this bit is set to zero, the Temperature Measurement Value field units are in Celcius.
		// If it is set to one, the units are in Fahrenheit.
		temperature = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
		if ((flag & 0x01) == 0x00)
		{// Celsius

			mTemp0 = temperature;
		}
		else
		{// Fahrenheit
			mTemp0 = (temperature - 32) / 1.8;
		}

		// This bit of the Flags field indicates if the Time Stamp field is present in the Temperature Measurement characteristic.
		if ((flag & 0x02) != 0x00)
		{// 7 bytes
			byte[] values = characteristic.getValue();
			if (values.length >= 12)
			{
				Calendar calendar = Calendar.getInstance();
				// Year is little-endian in bytes 5-6 (bytes 0x01, 0x02 give 1 + 2*256 = 513).
				// Month is 1-based on the wire, while Calendar months start at 0. Milliseconds
				// left from getInstance are dropped by the division, and the time is taken in the
				// local time zone.
				calendar.set(((values[5] & 0xFF) + ((values[6] & 0xFF) * 256)), (values[7] & 0xFF) - 1, (values[8] & 0xFF), (values[9] & 0xFF), (values[10] & 0xFF), (values[11] & 0xFF));
				timestamp = calendar.getTimeInMillis() / 1000;
			}
		}
		// This bit of the Flags field indicates if the Temperature Type field is present in the Temperature Measurement characteristic.
		if ((flag & 0x04) != 0x00)
		{// 1 byte
			// The type byte follows the timestamp when one is present, so its offset is 12 instead
			// of 5.
			if ((flag & 0x02) == 0x00)
			{
				channel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
			}
			else
			{
				channel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
			}
		}

		Intent intent = new Intent(INTENT_ACTION_EVENT);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, getAddress());
		intent.putExtra(EXTRA_EVENT_TYPE, EVENT_TEMPERATURE);
		intent.putExtra(EXTRA_TEMPERATURE, mTemp0);
		intent.putExtra(EXTRA_CHANNEL, channel);
		intent.putExtra(EXTRA_TIMESTAMP, timestamp);
		getBLEService().sendBroadcast(intent);
	}

	/**
	 * Packed layout after the flags byte, with len counting the bytes still unread at offset: bit0
	 * UINT32 timestamp, bit1 UINT16 temp0, bit2 UINT16 temp1, bit3 UINT8 battery, bit4 and bit5
	 * UINT32 resistances. Each of the first four is read only if its bit, all earlier bits and
	 * enough bytes are present. Nothing is broadcast unless the packet gets through battery.
	 */
	private void processHTSProprietaryIndication(BluetoothGattCharacteristic characteristic)
	{
		Intent intent = new Intent(INTENT_ACTION_EVENT);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, getAddress());
		intent.putExtra(EXTRA_EVENT_TYPE, EVENT_TEMPERATURE);

		int resistance;
		long rawTemp;
		double temperature;
		double temp0 = 0;
		double temp1 = 0;

		int battery;
		long timestamp = 0;

		byte[] values = characteristic.getValue();
		int offset = 0;
		int len = values.length;

		if (len == 0)
		{
			return;
		}

		// offset++ consumes the flags byte, so the later fields start at offset 1.
		if ((values[offset++] & 0x80) != 0x00)
		{// Proprietary Format
			if (len > 0)
			{
				len--;

				// 捕获标志
				if ((values[0] & 0x01) != 0x00)
				{// timestamp
					if (len >= 4)
					{
						timestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
						intent.putExtra(EXTRA_TIMESTAMP, timestamp);
						offset += 4;
						len -= 4;

						if ((values[0] & 0x02) != 0x00)
						{// temperature 0
							if (len >= 2)
							{
								rawTemp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
								// Hundredths of a degree: raw 3712 gives 37.12.
								temperature = (rawTemp / 100.0);
								temp0 = temperature;
								intent.putExtra(EXTRA_TEMP0, temperature);
								offset += 2;
								len -= 2;

								if ((values[0] & 0x04) != 0x00)
								{// temperature 1
									if (len >= 2)
									{
										rawTemp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
										characteristic.getValue();
										temperature = (rawTemp / 100.0);
										temp1 = temperature;
										intent.putExtra(EXTRA_TEMP1, temperature);
										offset += 2;
										len -= 2;

										if ((values[0] & 0x08) != 0x00)
										{// battery
											if (len >= 1)
											{
												battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
												intent.putExtra(EXTRA_BATTERY, battery);
												offset++;
												len--;

												if ((values[0] & 0x10) != 0x00)
												{// resistance 0
													// The two resistances are checked independently.
													// Resistance 1 is read right after resistance 0 when
													// that is present, or right after battery when it is
													// not.
													if (len >= 4)
													{
														resistance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
														intent.putExtra(EXTRA_RESIS0, resistance);
														offset += 4;
														len -= 4;
													}
												}
												if ((values[0] & 0x20) != 0x00)
												{// resistance 1
													if (len >= 4)
													{
														resistance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
														intent.putExtra(EXTRA_RESIS1, resistance);
													}
												}
												// Logs the raw bytes when either temperature reaches
												// BLEService.TEMP_ERROR; the packet is still
												// broadcast.
												mTemp0 = temp0;
												if (mTemp0 >= BLEService.TEMP_ERROR || temp1 >= BLEService.TEMP_ERROR) {
													writeLog(Arrays.toString(values));
												}
												getBLEService().sendBroadcast(intent);

											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Appends one entry to <Serial>.log in FileUtils.getBootPath(). Because of the "\n" and
	 * newLine(), each entry is followed by an empty line. On an error it closes whichever writers
	 * were opened and prints the stack traces.
	 */
	public void writeLog(String text){
		// 创建需要保存文件的对象
		File outFile = new File(FileUtils.getBootPath(), getDeviceInfo().Serial + ".log");
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// 参数 true 表示内容续写
			fw = new FileWriter(outFile, true);
			bw = new BufferedWriter(fw);
			bw.write(text+"\n");// 追加内容
			bw.newLine();// 换行
			bw.flush();// 刷新缓冲区
			bw.close();
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	private void processBASNotification(BluetoothGattCharacteristic characteristic)
	{
		// Level is the unsigned byte at offset 0, so it ranges from 0 to 255.
		int mBatteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

		Intent intent = new Intent(INTENT_ACTION_EVENT);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, getAddress());
		intent.putExtra(EXTRA_EVENT_TYPE, EVENT_BATTERY);
		intent.putExtra(EXTRA_BATTERY, mBatteryLevel);
		getBLEService().sendBroadcast(intent);
	}

	/**
	 * Writes 0x01 to the hibernate characteristic and calls shutdown() only if writeCharacteristic
	 * reports that the write was started. The final state check also counts a missing service,
	 * characteristic or GATT connection as a failed shutdown.
	 */
	public void shutdownDevice()
	{
		Log.d("TempSense", "shutdown current device...");
		try
		{
			if (mFactorySettings != null && mGatt != null)
			{
				byte[] buf = new byte[1];
				buf[0] = 0x01;
				BluetoothGattCharacteristic chara;

				chara = mFactorySettings.getCharacteristic(GattAttributes.UUID_HIBERNATE);

				if (chara != null)
				{
					chara.setValue(buf);
					if (mGatt.writeCharacteristic(chara))
					{
						shutdown();
					}
					else
					{
						Log.d("TempSense", "failed to write characteristic");
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Any state other than SHUTTING_DOWN after the attempt is reported as a failed shutdown.
		if (getState() != STATE_SHUTTING_DOWN)
		{
			broadcastEvent(EVENT_SHUTTING_DOWN_FAILED);
		}
	}

	/**
	 * Only queues the read; the value is broadcast later from onCharacteristicRead.
	 */
	private void getUpTime()
	{

		Log.d("TempSense", "get up time ...");
		try
		{
			if (mDeviceSettings != null && mGatt != null)
			{
				BluetoothGattCharacteristic chara;
				chara = mDeviceSettings.getCharacteristic(GattAttributes.UUID_UP_TIME);
				if (chara != null)
				{
					mGatt.readCharacteristic(chara);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Six-byte payload: bytes 0-1 and 4-5 both hold the low 16 bits of time, little-endian, and
	 * bytes 2-3 are fixed at 0x0A, 0x00. Example: time=10 gives 0A 00 0A 00 0A 00, time=300 gives
	 * 2C 01 0A 00 2C 01, and 65536 gives 00 00 in both slots.
	 */
	private void setDeviceInterval(int time)
	{
		try
		{
			if (mDeviceSettings != null && mGatt != null)
			{
				BluetoothGattCharacteristic chara;
				byte[] buf = new byte[6];
				buf[0] = (byte) (time & 0xFF);
				buf[1] = (byte) ((time >> 8) & 0xFF);
				buf[2] = 0x0a;
				buf[3] = 0x00;
				buf[4] = (byte) (time & 0xFF);
				buf[5] = (byte) ((time >> 8) & 0xFF);

				chara = mDeviceSettings.getCharacteristic(GattAttributes.UUID_MEASURE_INTERVAL);
				if (chara != null)
				{
					chara.setValue(buf);
					mGatt.writeCharacteristic(chara);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Always saves time for the next service discovery, but writes it right away only when
	 * is_interval is true. That write's confirmation then restarts setup, which sets the clock
	 * again.
	 */
	public void setInterval(boolean is_interval, int time){
		mTime = time;
		if (is_interval){
			setDeviceInterval(mTime);
		}
	}
}
