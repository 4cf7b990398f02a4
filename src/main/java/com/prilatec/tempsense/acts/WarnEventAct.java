/*
 * Shows the stored warning records in a slide-to-delete list and lets the user delete one or clear
 * them all. Database work is queued to a background HandlerThread through childHandler (1 load, 2
 * clear all, 3 delete at a position), which runs it as a ProgressUtils background job. Results
 * come back to the main-thread MyHandler (1 show list, 2 show empty state, 3 refresh after a
 * delete). The two handlers reuse codes 1 to 3 with different meanings, and warnList is filled and
 * shortened by the background jobs, then read by the main handler.
 */
package com.prilatec.tempsense.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.adapter.WarnAdapter;
import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.alert.OnItemClickListener;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.WarnInfo;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;
import com.prilatec.tempsense.view.SlideListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class WarnEventAct extends BaseActivity implements WarnAdapter.Callback {

    private WarnAdapter warnAdapter;
    /**
     * Bound to mHandlerThread's looper, so ChildCallback never runs on the main thread.
     */
    private Handler childHandler;
    private HandlerThread mHandlerThread;
    /**
     * Set by updateData and shortened by delData; MyHandler hands it to the adapter.
     */
    private List<WarnInfo> warnList;
    private AlertView mAlertView;

    @BindView(R.id.warn_list_view)
    SlideListView warnListView;
    @BindView(R.id.warn_data_no_view)
    TextView warnNoView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolbar;
    @BindView(R.id.operate_toolbar_iv)
    ImageView operateToolbar;

    private Unbinder bind;

    /**
     * Created during construction on the main thread, so its messages are handled there; it
     * reaches the activity only through a weak reference.
     */
    private final MyHandler handler = new MyHandler(WarnEventAct.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warn_event);

        bind = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.warn_menu_title);
        operateToolbar.setImageResource(R.mipmap.ic_del_selected);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(WarnEventAct.this, RESULT_CANCELED, null);
            }
        });

        // 获取温度单位
        boolean tempSet = mSP.getBoolean("TEMP_SET", true);
        String unit = getString(tempSet ? R.string.unit_1 : R.string.unit_2);

        warnListView.initSlideMode(SlideListView.MOD_RIGHT);
        warnAdapter = new WarnAdapter(this, this, unit);
        warnListView.setAdapter(warnAdapter);

        mHandlerThread = new HandlerThread("WarnEvent");
        mHandlerThread.start();
        // The thread is started before its looper is taken; getLooper waits until that looper
        // exists.
        childHandler = new Handler(mHandlerThread.getLooper(), new ChildCallback());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the screen comes to the front.
        childHandler.sendEmptyMessage(1);
    }

    private class ChildCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 更新界面
                    ProgressUtils.startBackgroundJob(WarnEventAct.this, getString(R.string.clearing), new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    }, handler);
                    break;

                case 2:
                    // 清空数据
                    ProgressUtils.startBackgroundJob(WarnEventAct.this, getString(R.string.clearing), new Runnable() {
                        @Override
                        public void run() {
                            mDB.cleanWarn();
                            handler.sendEmptyMessage(2);
                        }
                    }, handler);
                    break;

                case 3:
                    // 滑动删除数据
                    delData(msg.arg1);
                    break;

                default:
                    break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which a
            // plain Handler leaves empty.
            return false;
        }
    }

    @Override
    public void click(int position) {
        // Hands the adapter's delete request, with its list position in arg1, to the background
        // thread.
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = position;
        childHandler.sendMessage(msg);
    }

    private void delData(final int position) {
        ProgressUtils.startBackgroundJob(this, getString(R.string.clearing), new Runnable() {
            @Override
            public void run() {
                // Deletes the record by its id, then removes it from the list at the same
                // position; if the list is now empty, the empty view follows the refresh.
                mDB.delWarn(warnList.get(position).getId());
                warnList.remove(position);
                handler.sendEmptyMessage(3);
                if (warnList.size() == 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        }, handler);
    }

    private void updateData() {
        // An empty result shows the empty view instead of the list.
        warnList = mDB.getWarnList();
        if (warnList.size() > 0) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private static class MyHandler extends Handler {

        private final WeakReference<WarnEventAct> mActivity;

        MyHandler(WarnEventAct activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WarnEventAct activity = mActivity.get();
            // A message that arrives after the screen is destroyed (views unbound) or collected
            // is dropped.
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // 有数据界面
                    activity.warnAdapter.addWarn(activity.warnList);
                    activity.warnNoView.setVisibility(View.GONE);
                    activity.operateToolbar.setVisibility(View.VISIBLE);
                    activity.warnListView.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    // 无数据界面
                    activity.warnNoView.setVisibility(View.VISIBLE);
                    activity.warnListView.setVisibility(View.GONE);
                    activity.operateToolbar.setVisibility(View.GONE);
                    break;

                case 3:
                    // 删除单条后刷新列表
                    activity.warnListView.slideBack();
                    activity.warnAdapter.addWarn(activity.warnList);
                    break;

                default:
                    break;
            }
        }
    }

    @OnClick({R.id.operate_toolbar_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operate_toolbar_iv:
                cleanWarnData();
                break;
        }
    }

    /**
     * 清空提醒数据
     */
    private void cleanWarnData() {
        // The ok label sits in the button slot that reports -1, so clearing starts on -1 and the
        // cancel entry only closes the sheet.
        if (mAlertView == null) {
            mAlertView = new AlertView(getString(R.string.msg_clear_warn), null,
                    getString(R.string.ok), null,
                    new String[]{getString(R.string.cancel)},
                    this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mAlertView = null;
                    if (position == -1) {
                        childHandler.sendEmptyMessage(2);
                    }
                }
            });
            mAlertView.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit stops the background looper and drops any loads or deletes still queued; the main
        // handler also ignores messages after destruction.
        mHandlerThread.quit();
        bind.unbind();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key released while the sheet is showing only closes it; this sheet has no dismiss
        // listener, so the field is cleared here. Every key is reported as handled.
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
            mAlertView = null;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            IntentUtils.out(this, RESULT_CANCELED, null);
        }
        return true;
    }
}
