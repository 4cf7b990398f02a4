/*
 * Robolectric tests for the settings screen opened from the main screen's icon. They check what it
 * shows, what it writes to the "TempSense" preferences and what the connected thermometer is sent.
 * tap and pick drive the screen's two number wheels, whole degrees and tenths, which both limit
 * fields use. connect links a StandInThermometer through the scan button and the device list, so
 * the first test can read the interval sent before and after saving. The screen starts from limits
 * of 25.0°C and 45.0°C.
 */
package com.prilatec.tempsense.acts;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.ble.StandInThermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.prilatec.tempsense.AppStart.shown;
import static com.prilatec.tempsense.AppStart.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings job from the main screen (unit, limits on the number wheels, mode, save), its error branch, and the
 * rules it rests on: °C/°F both ways, the wheels following value and unit, the upper bound locking the tenths.
 */
@RunWith(RobolectricTestRunner.class)
public class TempSetActTest {

    private static SharedPreferences prefs() {
        // The same preferences file the screen's saved values are read back from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TempSense", 0);
    }

    private static NumberPicker wheel(TempSetAct act, int id) {
        return (NumberPicker) act.findViewById(id);
    }

    private static void tap(View view) {
        view.performClick();
        // Each tap is followed by idle, so any dialog it opens is on screen before the next step.
        AppStart.idle();
    }

    /** Opens a limit's wheels, turns them and confirms. */
    private static void pick(TempSetAct act, int field, int whole, int tenths) {
        tap(act.findViewById(field));
        // NumberPicker.setValue does not notify the change listener. The whole-degree wheel, whose
        // value moves the tenths limit, is therefore turned with spin to the given value, while
        // the tenths wheel is just set.
        AppStart.spin(wheel(act, R.id.num_int), whole);
        wheel(act, R.id.num_dec).setValue(tenths);
        AppStart.click(text(R.string.ok));
    }

    private static ActivityController<TempSetAct> openSettings(MainActivity main) {
        tap(main.findViewById(R.id.temp_set_iv));
        return AppStart.open(main, TempSetAct.class);
    }

