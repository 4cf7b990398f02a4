/*
 * Robolectric tests of the main screen, each started through AppStart.main so the real BLEService
 * is bound, some with members stored first. Screens that the main activity starts are mostly
 * checked only by the intent it recorded; member add and the member pane are driven through
 * AppStart's helpers.
 */
package com.prilatec.tempsense;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.prilatec.tempsense.acts.AboutAct;
import com.prilatec.tempsense.acts.EventAlterAct;
import com.prilatec.tempsense.acts.EventLogAct;
import com.prilatec.tempsense.acts.MemberAddAct;
import com.prilatec.tempsense.acts.TempGraphAct;
import com.prilatec.tempsense.acts.TempSetAct;
import com.prilatec.tempsense.acts.WarnEventAct;
import com.prilatec.tempsense.ble.BLEService;
import com.prilatec.tempsense.bean.MemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.prilatec.tempsense.AppStart.openMemberPane;
import static com.prilatec.tempsense.AppStart.storeMembers;
import static com.prilatec.tempsense.AppStart.text;
import static com.prilatec.tempsense.AppStart.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, from the start the README names: empty view, last chosen member, permission sheet,
 * toolbar menu, settings and about, and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes the next recorded start, so checks must follow the order in which screens were
     * started; compares the class name and the MemberInfo extra's name, with a missing extra
     * matching null.
     */
    private static void assertOpened(Activity from, Class<?> screen, String member) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        MemberInfo extra = (MemberInfo) started.intent.getSerializableExtra("MemberInfo");
        assertEquals(member, extra == null ? null : extra.getName());
    }

    @Test
    public void withNoMemberTheEmptyViewOpensMemberAdd() {
        // With no stored member, the empty view shows in place of the member view, and its add
        // button must start MemberAddAct, which open asserts.
        MainActivity main = AppStart.main().get();
        assertTrue(main.findViewById(R.id.member_no).isShown());
        assertFalse(main.findViewById(R.id.member_ok).isShown());
        main.findViewById(R.id.add_empty).performClick();
        AppStart.open(main, MemberAddAct.class);
    }

    @Test
    public void withStoredMembersTheTitleShowsTheLastChosen() {
        // Both members are stored before the start; with none chosen yet, the title shows Ann.
        storeMembers("Ann", "Bob");
        ActivityController<MainActivity> first = AppStart.main();
        assertTrue(first.get().findViewById(R.id.member_ok).isShown());
        assertEquals("Ann", title(first.get()));
        openMemberPane(first.get());
        AppStart.click("Bob");
        assertEquals("Bob", title(first.get()));
        // A fresh MainActivity started after this one is destroyed still shows Bob, so the choice
        // is kept outside the activity.
        first.pause().stop().destroy();
        assertEquals("Bob", title(AppStart.main().get()));
    }

    @Test
    public void missingPermissionsAreListedAndAskedForWhenTheSheetCloses() {
        // Started without granted permissions, so a sheet lists each missing one; waitFor allows
        // the sheet several idle rounds to appear.
        MainActivity main = AppStart.main(false).get();
        AppStart.waitFor(() -> AppStart.find(text(R.string.permission_msg)) != null);
        for (int permission : new int[]{R.string.location_permission_text, R.string.calendar_permission_text,
                R.string.sdcard_permission_text, R.string.camera_permission_text}) {
            assertNotNull(AppStart.find(text(permission)));
        }
        // Nothing is requested while the sheet is open; OK plus one second of clock makes the
        // request, which must list the four permissions in PERMISSIONS order.
        assertNull(shadowOf(main).getLastRequestedPermission());
        AppStart.click(text(R.string.ok));
        AppStart.idleFor(1000);
        assertEquals(Arrays.asList(AppStart.PERMISSIONS),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Lets peekNextStartedService below see only starts caused by the permission result.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the binding's
        // Request code 110 with location denied and the rest granted: the limited-use message
        // shows and no service is started.
        main.onRequestPermissionsResult(110, AppStart.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppStart.idle();
        assertNotNull(AppStart.find(text(R.string.msg_limited)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void withPermissionsGrantedBLEServiceStarts() {
        AppStart.main();
        // With every permission granted, the service is started as well as bound; waitFor lets the
        // start come after several idle rounds.
        AppStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(BLEService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theToolbarMenuOpensTheScreensForTheMemberAndCloseNeedsAThermometer() {
        storeMembers("Ann");
        MainActivity main = AppStart.main().get();
        // Each row holds a menu text, the screen it must start, and the member name expected in
        // the extra; null means no member is passed.
        Object[][] entries = {{R.string.date_menu_title, EventAlterAct.class, "Ann"},
                {R.string.title_event_log, EventLogAct.class, "Ann"}, {R.string.temp_menu_title, TempGraphAct.class, "Ann"},
                {R.string.warn_menu_title, WarnEventAct.class, null}};
        for (Object[] entry : entries) {
            main.findViewById(R.id.operate_toolbar_iv).performClick();
            AppStart.idle();
            AppStart.click(text((Integer) entry[0]));
            assertOpened(main, (Class<?>) entry[1], (String) entry[2]);
        }
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        // With no thermometer connected, the close entry starts nothing and only toasts the
        // close-device text.
        AppStart.click(text(R.string.close_menu_title));
        assertEquals(text(R.string.t_close_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAndAboutOpenTheirScreens() {
        storeMembers("Ann");
        MainActivity main = AppStart.main().get();
        // Settings is reached from the main view and passes no member; about is in the member
        // pane, so the pane is opened first, and it passes Ann.
        AppStart.click(text(R.string.setting));
        assertOpened(main, TempSetAct.class, null);
        openMemberPane(main);
        AppStart.click(text(R.string.about));
        assertOpened(main, AboutAct.class, "Ann");
    }

    @Test
    public void backAsksToExitAndOkClosesTheScreens() {
        MainActivity main = AppStart.main().get();
        // Both down and up are sent, since Android acts on back at key up; the first back only
        // asks, and the activity keeps running until OK.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        assertNotNull(AppStart.find(text(R.string.msg_exit)));
        assertFalse(main.isFinishing());
        AppStart.click(text(R.string.ok));
        assertTrue(main.isFinishing());
    }
}
