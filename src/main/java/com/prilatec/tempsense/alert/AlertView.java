package com.prilatec.tempsense.alert;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilatec.tempsense.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 弹框: a title, a message, optional added views and a list of buttons, laid over the activity's
 * content. Alert sits in the centre, ActionSheet at the bottom. The buttons are numbered from 0,
 * destructive ones first and then the others; the cancel button reports -1. A click calls the
 * listener and then dismisses the view; the dismiss listener runs once the out animation is over
 * and the view has been removed.
 */
public class AlertView {
    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int CANCEL_POSITION = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OnItemClickListener mOnItemClickListener;
    private OnDismissListener mOnDismissListener;
    private final ViewGroup mDecorView;     //activity的内容区
    private final ViewGroup mRootView;      //全屏半透明背景
    private final ViewGroup mContentContainer;
    private final LinearLayout mExtLayout;
    private final Animation mInAnim;
    private final Animation mOutAnim;
    private boolean mShowing = false;
    private boolean mDismissing = false;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        List<String> buttons = new ArrayList<>();
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }

        mDecorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_alertview, mDecorView, false);
        mContentContainer = (ViewGroup) mRootView.findViewById(R.id.content_container);
        int gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) mContentContainer.getLayoutParams()).gravity = gravity;
        mInAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true));
        mOutAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));

        setText((TextView) mRootView.findViewById(R.id.tvAlertTitle), title);
        setText((TextView) mRootView.findViewById(R.id.tvAlertMsg), msg);
        mExtLayout = (LinearLayout) mRootView.findViewById(R.id.loAlertExt);

        TextView tvCancel = (TextView) mRootView.findViewById(R.id.tvAlertCancel);
        setText(tvCancel, cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(CANCEL_POSITION);
            }
        });

        ListView listView = (ListView) mRootView.findViewById(R.id.alertButtonListView);
        listView.setAdapter(new AlertViewAdapter(buttons, context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onButtonClick(position);
            }
        });

        // 背景拦截点击，不让下面的界面收到；点击内容区不关闭
        mRootView.setClickable(true);
        mContentContainer.setClickable(true);
    }

    private static void setText(TextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    private void onButtonClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
        dismiss();
    }

    /**
     * Adds a view under the message. It stays attached to this alert's layout after dismiss, so
     * the owner removes it from its parent in onDismiss before adding it anywhere else.
     */
    public void addExtView(View extView) {
        mExtLayout.addView(extView);
    }

    /**
     * true: a tap outside the content dismisses the view.
     */
    public void setCancelable(boolean isCancelable) {
        mRootView.setOnClickListener(isCancelable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : null);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * May be called from any thread; off the main thread it is posted to the main looper.
     */
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        if (mShowing) {
            return;
        }
        mShowing = true;
        mDecorView.addView(mRootView);
        mContentContainer.startAnimation(mInAnim);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Plays the out animation, then removes the view and calls the dismiss listener. Repeated
     * calls while dismissing do nothing.
     */
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        mContentContainer.startAnimation(mOutAnim);
        // 按动画时长延时移除，再通知监听
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDecorView.removeView(mRootView);
                mShowing = false;
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        }, mOutAnim.getDuration());
    }
}
