/*
 * The constructor looks up eight views by id in source for the target's fields and attaches a
 * debouncing click listener to five views, each passing the clicked view to the target's single
 * onClick. Those five views are stored in the numbered fields. unbind later uses them to remove
 * the listeners, after it nulls the eight target fields, and it clears target last.
 */
package com.prilatec.tempsense.acts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.view.RoundImageView;

/**
 * ButterKnife binding for MemberAddAct: it assigns the fields and routes the clicks of the five
 * ids named in its @OnClick to onClick. unbind() reverses all of this.
 */
public class MemberAddAct_ViewBinding<T extends MemberAddAct> implements Unbinder {
  protected T target;

  /**
   * Views that carry a click listener are kept so that unbind() can remove the listeners.
   */
  private View view2131624165;

  /**
   * Holds the header_add view, whose listener unbind removes.
   */
  private View view2131624060;

  /**
   * Holds the name_add_et view, whose listener unbind removes.
   */
  private View view2131624061;

  /**
   * Holds the save_add button, whose listener unbind removes.
   */
  private View view2131624066;

  /**
   * Holds the bir_add_layout view, whose listener unbind removes.
   */
  private View view2131624064;

  @UiThread
  public MemberAddAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.title_toolbar, "field 'titleToolbar'", TextView.class);
    // operate_toolbar_tv is cast to TextView, so the toolbar action in this screen is a text view
    // and not an icon.
    view = Utils.findRequiredView(source, R.id.operate_toolbar_tv, "field 'operateToolbar' and method 'onClick'");
    target.operateToolbar = Utils.castView(view, R.id.operate_toolbar_tv, "field 'operateToolbar'", TextView.class);
    view2131624165 = view;
    // The debouncing listener drops a click that follows another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_add, "field 'headerAdd' and method 'onClick'");
    // castView throws if header_add is not a RoundImageView.
    target.headerAdd = Utils.castView(view, R.id.header_add, "field 'headerAdd'", RoundImageView.class);
    view2131624060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The name field is an EditText that also carries a click listener, so a tap on it reaches
    // onClick as well.
    view = Utils.findRequiredView(source, R.id.name_add_et, "field 'nameAddEt' and method 'onClick'");
    target.nameAddEt = Utils.castView(view, R.id.name_add_et, "field 'nameAddEt'", EditText.class);
    view2131624061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // sexRg and birAddEt are fields only and get no listener.
    target.sexRg = Utils.findRequiredViewAsType(source, R.id.sex_add_rg, "field 'sexRg'", RadioGroup.class);
    target.birAddEt = Utils.findRequiredViewAsType(source, R.id.bir_add_et, "field 'birAddEt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save_add, "field 'saveAdd' and method 'onClick'");
    target.saveAdd = Utils.castView(view, R.id.save_add, "field 'saveAdd'", Button.class);
    view2131624066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // bir_add_layout has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.bir_add_layout, "method 'onClick'");
    view2131624064 = view;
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
    // A second unbind throws; MemberAddAct calls unbind only once, from onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target fields are nulled so the activity holds no view references after unbind.
    target.toolbar = null;
    target.titleToolbar = null;
    target.operateToolbar = null;
    target.headerAdd = null;
    target.nameAddEt = null;
    target.sexRg = null;
    target.birAddEt = null;
    target.saveAdd = null;

    // Each stored view first loses its listener, which drops the handler holding target, and then
    // the reference to the view is cleared.
    view2131624165.setOnClickListener(null);
    view2131624165 = null;
    view2131624060.setOnClickListener(null);
    view2131624060 = null;
    view2131624061.setOnClickListener(null);
    view2131624061 = null;
    view2131624066.setOnClickListener(null);
    view2131624066 = null;
    view2131624064.setOnClickListener(null);
    view2131624064 = null;

    this.target = null;
  }
}
