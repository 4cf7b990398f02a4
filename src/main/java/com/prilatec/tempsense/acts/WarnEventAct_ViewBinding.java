/*
 * ButterKnife binding for WarnEventAct: the constructor looks up the screen's views by id, stores
 * them in the activity's fields and routes clicks on the toolbar icon to onClick. unbind reverses
 * this, nulling those fields and detaching the listener, and may run only once.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.view.SlideListView;

public class WarnEventAct_ViewBinding<T extends WarnEventAct> implements Unbinder {
  protected T target;

  /**
   * Toolbar icon view, kept so unbind can remove its click listener.
   */
  private View view2131624166;

  @UiThread
  public WarnEventAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the string names the field in that message.
    target.warnListView = Utils.findRequiredViewAsType(source, R.id.warn_list_view, "field 'warnListView'", SlideListView.class);
    target.warnNoView = Utils.findRequiredViewAsType(source, R.id.warn_data_no_view, "field 'warnNoView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.operate_toolbar_iv, "field 'operateToolbar' and method 'onClick'");
    target.operateToolbar = Utils.castView(view, R.id.operate_toolbar_iv, "field 'operateToolbar'", ImageView.class);
    view2131624166 = view;
    // DebouncingOnClickListener drops clicks that come too soon after one already handled.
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
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.warnListView = null;
    target.warnNoView = null;
    target.toolbar = null;
    target.titleToolbar = null;
    target.operateToolbar = null;

    view2131624166.setOnClickListener(null);
    view2131624166 = null;

    this.target = null;
  }
}
