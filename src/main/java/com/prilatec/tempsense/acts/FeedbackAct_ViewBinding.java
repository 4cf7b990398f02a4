/*
 * Connects FeedbackAct's toolbar, title, three text inputs and four rating bars to their layout
 * views, and routes clicks on the save view to onClick. unbind nulls those fields and detaches the
 * listener, and may run only once.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;

public class FeedbackAct_ViewBinding<T extends FeedbackAct> implements Unbinder {
  protected T target;

  /**
   * The save view has no field in FeedbackAct, so this is the only reference to it that unbind can
   * use.
   */
  private View saveFeedbackView;

  @UiThread
  public FeedbackAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name if the id is missing or the view has a
    // different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    target.desFeedbackEt = Utils.findRequiredViewAsType(source, R.id.des_feedback_et, "field 'desFeedbackEt'", EditText.class);
    target.emailFeedbackEt = Utils.findRequiredViewAsType(source, R.id.email_feedback_et, "field 'emailFeedbackEt'", EditText.class);
    target.nameFeedbackEt = Utils.findRequiredViewAsType(source, R.id.name_feedback_et, "field 'nameFeedbackEt'", EditText.class);
    target.measureFeedbackRb = Utils.findRequiredViewAsType(source, R.id.measure_feedback_rb, "field 'measureFeedbackRb'", RatingBar.class);
    target.comfortFeedbackRb = Utils.findRequiredViewAsType(source, R.id.comfort_feedback_rb, "field 'comfortFeedbackRb'", RatingBar.class);
    target.appFeedbackRb = Utils.findRequiredViewAsType(source, R.id.app_feedback_rb, "field 'appFeedbackRb'", RatingBar.class);
    target.bleFeedbackRb = Utils.findRequiredViewAsType(source, R.id.ble_feedback_rb, "field 'bleFeedbackRb'", RatingBar.class);
    // Bound only for its click; the description string names the method because there is no field.
    view = Utils.findRequiredView(source, R.id.save_feedback, "method 'onClick'");
    saveFeedbackView = view;
    // The debouncing listener drops a rapid repeat click, so one double tap queues a single
    // submission.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws rather than detaching things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.titleToolbar = null;
    target.desFeedbackEt = null;
    target.emailFeedbackEt = null;
    target.nameFeedbackEt = null;
    target.measureFeedbackRb = null;
    target.comfortFeedbackRb = null;
    target.appFeedbackRb = null;
    target.bleFeedbackRb = null;

    // With the listener removed, a late click can no longer post to childHandler after onDestroy.
    saveFeedbackView.setOnClickListener(null);
    saveFeedbackView = null;

    // Clearing target last arms the check at the top of unbind.
    this.target = null;
  }
}
