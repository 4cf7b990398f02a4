/*
 * Collects four star ratings, a description, an email and a name, and sends them as an email
 * without blocking the UI thread. A click on save posts message 1 to childHandler, which runs on
 * its own HandlerThread. Its callback hands submit to ProgressUtils.startBackgroundJob. submit
 * validates the input, checks the network, builds the text and calls SendEmail.Send. Results
 * return to MyHandler on the main looper: message 1 carries toast text, and message 2 closes the
 * screen with RESULT_OK.
 */
package com.prilatec.tempsense.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.mail.SendEmail;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;
import com.prilatec.tempsense.utils.Utils;

import java.lang.ref.WeakReference;

/**
 *  意见反馈界面
 */
public class FeedbackAct extends BaseActivity{
    @BindView(R.id.title_toolbar)
    TextView titleToolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.measure_feedback_rb)
    RatingBar measureFeedbackRb;
    @BindView(R.id.comfort_feedback_rb)
    RatingBar comfortFeedbackRb;
    @BindView(R.id.app_feedback_rb)
    RatingBar appFeedbackRb;
    @BindView(R.id.ble_feedback_rb)
    RatingBar bleFeedbackRb;
    @BindView(R.id.des_feedback_et)
    EditText desFeedbackEt;
    @BindView(R.id.email_feedback_et)
    EditText emailFeedbackEt;
    @BindView(R.id.name_feedback_et)
    EditText nameFeedbackEt;
    private Unbinder bind;
    /**
     * Bound to handlerThread's looper; only message 1 is acted on.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;
    /**
     * Created during construction, so it uses the looper of the thread that builds the activity,
     * which is the main thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bind = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.feedback);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(FeedbackAct.this, RESULT_CANCELED, null);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The thread must be started before getLooper, which waits until the looper exists.
        handlerThread = new HandlerThread("FeedBack");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new ChildCallback());
    }

    @OnClick(R.id.save_feedback)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_feedback:
                childHandler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * send feedback email
     */
    private void submit() {
        float measureRating = measureFeedbackRb.getRating();
        float comfortRating = comfortFeedbackRb.getRating();
        float appRating = appFeedbackRb.getRating();
        float bleRating = bleFeedbackRb.getRating();
        String desFeedback = desFeedbackEt.getText().toString().trim();
        String emailFeedback = emailFeedbackEt.getText().toString().trim();
        String nameFeedback  = nameFeedbackEt.getText().toString().trim();
        // The form passes if all four ratings are above 0 and the description is non-empty, or if
        // the email or the name alone is non-empty. For example, zero stars with name "A" passes.
        // Input is trimmed, so whitespace-only text counts as empty.
        if ((measureRating > 0 && comfortRating > 0 && appRating > 0 && bleRating > 0 && !desFeedback.equals("")) || !emailFeedback.equals("") || !nameFeedback.equals("")) {
            if (Utils.isNetworkAvailable(this)) {
                // Each line is a label followed by its value and a newline; ratings print as
                // floats such as "3.5".
                String msgFeedback = getString(R.string.measure_label)+measureRating+"\n"+getString(R.string.comfort_label)+comfortRating+ "\n"+getString(R.string.app_label)+appRating+ "\n"+getString(R.string.ble_label)+bleRating+ "\n"+getString(R.string.feedback_label)+desFeedback+ "\n"+getString(R.string.email_label)+emailFeedback+ "\n"+getString(R.string.name_text)+nameFeedback+ "\n";
                SendEmail sendEmail = new SendEmail();
                boolean send = sendEmail.Send(msgFeedback, 2 );
                // On success the toast is queued before message 2, so it is shown before the
                // screen closes; on failure the form stays open for another try.
                if (send) {
                    showToast(getString(R.string.feedback_success));
                    handler.sendEmptyMessage(2);
                } else {
                    showToast(getString(R.string.feedback_failure));
                }
            } else {
                showToast(getString(R.string.feedback_net_hint));
            }
        } else {
            showToast(getString(R.string.feedback_msg_no));
        }
    }

    /**
     * Usable from any thread, because the text travels in obj on a what = 1 message to the
     * main-thread handler.
     */
    private void showToast(String m) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = m;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)  {
            IntentUtils.out(this, RESULT_CANCELED, null);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit stops the looper and drops any messages still pending on childHandler.
        handlerThread.quit();
        bind.unbind();
    }

    private class ChildCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressUtils.startBackgroundJob(FeedbackAct.this, getString(R.string.submitting_feedback), new Runnable() {
                        @Override
                        public void run() {
                            submit();
                        }
                    }, handler);
                    break;
            }
            // Returning false lets Handler's own handleMessage run afterwards; here that is the
            // default, which does nothing.
            return false;
        }
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FeedbackAct> mActivity;
        MyHandler(FeedbackAct activity) {
            mActivity = new WeakReference<FeedbackAct>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            FeedbackAct activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    IntentUtils.out(activity, RESULT_OK, null);
                    break;
                case 1:
                    // BaseActivity's toast displays the text that showToast put in obj.
                    activity.toast(msg.obj.toString());
                    break;
                default: break;
            }
        }
    }
}
