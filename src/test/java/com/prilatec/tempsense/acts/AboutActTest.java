/*
 * Each test opens AboutAct from a freshly started main screen and drives it by visible text
 * through AppStart. Export is reached by tapping the name-and-version line five times, which shows
 * a hidden data-set entry; five more taps hide it. Feedback is sent by SMTP to a GreenMail server
 * on a free local port, with Config pointed at that port. Outcomes reached off the main thread are
 * awaited through the latest toast, and any started server is stopped after each test.
 */
package com.prilatec.tempsense.acts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Config;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import static com.prilatec.tempsense.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About's jobs from the main screen: version, guide, the hidden export and e-mail feedback (to a local GreenMail).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActTest {
    private MainActivity main;
    /**
     * Set only by the test that starts a server, hence the null check in stopMail.
     */
    private GreenMail mail;

    @After
    public void stopMail() {
        if (mail != null) {
            mail.stop();
        }
    }

    /**
     * Starts main, clicks about in it, and builds the activity that click started; the main
     * activity is kept in the field.
     */
    private AboutAct about() {
        main = AppStart.main().get();
        main.findViewById(R.id.about).performClick();
        AppStart.idle();
        return AppStart.open(main, AboutAct.class).get();
    }

    /**
     * Each tap clicks the line reading the app name followed by " V1.0", so the shown version must
     * keep this form for the taps to find it.
     */
    private static void tapName(int times) {
        for (int i = 0; i < times; i++) {
            AppStart.click(text(R.string.app_name) + " V1.0");
        }
    }

    /**
     * Succeeds once the newest toast is this string; waitFor fails after 250 idle rounds without
     * it.
     */
    private static void waitForToast(int resId) {
        AppStart.waitFor(() -> text(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private FeedbackAct feedback() {
        AboutAct about = about();
        AppStart.click(text(R.string.feedback));
        return AppStart.open(about, FeedbackAct.class).get();
    }

    /**
     * Port 0 lets the system choose a free port, which is released when the socket closes, so the
     * mail server can then bind it; with no server it stays a port where nothing listens.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Sends the app's feedback mail to the loopback address on the given port.
     */
    private static void pointMailAt(int port) {
        Config.EMAIL_HOST = "127.0.0.1";
        Config.EMAIL_PORT = String.valueOf(port);
    }

    /**
     * All four ratings are set to 3 and the description filled, so the form is not refused as
     * empty, as in emptyFeedbackIsRefused.
     */
    private static void rateAndDescribe(FeedbackAct act) {
        for (int id : new int[]{R.id.measure_feedback_rb, R.id.comfort_feedback_rb, R.id.app_feedback_rb, R.id.ble_feedback_rb}) {
            ((RatingBar) act.findViewById(id)).setRating(3);
        }
        ((TextView) act.findViewById(R.id.des_feedback_et)).setText("Works well");
    }

    @Test
    public void showsNameAndVersion() {
        about();
        assertNotNull(AppStart.find(text(R.string.app_name) + " V1.0"));
    }

    @Test
    public void guideOpensAndBackReturns() {
        AboutAct about = about();
        AppStart.click(text(R.string.use_set));
        ActivityController<UserGuideAct> guide = AppStart.open(about, UserGuideAct.class);
        assertNotNull(AppStart.find(text(R.string.user_guide_text)));
        guide.get().onBackPressed();
        assertTrue(guide.get().isFinishing());
        AppStart.back(about, guide);
        assertNotNull(AppStart.find(text(R.string.use_set)));
    }

    @Test
    public void exportWritesTheMembersReadings() throws Exception {
        AppStart.storeMembers("Ann");
        // Readings under header "ann", the lower-cased name that storeMembers gives Ann, so they
        // belong to that member.
        Database.getInstance().addTemp(new TempInfo("ann", 1000000L, 36.5));
        Database.getInstance().addTemp(new TempInfo("ann", 2000000L, 37.25));
        AboutAct about = about();
        View dataSet = about.findViewById(R.id.data_set);
        assertFalse(dataSet.isShown());
        tapName(5);
        assertTrue(dataSet.isShown());
        AppStart.click(text(R.string.data_set));
        waitForToast(R.string.export_success);
        // The file is named after the member's name, not its header; after the quoted column line
        // the readings come newest first, 37.25 at 2000000 before 36.5 at 1000000.
        List<String> lines = Files.readAllLines(new File(FileUtils.getBootPath(), "Ann.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals("\"time\",\"temp\"", lines.get(0));
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).matches("\"[-0-9: ]+\",\"37.25\""));
        assertTrue(lines.get(2).matches("\"[-0-9: ]+\",\"36.5\""));
        tapName(5);
        assertFalse(dataSet.isShown());
    }

    @Test
    public void exportWithNoMemberSaysSo() {
        about();
        // No member is stored here, so the export toasts its no-data message instead of writing a
        // file.
        tapName(5);
        AppStart.click(text(R.string.data_set));
        waitForToast(R.string.export_no);
    }

    @Test
    public void feedbackMailReachesTheServerAndTheScreenCloses() throws Exception {
        int port = freePort();
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The server account uses the app's configured user name and password, so the app's login
        // is accepted.
        mail.setUser(Config.EMAIL_USERNAME, Config.EMAIL_USERNAME, Config.EMAIL_PW);
        mail.start();
        pointMailAt(port);
        FeedbackAct act = feedback();
        rateAndDescribe(act);
        AppStart.click(text(R.string.save_feedback));
        waitForToast(R.string.feedback_success);
        // The screen closes only after sending succeeds, which comes after the toast, so it is
        // awaited separately.
        AppStart.waitFor(act::isFinishing);
        MimeMessage[] received = mail.getReceivedMessages();
        assertTrue(received.length > 0);
        String body = GreenMailUtil.getBody(received[0]);
        // Each rating appears as a float, 3.0, after its label, and the typed text follows the
        // feedback label.
        assertTrue(body, body.contains("Measuring: 3.0"));
        assertTrue(body, body.contains("Bluetooth: 3.0"));
        assertTrue(body, body.contains("Feedback: Works well"));
    }

    @Test
    public void leavingFeedbackEndsItsThread() {
        AboutAct about = about();
        AppStart.click(text(R.string.feedback));
        // Snapshot taken before open, so newThread can tell the screen's "FeedBack" thread from
        // threads already running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FeedbackAct> screen = AppStart.open(about, FeedbackAct.class);
        Thread worker = AppStart.newThread("FeedBack", before);
        // Destroying the screen must end that thread; waitFor fails if it is still alive after its
        // rounds.
        screen.pause().stop().destroy();
        AppStart.waitFor(() -> !worker.isAlive());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackAct act = feedback();
        AppStart.click(text(R.string.save_feedback));
        waitForToast(R.string.feedback_msg_no);
        assertFalse(act.isFinishing());
    }

    @Test
    public void feedbackWithoutNetworkSaysSo() {
        FeedbackAct act = feedback();
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the send is refused with the network hint.
        shadowOf(cm).setActiveNetworkInfo(null);
        rateAndDescribe(act);
        AppStart.click(text(R.string.save_feedback));
        waitForToast(R.string.feedback_net_hint);
    }

    @Test
    public void feedbackWithNoServerFails() throws Exception {
        // A freshly freed port with nothing listening makes the send fail, and the screen stays
        // open.
        pointMailAt(freePort());
        FeedbackAct act = feedback();
        rateAndDescribe(act);
        AppStart.click(text(R.string.save_feedback));
        waitForToast(R.string.feedback_failure);
        assertFalse(act.isFinishing());
    }
}
