/*
 * Binds EventAlterAct's toolbar, title, operate icon, list and hint fields from source. Clicks on
 * the operate icon go to target.onClick, and taps on list rows go to target.onItemClick. The icon
 * and list views are kept so that unbind can remove their listeners after it nulls the five target
 * fields.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;

/**
 * ButterKnife binding for EventAlterAct: assigns its fields, routes the + icon to onClick and a
 * row tap to onItemClick; unbind reverses it.
 */
public class EventAlterAct_ViewBinding<T extends EventAlterAct> implements Unbinder {
  protected T target;

  /**
   * Views that got listeners are kept here so unbind can clear their listeners.
   */
  private View viewOperateToolbarIv;

  private View viewEventAlterLv;

  @UiThread
  public EventAlterAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleToolBar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolBar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.operate_toolbar_iv, "field 'operateToolBar' and method 'onClick'");
    target.operateToolBar = Utils.castView(view, R.id.operate_toolbar_iv, "field 'operateToolBar'", ImageView.class);
    viewOperateToolbarIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The list gets an item listener rather than a click listener, so the view is cast to
    // AdapterView.
    view = Utils.findRequiredView(source, R.id.event_alter_lv, "field 'eventAlterLv' and method 'onItemClick'");
    target.eventAlterLv = Utils.castView(view, R.id.event_alter_lv, "field 'eventAlterLv'", ListView.class);
    viewEventAlterLv = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position p2 is passed on; the adapter view, the row view and the row id are
        // dropped.
        target.onItemClick(p2);
      }
    });
    // The hint text is a plain field with no listener.
    target.hintEventAlterTv = Utils.findRequiredViewAsType(source, R.id.hint_event_alter_tv, "field 'hintEventAlterTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings are already gone, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.titleToolBar = null;
    target.operateToolBar = null;
    target.eventAlterLv = null;
    target.hintEventAlterTv = null;

    // Both kinds of listener are removed; the list's is cleared through the same AdapterView cast
    // that set it.
    viewOperateToolbarIv.setOnClickListener(null);
    viewOperateToolbarIv = null;
    ((AdapterView<?>) viewEventAlterLv).setOnItemClickListener(null);
    viewEventAlterLv = null;

    this.target = null;
  }
}
