/*
 * Connects HistoryTempAct's annotated fields to views found by id in source, and fails with an
 * exception when a required view is absent. Clicks on the calendar button are routed to
 * target.onClick through a debouncing listener. unbind reverses this: it clears the fields and the
 * listener and drops the target, so a second call throws.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.view.TempGraphView;

public class HistoryTempAct_ViewBinding<T extends HistoryTempAct> implements Unbinder {
  protected T target;

  private View calendarHistoryView;

  @UiThread
  public HistoryTempAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.timeHistory = Utils.findRequiredViewAsType(source, R.id.time_history, "field 'timeHistory'", TextView.class);
    target.tempReferHint = Utils.findRequiredViewAsType(source, R.id.temp_refer_hint, "field 'tempReferHint'", TextView.class);
    target.referView = Utils.findRequiredViewAsType(source, R.id.refer_view, "field 'referView'", LinearLayout.class);
    target.historyTempView = Utils.findRequiredViewAsType(source, R.id.history_temp_chart_view, "field 'historyTempView'", TempGraphView.class);
    view = Utils.findRequiredView(source, R.id.calendar_history, "method 'onClick'");
    calendarHistoryView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a quick double tap opens
    // one dialog.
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
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeHistory = null;
    target.tempReferHint = null;
    target.referView = null;
    target.historyTempView = null;

    // Removing the listener stops the button from keeping the activity reachable.
    calendarHistoryView.setOnClickListener(null);
    calendarHistoryView = null;

    this.target = null;
  }
}
