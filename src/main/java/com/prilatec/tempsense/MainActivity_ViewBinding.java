/*
 * Connects MainActivity to its layout with ButterKnife: the constructor looks up each view by ID
 * and assigns it to a field of the activity. It also gives five clickable views a debouncing
 * listener that forwards every click to the activity's onClick, so one method handles all of them.
 * unbind() reverses this by clearing the activity's fields and detaching the listeners. It must be
 * called once, after the constructor; a second call throws.
 */
package com.prilatec.tempsense;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.view.AutoWidthTextView;
import com.prilatec.tempsense.view.ScanCircleView;
import com.prilatec.tempsense.view.SlideListView;
import com.prilatec.tempsense.view.TempGraphView;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Cleared in unbind(), so a null value marks the binding as already undone.
   */
  protected T target;

  /**
   * Each of these fields keeps a view that was given a click listener, so that unbind() can detach
   * it again.
   */
  private View view2131624166;

  private View view2131624115;

  private View view2131624113;

  private View view2131624116;

  private View view2131624193;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the ID is missing from source or the view has a different
    // type; the quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.operate_toolbar_iv, "field 'operateToolBar' and method 'onClick'");
    target.operateToolBar = Utils.castView(view, R.id.operate_toolbar_iv, "field 'operateToolBar'", ImageView.class);
    view2131624166 = view;
    // The debouncing listener ignores a second click that arrives before clicks are enabled again,
    // so a fast double tap reaches target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    target.slideListView = Utils.findRequiredViewAsType(source, R.id.member_list, "field 'slideListView'", SlideListView.class);
    target.mSlidingLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mSlidingLayout'", SlidingPaneLayout.class);
    view = Utils.findRequiredView(source, R.id.scan_btn, "field 'scanBtn' and method 'onClick'");
    target.scanBtn = Utils.castView(view, R.id.scan_btn, "field 'scanBtn'", ScanCircleView.class);
    view2131624115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.textScan = Utils.findRequiredViewAsType(source, R.id.text_scan, "field 'textScan'", AutoWidthTextView.class);
    target.timeScan = Utils.findRequiredViewAsType(source, R.id.time_scan, "field 'timeScan'", AutoWidthTextView.class);
    target.overTempTV = Utils.findRequiredViewAsType(source, R.id.over_temp_graph, "field 'overTempTV'", TextView.class);
    target.labelOverTempTV = Utils.findRequiredViewAsType(source, R.id.label_over_temp_graph, "field 'labelOverTempTV'", TextView.class);
    target.highestTemp = Utils.findRequiredViewAsType(source, R.id.highest_temp_graph, "field 'highestTemp'", TextView.class);
    target.tempGraphView = Utils.findRequiredViewAsType(source, R.id.chart_temp_graph, "field 'tempGraphView'", TempGraphView.class);
    target.memberNO = Utils.findRequiredViewAsType(source, R.id.member_no, "field 'memberNO'", RelativeLayout.class);
    target.memberOK = Utils.findRequiredViewAsType(source, R.id.member_ok, "field 'memberOK'", LinearLayout.class);
    // These views only forward clicks and have no matching field, so nothing is assigned to the
    // activity here.
    view = Utils.findRequiredView(source, R.id.add_empty, "method 'onClick'");
    view2131624113 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.temp_set_iv, "method 'onClick'");
    view2131624116 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onClick'");
    view2131624193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Prevents the fields from being cleared twice, and stops a second call before it can
    // dereference the view fields, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.operateToolBar = null;
    target.titleToolbar = null;
    target.slideListView = null;
    target.mSlidingLayout = null;
    target.scanBtn = null;
    target.textScan = null;
    target.timeScan = null;
    target.overTempTV = null;
    target.labelOverTempTV = null;
    target.highestTemp = null;
    target.tempGraphView = null;
    target.memberNO = null;
    target.memberOK = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which capture
    // target.
    view2131624166.setOnClickListener(null);
    view2131624166 = null;
    view2131624115.setOnClickListener(null);
    view2131624115 = null;
    view2131624113.setOnClickListener(null);
    view2131624113 = null;
    view2131624116.setOnClickListener(null);
    view2131624116 = null;
    view2131624193.setOnClickListener(null);
    view2131624193 = null;

    this.target = null;
  }
}
