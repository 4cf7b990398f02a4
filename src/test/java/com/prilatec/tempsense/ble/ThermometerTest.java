/*
 * Drives MainActivity through Robolectric against StandInThermometer, which plays the device
 * through the Bluetooth shadows. Each test calls start to store the member, unit and limits,
 * launch the screen and make a fresh thermometer. It then uses helpers that chain in order
 * (tapScan, scanAndPick, connect, send), each idling the main looper so queued work has run before
 * anything is checked. Results are read from shown labels, member "ann"'s stored rows, warning
 * types, toasts, dialogs and notifications. Private fields of BLEService, BLEDevice, SoundUtils
 * and MainActivity are reached by reflection.
 */
package com.prilatec.tempsense.ble;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.Config;
import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.bean.WarnInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.SoundUtils;
import com.prilatec.tempsense.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import static com.prilatec.tempsense.AppStart.text;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT32;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thermometer jobs from the main screen against the stand-in thermometer: one test a job (scan, connect, live readings,
 * warnings, disconnect, reconnect, shut down, background, Bluetooth off), then the parsing rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {
    /**
     * The list label a found thermometer gets, built from its serial.
     */
    private static final String ROW = "TS- " + StandInThermometer.SERIAL;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private StandInThermometer jm;
    /**
     * Wall-clock seconds taken in start; readings are stamped relative to it.
     */
    private long now;

    @Before
    public void reset() {
        // Building a new activity does not reset this static flag, so every test clears it before
        // start.
        AppStart.setStatic(MainActivity.class, "appStatus", false);
    }

    /** Member "Ann" chosen, the unit and limits as given, the app started and the stand-in switched on. */
    private void start(boolean celsius, float low, float high) {
        AppStart.storeMembers("Ann");
        Application app = RuntimeEnvironment.getApplication();
        // The unit goes under TEMP_SET, true meaning °C, and the limits are in that unit. They are
        // committed before the activity is built so it has them at launch.
        app.getSharedPreferences("TempSense", Context.MODE_PRIVATE).edit().putBoolean("TEMP_SET", celsius)
                .putFloat("LOW_TEMP", low).putFloat("HIGH_TEMP", high).commit();
        controller = AppStart.main();
        main = controller.get();
        // Made after the app starts, because it takes the running BLEService and that service's
        // adapter.
        jm = new StandInThermometer(AppStart.service);
        now = TimeUtils.currentTime() / 1000;
    }

    private void start() {
        start(true, 35f, 38f);
    }

    private String shown(int id) {
        return AppStart.shown(main, id);
    }

    /** A tap inside the scan circle (the view takes clicks there only). */
    private void tapScan() {
        View button = main.findViewById(R.id.scan_btn);
        // The button is drawn once onto an off-screen bitmap before the touch. The down event then
        // lands at its exact centre, inside the circle, and performClick completes the tap.
        button.draw(new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button.getWidth() / 2f,
                button.getHeight() / 2f, 0));
        button.performClick();
        AppStart.idle();
    }

    private static Object field(Class<?> type, String name, Object of) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The 20 s scan timer runs out. */
    private void scanTimesOut() throws Exception {
        // The scan timeout task is pulled from BLEService and run by hand instead of waiting out
        // the clock. The check first confirms it was due 15 to 20 s ahead, which means the 20 s
        // timer with at most 5 s already spent.
        TimerTask timeout = (TimerTask) field(BLEService.class, "mTimerTask", AppStart.service);
        long left = timeout.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(left > 15000 && left <= 20000);
        timeout.run();
        AppStart.idle();
    }

    private void scanAndPick() {
        tapScan();
        jm.advertise(StandInThermometer.advert(806, StandInThermometer.SERIAL, false));
        AppStart.idle();
        // Picking the row only starts the connection; the link is not up until linkUp.
        AppStart.click(ROW);
    }

    private void connect() {
        scanAndPick();
        jm.linkUp();
        AppStart.idle();
    }

    private void send(long seconds, int temp0, int temp1) {
        jm.send(seconds, temp0, temp1);
        AppStart.idle();
    }

    private void openMenuEntry(int entry) {
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        AppStart.click(text(entry));
    }

    private static List<TempInfo> stored() {
        // Every stored reading of member "ann", from time 0 to Long.MAX_VALUE.
        return Database.getInstance().selectData("ann", 0, Long.MAX_VALUE);
    }

    private static List<Integer> warnTypes() {
        List<Integer> types = new ArrayList<>();
        for (WarnInfo warn : Database.getInstance().getWarnList()) {
            types.add(warn.getType());
        }
        Collections.sort(types);
        return types;
    }

    private static String warnText(String value, int limitText, String limit, long seconds) {
        // The expected alert text has three lines: the reading, then the limit label and limit,
        // then the reading's time to the second. Seconds are turned into milliseconds for
        // longToString.
        return text(R.string.temp_local) + " " + value + "\n" + text(limitText) + " " + limit + "\n"
                + TimeUtils.longToString(seconds * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    private static String notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(id);
        // Null when no notification has that id, so a test can check that one was removed.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // ---- the jobs ----

    @Test
    public void scanListsEachThermometerOnceAndSaysWhenNoneIsFound() throws Exception {
        start();
        tapScan();
        assertEquals(text(R.string.scan_go), shown(R.id.text_scan));
        byte[] advert = StandInThermometer.advert(806, StandInThermometer.SERIAL, false);
        jm.advertise(advert);
        jm.advertise(advert);
        AppStart.idle();
        // Two identical adverts still give a single row: the ListView holding the row has a count
        // of 1.
        assertEquals(1, ((ListView) AppStart.find(ROW).getParent().getParent()).getCount());
        scanTimesOut();
        // A timeout after a find asks for a selection. After cancelling, a second scan with no
        // advert ends with device_no and no row.
        assertEquals(text(R.string.device_select), shown(R.id.text_scan));
        AppStart.click(text(R.string.cancel));
        tapScan();
        scanTimesOut();
        assertEquals(text(R.string.device_no), shown(R.id.text_scan));
        assertNull(AppStart.find(ROW));
    }

    @Test
    public void pickingOneConnectsWritesIntervalThenTimeAndReadsUpTime() {
        start();
        scanAndPick();
        assertEquals(text(R.string.connect_go), shown(R.id.text_scan));
        jm.linkUp();
        AppStart.idle();
        assertEquals(text(R.string.connect_wait), shown(R.id.text_scan));
        // Written first: three 16-bit little-endian values of 10 each.
        assertArrayEquals(new byte[]{10, 0, 10, 0, 10, 0}, jm.interval.getValue());
        // The time written is the phone's clock in seconds, within 5 s of now.
        assertTrue(Math.abs(jm.time.getIntValue(FORMAT_UINT32, 0) - now) < 5);
        // The latest write is the time and the latest read is the up time, so the order is
        // interval, time, then the up-time read. The up time of 3600 s shows as "Running:
        // 01:00:0", allowing a few seconds to have passed.
        assertArrayEquals(jm.time.getValue(), shadowOf(jm.gatt).getLatestWrittenBytes());
        assertArrayEquals(jm.upTime.getValue(), shadowOf(jm.gatt).getLatestReadBytes());
        assertTrue(shown(R.id.time_scan), shown(R.id.time_scan).startsWith("Running: 01:00:0"));
    }

    @Test
    public void readingsShowInTheUnitWithHighestAndOverTimeAndStoreEachFiveMinuteMax() {
        start();
        connect();
        long slot = TimeUtils.correctTime(TimeUtils.currentTime()) / 1000; // the slot the connection started in
        // An hour-old reading belongs to a closed slot, so it is stored at once and the store
        // holds 36.5.
        send(now - 3600, 3650, 3640);
        assertEquals(Collections.singletonList(36.5), temps(stored()));
        // The higher channel is shown: 3620 and 3650 hundredths give 36.50.
        send(slot + 10, 3620, 3650);
        assertEquals("36.50 °C", shown(R.id.text_scan));
        send(slot + 20, 3820, 3810);
        send(slot + 30, 3700, 3700);
        assertEquals("37.00 °C", shown(R.id.text_scan));
        // The highest reading, 38.20, is kept. Only that reading is above the 38 limit, and it
        // counts as one 10 s step.
        assertEquals("38.20 °C", shown(R.id.highest_temp_graph));
        assertEquals("00:00:10", shown(R.id.over_temp_graph));
        // Readings in the open slot are not stored yet. The one at slot+300 opens the next slot,
        // which stores the old slot's maximum 38.2 under its start, slot*1000 ms.
        assertEquals(1, stored().size());
        send(slot + 300, 3600, 3600);
        List<TempInfo> rows = stored();
        assertEquals(2, rows.size());
        assertEquals(38.2, rows.get(1).getTemp0(), 1e-9);
        assertEquals(slot * 1000, rows.get(1).getTimestamp());
    }

    private static List<Double> temps(List<TempInfo> rows) {
        List<Double> temps = new ArrayList<>();
        for (TempInfo row : rows) {
            temps.add(row.getTemp0());
        }
        return temps;
    }

    @Test
    public void warningsAlertOncePerCrossingAndTheEndOfMeasureOffersANewScan() throws Exception {
        // Every sound source gets a 1000 ms length so the shadow player can prepare and play the
        // alarm.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start();
        connect();
        send(now, 3490, 3480);
        send(now + 10, 3480, 3470);
        // The wait lets the delayed alert appear. Two readings under 35.0 make one under-limit
        // alert, stamped with the first reading's time, start the sound and store one warning of
        // type 5.
        AppStart.idleFor(2000);
        assertNotNull(AppStart.find(warnText("34.90 °C", R.string.temp_under, "35.0°C", now)));
        assertTrue(((MediaPlayer) field(SoundUtils.class, "mediaPlayer", null)).isPlaying());
        assertEquals(Collections.singletonList(5), warnTypes());
        send(now + 20, 3600, 3600);
        send(now + 30, 3820, 3800);
        AppStart.idleFor(2000);
        // Back in range and then over 38.0: the under alert is gone, the over alert shows 38.20 at
        // now+30, and the warning types become 5 and 6.
        assertNull(AppStart.find(text(R.string.temp_under) + " 35.0°C"));
        assertNotNull(AppStart.find(warnText("38.20 °C", R.string.temp_over, "38.0°C", now + 30)));
        assertEquals(Arrays.asList(5, 6), warnTypes());
        send(now + 40, 2400, 2400);
        // 24.00 and 43.00 °C are shown as temp_low and temp_high instead of a value.
        assertEquals(text(R.string.temp_low), shown(R.id.text_scan));
        send(now + 50, 4300, 4300);
        assertEquals(text(R.string.temp_high), shown(R.id.text_scan));
        AppStart.idleFor(2000);
        AppStart.click(text(R.string.ok));
        // Those out-of-range readings add no warnings.
        assertEquals(Arrays.asList(5, 6), warnTypes());
        // A standard-format reading with these bytes ends the measure: device_finished is shown,
        // and ok_finished goes back to scan_go.
        jm.sendStandard((byte) 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0);
        AppStart.idle();
        assertEquals(text(R.string.device_finished), shown(R.id.text_scan));
        AppStart.click(text(R.string.ok_finished));
        assertEquals(text(R.string.scan_go), shown(R.id.text_scan));
    }

    @Test
    public void readingsReachTheGraphDataOnTheMainThread() throws Exception {
        start();
        connect();
        final List<Thread> threads = new ArrayList<>();
        Field data = MainActivity.class.getDeclaredField("currentData");
        data.setAccessible(true);
        // currentData is swapped by reflection for a list that records the thread of each add.
        data.set(main, new ArrayList<TempInfo>() {
            @Override
            public boolean add(TempInfo info) {
                threads.add(Thread.currentThread());
                return super.add(info);
            }
        });
        send(now, 3650, 3650);
        // The one reading was added once, on the main looper's thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void tappingScanWhileConnectedOffersToDisconnect() {
        start();
        connect();
        send(now, 3650, 3650);
        tapScan();
        // Tapping scan while connected shows a prompt naming the row; its device_connect_no button
        // disconnects.
        assertNotNull(AppStart.find(ROW + " " + text(R.string.device_connect)));
        AppStart.click(text(R.string.device_connect_no));
        // After the disconnect the labels reset, the gatt is closed and the only listed BLEDevice
        // is STATE_DISCONNECTED.
        assertEquals(text(R.string.scan_start), shown(R.id.text_scan));
        assertEquals("", shown(R.id.time_scan));
        assertEquals("0.00 °C", shown(R.id.highest_temp_graph));
        assertTrue(shadowOf(jm.gatt).isClosed());
        assertEquals(BLEDevice.STATE_DISCONNECTED, AppStart.service.getBLEDeviceList().get(0).getState());
    }

    @Test
    public void aDroppedLinkAsksToReconnectAfterTheWait() {
        start();
        connect();
        send(now, 3650, 3650);
        jm.drop();
        // The wait is multiplied by 60000 ms, so it counts minutes. The clock stops one second
        // short of it, and no reconnect prompt is shown yet.
        AppStart.idleFor(Config.STATE_RECONNECTING_WAIT * 60 * 1000 - 1000);
        assertNull(AppStart.find(text(R.string.nsg_connect_ag) + " " + StandInThermometer.SERIAL));
        // The last second brings the prompt naming the serial.
        AppStart.idleFor(1000);
        assertNotNull(AppStart.find(text(R.string.nsg_connect_ag) + " " + StandInThermometer.SERIAL));
        assertEquals(text(R.string.connect_ag), shown(R.id.text_scan));
        AppStart.click(text(R.string.ok));
        // After OK the link comes back, the device is CONNECTED, and a later reading shows again.
        jm.linkUp();
        AppStart.idle();
        assertEquals(BLEDevice.STATE_CONNECTED, AppStart.service.getBLEDeviceList().get(0).getState());
        send(now + 400, 3660, 3660);
        assertEquals("36.60 °C", shown(R.id.text_scan));
    }

    @Test
    public void aConnectThatDropsAgainOnItsRetryKeepsRetrying() throws Exception {
        start();
        scanAndPick();
        // Two drops before the link ever came up leave the device RECONNECTING. Its retry timer
        // task is then run by hand, and linkUp connects it.
        jm.drop();
        jm.drop();
        AppStart.idle();
        BLEDevice device = AppStart.service.getBLEDeviceList().get(0);
        assertEquals(BLEDevice.STATE_RECONNECTING, device.getState());
        ((TimerTask) field(BLEDevice.class, "mTimerTask", device)).run();
        AppStart.idle();
        jm.linkUp();
        AppStart.idle();
        assertEquals(BLEDevice.STATE_CONNECTED, device.getState());
    }

    @Test
    public void closeWritesHibernateAndTellsWhetherTheThermometerWentOff() {
        start();
        openMenuEntry(R.string.close_menu_title);
        // With nothing connected, the close entry only toasts t_close_device.
        assertEquals(text(R.string.t_close_device), ShadowToast.getTextOfLatestToast());
        connect();
        openMenuEntry(R.string.close_menu_title);
        AppStart.click(text(R.string.ok));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming shows a waiting dialog, and the latest write is the single byte 1.
        assertArrayEquals(new byte[]{1}, shadowOf(jm.gatt).getLatestWrittenBytes());
        AppStart.idleFor(15000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The link stayed up for 15 s, so the dialog closes and device_closed_no is toasted.
        assertEquals(text(R.string.device_closed_no), ShadowToast.getTextOfLatestToast());
        openMenuEntry(R.string.close_menu_title);
        AppStart.click(text(R.string.ok));
        // This time the link drops after the write, so the screen shows device_closed and within a
        // second the dialog closes with the same toast.
        jm.drop();
        AppStart.idle();
        assertEquals(text(R.string.device_closed), shown(R.id.text_scan));
        AppStart.idleFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.device_closed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTheBackgroundReadingsAndWarningsComeAsNotifications() {
        start();
        connect();
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                main.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The only running process is reported with background importance, and the screen is
        // paused and stopped.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        AppStart.idle();
        // Going to the background posts notification 10000 with the app name. Each reading then
        // replaces its text, and an over-limit warning goes to 10002 after the alert delay.
        assertEquals(text(R.string.app_name), notification(10000));
        send(now, 3650, 3650);
        assertEquals("36.50 °C", notification(10000));
        send(now + 10, 3850, 3850);
        AppStart.idleFor(2000);
        assertEquals(warnText("38.50 °C", R.string.temp_over, "38.0°C", now + 10), notification(10002));
        // Importance is set back to foreground before the restart; once resumed, notification
        // 10000 is removed.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().resume();
        AppStart.idle();
        assertNull(notification(10000));
        assertEquals("00:00:10", shown(R.id.over_temp_graph)); // one reading above the limit, 10 s apart
    }

    @Test
    public void bluetoothOffShowsItAndTheScanButtonAsksToTurnItOn() {
        start();
        // The adapter is disabled and a STATE_OFF broadcast is sent, which leads to
        // ble_switch_closed.
        shadowOf(AppStart.service.getAdapter()).setEnabled(false);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppStart.idle();
        assertEquals(text(R.string.ble_switch_closed), shown(R.id.text_scan));
        tapScan();
        // Tapping scan asks for ACTION_REQUEST_ENABLE, and a RESULT_OK answer brings back
        // scan_start.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(text(R.string.scan_start), shown(R.id.text_scan));
    }

    // ---- the parsing rules ----

    @Test
    public void onlyAdvertsWithCompany806AndASerialAreListed() throws Exception {
        start();
        tapScan();
        // Company 805, a serial of six spaces and the short form with company 806 all go unlisted,
        // so the timeout ends with device_no.
        jm.advertise(StandInThermometer.advert(805, "B00002", false));
        jm.advertise(StandInThermometer.advert(806, "      ", false));
        jm.advertise(StandInThermometer.advert(806, "C00003", true));
        scanTimesOut();
        assertEquals(text(R.string.device_no), shown(R.id.text_scan));
    }

    @Test
    public void proprietaryReadingsShowTheHigherChannelUnlessOneIsOver42() {
        start();
        connect();
        // 4300 hundredths is 43.00 °C, over 42, so that channel is passed over and 36.80 from the
        // other is shown.
        send(now, 4300, 3680);
        assertEquals("36.80 °C", shown(R.id.text_scan));
        // 0xFFFF in both channels shows temp_low.
        send(now + 10, 0xFFFF, 0xFFFF);
        assertEquals(text(R.string.temp_low), shown(R.id.text_scan));
    }

    @Test
    public void standardReadingsInFahrenheitWithTimeStampShowInCelsius() {
        start();
        connect();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now * 1000);
        int year = c.get(Calendar.YEAR);
        // flags: Fahrenheit, time stamp; FLOAT 98.6 (986 x 10^-1); year, month, day, hour, minute, second
        jm.sendStandard((byte) 0x03, (byte) 0xDA, (byte) 0x03, (byte) 0x00, (byte) 0xFF, (byte) year,
                (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
        AppStart.idle();
        // 98.6 °F gives (98.6 − 32) × 5 / 9 = 37.00 °C, both as the reading and as the highest.
        assertEquals("37.00 °C", shown(R.id.text_scan));
        assertEquals("37.00 °C", shown(R.id.highest_temp_graph));
    }

    @Test
    public void inFahrenheitReadingsAndLimitsAreFahrenheit() {
        // false selects Fahrenheit, with limits of 95 and 98 °F.
        start(false, 95f, 98f);
        connect();
        // 3700 hundredths is 37 °C, or 98.60 °F, which is over 98.0. The over time counts one 10 s
        // step and the over alert is worded in °F.
        send(now, 3700, 3700);
        assertEquals("98.60 °F", shown(R.id.text_scan));
        assertEquals("98.60 °F", shown(R.id.highest_temp_graph));
        assertEquals("00:00:10", shown(R.id.over_temp_graph));
        AppStart.idleFor(2000);
        assertNotNull(AppStart.find(warnText("98.60 °F", R.string.temp_over, "98.0°F", now)));
    }
}
