/*
 * Base activity that gives each screen the app's private preferences, the database and a shared
 * notification helper, and tracks in a static flag whether the app's process is in the foreground.
 * onCreate sets all of these up and records the starting foreground state. onResume and onStop
 * compare that flag with the live process state, and on a change send a message to the handler
 * from AppManager.currentHandler(), if there is one: 4 when the app returns to the foreground and
 * 3 when it leaves.
 */
package com.prilatec.tempsense.base;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.AppManager;
import com.prilatec.tempsense.utils.NotificationUtils;
import com.prilatec.tempsense.utils.Utils;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    public static final int SELECT_PIC_BY_PICK_PHOTO = 222;
    public static final int PHOTO_REQUEST_CAMERA = 111;
    public static final int PERMISSION_REQUEST_COARSE = 110;
    private static final int DEFAULT_SCAN_PERIOD = 20;
    public SharedPreferences mSP;
    public Database mDB;
    public static final int REQUEST_CODE_BLUETOOTH_ON = 1313;
    public int mPeriod = DEFAULT_SCAN_PERIOD;
    public boolean exitStatus = true;
    private ActivityManager activityManager;
    private String packageName;
    public static boolean appInForeground;

    public static NotificationUtils notificationUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass opens the same preferences file, so values written by one screen are seen
        // by the others.
        mSP = getSharedPreferences("TempSense", MODE_PRIVATE);

        mDB = Database.init(this);

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        packageName = getPackageName();

        // Static, so it is replaced each time any subclass is created and always refers to the
        // newest activity.
        notificationUtils = new NotificationUtils(this);
        appInForeground = isAppOnForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag still holds the value from the last onStop or onCreate, so false here means the
        // app is coming back from the background.
        if (!appInForeground){
            Handler mHandler = AppManager.currentHandler();
            if(mHandler!= null)
                mHandler.sendEmptyMessage(4);
        }

        // Refreshing after the send means a later resume while already in the foreground sends
        // nothing.
        appInForeground = isAppOnForeground();
    }

    public AlertView mAlertView;

    @Override
    protected void onStop() {
        super.onStop();
        // True by default; a subclass that sets it false skips the background check and sends no
        // message when it stops.
        if (exitStatus) {
            appInForeground = isAppOnForeground();
            if (!appInForeground){
                Handler mHandler = AppManager.currentHandler();
                if (mHandler != null)
                    mHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Returns true only if a running process named after this package has IMPORTANCE_FOREGROUND; a
     * null process list gives false.
     */
    private boolean isAppOnForeground() {
        boolean appOnForeground = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return appOnForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                appOnForeground = true;
                break;
            }
        }
        return appOnForeground;
    }

    public void toast(String content) {
        Utils.showS(content);
    }

    public void toast(String content, int length) {
        Utils.showS(content, length);
    }
}