    /** Scans with a tap inside the circle, picks the stand-in thermometer from the list and lets it connect. */
    private static StandInThermometer connect(MainActivity main) {
        StandInThermometer jm = new StandInThermometer(AppStart.service);
        View scan = main.findViewById(R.id.scan_btn);
        // The button is drawn into a bitmap of its own size, then gets a down event at its exact
        // centre, inside the circle, before the click.
        scan.draw(new Canvas(Bitmap.createBitmap(scan.getWidth(), scan.getHeight(), Bitmap.Config.ARGB_8888)));
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                scan.getWidth() / 2f, scan.getHeight() / 2f, 0));
        tap(scan);
        // Advertises under SERIAL, which the device list then shows as "TS- " followed by the
        // serial.
        jm.advertise(StandInThermometer.advert(806, StandInThermometer.SERIAL, false));
        AppStart.idle();
        AppStart.click("TS- " + StandInThermometer.SERIAL);
        // The link completes only after the list entry has been picked.
        jm.linkUp();
        AppStart.idle();
        return jm;
    }

    @Test
    public void settingsSwitchToFahrenheitPickLimitsAndModeAndSave() {
        AppStart.storeMembers("Ann");
        ActivityController<MainActivity> main = AppStart.main();
        StandInThermometer jm = connect(main.get());
        assertArrayEquals(new byte[]{10, 0, 10, 0, 10, 0}, jm.interval.getValue());   // normal mode: 10 s

        ActivityController<TempSetAct> screen = openSettings(main.get());
        // The main screen goes to the background while settings are open and comes back only after
        // the save, so its resume must pick up the new values.
        main.pause().stop();
        TempSetAct act = screen.get();
        assertEquals("25.0°C", shown(act, R.id.low_temp_set));
        AppStart.click(text(R.string.unit_2));
        // 25.0°C × 9/5 + 32 = 77.0°F, and 45.0°C gives 113.0°F.
        assertEquals("77.0°F", shown(act, R.id.low_temp_set));
        assertEquals("113.0°F", shown(act, R.id.high_temp_set));
        // Limits are picked in °F: 96.8°F and 100.4°F, which are 36.0°C and 38.0°C.
        pick(act, R.id.low_temp_set, 96, 8);
        pick(act, R.id.high_temp_set, 100, 4);
        assertEquals("96.8°F", shown(act, R.id.low_temp_set));
        assertEquals("100.4°F", shown(act, R.id.high_temp_set));
        AppStart.click(text(R.string.text_intel_model_set));
        AppStart.click(text(R.string.text_save_temp_set));
        AppStart.click(text(R.string.ok));

        // The screen ends with result code 7111 and stores the values in °F as shown, with both
        // flags false after choosing °F and the intelligent mode.
        assertEquals(7111, shadowOf(act).getResultCode());
        assertFalse(prefs().getBoolean("TEMP_SET", true));
        assertEquals(96.8f, prefs().getFloat("LOW_TEMP", 0), 0);
        assertEquals(100.4f, prefs().getFloat("HIGH_TEMP", 0), 0);
        assertFalse(prefs().getBoolean("MODEL_SET", true));
        AppStart.back(main.get(), screen);
        main.restart().resume();
        // On resume, the main screen's over-temperature label shows the new high limit in °F.
        assertEquals(text(R.string.temp_over) + " 100.4°F:",
                ((TextView) main.get().findViewById(R.id.label_over_temp_graph)).getText().toString());
        assertArrayEquals(new byte[]{44, 1, 10, 0, 44, 1}, jm.interval.getValue());   // intelligent mode: 300 s
    }

    @Test
    public void aLowLimitNotBelowTheHighOneShowsTheErrorAndStoresNothing() {
        TempSetAct act = openSettings(AppStart.main().get()).get();
        // A low limit of 45.0 equals the default high limit, which the save refuses.
        pick(act, R.id.low_temp_set, 45, 0);
        AppStart.click(text(R.string.text_save_temp_set));
        // No ok button means no confirm dialog. The error dialog is closed with cancel, and the
        // screen stays open with nothing written.
        assertNull(AppStart.find(text(R.string.ok)));
        AppStart.click(text(R.string.cancel));
        assertFalse(act.isFinishing());
        assertFalse(prefs().contains("LOW_TEMP"));
    }

    @Test
    public void unitsConvertBothWaysAndTheWheelsFollowValueAndUnit() {
        // Reset comes before the write, so the screen opens with the stored 36.5.
        AppStart.reset();
        prefs().edit().putFloat("LOW_TEMP", 36.5f).commit();
        TempSetAct act = openSettings(AppStart.main().get()).get();
        AppStart.click(text(R.string.unit_2));
        // 36.5 × 1.8 + 32 = 97.7°F, and switching back gives 36.5°C again with no rounding drift.
        assertEquals("97.7°F", shown(act, R.id.low_temp_set));
        AppStart.click(text(R.string.unit_1));
        assertEquals("36.5°C", shown(act, R.id.low_temp_set));
        tap(act.findViewById(R.id.low_temp_set));
        NumberPicker whole = wheel(act, R.id.num_int);
        // In °C the whole wheel starts at 36 within 25 to 45, and the tenths wheel starts at 5.
        assertEquals(36, whole.getValue());
        assertEquals(25, whole.getMinValue());
        assertEquals(45, whole.getMaxValue());
        assertEquals(5, wheel(act, R.id.num_dec).getValue());
    }

    @Test
    public void theUpperBoundLocksTheTenths() {
        TempSetAct act = openSettings(AppStart.main().get()).get();
        pick(act, R.id.low_temp_set, 36, 5);
        tap(act.findViewById(R.id.high_temp_set));
        NumberPicker tenths = wheel(act, R.id.num_dec);
        // The high limit opens at 45.0, the top whole value, so the tenths wheel allows only 0.
        assertEquals(0, tenths.getMaxValue());
        AppStart.spin(wheel(act, R.id.num_int), 44);
        // Below the top, 44 allows tenths up to 9.
        assertEquals(9, tenths.getMaxValue());
        tenths.setValue(7);
        AppStart.spin(wheel(act, R.id.num_int), 45);
        // Back at 45, the chosen 7 is pulled down to 0, so the limit never goes past 45.0.
        assertEquals(0, tenths.getValue());
        AppStart.click(text(R.string.ok));
        assertEquals("45.0°C", shown(act, R.id.high_temp_set));
        tap(act.findViewById(R.id.low_temp_set));
        // The same tenths wheel takes the low limit's 5 again when that field opens.
        assertEquals(5, tenths.getValue());
    }
}
