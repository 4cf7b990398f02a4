/*
 * Shows the app name and version and leads to the user guide and feedback screens. Tapping the
 * name area five times within two seconds shows or hides the data export entry. Export runs on a
 * background job: it writes the passed member's temperature records as a CSV-style text file and
 * then posts a result code to a handler. The handler shows a toast on the thread that created it
 * and drops messages once the activity has been collected.
 */
package com.prilatec.tempsense.acts;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;
import com.prilatec.tempsense.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AboutAct extends BaseActivity{
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolbar;
    @BindView(R.id.name_icon_app)
    TextView nameIconApp;
    @BindView(R.id.data_set)
    LinearLayout dataSet;
    private MemberInfo memberInfo;
    private Unbinder bind;

    /**
     * Holds the activity only through a weak reference, so a pending export message does not keep
     * a destroyed activity in memory.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        bind = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.about);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.out(AboutAct.this, RESULT_CANCELED, null);
            }
        });
        nameIconApp.setText(getVersion());
        // The launching intent must carry extras. The member may still be null, and exportData
        // reports that case with message 3.
        memberInfo = (MemberInfo) getIntent().getExtras().getSerializable("MemberInfo");
    }

    /**
     * A sliding window holding the times of the last five taps; the oldest is at index 0.
     */
    long[] mHints = new long[5];//初始全部为0
    /**
     * Each tap shifts the window left and stores the current time last. If the oldest of the five
     * stored taps is at most 2000 ms old, the export entry is toggled. For example, taps at 0,
     * 400, 800, 1200 and 1600 ms give 1600 − 0 = 1600 ≤ 2000, so the entry toggles.
     */
    public void onMoreClick() {
        //src 拷贝的源数组
        //srcPos 从源数组的那个位置开始拷贝.
        //dst 目标数组
        //dstPos 从目标数组的那个位置开始写数据
        //length 拷贝的元素的个数
        System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
        //从第二位复制到第一位
        mHints[mHints.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
            if(dataSet.getVisibility() == View.VISIBLE)
                dataSet.setVisibility(View.GONE);
            else
                dataSet.setVisibility(View.VISIBLE);
            // Clearing the window means a sixth quick tap cannot toggle the entry back at once;
            // five new taps are needed.
            mHints = new long[5];//重新初始化数组

        }
    }

    /**
     * Returns the app name followed by " V" and the package's versionName. If the package info
     * cannot be read, it returns a fixed message instead.
     */
    public String getVersion() {
        String version;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            return this.getString(R.string.app_name) + " V"+ version;
        } catch (Exception e) {
            version = getString(R.string.can_not_find_version_name);
            return version;
        }
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.name_icon_layout, R.id.use_set, R.id.data_set, R.id.feedback_about})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_icon_layout:
                onMoreClick();
                break;
            case R.id.use_set:
                IntentUtils.in(AboutAct.this, UserGuideAct.class, null);
                break;
            case R.id.data_set:
                // ProgressUtils runs the export off the UI thread; exportData reports its result
                // only through mHandler.
                ProgressUtils.startBackgroundJob(this, getString(R.string.exporting), new Runnable() {
                    @Override
                    public void run() {
                        exportData();
                    }
                }, mHandler);
                break;
            case R.id.feedback_about:
                IntentUtils.in(AboutAct.this, FeedbackAct.class, null);
                break;
        }
    }
    /**
     * Posts 1 when the file is written, 2 on any failure and 3 when there is no member. A member
     * with an empty header sends no message at all.
     */
    private void exportData() {
        if(memberInfo!= null) {
            String mHeader = memberInfo.getHeader();
            if (!mHeader.equals("")) {
                FileOutputStream fos = null;
                Cursor c = null;
                try {
                    String filename = memberInfo.getName() + ".txt";
                    // The file is named after the member and saved in FileUtils.getBootPath(),
                    // replacing any file of the same name.
                    File file = new File(FileUtils.getBootPath(), filename);
                    Log.d("", "export file: " + file.getAbsolutePath());

                    fos = new FileOutputStream(file);

                    // Reads the member's records from time 0 up to now, so the export covers the
                    // whole history.
                    c = mDB.queryTemp1(mHeader, 0, TimeUtils.currentTime());
                    int cols = c.getColumnCount();
                    String line = "";
                    int i;
                    String[] col_names = c.getColumnNames();
                    // The header row holds the column names, each in double quotes, separated by
                    // commas and ended with CRLF.
                    for (i = 0; i < cols; i++) {
                        if (i != 0)
                            line += ",";
                        line += '"' + col_names[i] + '"';
                    }
                    line += "\r\n";
                    fos.write(line.getBytes());
                    // For an empty result the cursor is already past the end after moveToFirst, so
                    // the file holds only the header row.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        line = "";
                        for (i = 0; i < cols; i++) {
                            if (i != 0)
                                line += ",";
                            line += '"' + c.getString(i) + '"';
                        }
                        line += "\r\n";
                        fos.write(line.getBytes());
                        c.moveToNext();
                    }
                    // The file is closed before success is posted, so it is complete when the
                    // toast appears.
                    fos.close();
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                } finally {
                    // The cursor is closed, and so is the file when a query or write failed.
                    if (c != null) {
                        c.close();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }else
            mHandler.sendEmptyMessage(3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife bindings made in onCreate.
        bind.unbind();
    }

    private static class MyHandler extends Handler {
        private final WeakReference<AboutAct> mActivity;
        MyHandler(AboutAct activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutAct activity = mActivity.get();
            // The activity has been collected; there is nothing left to show the result on.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.toast(activity.getString(R.string.export_success));
                    break;
                case 2:
                    activity.toast(activity.getString(R.string.export_failed));
                    break;
                case 3:
                    activity.toast(activity.getString(R.string.export_no));
                    default:
                        break;
            }
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen with RESULT_CANCELED, as the toolbar's navigation button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            IntentUtils.out(AboutAct.this, RESULT_CANCELED, null);
        }
        // Returning true consumes every key-up, including keys other than back.
        return true;
    }
}
