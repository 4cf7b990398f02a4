/*
 * Exercises the event log activity and its add/edit screen under Robolectric. open() stores
 * members Ann and Bob, plus event rows in the Database singleton, and then reaches the log from
 * the main screen's menu. Tests filter the list with the radio buttons and reach the add screen by
 * the toolbar icon or by tapping a row. They save or delete there, then AppStart.back hands the
 * result to the log before rows and stored data are compared. Every stored event carries the same
 * DATE, so the date field shown on the edit screen can be matched against one formatted value.
 */
package com.prilatec.tempsense.acts;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.EventLogInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.DateTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.prilatec.tempsense.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event log, from the main screen's menu: list and filter the member's events, add, edit and delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    /**
     * One timestamp for every stored event. The edit test compares the date field with this value
     * formatted as yyyy-MM-dd HH:mm.
     */
    private static final long DATE = 1714550400000L;

    /** Stores member Ann with these events (type, description, ...) and Bob's "Run", then opens Ann's event log. */
    private static EventLogAct open(Object... events) {
        AppStart.storeMembers("Ann", "Bob");
        Database db = Database.getInstance();
        // Bob's event is stored under header "bob", so assertShown can prove the log lists only
        // the opened member's events.
        store(db, "bob", 1, "Run");
        // Arguments alternate type and description, so an even count is required: open(0,
        // "Aspirin", 1, "Walk") stores two rows. An odd count throws on events[i + 1], and a
        // non-Integer type throws ClassCastException.
        for (int i = 0; i < events.length; i += 2) {
            store(db, "ann", (Integer) events[i], (String) events[i + 1]);
        }
        MainActivity main = AppStart.main().get();
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        AppStart.click(text(R.string.title_event_log));
        return AppStart.open(main, EventLogAct.class).get();
    }

    private static void store(Database db, String header, int type, String des) {
        EventLogInfo event = new EventLogInfo();
        event.setHeader(header);
        event.setEventType(type);
        event.setEventDate(DATE);
        event.setEventDes(des);
        db.addEventLog(event);
    }

    private static ActivityController<EventAddAct> tapRow(EventLogAct log, int position) {
        ListView list = log.findViewById(R.id.event_add_lv);
        // Passes the child view with position and id both equal to position. getChildAt indexes
        // only laid-out rows, so position must be a row on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        AppStart.idle();
        // The tapped row opens the add screen in edit mode; the controller is returned so
        // AppStart.back can deliver its result.
        return AppStart.open(log, EventAddAct.class);
    }

    /** Clicks after the app's one-second repeat guard. */
    private static void click(EventAddAct add, int id) {
        // Advancing the clock a full second before each click keeps consecutive clicks in one test
        // from being dropped by the guard.
        AppStart.idleFor(1000);
        add.findViewById(id).performClick();
        AppStart.idle();
    }

    private static String row(EventLogAct log, int position) {
        ListView list = log.findViewById(R.id.event_add_lv);
        return ((TextView) list.getChildAt(position).findViewById(R.id.show_text)).getText().toString();
    }

    private static void assertShown(String... shown) {
        for (String des : new String[]{"Aspirin", "Walk", "Run"}) {
            // Each of the three known descriptions must be present exactly when it is passed in.
            // The description is the assertion message, so a failure names it. Run is Bob's, so
            // passing it would always fail.
            assertEquals(des, Arrays.asList(shown).contains(des), AppStart.find(des) != null);
        }
    }

    @Test
    public void theLogListsTheMembersEventsAndTheButtonsFilterThem() {
        RadioGroup types = open(0, "Aspirin", 1, "Walk").findViewById(R.id.event_log_rg);
        assertShown("Aspirin", "Walk");
        // Child 1 keeps type 0 events (Aspirin) and child 2 keeps type 1 (Walk). Going back to
        // child 0 brings both back, so the filter is undone rather than stacked.
        types.getChildAt(1).performClick();
        AppStart.idle();
        assertShown("Aspirin");
        types.getChildAt(2).performClick();
        AppStart.idle();
        assertShown("Walk");
        types.getChildAt(0).performClick();
        AppStart.idle();
        assertShown("Aspirin", "Walk");
    }

    @Test
    public void addAsksForADateAndADescriptionThenStoresTheEventAtTheTop() {
        EventLogAct log = open(1, "Walk");
        log.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        ActivityController<EventAddAct> screen = AppStart.open(log, EventAddAct.class);
        EventAddAct add = screen.get();
        click(add, R.id.save_event_add);
        // With neither a date nor a text, save reports the missing date first.
        assertEquals(text(R.string.msg_date_select), ShadowToast.getTextOfLatestToast());
        click(add, R.id.date_event_add_tv);
        // Confirming the picker without moving a wheel still sets a date, so the next save moves
        // on to the description check.
        AppStart.click(text(R.string.ok));
        click(add, R.id.save_event_add);
        assertEquals(text(R.string.msg_details_event_log), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.details_event_add_et)).setText("Aspirin");
        click(add, R.id.save_event_add);
        AppStart.waitFor(add::isFinishing);
        // The add screen finishes with code 1112 after an add; the delete test expects 1113.
        assertEquals(1112, shadowOf(add).getResultCode());
        // Delivers the result to the log and resumes it, which is when the log's rows change.
        AppStart.back(log, screen);
        assertEquals("Aspirin", row(log, 0));
        assertEquals("Walk", row(log, 1));
        List<EventLogInfo> stored = Database.getInstance().getEventLogList("ann");
        assertEquals(2, stored.size());
        // The stored list has the new event at index 1 while the screen shows it at row 0. With no
        // type chosen on the add screen, it is stored as type 0.
        assertEquals("Aspirin", stored.get(1).getEventDes());
        assertEquals(0, stored.get(1).getEventType());
    }

    @Test
    public void editingAnEventChangesItInPlace() {
        EventLogAct log = open(0, "Aspirin", 1, "Walk");
        ActivityController<EventAddAct> screen = tapRow(log, 0);
        EventAddAct add = screen.get();
        EditText des = add.findViewById(R.id.details_event_add_et);
        assertEquals("Aspirin", des.getText().toString());
        assertEquals(TimeUtils.longToString(DATE, "yyyy-MM-dd HH:mm"),
                ((TextView) add.findViewById(R.id.date_event_add_tv)).getText().toString());
        // Save is not clickable until something changes, so an unchanged event cannot be saved
        // again.
        assertFalse(add.findViewById(R.id.save_event_add).isClickable());
        des.setText("Aspirin 250 mg");
        assertTrue(add.findViewById(R.id.save_event_add).isClickable());
        click(add, R.id.save_event_add);
        AppStart.waitFor(add::isFinishing);
        AppStart.back(log, screen);
        assertEquals("Aspirin 250 mg", row(log, 0));
        assertShown("Walk");
        List<EventLogInfo> stored = Database.getInstance().getEventLogList("ann");
        // Still two rows with the first one changed shows that the edit updated the row in place
        // instead of appending one.
        assertEquals(2, stored.size());
        assertEquals("Aspirin 250 mg", stored.get(0).getEventDes());
    }

    @Test
    public void openedWithoutAMemberARowStillOpensAndSavesItsEvent() {
        // After the reset, Database.init supplies the database, and the log is built directly
        // without a main screen, so no member is chosen. The event is stored under an empty
        // header.
        AppStart.reset();
        store(Database.init(RuntimeEnvironment.getApplication()), "", 0, "Aspirin");
        EventLogAct log = Robolectric.buildActivity(EventLogAct.class).setup().get();
        EventAddAct add = tapRow(log, 0).get();
        ((EditText) add.findViewById(R.id.details_event_add_et)).setText("Aspirin 250 mg");
        click(add, R.id.save_event_add);
        AppStart.waitFor(add::isFinishing);
        // The edit is read back under header "", so the saved event kept the header it was stored
        // with.
        assertEquals("Aspirin 250 mg", Database.getInstance().getEventLogList("").get(0).getEventDes());
    }

    @Test
    public void deletingTheLastEventShowsTheHint() {
        EventLogAct log = open(0, "Aspirin");
        ActivityController<EventAddAct> screen = tapRow(log, 0);
        EventAddAct add = screen.get();
        // On the edit screen the toolbar icon deletes the event. Its result code, 1113, differs
        // from the add screen's.
        click(add, R.id.operate_toolbar_iv);
        AppStart.waitFor(add::isFinishing);
        assertEquals(1113, shadowOf(add).getResultCode());
        AppStart.back(log, screen);
        assertNull(AppStart.find("Aspirin"));
        // The hint view shows once the list has no rows.
        assertTrue(log.findViewById(R.id.hint_event_add_lv).isShown());
        assertTrue(Database.getInstance().getEventLogList("ann").isEmpty());
    }

    @Test
    public void theDatePickerTakesANextYearDateAndHoldsTheMinuteTheUserScrollsTo() {
        EventLogAct log = open();
        log.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        EventAddAct add = AppStart.open(log, EventAddAct.class).get();
        click(add, R.id.date_event_add_tv);
        // The picker is read from the add screen's private field by reflection.
        DateTimePicker picker = ReflectionHelpers.getField(add, "dateTimePicker");
        Calendar now = Calendar.getInstance();
        // Thirty minutes past the current minute, wrapped at 60, always differs from the current
        // minute: at 10:45 it gives 15.
        int minute = (now.get(Calendar.MINUTE) + 30) % 60;
        AppStart.spin(picker.findViewById(R.id.year), now.get(Calendar.YEAR) + 1);
        AppStart.spin(picker.findViewById(R.id.minute), minute);
        assertEquals(now.get(Calendar.YEAR) + 1, ((NumberPicker) picker.findViewById(R.id.year)).getValue());
        Calendar picked = Calendar.getInstance();
        // The millis the picker reports must carry both spins: the next year and the chosen
        // minute.
        picked.setTimeInMillis(picker.getCurrentDateInTimeMillis());
        assertEquals(now.get(Calendar.YEAR) + 1, picked.get(Calendar.YEAR));
        assertEquals(minute, picked.get(Calendar.MINUTE));
    }
}
