/*
 * ButterKnife binding: the constructor looks up views in source by id, assigns toolbar,
 * titleToolbar, nameIconApp and dataSet on the target, and gives four views a debouncing click
 * listener that calls target.onClick. The clicked views are kept in fields so that unbind can null
 * the target fields, clear the listeners and then null target. The constructor must run before
 * unbind.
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

/**
 * ButterKnife binding for AboutAct: it assigns the four fields and routes the clicks of the app
 * name, the guide, the export and the feedback entries to onClick.
 */
public class AboutAct_ViewBinding<T extends AboutAct> implements Unbinder {
  protected T target;

  /**
   * Views that got click listeners, kept so unbind can remove them.
   */
  private View viewDataSet;

  private View viewNameIconLayout;

  private View viewUseSet;

  private View viewFeedbackAbout;

  @UiThread
  public AboutAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view is of another
    // class, so a changed layout fails at bind time instead of leaving a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    target.nameIconApp = Utils.findRequiredViewAsType(source, R.id.name_icon_app, "field 'nameIconApp'", TextView.class);
    // dataSet is both a field and a click source, so the view is found once, cast for the field
    // and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.data_set, "field 'dataSet' and method 'onClick'");
    target.dataSet = Utils.castView(view, R.id.data_set, "field 'dataSet'", LinearLayout.class);
    viewDataSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every handler passes on the clicked view itself, so the one target.onClick receives
        // whichever of the four views was tapped.
        target.onClick(p0);
      }
    });
    // These three views only get a click handler and are not stored in a target field.
    view = Utils.findRequiredView(source, R.id.name_icon_layout, "method 'onClick'");
    viewNameIconLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.use_set, "method 'onClick'");
    viewUseSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_about, "method 'onClick'");
    viewFeedbackAbout = view;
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
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.titleToolbar = null;
    target.nameIconApp = null;
    target.dataSet = null;

    // Removing the listeners lets go of the anonymous handlers that capture target, so the views
    // no longer keep the activity reachable.
    viewDataSet.setOnClickListener(null);
    viewDataSet = null;
    viewNameIconLayout.setOnClickListener(null);
    viewNameIconLayout = null;
    viewUseSet.setOnClickListener(null);
    viewUseSet = null;
    viewFeedbackAbout.setOnClickListener(null);
    viewFeedbackAbout = null;

    this.target = null;
  }
}
