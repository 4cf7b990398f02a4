/*
 * Base activity that gives each screen a private "TempSense" preferences file, the database and a
 * shared notification helper, and tracks when the app moves between foreground and background.
 * onCreate sets up this state. onStop checks whether the app's process is still in the foreground
 * and, if it is not, sends message 3 to the handler returned by AppManager.currentHandler(). The
 * next onResume of any subclass sees the stored background flag and sends message 4. The flag is
 * static, so it is shared by every activity instance.
 */
package com.prilatec.tempsense.acts;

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

/**
 * 父类
 */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class BaseActivity extends AppCompatActivity {

    public SharedPreferences mSP;
    public Database mDB;
    public AlertView mAlertView;
    private ActivityManager activityManager;
    private String packageName;
    // Static, so each activity's onCreate replaces the helper built by the one created before it.
    public static NotificationUtils notificationUtils;
    // Last known foreground state, shared by all instances. onResume reads it before refreshing
    // it.
    private static boolean appStatus;

    public static final int PERMISSION_REQUEST_COARSE = 110;
    public static final int PHOTO_REQUEST_CAMERA = 111;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 222;
    public static final int REQUEST_CODE_BLUETOOTH_ON = 1313;

    private static final int DEFAULT_SCAN_PERIOD = 20;
    public int mPeriod = DEFAULT_SCAN_PERIOD;

    // When false, onStop skips the foreground check and sends no message.
    public boolean exitStatus = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSP = getSharedPreferences("TempSense", MODE_PRIVATE);
        mDB = Database.init(this);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = this.getPackageName();

        notificationUtils = new NotificationUtils(this);
        appStatus = isAppOnForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a resume that follows a recorded background state sends message 4. The flag is then
        // refreshed so later resumes send nothing.
        if (!appStatus) {
            Handler handler = AppManager.currentHandler();
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        }
        appStatus = isAppOnForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (exitStatus) {
            appStatus = isAppOnForeground();
            if (!appStatus) {
                Handler handler = AppManager.currentHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    // Looks for a running process named exactly like this package with foreground importance. A
    // null process list counts as background.
    private boolean isAppOnForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return true;
            }
        }
        return false;
    }

    public void toast(String content) {
        Utils.showS(content);
    }
}
