/*
 * Runs the reminders screen under Robolectric against a calendar content provider registered by
 * the test, checking which events it lists, the insert and view intents it starts, and what it
 * shows when no calendar package is installed. Most tests call installCalendar first, seed
 * calendars and events through the provider, and then call open(), which walks from the main
 * screen's menu to the reminders activity. The calendar field is shared by the helpers, so
 * addCalendar, addEvent and tempSenseCalendars need it set first. SlowCalendar holds every query
 * on a static latch, so a test can act while a reload is still pending.
 */
package com.prilatec.tempsense.acts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.calendar.CalendarProviderStub;
import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static com.prilatec.tempsense.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminders, from the main screen's menu: the reminders screen against the calendar stand-in, and without a calendar app.
 */
@RunWith(RobolectricTestRunner.class)
public class EventAlterTest {
    /**
     * The provider that the helpers insert into and query. It stays null until installCalendar or
     * a test assigns it, and the helpers dereference it without a check.
     */
    private CalendarProviderStub calendar;

    /** Installs the calendar app and registers its provider stand-in under the calendar authority. */
    private void installCalendar() {
        // Registering a package under this name is the only setup that the no-calendar test skips,
        // so the screen's choice between the list and the no-calendar message follows this
        // install.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.android.calendar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        calendar = Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
    }

