/*
 * Connects EventLogAct's bound fields to the views in its layout. It routes item taps in the list
 * to onItemClick and clicks on the toolbar icon to onClick. unbind undoes all of this once, and
 * only once.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;

public class EventLogAct_ViewBinding<T extends EventLogAct> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's fields so unbind can still reach the list after those fields are
   * nulled.
   */
  private View eventAddLvView;

  /**
   * Kept for the same reason, so unbind can detach the icon's click listener.
   */
  private View operateToolBarView;

  @UiThread
  public EventLogAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id; castView
    // fails the same way if the view is not a ListView.
    view = Utils.findRequiredView(source, R.id.event_add_lv, "field 'eventAddLv' and method 'onItemClick'");
    target.eventAddLv = Utils.castView(view, R.id.event_add_lv, "field 'eventAddLv'", ListView.class);
    eventAddLvView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the raw position is forwarded, and it includes the footer row; that is why
        // onItemClick compares it with getCount.
        target.onItemClick(p2);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.titleToolBar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolBar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.operate_toolbar_iv, "field 'operateToolBar' and method 'onClick'");
    target.operateToolBar = Utils.castView(view, R.id.operate_toolbar_iv, "field 'operateToolBar'", ImageView.class);
    operateToolBarView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap opens EventAddAct only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.hintEventAddLv = Utils.findRequiredViewAsType(source, R.id.hint_event_add_lv, "field 'hintEventAddLv'", TextView.class);
    target.eventLogRg = Utils.findRequiredViewAsType(source, R.id.event_log_rg, "field 'eventLogRg'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.eventAddLv = null;
    target.mToolbar = null;
    target.titleToolBar = null;
    target.operateToolBar = null;
    target.hintEventAddLv = null;
    target.eventLogRg = null;

    ((AdapterView<?>) eventAddLvView).setOnItemClickListener(null);
    eventAddLvView = null;
    // The listeners are detached so the views no longer call into a destroyed activity.
    operateToolBarView.setOnClickListener(null);
    operateToolBarView = null;

    // Clearing target last marks this binding as spent for the check at the top of unbind.
    this.target = null;
  }
}
