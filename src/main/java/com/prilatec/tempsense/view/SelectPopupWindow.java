/*
 * Shows a drop-down menu of five text items whose clicks all go to one listener supplied by the
 * caller, and dims the host activity while the menu is open. showPopupWindow toggles the menu:
 * opening it lowers the window alpha to 0.7, and the dismiss listener sets it back to 1. Because
 * brightness is restored in the dismiss listener, the window is restored however the menu closes:
 * an outside tap, a tap above the items, or a second toggle.
 */
package com.prilatec.tempsense.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.prilatec.tempsense.R;

/**
 * 图表菜单 选择菜单
 */

public class SelectPopupWindow extends PopupWindow {

    private View mMenuView;
    private Activity mContext;

    public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mContext = context;
        mMenuView = View.inflate(context, R.layout.layout_menu, null);
        mMenuView.findViewById(R.id.date_menu_tv).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.medical_menu_tv).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.warn_menu_tv).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.temp_menu_tv).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.close_menu_tv).setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimationPreview);
        // An empty drawable is set as the background because on older Android releases outside
        // touches only dismiss a popup that has a background.
        this.setBackgroundDrawable(new ColorDrawable());
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released above the top edge of the date item closes the menu. Returning
                // true consumes every touch on the content view.
                int menuTop = mMenuView.findViewById(R.id.date_menu_tv).getTop();
                int mTouchY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mTouchY < menuTop) dismiss();
                }
                return true;
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * This changes the alpha of the whole activity window, not only the area behind the popup.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            backgroundAlpha(0.7f);
            // The menu shifts left by the anchor's width plus 160 px, and up by 20 px from the
            // anchor's bottom edge.
            this.showAsDropDown(parent, -parent.getWidth() - 160, -20);
        } else {
            this.dismiss();
        }
    }
}
