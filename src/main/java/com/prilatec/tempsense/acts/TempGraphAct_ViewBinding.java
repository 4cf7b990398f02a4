/*
 * Generated ButterKnife binder that fills TempGraphAct's annotated view fields from the inflated
 * layout, routes two clicks to its OnClick, and clears all of that again in unbind.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.view.TempGraphView;

public class TempGraphAct_ViewBinding<T extends TempGraphAct> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the operate_toolbar_tv view.
   */
  private View view2131624165;

  /**
   * Kept so unbind can detach the click listener from the save_temp_graph view.
   */
  private View view2131624107;

  @UiThread
  public TempGraphAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw when a view is missing or has the wrong type, and the message
    // names the field or method.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.operate_toolbar_tv, "field 'operateToolbar' and method 'OnClick'");
    target.operateToolbar = Utils.castView(view, R.id.operate_toolbar_tv, "field 'operateToolbar'", TextView.class);
    view2131624165 = view;
    // The debouncing wrapper forwards to target.OnClick; the save button below uses the same
    // method, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    target.tempGraph12H = Utils.findRequiredViewAsType(source, R.id.temp_graph_12h, "field 'tempGraph12H'", TempGraphView.class);
    target.tempGraph24H = Utils.findRequiredViewAsType(source, R.id.temp_graph_24h, "field 'tempGraph24H'", TempGraphView.class);
    target.dateTempGraph = Utils.findRequiredViewAsType(source, R.id.date_temp_graph, "field 'dateTempGraph'", TextView.class);
    target.nameTempGraph = Utils.findRequiredViewAsType(source, R.id.name_temp_graph, "field 'nameTempGraph'", TextView.class);
    target.ageTempGraph = Utils.findRequiredViewAsType(source, R.id.age_temp_graph, "field 'ageTempGraph'", TextView.class);
    target.sexTempGraph = Utils.findRequiredViewAsType(source, R.id.sex_temp_graph, "field 'sexTempGraph'", TextView.class);
    target.tempGraph = Utils.findRequiredViewAsType(source, R.id.screen_shot_temp_graph, "field 'tempGraph'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_temp_graph, "method 'OnClick'");
    view2131624107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.operateToolbar = null;
    target.titleToolbar = null;
    target.tempGraph12H = null;
    target.tempGraph24H = null;
    target.dateTempGraph = null;
    target.nameTempGraph = null;
    target.ageTempGraph = null;
    target.sexTempGraph = null;
    target.tempGraph = null;

    // Removing the listeners drops their references to target.
    view2131624165.setOnClickListener(null);
    view2131624165 = null;
    view2131624107.setOnClickListener(null);
    view2131624107 = null;

    this.target = null;
  }
}
