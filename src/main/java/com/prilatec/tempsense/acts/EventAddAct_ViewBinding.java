/*
 * Binding for EventAddAct: the constructor fills seven target fields from source and gives the
 * operate icon, the date text and the save button a debouncing click listener. Each of those
 * listeners forwards the view to target.onClick. The three views are also kept here, because
 * unbind needs them to clear the listeners after it nulls the target fields. The constructor runs
 * first, and then unbind may run once.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;

/**
 * ButterKnife binding for EventAddAct: assigns its fields and routes the delete icon, the date
 * and the save button to onClick; unbind reverses it.
 */
public class EventAddAct_ViewBinding<T extends EventAddAct> implements Unbinder {
  protected T target;

  /**
   * Views that carry a click listener are kept so that unbind() can remove the listeners.
   */
  private View viewOperateToolbarIv;

  private View viewDateEventAddTv;

  private View viewSaveEventAdd;

  @UiThread
  public EventAddAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another class, so binding
    // fails at once instead of leaving a null field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.titleToolBar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolBar'", TextView.class);
    // The view is looked up once. castView checks its type for the field, and the same view hosts
    // the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.operate_toolbar_iv, "field 'operateToolbar' and method 'onClick'");
    target.operateToolbar = Utils.castView(view, R.id.operate_toolbar_iv, "field 'operateToolbar'", ImageView.class);
    viewOperateToolbarIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // typeEventAddRg and desEventAddEt are fields only and get no listener.
    target.typeEventAddRg = Utils.findRequiredViewAsType(source, R.id.type_event_add_rg, "field 'typeEventAddRg'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.date_event_add_tv, "field 'dateEventAddTv' and method 'onClick'");
    target.dateEventAddTv = Utils.castView(view, R.id.date_event_add_tv, "field 'dateEventAddTv'", TextView.class);
    viewDateEventAddTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.desEventAddEt = Utils.findRequiredViewAsType(source, R.id.details_event_add_et, "field 'desEventAddEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.save_event_add, "field 'saveEventAdd' and method 'onClick'");
    target.saveEventAdd = Utils.castView(view, R.id.save_event_add, "field 'saveEventAdd'", Button.class);
    viewSaveEventAdd = view;
    // As with the other two views, a tap that follows another too quickly is dropped by the
    // debouncing listener.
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
    // target works as the bound flag: null means unbind already ran, and a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.titleToolBar = null;
    target.operateToolbar = null;
    target.typeEventAddRg = null;
    target.dateEventAddTv = null;
    target.desEventAddEt = null;
    target.saveEventAdd = null;

    // Clearing the listeners lets go of the anonymous handlers that capture target, then the
    // stored views themselves are dropped.
    viewOperateToolbarIv.setOnClickListener(null);
    viewOperateToolbarIv = null;
    viewDateEventAddTv.setOnClickListener(null);
    viewDateEventAddTv = null;
    viewSaveEventAdd.setOnClickListener(null);
    viewSaveEventAdd = null;

    this.target = null;
  }
}
