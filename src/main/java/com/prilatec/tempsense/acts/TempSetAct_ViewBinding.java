/*
 * Binds a TempSetAct's views from the given source view when constructed and releases them in
 * unbind. The constructor sets the target's view fields and keeps each clicked view in a private
 * field, so unbind can later remove its listener. Each listener forwards the clicked view to the
 * target's onClick, which tells the controls apart by id. unbind may run only once.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;

/**
 * ButterKnife binding for TempSetAct: it assigns the toolbar, the two radio groups and the two limit
 * fields, and routes the clicks of both limits and the save button to onClick.
 */
public class TempSetAct_ViewBinding<T extends TempSetAct> implements Unbinder {
  /**
   * Cleared in unbind, so a null target marks bindings that are already released.
   */
  protected T target;

  /**
   * This field and the next two exist only so unbind can detach the click listeners.
   */
  private View viewLowTempSet;

  private View viewHighTempSet;

  private View viewSaveTempSet;

  @UiThread
  public TempSetAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the member in the exception raised when the id is missing or the view
    // has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    target.rgTemp = Utils.findRequiredViewAsType(source, R.id.cf_temp_set_rg, "field 'rgTemp'", RadioGroup.class);
    // A single lookup serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.low_temp_set, "field 'lowTemp' and method 'onClick'");
    target.lowTemp = Utils.castView(view, R.id.low_temp_set, "field 'lowTemp'", TextView.class);
    viewLowTempSet = view;
    // The debouncing listener filters repeated clicks, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.high_temp_set, "field 'highTemp' and method 'onClick'");
    target.highTemp = Utils.castView(view, R.id.high_temp_set, "field 'highTemp'", TextView.class);
    viewHighTempSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rgModel = Utils.findRequiredViewAsType(source, R.id.rg_model_temp_set, "field 'rgModel'", RadioGroup.class);
    // The save button only gets a click handler and is not stored in a target field.
    view = Utils.findRequiredView(source, R.id.save_temp_set, "method 'onClick'");
    viewSaveTempSet = view;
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
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.titleToolbar = null;
    target.rgTemp = null;
    target.lowTemp = null;
    target.highTemp = null;
    target.rgModel = null;

    // The listeners capture the target, so they are removed to drop its last reference from the
    // views.
    viewLowTempSet.setOnClickListener(null);
    viewLowTempSet = null;
    viewHighTempSet.setOnClickListener(null);
    viewHighTempSet = null;
    viewSaveTempSet.setOnClickListener(null);
    viewSaveTempSet = null;

    this.target = null;
  }
}