    private long addCalendar(String account) {
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, account);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.OWNER_ACCOUNT, account);
        // The calendar contract has a calendar row inserted through a Uri marked with
        // CALLER_IS_SYNCADAPTER=true. Ordinary callers may only read calendars.
        Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
        // The id is parsed from the last path segment of the returned Uri. Events pass it back as
        // CALENDAR_ID.
        return ContentUris.parseId(calendar.insert(uri, values));
    }

    private long addEvent(long calendarId, String title, int deleted) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        // Passing 1 keeps the row in the table but marks it deleted. This lets the listing test
        // show that the screen filters on DELETED rather than on whether a row exists.
        values.put(Events.DELETED, deleted);
        return ContentUris.parseId(calendar.insert(Events.CONTENT_URI, values));
    }

    private int tempSenseCalendars() {
        // Counts calendars whose account name is exactly "TempSense". The tests expect 1 both when
        // none existed before opening and when one was seeded, so the screen adds one only when it
        // is missing.
        Cursor cursor = calendar.query(Calendars.CONTENT_URI, null, Calendars.ACCOUNT_NAME + " = ?", new String[]{"TempSense"}, null);
        return cursor.getCount();
    }

    /** Starts the app with member Ann and opens the reminders from the menu. */
    private static ActivityController<EventAlterAct> open() {
        AppStart.storeMembers("Ann");
        MainActivity main = AppStart.main().get();
        // The toolbar icon opens the menu. idle lets it appear before its item is clicked by text.
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        AppStart.click(text(R.string.date_menu_title));
        // AppStart.open picks up the activity that main started and returns its controller, so
        // tests can drive its lifecycle.
        return AppStart.open(main, EventAlterAct.class);
    }

    @Test
    public void theTempSenseCalendarIsCreatedAndWithoutEventsTheHintShows() {
        installCalendar();
        EventAlterAct alter = open().get();
        // The hint appears only after the screen's asynchronous load ends, hence waitFor instead
        // of an immediate find.
        AppStart.waitFor(() -> AppStart.find(text(R.string.hint_event_alter_tv)) != null);
        assertEquals(1, tempSenseCalendars());
    }

    @Test
    public void theFoundCalendarsEventsThatAreNotDeletedAreListed() {
        installCalendar();
        long work = addCalendar("Work");
        long own = addCalendar("TempSense");
        // Each event fails a different rule: Meeting is in another account's calendar, and Old is
        // in TempSense but marked deleted. Only Take medicine should be listed.
        addEvent(work, "Meeting", 0);
        addEvent(own, "Old", 1);
        addEvent(own, "Take medicine", 0);
        open();
        // Waiting for the one listed title first makes sure the load has finished. Without it, the
        // assertNull checks below would pass before anything was shown.
        AppStart.waitFor(() -> AppStart.find("Take medicine") != null);
        assertNull(AppStart.find("Old"));
        assertNull(AppStart.find("Meeting"));
        assertEquals(1, tempSenseCalendars());
    }

    @Test
    public void plusOpensTheCalendarsInsertScreenAndComingBackReloads() {
        installCalendar();
        long own = addCalendar("TempSense");
        addEvent(own, "Take medicine", 0);
        ActivityController<EventAlterAct> screen = open();
        EventAlterAct alter = screen.get();
        AppStart.waitFor(() -> AppStart.find("Take medicine") != null);
        alter.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        // The toolbar icon on this screen starts a calendar insert rather than opening a menu.
        Intent insert = shadowOf(alter).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(Events.CONTENT_URI, insert.getData());
        // The calendar id travels as a string extra. getStringExtra returns null for an extra
        // stored as a long, so the type matters here.
        assertEquals(String.valueOf(own), insert.getStringExtra(Events.CALENDAR_ID));
        assertEquals(text(R.string.hint_event_alter_count), ShadowToast.getTextOfLatestToast());
        addEvent(own, "See the doctor", 0); // saved in the calendar app
        // This sequence is the lifecycle of coming back from another app. The new title proves a
        // reload runs on restart, and the old title still present proves the reload does not drop
        // earlier rows.
        screen.pause().stop().restart().resume();
        AppStart.waitFor(() -> AppStart.find("See the doctor") != null);
        assertNotNull(AppStart.find("Take medicine"));
    }

    /** The calendar stand-in, answering a query only once let go, as a slow provider does. */
    public static class SlowCalendar extends CalendarProviderStub {
        /**
         * Starting at count 0 makes await return at once, so SlowCalendar acts like its parent
         * until a test swaps in a latch of 1. The field is volatile because the test thread
         * replaces the latch while the thread running query reads it.
         */
        static volatile CountDownLatch go = new CountDownLatch(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            try {
                go.await();
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of returning a partial
                // result.
                throw new AssertionError(e);
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void whileComingBackReloadsTheShownRowsStillOpenTheirEvents() {
        installCalendar();
        // Replaces the provider registered by installCalendar. Assigning calendar as well makes
        // the helpers seed this same slow instance.
        calendar = Robolectric.setupContentProvider(SlowCalendar.class, CalendarContract.AUTHORITY);
        long own = addCalendar("TempSense");
        addEvent(own, "Walk", 0);
        long id = addEvent(own, "Take medicine", 0);
        ActivityController<EventAlterAct> screen = open();
        AppStart.waitFor(() -> AppStart.find("Take medicine") != null);
        // From here on, every query blocks until countDown. The reload started by the restart
        // below therefore stays pending.
        SlowCalendar.go = new CountDownLatch(1);
        screen.pause().stop().restart().resume();
        AppStart.click("Take medicine");
        // The row was tapped while its reload was held, yet the view intent still carries that
        // event's own id.
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, id), shadowOf(screen.get()).getNextStartedActivity().getData());
        // Releasing the latch lets the held query finish. The latest dialog closing then marks the
        // end of the load, so the test ends with nothing pending.
        SlowCalendar.go.countDown();
        AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAnEventOpensItInTheCalendar() {
        installCalendar();
        long own = addCalendar("TempSense");
        // Walk is stored first, so Take medicine is not the only row. The assertion then shows
        // that the tapped row's id is used.
        addEvent(own, "Walk", 0);
        long id = addEvent(own, "Take medicine", 0);
        EventAlterAct alter = open().get();
        AppStart.waitFor(() -> AppStart.find("Take medicine") != null);
        AppStart.click("Take medicine");
        Intent view = shadowOf(alter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, id), view.getData());
    }

    @Test
    public void withoutACalendarAppTheScreenSaysSoAndHasNoPlusIcon() {
        // installCalendar is not called here, so calendar stays null and no seeding helper can run
        // in this test.
        EventAlterAct alter = open().get();
        assertNotNull(AppStart.find(text(R.string.calendar_phone_no)));
        assertFalse(alter.findViewById(R.id.operate_toolbar_iv).isShown());
    }
}
