/*
 * Robolectric tests for the day-graph screen reached through the main screen's menu. Each test
 * stores a member keyed "ann" in setup and adds temperature rows with store at offsets from
 * today's midnight. It then opens the screen with openGraph, which clicks the toolbar menu item
 * and takes the started activity. The two half-day graphs fill asynchronously, so waitForGraphs
 * holds each test back until both report the expected data position. The default time zone is UTC
 * during each test and is put back afterwards, so midnight and the listed days agree.
 */
package com.prilatec.tempsense.acts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.NumberPicker;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.TempGraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TimeZone;

import static com.prilatec.tempsense.AppStart.shown;
import static com.prilatec.tempsense.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day graph's jobs from the main screen's menu: the member's day, the date button, and sharing the graph.
 */
@RunWith(RobolectricTestRunner.class)
public class TempGraphActTest {
    private static final long HOUR = 3600000L;
    /**
     * Captured when the test instance is built, before storeMember changes the default, so
     * restoreZone puts back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;

    @Before
    public void storeMember() {
        // SQLite lists the stored days by the machine's local date, which is UTC here.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppStart.reset();
        MemberInfo member = new MemberInfo();
        // The header "ann" is the key the temperature rows written by store use to belong to this
        // member.
        member.setHeader("ann");
        member.setName("Ann");
        // Sex 1 is shown as the female string, as the first test checks.
        member.setSex(1);
        member.setBir(TimeUtils.stringToLong("2015-06-01", "yyyy-MM-dd"));
        Database.init(RuntimeEnvironment.getApplication()).addMember(member);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Midnight of the day daysAgo before today in the default zone, which is UTC here; for example
     * day(2) + 10 * HOUR is 10:00 two days back. daysAgo * 24 is a small int, and multiplying by
     * the long HOUR widens the rest to long.
     */
    private static long day(int daysAgo) {
        return TimeUtils.stringToLong(TimeUtils.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd") - daysAgo * 24 * HOUR;
    }

    private static void store(long time, double temp) {
        Database.init(RuntimeEnvironment.getApplication()).addTemp(new TempInfo("ann", time, temp));
    }

    private ActivityController<TempGraphAct> openGraph() {
        // main is kept, so a second openGraph in one test goes through the same main screen that
        // AppStart.back returned to.
        if (main == null) {
            main = AppStart.main().get();
        }
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        // Lets the menu appear before its item is clicked by its text.
        AppStart.idle();
        AppStart.click(text(R.string.temp_menu_title));
        return AppStart.open(main, TempGraphAct.class);
    }

    private static void waitForGraphs(TempGraphAct graph, int position12h, int position24h) {
        TempGraphView graph12h = graph.findViewById(R.id.temp_graph_12h);
        TempGraphView graph24h = graph.findViewById(R.id.temp_graph_24h);
        // Both halves must match at the same moment; a position of 0 is what a half with no stored
        // reading reports in these tests.
        AppStart.waitFor(() -> graph12h.getDataPosition() == position12h && graph24h.getDataPosition() == position24h);
    }

    @Test
    public void theMenuShowsTheMembersDayInTwoHalves() {
        store(day(0) + 9 * HOUR, 37.5);
        store(day(0) + 15 * HOUR, 38.0);
        TempGraphAct graph = openGraph().get();
        // Slots of 5 minutes: 09:00 is slot 108 of the first half, 15:00 slot 36 of the second.
        waitForGraphs(graph, 108, 36);
        assertEquals("Ann", shown(graph, R.id.name_temp_graph));
        // The age is built by the same formatter from the stored birth date, so the check does not
        // depend on today's date.
        assertEquals(TimeUtils.formatAge(graph, TimeUtils.stringToLong("2015-06-01", "yyyy-MM-dd")),
                shown(graph, R.id.age_temp_graph));
        assertEquals(text(R.string.female), shown(graph, R.id.sex_temp_graph));
        // With no date picked, the screen shows today.
        assertEquals(TimeUtils.getCurrentTime("yyyy-MM-dd"), shown(graph, R.id.date_temp_graph));
    }

    @Test
    public void theDateButtonListsTheStoredDaysAndPickingOneRedrawsBoth() {
        ActivityController<TempGraphAct> empty = openGraph();
        // With nothing stored, the date button raises the history_data_no toast instead of a
        // picker.
        empty.get().findViewById(R.id.operate_toolbar_tv).performClick();
        assertEquals(text(R.string.history_data_no), ShadowToast.getTextOfLatestToast());
        // Returns to main so the next openGraph starts from the main screen again.
        AppStart.back(main, empty);

        store(day(0) + 9 * HOUR, 37.5);
        store(day(2) + 10 * HOUR, 37.0);
        store(day(2) + 13 * HOUR, 37.2);
        TempGraphAct graph = openGraph().get();
        // Only today's 09:00 reading is drawn at first; the two older readings appear only once
        // their day is picked.
        waitForGraphs(graph, 108, 0);
        graph.findViewById(R.id.operate_toolbar_tv).performClick();
        AppStart.idle();
        // The wheel sits in a dialog and is reached through the root view of that dialog's ok
        // button.
        NumberPicker days = AppStart.find(text(R.string.ok)).getRootView().findViewById(R.id.yearMonthDay);
        String older = TimeUtils.longToString(day(2), "yyyy-MM-dd");
        // Only days with readings are listed, newest first: today, then two days back, with the
        // empty day between them left out.
        assertEquals(Arrays.asList(TimeUtils.getCurrentTime("yyyy-MM-dd"), older), Arrays.asList(days.getDisplayedValues()));
        // The wheel turned one step, as a flick does.
        AppStart.spin(days, 1);
        AppStart.click(text(R.string.ok));
        // 10:00 is slot 120 of the first half (10 × 12) and 13:00 is slot 12 of the second (1 ×
        // 12), so both graphs now show the older day.
        waitForGraphs(graph, 120, 12);
        assertEquals(older, shown(graph, R.id.date_temp_graph));
    }

    @Test
    public void leavingBeforeTheDayIsShownShowsNothingMore() {
        main = AppStart.main().get();
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        AppStart.click(text(R.string.temp_menu_title));
        // Live threads are listed before the screen exists, so AppStart.newThread can single out
        // the one the screen starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<TempGraphAct> screen =
                Robolectric.buildActivity(TempGraphAct.class, shadowOf(main).getNextStartedActivity()).create();
        AppStart.idle(AppStart.newThread("tempGraph", before)); // the date label is queued
        screen.destroy();
        // Runs whatever was queued for the screen after it is gone; the test passes as long as
        // that throws nothing.
        AppStart.idle();
    }

    private static File share(TempGraphAct graph, int target) {
        // The saved graph is named after the member and today's date, under the graph folder.
        File file = new File(FileUtils.getGraphSavePath(), "Ann_" + TimeUtils.getCurrentTime("yyyy-MM-dd") + ".png");
        // Deleted first, so a non-empty file afterwards can only come from this share.
        file.delete();
        graph.findViewById(R.id.save_temp_graph).performClick();
        AppStart.idle();
        AppStart.click(text(target));
        AppStart.idleFor(1000);
        // Ready once the picture is written and the dialog field has been cleared.
        AppStart.waitFor(() -> file.length() > 0 && graph.mAlertView == null);
        AppStart.idle();
        return file;
    }

    @Test
    public void theLocalIconSavesTheGraphAndShowsTheSnackbar() {
        store(day(0) + 9 * HOUR, 37.5);
        TempGraphAct graph = openGraph().get();
        waitForGraphs(graph, 108, 0);
        share(graph, R.string.share_local);
        // The save_success message comes after the file is written, so it is waited for as well.
        AppStart.waitFor(() -> AppStart.find(text(R.string.save_success)) != null);
    }

    @Test
    public void weChatAndQQSendTheSavedGraphAndNeedTheNetwork() {
        // Both package names are installed in the shadow package manager, so the two share targets
        // find their apps present.
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // No readings are stored; sharing works on the empty graph too.
        TempGraphAct graph = openGraph().get();
        AppStart.idle();
        share(graph, R.string.share_wechat);
        // A share with the network up raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        File file = share(graph, R.string.share_qq);
        // This share is started for a result, aimed at the installed package, with the saved
        // file's path as imageLocalUrl.
        ShadowActivity.IntentForResult qq = shadowOf(graph).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        assertEquals(file.getPath(), qq.intent.getStringExtra("imageLocalUrl"));
        // Returning RESULT_OK from that app brings up the ok_share toast.
        shadowOf(graph).receiveResult(qq.intent, Activity.RESULT_OK, null);
        assertEquals(text(R.string.ok_share), ShadowToast.getTextOfLatestToast());

        ConnectivityManager net = (ConnectivityManager) graph.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same share_wechat choice ends in the err_net toast instead.
        shadowOf(net).setActiveNetworkInfo(null);
        share(graph, R.string.share_wechat);
        AppStart.waitFor(() -> text(R.string.err_net).equals(ShadowToast.getTextOfLatestToast()));
    }
}
