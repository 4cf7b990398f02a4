/*
 * Runs the main thermometer screen. It keeps a list of monitored members, scans for and connects
 * to a Bluetooth thermometer through a bound service, and turns broadcast readings into status
 * text, a rolling graph, stored records and alarms. Broadcast receivers on the main thread pass
 * each reading to a worker thread, and its ChildCallback sorts the reading into backlog records or
 * live updates. View changes go back through MyHandler, which holds the activity only weakly. The
 * static field change holds the connection state and gates member switching, deletion and
 * lock-screen handling; most moves between states go through changeScanBtnStatus. Every AlertView
 * dialog shares the field mAlertView, and each helper that builds one shows nothing while that
 * field is non-null.
 */
package com.prilatec.tempsense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.Config;
import com.prilatec.tempsense.acts.AboutAct;
import com.prilatec.tempsense.acts.EventAlterAct;
import com.prilatec.tempsense.acts.EventLogAct;
import com.prilatec.tempsense.acts.HistoryTempAct;
import com.prilatec.tempsense.acts.MemberAddAct;
import com.prilatec.tempsense.acts.TempGraphAct;
import com.prilatec.tempsense.acts.TempSetAct;
import com.prilatec.tempsense.acts.WarnEventAct;
import com.prilatec.tempsense.adapter.DeviceListAdapter;
import com.prilatec.tempsense.adapter.MemberAdapter;
import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.alert.OnDismissListener;
import com.prilatec.tempsense.alert.OnItemClickListener;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.bean.WarnInfo;
import com.prilatec.tempsense.ble.BLEDevice;
import com.prilatec.tempsense.ble.BLEService;
import com.prilatec.tempsense.ble.DeviceInfo;
import com.prilatec.tempsense.ble.Thermometer;
import com.prilatec.tempsense.utils.AppManager;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;
import com.prilatec.tempsense.utils.ScreenBrightnessUtils;
import com.prilatec.tempsense.utils.SoundUtils;
import com.prilatec.tempsense.utils.TempUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.utils.Utils;
import com.prilatec.tempsense.utils.WakeLockUtils;
import com.prilatec.tempsense.view.AutoWidthTextView;
import com.prilatec.tempsense.view.ScanCircleView;
import com.prilatec.tempsense.view.SelectPopupWindow;
import com.prilatec.tempsense.view.SlideListView;
import com.prilatec.tempsense.view.TempGraphView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the row callback for MemberAdapter and as the item-click listener for two lists, the
 * member list and the scan-result list. onItemClick tells the two apart by the parent view id.
 */
public class MainActivity extends BaseActivity implements MemberAdapter.Callback, AdapterView.OnItemClickListener {

    // messages of the background handler
    private static final int ALARM_BACKGROUND = 3;          //进入后台
    private static final int ALARM_FOREGROUND = 4;          //进入前台
    private static final int ALARM_TIMER_SIX = 6;           //连接中一直没有数据，断开
    private static final int ALARM_CONNECT_UPTIME = 8;      //设备运行时间计时
    private static final int ALARM_SET_INTERVAL = 10;       //设置上报间隔
    /**
     * Carries one reading from the receiver to sortData on the worker thread. The Bundle holds
     * "timeStamp" in seconds and "temp" as reported by the device, before any unit conversion.
     */
    private static final int ALARM_TEMP_DATA = 11;
    private static final int ALARM_SETUP_SERVICES = 12;     //重新订阅服务
    private static final int ALARM_RELOAD_INTERVAL = 13;    //重新读取模式后设置上报间隔

    // messages of the UI handler
    private static final int ALARM_TEMP_TEXT = 110;
    private static final int ALARM_TEMP_SET = 111;
    private static final int ALARM_TEMP_HIGHEST = 112;
    private static final int ALARM_WARN = 113;
    private static final int ALARM_UPTIME_SET = 114;
    private static final int ALARM_TEMP_COLOR = 115;
    private static final int ALARM_BUTTON_COLOR = 116;
    private static final int ALARM_RECONNECTING = 117;
    private static final int ALARM_SHUT_DOWN = 119;
    /**
     * True while the app counts as backgrounded: ALARM_BACKGROUND sets it and ALARM_FOREGROUND
     * clears it. It is static so the static MyHandler can read it. While it is true, graph redraws
     * are skipped and alarms become notifications instead of dialogs.
     */
    private static boolean appStatus = false;
    /**
     * Connection state shared by all instances, because it is static. The values used are -2, 0,
     * 1, 4 and 7. Scanning, connecting, member switching and the lock-screen handling all test it
     * before acting.
     */
    public static int change = 0;
    @BindView(R.id.title_toolbar)
    TextView titleToolbar;
    @BindView(R.id.operate_toolbar_iv)
    ImageView operateToolBar;
    @BindView(R.id.drawer_layout)
    SlidingPaneLayout mSlidingLayout;
    @BindView(R.id.member_list)
    SlideListView slideListView;
    @BindView(R.id.member_no)
    RelativeLayout memberNO;
    @BindView(R.id.member_ok)
    LinearLayout memberOK;
    @BindView(R.id.chart_temp_graph)
    TempGraphView tempGraphView;
    @BindView(R.id.label_over_temp_graph)
    TextView labelOverTempTV;
    @BindView(R.id.over_temp_graph)
    TextView overTempTV;
    @BindView(R.id.highest_temp_graph)
    TextView highestTemp;
    @BindView(R.id.scan_btn)
    ScanCircleView scanBtn;
    @BindView(R.id.text_scan)
    AutoWidthTextView textScan;
    @BindView(R.id.time_scan)
    AutoWidthTextView timeScan;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Makes sure the Bluetooth-enable prompt in onServiceConnected is raised only on the first
     * service connection.
     */
    private boolean mUIReady = true;
    private MemberInfo memberInfo;
    /**
     * Latch for the low-battery notification. It is posted once when the level drops below 20% and
     * rearmed once the level is back at 20% or more.
     */
    private boolean batterySound = true;
    /**
     * True while the version or permission dialog is up. onKeyUp leaves that dialog open on back
     * instead of dismissing it.
     */
    private boolean checkState = false;
    private List<MemberInfo> memberData;
    private MemberAdapter memberAdapter;
    /**
     * True while a temperature alarm dialog and its sound are active. ALARM_TEMP_COLOR dismisses
     * the current dialog only when this is set.
     */
    private boolean tempWarnState = false;
    private SelectPopupWindow menuWindow;
    /**
     * Unit flag from TEMP_SET. When true, readings are shown as reported; when false, they go
     * through TempUtils.convertC2F. The thresholds below are kept in the same display unit.
     */
    private boolean tempInt;
    private Float lowTemp;
    private float highTemp;
    /**
     * MODEL_SET flag. It picks the report interval sent to the thermometer (10 or 300) and the
     * step that setTempData adds to overTempTime.
     */
    private boolean modelInt;
    private String unit;
    /**
     * Temperature held in the pending record tempInfo. A new reading replaces that record only
     * when it is higher than this value.
     */
    private double saveTemp = 0;
    /**
     * Running total of time above highTemp. Each over-threshold reading adds 10 or 300, matching
     * the report interval, and ALARM_TEMP_SET formats the total for display.
     */
    private long overTempTime = 0;
    /**
     * Warning that ALARM_WARN stores in the database. It is set to null for sensor-range and
     * 24-hour alarms, which are shown but not stored.
     */
    private WarnInfo warnInfo;
    /**
     * Highest raw temperature of the current session. 0 means no reading yet, and
     * ALARM_TEMP_HIGHEST then shows 0.00 without converting units.
     */
    private double currentTempHighest = 0;
    /**
     * True once a scan has ended with results and the list is on offer. When connecting, it tells
     * case 4 that the scan no longer needs stopping. When the list is dismissed, it tells the
     * listener to reset to idle.
     */
    private boolean scan_finished = false;
    private Thermometer mThermometer;
    /**
     * Device run time in seconds. EVENT_READ_UPTIME seeds it, and ALARM_CONNECT_UPTIME adds one
     * each second.
     */
    private long uptime = 0;
    private View deviceResultView;
    private ListView scanResultList;
    private DeviceListAdapter deviceListAdapter;
    private TextView scanResultText;
    /**
     * Set when the user starts a scan from idle, so the first matching scan result opens the
     * device list. Case 1 clears it again, so later results only update the adapter.
     */
    private boolean deviceStatus;
    /**
     * True when no connect timeout is pending. It stops repeated STATE_CONNECTING events from
     * queueing several ALARM_TIMER_SIX messages.
     */
    private boolean childHandlerSix = true;
    /**
     * False from the first STATE_RECONNECTING until case 6 or case 13 ends the reconnect cycle. It
     * keeps the reconnect wait from being armed more than once.
     */
    private boolean childHandlerSeven = true;
    /**
     * The single AlertView on screen. Each builder checks it for null first, and each dismiss path
     * sets it back to null.
     */
    private AlertView mAlertView;
    private DeviceInfo deviceInfo;
    /**
     * Kind of the last alarm raised: 5 below lowTemp, 6 above highTemp, 7 below the sensor range,
     * 8 above it, 0 none. An alarm fires again only when the kind changes. Any non-zero value also
     * colours the status text.
     */
    private int warnIndex = 0;
    /**
     * Points drawn for the current session, oldest first, with at most one point per timestamp.
     */
    private List<TempInfo> currentData = new ArrayList<>();
    /**
     * Set on the first connect of a session so that reconnects keep the same graph window.
     * setTempData(null) clears it.
     */
    private boolean connectStatus = false;
    /**
     * Bounds of the graph window in milliseconds. sortData also uses startTime to spot backlog
     * readings that are more than 150 s older than it.
     */
    private long startTime;
    private long lastTime;
    /**
     * False only while a device is connected. Disconnect and shutdown events set it back to true,
     * and ALARM_SHUT_DOWN reads it to report whether a shutdown request worked.
     */
    private boolean shutDownStatus = true;
    private ProgressDialog progressDialog;
    private BLEService mBLEService;
    TempInfo tempInfo;
    /**
     * Keeps the reference to the bound BLEService. It also closes the screen when the service is
     * missing or not ready.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBLEService = ((BLEService.LocalBinder) service).getService();
            if (mBLEService == null || !mBLEService.isReady()) {
                finish();
                return;
            }

            // Only the first service connection checks whether the adapter is off and, if so, asks
            // the user to switch it on. The answer arrives in onActivityResult under
            // REQUEST_CODE_BLUETOOTH_ON.
            if (mUIReady) {
                if (!mBLEService.getAdapter().isEnabled()) {
                    if (textScan != null) {
                        textScan.setColorAndText(false, getString(R.string.ble_switch_closed));
                    }
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, REQUEST_CODE_BLUETOOTH_ON);
                }
                mUIReady = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBLEService = null;
        }
    };
    /**
     * Created during construction on the main thread, so every message it receives is handled on
     * the UI looper.
     */
    private final MyHandler mUIHandler = new MyHandler(this);
    /**
     * Handler on the "temp" HandlerThread, created in onCreate. ChildCallback handles the first
     * group of message codes on that thread.
     */
    private Handler childHandler;
    private boolean intervalStatus = false;
    private Unbinder bind;
    /**
     * Vertical step passed to the graph. Swipes move it by one, and it stays between -3 and 3.
     */
    int ys = 0;
    /**
     * True when the current gesture began right of the graph's start x. Such gestures count as
     * taps, and a double tap opens the history screen; all other gestures are swipes.
     */
    boolean inRangeOfView;
    int lastY;
    /**
     * Copies of the events made with MotionEvent.obtain, because the framework reuses the event
     * objects after dispatch.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    /**
     * Returns true for every event, so the graph consumes the whole gesture and still receives
     * ACTION_UP.
     */
    private View.OnTouchListener tempOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (inRangeOfView(event)) {
                        // A double tap needs an earlier up inside the same area no more than 200
                        // ms before this down and less than 100 px away; see
                        // isConsideredDoubleTap.
                        if (mPreviousUpEvent != null && (mCurrentDownEvent != null) && isConsideredDoubleTap(mPreviousUpEvent, event)) {
                            showHistoryTempChartView();
                        }
                        mCurrentDownEvent = MotionEvent.obtain(event);
                        inRangeOfView = true;
                    } else {
                        inRangeOfView = false;
                        lastY = y;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (!inRangeOfView) {
                        // A swipe moves the graph only after more than 100 px of travel. For
                        // example, a finger going from y=500 to y=350 gives offY=-150, so ys drops
                        // by one unless it is already -3.
                        int offY = y - lastY;
                        if (offY < -100 && ys > -3) {
                            ys--;
                            tempGraphView.setY(ys, 1);
                        } else if (offY > 100 && ys < 3) {
                            ys++;
                            tempGraphView.setY(ys, 1);
                        }
                    } else {
                        mPreviousUpEvent = MotionEvent.obtain(event);
                    }

                    break;
            }
            return true;
        }
    };
    /**
     * Handler for the popup menu. It closes the popup first, then opens the chosen screen. Every
     * target except the warning list receives the selected member under the key MemberInfo.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            Bundle bundle = new Bundle();
            bundle.putSerializable("MemberInfo", memberInfo);
            switch (v.getId()) {
                case R.id.date_menu_tv:
                    IntentUtils.in(MainActivity.this, EventAlterAct.class, bundle);
                    break;
                case R.id.medical_menu_tv:
                    IntentUtils.in(MainActivity.this, EventLogAct.class, bundle);
                    break;
                case R.id.temp_menu_tv:
                    IntentUtils.in(MainActivity.this, TempGraphAct.class, bundle);
                    break;
                case R.id.warn_menu_tv:
                    IntentUtils.in(MainActivity.this, WarnEventAct.class, null);
                    break;
                // Power-off goes through shutDown, which asks for confirmation and acts only while
                // a device is connected.
                case R.id.close_menu_tv:
                    shutDown();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Watches the phone battery. While the phone is not charging, it posts one low-battery
     * notification (id 10001) each time the level falls below 20%.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
                    Bundle extras = intent.getExtras();
                    int current = extras.getInt(BatteryManager.EXTRA_LEVEL);// 获得当前电量
                    int total = extras.getInt(BatteryManager.EXTRA_SCALE);// 获得手机总电量
                    // Level is scaled to a percentage, for example a level of 15 on a scale of 100
                    // gives 15, which triggers the notification if the latch is armed.
                    int percentage = current * 100 / total;
                    if (percentage < 20) {
                        if (batterySound) {
                            batterySound = false;
                            notificationUtils.showNotification(10001, getString(R.string.battery_hint));
                        }
                    } else {
                        batterySound = true;
                    }
                }
            }
        }
    };
    /**
     * Follows the phone's Bluetooth adapter. Switching it on returns the screen to idle (0);
     * switching it off always ends in state -2.
     */
    private BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueToothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (blueToothStatus) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("BLE", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        change = 0;
                        if (textScan != null) {
                            textScan.setColorAndText(false, R.string.scan_start);
                        }
                        Log.d("BLE", "STATE_ON 手机蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("BLE", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // When the adapter goes off while connected, case 9 disconnects and resets
                        // the session. When it goes off while scanning, the scan is stopped and
                        // the device list is dismissed.
                        if (change == 7) {
                            changeScanBtnStatus(9);
                        } else if (change == 1) {
                            if (textScan != null) {
                                textScan.setColorAndText(false, getString(R.string.scan_start));
                            }
                            change = 0;
                            if (scanBtn != null && scanBtn.isScan()) {
                                scanBtn.stopScan();
                            }
                            if (mBLEService != null) {
                                mBLEService.stopScan();
                            }
                            scan_finished = false;
                            if (mAlertView != null && mAlertView.isShowing()) {
                                mAlertView.dismiss();
                            }
                        }

                        if (textScan != null) {
                            textScan.setColorAndText(false, getString(R.string.ble_switch_closed));
                        }
                        // Set last for every STATE_OFF, whatever came before, so scan taps go to
                        // the enable prompt until the adapter is back on.
                        change = -2;
                        Log.d("BLE", "STATE_OFF 手机蓝牙关闭");
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Reacts to the volume-change broadcast, whose action string is not a public constant, by
     * re-raising ring and notification volumes that are too low.
     */
    private BroadcastReceiver mSoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                checkSound();
            }
        }
    };
    /**
     * Re-applies the minimum screen brightness whenever the brightness level or mode setting
     * changes.
     */
    private ContentObserver mBrightnessMode = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkScreen();
        }
    };
    /**
     * Maps screen off to ALARM_BACKGROUND. It maps screen on and unlock to ALARM_FOREGROUND, but
     * only when appInForeground (from BaseActivity) is true. Both happen only while a scan or
     * connection is active, that is, when change is neither 0 nor -2.
     */
    private BroadcastReceiver LockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d("TempSense" ,"ACTION_SCREEN_OFF");
                // Testing appStatus first keeps a second screen-off from queueing another
                // background switch.
                if (!appStatus && change != 0 && change != -2) {
                    childHandler.sendEmptyMessage(ALARM_BACKGROUND);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.d("TempSense" ,action);
                if (appInForeground && appStatus && change != 0 && change != -2) {
                    childHandler.sendEmptyMessage(ALARM_FOREGROUND);
                }
            }
        }
    };

    /**
     * Handles the delete and edit buttons of a member row. Any row slid open is slid back first.
     */
    @Override
    public void memberClick(View v, int position) {
        if (slideListView != null && slideListView.isSlided()) {
            slideListView.slideBack();
        }
        switch (v.getId()) {
            case R.id.member_delete:
                // The selected member stays while a scan or connection is under way, because
                // readings are stored under that member's header. notSwitch shows its message only
                // when change is 7, so during a scan or a connect attempt the tap does nothing
                // visible.
                if ((change != 0 && change != -2) && position == memberAdapter.getSelected()) {
                    if (mSlidingLayout != null && mSlidingLayout.isOpen()) {
                        mSlidingLayout.closePane();
                    }
                    notSwitch(getString(R.string.member_not_del));
                } else {
                    if (memberData.size() >= 0) {
                        delMember(position);
                    }
                }
                break;
            case R.id.member_edit:
                MemberInfo memberInfo = memberData.get(position);
                if (memberInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MemberInfo", memberInfo);
                    IntentUtils.in(this, MemberAddAct.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the member at position along with its photo file and its member and temperature rows
     * in the database, then corrects the selection. For example, with member 3 selected, deleting
     * member 1 selects index 2, the same person. Deleting the selected member selects index 0.
     * Deleting a later member leaves the selection alone.
     */
    private void delMember(int position) {
        MemberInfo memberInfo = memberData.get(position);
        String mHeader = memberInfo.getHeader();
        memberData.remove(position);
        if (position == memberAdapter.getSelected()) {
            memberAdapter.addMember(memberData, 0);
        } else if (position < memberAdapter.getSelected()) {
            memberAdapter.addMember(memberData, memberAdapter.getSelected() - 1);
        } else {
            memberAdapter.notifyDataSetChanged();
        }
        String headerPath = FileUtils.getPhotoSavePath() + "/" + mHeader;
        FileUtils.delFile(headerPath);
        mDB.delMember(mHeader);
        mDB.delTemp(mHeader);
        // Once the list is empty, the empty-state layout replaces the list and the title falls
        // back to the app name.
        if (memberData.size() <= 0) {
            memberOK.setVisibility(View.GONE);
            memberNO.setVisibility(View.VISIBLE);
            titleToolbar.setText(R.string.app_name);
        } else {
            // Reads the selection index as MemberAdapter now reports it and saves it under
            // MEMBER_POSITION, which onCreate reads back at the next start.
            this.memberInfo = memberData.get(memberAdapter.getSelected());
            titleToolbar.setText(this.memberInfo.getName());
            mSP.edit().putInt("MEMBER_POSITION", memberAdapter.getSelected()).apply();
        }
    }

    /**
     * Merges one reading into currentData. A reading with the same timestamp as the last point
     * replaces it only if it is higher; any other reading is appended. A null reading adds nothing
     * and only redraws.
     */
    private void showData(TempInfo tempInfo) {
        if (tempInfo != null && currentData != null) {
            int countData = currentData.size();
            if (countData > 0) {
                TempInfo tempInfo1 = currentData.get(countData - 1);
                if (tempInfo.getTimestamp() == tempInfo1.getTimestamp()) {
                    if (tempInfo.getTemp0() > tempInfo1.getTemp0()) {
                        currentData.set(countData - 1, tempInfo);
                    }
                } else {
                    currentData.add(tempInfo);
                }
                // A reading past lastTime drops the oldest point and slides the window by 300000
                // ms (5 minutes). For example, a 10:00–13:00 window that gets a 13:02 reading
                // becomes 10:05–13:05. The window moves once per reading, however far past it the
                // reading lies.
                if (tempInfo.getTimestamp() > lastTime) {
                    currentData.remove(0);
                    startTime += 300000;
                    lastTime += 300000;
                }
            } else {
                currentData.add(tempInfo);
            }
        }
        // While the app is backgrounded, points are still gathered but not drawn. onResume calls
        // showData(null) to bring the graph up to date.
        if (tempGraphView != null && !appStatus) {
            tempGraphView.setCurrentData(currentData, startTime, lastTime);
        }
    }

    /**
     * Sets up views and the member list, then registers receivers and binds the service, runs the
     * version and permission check, and creates the worker thread last. The wake lock taken here
     * is released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bind = ButterKnife.bind(this);
        AppManager.getAppManager().addActivity(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.navigation_selector);
        titleToolbar.setVisibility(View.VISIBLE);
        operateToolBar.setVisibility(View.VISIBLE);
        operateToolBar.setImageResource(R.drawable.menu_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingLayout != null) {
                    if (mSlidingLayout.isOpen()) {
                        mSlidingLayout.closePane();
                    } else {
                        mSlidingLayout.openPane();
                    }
                }
            }
        });
        // Footer row at the end of the member list that opens the add-member screen.
        View addFooter = View.inflate(this, R.layout.add_footer_list, null);
        addFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.in(MainActivity.this, MemberAddAct.class, null);
            }
        });
        slideListView.addFooterView(addFooter);
        slideListView.initSlideMode(SlideListView.MOD_RIGHT);
        memberAdapter = new MemberAdapter(this, this);
        slideListView.setAdapter(memberAdapter);
        slideListView.setOnItemClickListener(this);
        memberData = mDB.getMemberList();
        int memberSize = memberData.size();
        if (memberSize > 0) {
            memberNO.setVisibility(View.GONE);
            memberOK.setVisibility(View.VISIBLE);
            // The saved selection is clamped. For example, a stored 5 with only 3 members falls
            // back to 0.
            int position = mSP.getInt("MEMBER_POSITION", 0);
            if (position < 0 || position >= memberSize) {
                position = 0;
            }
            memberInfo = memberData.get(position);
            titleToolbar.setText(memberInfo.getName());
            memberAdapter.addMember(memberData, position);
        } else {
            memberNO.setVisibility(View.VISIBLE);
            memberOK.setVisibility(View.GONE);
        }
        // The scan-result view is inflated once and reused. showDeviceList adds it to each list
        // dialog, and that dialog's dismiss listener detaches it again.
        deviceResultView = View.inflate(this, R.layout.scan_result_layout, null);
        scanResultList = (ListView) deviceResultView.findViewById(R.id.device_list);
        scanResultList.setOnItemClickListener(this);
        scanResultText = (TextView) deviceResultView.findViewById(R.id.device_empty);
        deviceListAdapter = new DeviceListAdapter(this);
        registerCheck();
        // Runs checkVersion through ProgressUtils with a loading message, handing over mUIHandler.
        // Service start and permission prompts follow from that check.
        ProgressUtils.startBackgroundJob(this, getString(R.string.loading_hint), new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, mUIHandler);
        menuWindow = new SelectPopupWindow(this, itemsOnClick);
        WakeLockUtils.acquireCpuWakeLock(getApplicationContext());
        // Puts the initial overTempTime of 0 into the over-temperature field.
        mUIHandler.sendEmptyMessage(ALARM_TEMP_SET);
        // Worker thread for readings, timers and device commands. It is registered with AppManager
        // together with its handler.
        HandlerThread handlerThread = new HandlerThread("temp");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new ChildCallback());
        AppManager.getAppManager().addHandler(childHandler);
        tempGraphView.setOnTouchListener(tempOnTouch);
    }

    /**
     * Runs on the worker thread. It switches between foreground and background, repeats the
     * service refresh, sorts readings, sets the report interval, enforces the connect timeout and
     * ticks the uptime. View changes are always posted to mUIHandler.
     */
    private class ChildCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Back in the foreground, the status notification is removed and a service refresh
                // runs at once. In 300-second mode that refresh restarts the 2-minute loop.
                case ALARM_FOREGROUND:
                    if (change != 0 && change != -2) {
                        appStatus = false;
                        notificationUtils.cancelNotification();
                        childHandler.sendEmptyMessage(ALARM_SETUP_SERVICES);
                        Log.d("TempSense" ,"进入前台");
                    }
                    break;
                // In the background, a persistent notification is shown and the pending refresh is
                // removed, so the refresh loop stops.
                case ALARM_BACKGROUND:
                    if (change != 0 && change != -2) {
                        appStatus = true;
                        notificationUtils.showIntentNotification(getString(R.string.app_name));
                        if (childHandler.hasMessages(ALARM_SETUP_SERVICES)) {
                            childHandler.removeMessages(ALARM_SETUP_SERVICES);
                        }
                        Log.d("TempSense" ,"进入后台");
                    }
                    break;
                // Resubscribes to the thermometer's services. It repeats every 120000 ms (2
                // minutes) only in 300-second mode while in the foreground.
                case ALARM_SETUP_SERVICES:
                    if (mThermometer != null && mBLEService != null) {
                        mThermometer.setupServices(null, true);
                        if (!modelInt && !appStatus) {
                            childHandler.sendEmptyMessageDelayed(ALARM_SETUP_SERVICES, 120000);  //120秒更新一次
                        }
                        Log.d("TempSense" ,"setupServices");
                    }
                    break;
                case ALARM_TEMP_DATA:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        sortData(bundle);
                    }
                    break;
                // Re-reads MODEL_SET, sets intervalStatus and falls through, so the interval is
                // written again with the fresh mode.
                case ALARM_RELOAD_INTERVAL:
                    modelInt = mSP.getBoolean("MODEL_SET", true);
                    intervalStatus = true;
                    // falls through to apply the interval
                case ALARM_SET_INTERVAL:
                    if (mThermometer != null) {
                        // Sends 10 when modelInt is true and 300 otherwise. These are the same
                        // steps setTempData adds to overTempTime.
                        mThermometer.setInterval(intervalStatus, modelInt ? 10 : 300);
                        // Removes any pending refresh before scheduling a new one, so only one
                        // refresh loop runs at a time.
                        if (childHandler.hasMessages(ALARM_SETUP_SERVICES)) {
                            childHandler.removeMessages(ALARM_SETUP_SERVICES);
                        }
                        if (!modelInt && !appStatus) {
                            childHandler.sendEmptyMessageDelayed(ALARM_SETUP_SERVICES, 120000);  //120秒更新一次
                        }
                        intervalStatus = false;
                    }
                    break;
                // Connect timeout: no reading arrived during the wait. The device is disconnected,
                // the session is reset through case 13, and the "not connected" text is shown.
                case ALARM_TIMER_SIX:
                    if (scanBtn != null && scanBtn.isScan()) {
                        scanBtn.stopScan();
                    }
                    if (mThermometer != null) {
                        mThermometer.disconnect();
                    }
                    changeScanBtnStatus(13);
                    mUIHandler.sendEmptyMessage(ALARM_BUTTON_COLOR);
                    break;
                // Shows uptime, adds one and reschedules itself every second. It stops only when
                // case 5, case 13 or a new uptime read removes it.
                case ALARM_CONNECT_UPTIME:
                    mUIHandler.sendEmptyMessage(ALARM_UPTIME_SET);
                    uptime += 1;
                    childHandler.sendEmptyMessageDelayed(ALARM_CONNECT_UPTIME, 1000);
                    break;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * Registers every receiver and observer that onDestroy unregisters and binds the service. It
     * applies the volume and brightness checks once at start.
     */
    private void registerCheck() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, filter);
        IntentFilter bleFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBLEReceiver, bleFilter);
        IntentFilter soundFilter = new IntentFilter();
        soundFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mSoundReceiver, soundFilter);
        checkSound();

        this.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, mBrightnessMode);
        this.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, mBrightnessMode);
        this.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                mBrightnessMode);
        checkScreen();

        // Binds with BIND_AUTO_CREATE. startBLEService also starts the service, and under Android
        // rules a started service keeps running after the unbindService in onDestroy.
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BLESERVICE_SCAN_EVENT");
        registerReceiver(mScanEventReceiver, intentFilter);
        registerReceiver(mThermometerEventReceiver, makeGattUpdateIntentFilter());
        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        lockFilter.addAction(Intent.ACTION_SCREEN_ON);
        lockFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(LockScreenReceiver, lockFilter);
    }

    /**
     * Below API 18, where Bluetooth LE is not available, it shows a notice that exits the app when
     * closed. From API 23 it asks for runtime permissions first. From 18 to 22 it starts the
     * service directly.
     */
    private synchronized void checkVersion() {
        if (Build.VERSION.SDK_INT < 18) {
            String version_release = Build.VERSION.RELEASE;
            String device_model = Build.MODEL;

            if (mAlertView == null) {
                checkState = true;
                mAlertView = new AlertView(getString(R.string.hint),
                        device_model + getString(R.string.before_per_hint) + version_release + getString(R.string.later_per_hint),
                        getString(R.string.ok), null, null,
                        this, AlertView.Style.Alert, null);
                mAlertView.show();
                mAlertView.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mAlertView = null;
                        checkState = false;
                        AppManager.AppExit(MainActivity.this);
                    }
                });
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermission();
        } else {
            startBLEService();
        }
    }

    /**
     * Collects the missing permissions and explains them in an action sheet. The request is sent
     * only when the sheet is dismissed. With nothing missing, it starts the service at once.
     */
    private void requestPermission() {
        final List<String> permissionsList = new ArrayList<>();
        final View permissionView = View.inflate(this, R.layout.layout_permission, null);
        TextView sdcard = (TextView) permissionView.findViewById(R.id.sdcard_permission);
        TextView calendar = (TextView) permissionView.findViewById(R.id.calendar_permission);
        TextView location = (TextView) permissionView.findViewById(R.id.location_permission);
        TextView camera = (TextView) permissionView.findViewById(R.id.camera_permission);
        // A row becomes visible only when addPermission returns true. Every missing permission
        // still joins the request. For example, a camera permission denied before, so that a
        // rationale is due, is requested but its row stays hidden.
        if (addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            location.setVisibility(View.VISIBLE);
        }
        if (addPermission(permissionsList, Manifest.permission.READ_CALENDAR)) {
            calendar.setVisibility(View.VISIBLE);
        }

        if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            sdcard.setVisibility(View.VISIBLE);
        }

        if (addPermission(permissionsList, Manifest.permission.CAMERA)) {
            camera.setVisibility(View.VISIBLE);
        }
        if (permissionsList.size() > 0) {
            if (mAlertView == null) {
                checkState = true;
                mAlertView = new AlertView(getString(R.string.hint), getString(R.string.permission_msg), getString(R.string.ok), null, null,
                        MainActivity.this, AlertView.Style.ActionSheet, null);
                mAlertView.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        checkState = false;
                        mAlertView = null;
                        ((ViewGroup)permissionView.getParent()).removeView(permissionView);
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_REQUEST_COARSE);
                        }
                    }
                });
                mAlertView.addExtView(permissionView);
                mAlertView.show();
            }
        } else {
            startBLEService();
        }
    }

    /**
     * Adds a permission to the list whenever it is not granted (API 23 and up). It returns true
     * only if no rationale is due.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void startBLEService() {
        Intent bleServiceIntent = new Intent(this, BLEService.class);
        startService(bleServiceIntent);
    }

    /**
     * Starts from all four permissions treated as granted and overwrites them with this round's
     * results. Permissions not asked for therefore count as granted. The service starts only if
     * all four come out granted; otherwise a limited-function notice is shown and the service
     * stays stopped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CALENDAR, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    startBLEService();
                } else {
                    if (mAlertView == null) {
                        checkState = true;
                        mAlertView = new AlertView(getString(R.string.hint), getString(R.string.msg_limited), getString(R.string.ok), null, null,
                                MainActivity.this, AlertView.Style.ActionSheet, null);
                        mAlertView.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                checkState = false;
                                mAlertView = null;
                            }
                        });
                        mAlertView.show();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Two taps count as one double tap when they are at most 200 ms apart and the squared distance
     * is under 10000, meaning under 100 px. For example, dx=60 and dy=70 give 3600+4900=8500,
     * which counts.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstUp, MotionEvent secondDown) {
        boolean result = false;
        long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime <= 200) {
            int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
            int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
            result = (deltaX * deltaX + deltaY * deltaY) < 10000;
        }
        return result;
    }

    /**
     * Compares the raw screen x with the graph's getStartX. Touches right of it are taps and
     * touches left of it are swipes.
     */
    private boolean inRangeOfView(MotionEvent ev) {
        return ev.getRawX() > tempGraphView.getStartX();
    }

    /**
     * Handles state and data events only for the address of the chosen deviceInfo; events from
     * other devices are dropped.
     */
    private final BroadcastReceiver mThermometerEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null || action.equals("")) {
                return;
            }
            if ("BLEDEVICE_EVENT".equals(action)) {
                final int event = intent.getIntExtra("EXTRA_EVENT_TYPE", 0);
                final String device = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
                if (event == BLEDevice.EVENT_STATE_CHANGE && device != null
                        && deviceInfo != null && deviceInfo.Address != null
                        && device.equals(deviceInfo.Address)) {
                    int state = intent.getIntExtra("EXTRA_DEVICE_STATE", 0);
                    // Arms one timeout of Config.STATE_CONNECTING_WAIT minutes, which any reading
                    // cancels. Any open temperature alarm is closed, and warnIndex is reset so the
                    // next excursion alarms again.
                    if (state == BLEDevice.STATE_CONNECTING && mBLEService != null) {
                        Log.d("TempSense" ,"正在连接");
                        if (childHandlerSix) {   //等待期间没有数据则断开
                            mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                            warnIndex = 0;
                            childHandlerSix = false;
                            childHandler.sendEmptyMessageDelayed(ALARM_TIMER_SIX, Config.STATE_CONNECTING_WAIT * 60 * 1000);
                        }
                    } else if (state == BLEDevice.STATE_CONNECTED && mBLEService != null) {
                        Log.d("TempSense" ,"已连接");
                        // The link is up: case 6 fixes the graph window, sets the interval and
                        // moves to state 7.
                        changeScanBtnStatus(6);
                    } else if (state == BLEDevice.STATE_DISCONNECTED && mBLEService != null) {
                        Log.d("TempSense" ,"已经断开连接");
                        shutDownStatus = true;
                    } else if (state == BLEDevice.STATE_DISCONNECTING && mBLEService != null) {
                        Log.d("TempSense" ,"正在断开连接");
                    } else if (state == BLEDevice.STATE_RECONNECTING && mBLEService != null) {
                        Log.d("TempSense" ,"正在重连");
                        // The first reconnecting event of a cycle writes a log line and goes to
                        // case 5, which arms ALARM_RECONNECTING. If the link returns first, case 6
                        // cancels it.
                        if (childHandlerSeven) {
                            mThermometer.writeLog("STATE_RECONNECTING:" + TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                            childHandlerSeven = false;
                            changeScanBtnStatus(5);
                        }
                    } else if (state == BLEDevice.STATE_SHUTDOWN && mBLEService != null) {
                        if (textScan != null) {
                            textScan.setColorAndText(false, R.string.device_closed);
                        }
                        changeScanBtnStatus(13);
                        shutDownStatus = true;
                        // A result message that is already pending from case 11 is moved to one
                        // second from now, so the progress dialog closes quickly.
                        if (mUIHandler.hasMessages(ALARM_SHUT_DOWN)) {
                            mUIHandler.removeMessages(ALARM_SHUT_DOWN);
                            mUIHandler.sendEmptyMessageDelayed(ALARM_SHUT_DOWN, 1000);
                        }
                    } else if (state == BLEDevice.STATE_SHUTTING_DOWN && mBLEService != null) {
                        Log.d("TempSense" ,"正在关闭");
                    }
                }
            } else if ("THERMOMETER_EVENT".equals(action)) {
                final String device = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
                if (deviceInfo == null || device == null || deviceInfo.Address == null || !device.equals(deviceInfo.Address)) {
                    return;
                }
                int event = intent.getIntExtra("EXTRA_EVENT_TYPE", 0);
                switch (event) {
                    case Thermometer.EVENT_TEMPERATURE:
                        // Channel defaults to 10, which marks a two-probe reading with separate
                        // EXTRA_TEMP0 and EXTRA_TEMP1 values.
                        int channel = intent.getIntExtra("EXTRA_CHANNEL", 10);
                        long timeStamp = intent.getLongExtra("EXTRA_TIMESTAMP", 10L);
                        int battery = intent.getIntExtra("EXTRA_BATTERY", 100);
                        Log.d("TempSense" ,"Battery:" + battery);
                        double temp;
                        if (channel == 10) {
                            double temp0 = intent.getDoubleExtra("EXTRA_TEMP0", 0);
                            double temp1 = intent.getDoubleExtra("EXTRA_TEMP1", 0);
                            Log.d("TempSense" ,"temp0:" + temp0);
                            Log.d("TempSense" ,"temp1:" + temp1);
                            // If either probe is above TEMP_ERROR, the lower value is used;
                            // otherwise the higher one. For example, 36.5 and 37.1 with both at or
                            // below TEMP_ERROR give 37.1.
                            if (temp0 > BLEService.TEMP_ERROR || temp1 > BLEService.TEMP_ERROR) {
                                if (temp0 < temp1) {
                                    temp = temp0;
                                } else {
                                    temp = temp1;
                                }
                            } else {
                                temp = temp0 > temp1 ? temp0 : temp1;
                            }
                        } else {
                            temp = intent.getDoubleExtra("EXTRA_TEMPERATURE", 0);
                        }

                        Log.d("TempSense" ,"temp:" + temp);

                        // Any reading ends the connect timeout and allows it to be armed again.
                        if (childHandler.hasMessages(ALARM_TIMER_SIX)) {
                            childHandler.removeMessages(ALARM_TIMER_SIX);
                        }
                        childHandlerSix = true;

                        // A reading at or above TEMP_EX is queued with the fixed value 5.0 in
                        // place of the measured one.
                        if (temp >= BLEService.TEMP_EX) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("timeStamp", timeStamp);
                            bundle.putDouble("temp", 5.0);
                            Message message = new Message();
                            message.what = ALARM_TEMP_DATA;
                            message.setData(bundle);
                            childHandler.sendMessage(message);
                        } else if (temp == -1.0) {
                            mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                            warnIndex = 0;
                            changeScanBtnStatus(10);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("timeStamp", timeStamp);
                            bundle.putDouble("temp", temp);
                            Message message = new Message();
                            message.what = ALARM_TEMP_DATA;
                            message.setData(bundle);
                            childHandler.sendMessage(message);
                        }
                        break;
                    case Thermometer.EVENT_DEVICE_SETUP_FAILED:
                        Log.d("TempSense" ,"Set up failed");
                        break;
                    case Thermometer.EVENT_READ_UPTIME:
                        // A new uptime removes the old ticker and restarts from the reported
                        // value. A negative value leaves the ticker stopped.
                        if (childHandler.hasMessages(ALARM_CONNECT_UPTIME)) {
                            childHandler.removeMessages(ALARM_CONNECT_UPTIME);
                        }
                        uptime = intent.getLongExtra("EXTRA_UPTIME", 0);
                        if (uptime >= 0) {
                            childHandler.sendEmptyMessage(ALARM_CONNECT_UPTIME);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs on the worker thread. The reading is checked against the sensor range first (TEMP_MIN
     * or TEMP_EX, then TEMP_ERROR), then against the user thresholds in the display unit. Alarm
     * and status text go through mUIHandler.
     */
    private void updateTemperatureView(Bundle bundle) {
        long timeStamp = bundle.getLong("timeStamp", 0) * 1000;
        double tempClone = bundle.getDouble("temp", 0);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (tempClone < BLEService.TEMP_MIN || tempClone == BLEService.TEMP_EX) {
            sb.append(getString(R.string.temp_low));
            // An alarm of one kind fires once and repeats only after warnIndex has changed to
            // another kind.
            if (warnIndex != 7) {
                mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                warnInfo = null;
                String msg = getString(R.string.temp_position) + "\n" + TimeUtils.longToString(timeStamp, "yyyy-MM-dd HH:mm:ss");
                Message message = new Message();
                message.what = ALARM_WARN;
                message.obj = msg;
                // Sent 2000 ms after the ALARM_TEMP_COLOR above, so any earlier alarm dialog is
                // closed before the new one opens.
                mUIHandler.sendMessageDelayed(message, 2000);
                warnIndex = 7;
            }
        } else if (tempClone > BLEService.TEMP_ERROR) {
            sb.append(getString(R.string.temp_high));
            if (warnIndex != 8) {
                mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                warnInfo = null;
                String msg = getString(R.string.temp_position) + "\n" + TimeUtils.longToString(timeStamp, "yyyy-MM-dd HH:mm:ss");
                Message message = new Message();
                message.what = ALARM_WARN;
                message.obj = msg;
                mUIHandler.sendMessageDelayed(message, 2000);
                warnIndex = 8;
            }
        } else {

            double lTemperature;
            if (tempInt) {
                lTemperature = tempClone;
            } else {
                lTemperature = TempUtils.convertC2F(tempClone);
            }
            // Both bounds are inclusive. For example, with highTemp at 38.0, a reading of exactly
            // 38.0 raises the high alarm.
            if (lTemperature <= lowTemp) {
                if (warnIndex != 5) {
                    mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                    warnInfo = new WarnInfo(String.valueOf(tempClone), 5);
                    String msg = getString(R.string.temp_local) + " " + String.format("%.2f ", lTemperature) + unit + "\n" + getString(R.string.temp_under) + " " + lowTemp + unit + "\n" + TimeUtils.longToString(timeStamp, "yyyy-MM-dd HH:mm:ss");
                    Message message = new Message();
                    message.what = ALARM_WARN;
                    message.obj = msg;
                    mUIHandler.sendMessageDelayed(message, 2000);
                    warnIndex = 5;
                }
            } else if (lTemperature >= highTemp) {
                if (warnIndex != 6) {
                    mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                    warnInfo = new WarnInfo(String.valueOf(tempClone), 6);
                    String msg = getString(R.string.temp_local) + " " + String.format("%.2f ", lTemperature) + unit + "\n" + getString(R.string.temp_over) + " " + highTemp + unit + "\n" + TimeUtils.longToString(timeStamp, "yyyy-MM-dd HH:mm:ss");
                    Message message = new Message();
                    message.what = ALARM_WARN;
                    message.obj = msg;
                    mUIHandler.sendMessageDelayed(message, 2000);
                    warnIndex = 6;
                }
            } else {
                warnIndex = 0;
                mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
            }
            // The scan button gauge receives the raw reading minus 27; for example, 37.0 becomes
            // 10.0.
            scanBtn.setCurrentCount(tempClone - 25.0 - 2.0);
            sb.append(String.format("%.2f ", lTemperature)).append(unit);

        }
        // The status text goes through mUIHandler because this method runs on the worker thread.
        Message msg1 = new Message();
        msg1.what = ALARM_TEMP_TEXT;
        msg1.obj = sb.toString();
        mUIHandler.sendMessage(msg1);
    }

    /**
     * Runs on the worker thread. A reading more than 150000 ms older than startTime is backlog:
     * zero values are dropped, the rest are shown as text and stored directly under the selected
     * member, with no alarm or graph point. For example, with startTime at 10:00:00, a 09:57:00
     * reading (180000 ms older) is stored directly. Newer readings take the live path.
     */
    private void sortData(Bundle bundle) {
        double temp = bundle.getDouble("temp", 0);
        long timeStamp = bundle.getLong("timeStamp", 0) * 1000;
        long timeDiff = startTime - timeStamp;
        if (timeDiff > 150000) {
            if (temp != 0) {
                String str = String.format("%.2f ", (tempInt ? temp : TempUtils.convertC2F(temp))) + unit;
                Message msg = new Message();
                msg.what = ALARM_TEMP_TEXT;
                msg.obj = str;
                mUIHandler.sendMessage(msg);
                timeStamp = TimeUtils.correctTime(timeStamp);
                if (memberInfo != null) {
                    TempInfo info = new TempInfo(memberInfo.getHeader(), timeStamp, temp);
                    Log.d("TempSense" ,info.toString());
                    mDB.addTemp(info);
                }
            }
        } else {
            updateTemperatureView(bundle);
            setTempData(bundle);
        }
    }

    /**
     * Matches the two actions the service broadcasts for device state and thermometer data.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BLEDEVICE_EVENT");
        intentFilter.addAction("THERMOMETER_EVENT");
        return intentFilter;
    }

    /**
     * Reloads units, thresholds and mode on every resume, so changes made in TempSetAct take
     * effect. The graph and labels are refreshed to match.
     */
    @Override
    public void onResume() {
        super.onResume();
        tempInt = mSP.getBoolean("TEMP_SET", true);
        lowTemp = mSP.getFloat("LOW_TEMP", tempInt ? Config.LOW_TEMP_DEFAULT_SET : Config.LOW_TEMP_DEFAULT_F_SET);
        highTemp = mSP.getFloat("HIGH_TEMP", tempInt ? Config.HIGH_TEMP_DEFAULT_SET : Config.HIGH_TEMP_DEFAULT_F_SET);
        modelInt = mSP.getBoolean("MODEL_SET", true);
        unit = getString(tempInt ? R.string.unit_1 : R.string.unit_2);
        mUIHandler.sendEmptyMessage(ALARM_TEMP_HIGHEST);
        labelOverTempTV.setText(getString(R.string.temp_over) + " " + highTemp + unit + ":");
        long currentTime = TimeUtils.correctTime(TimeUtils.currentTime());
        if (currentTime > lastTime && change == 0) {
            startTime = currentTime;
            // Only when idle and once the clock has passed lastTime is the window reset to
            // 10800000 ms (3 hours) from now. For example, 09:00 gives 09:00–12:00.
            lastTime = startTime + 10800000;
        }
        tempGraphView.setWarnValue(highTemp, lowTemp);
        tempGraphView.setSetting(tempInt, 0);
        showData(null);
    }

    /**
     * Timestamp of the previous live reading. setTempData compares each new one against it to
     * decide when to store the pending record.
     */
    long mTimeStamp = 0;

    /**
     * A null bundle ends the session: the pending record is stored and the totals and graph are
     * cleared. A reading updates the over-threshold time and the session highest, stores the
     * pending record when due, and plots only readings that raise the pending value.
     */
    public void setTempData(Bundle bundle) {
        if (bundle == null) {
            overTempTime = 0;
            connectStatus = false;
            if (tempInfo != null) {
                mDB.addTemp(tempInfo);
                Log.d("TempSense" ,"Save Data" + tempInfo.toString());
                tempInfo = null;
                saveTemp = 0;
            }
            currentTempHighest = 0;
            currentData = new ArrayList<>();
            mUIHandler.sendEmptyMessage(ALARM_TEMP_SET);
            mUIHandler.sendEmptyMessage(ALARM_TEMP_HIGHEST);
            showData(null);
        } else {

            long timeStamp = TimeUtils.correctTime(bundle.getLong("timeStamp", 0) * 1000);

            double temperature = bundle.getDouble("temp", 0);
            // Readings at or below 0, or at or above TEMP_ERROR, are replaced by
            // Config.LOW_TEMP_DEFAULT before any statistics.
            if (temperature <= 0 || temperature >= BLEService.TEMP_ERROR) {
                temperature = Config.LOW_TEMP_DEFAULT;
            }
            double mTemperature;
            if (tempInt) {
                mTemperature = temperature;
            } else {
                mTemperature = TempUtils.convertC2F(temperature);
            }
            if (mTemperature > highTemp) {
                // For example, in 300-second mode three readings above highTemp add 900 to
                // overTempTime.
                overTempTime += modelInt ? 10 : 300;
                mUIHandler.sendEmptyMessage(ALARM_TEMP_SET);
            }
            if (currentTempHighest < temperature) {
                currentTempHighest = temperature;
                mUIHandler.sendEmptyMessage(ALARM_TEMP_HIGHEST);
            }

            // Readings 300000 ms or more apart store the previous record each time. Readings 10 s
            // apart keep one pending record that only rises until such a gap or a session reset
            // stores it.
            if (tempInfo != null && (timeStamp - mTimeStamp) >= 300000) {
                mDB.addTemp(tempInfo);
                Log.d("TempSense" ,"Save Data" + tempInfo.toString());
                tempInfo = null;
                saveTemp = 0;
            }
            mTimeStamp = timeStamp;
            // A lower reading neither replaces the pending record nor reaches the graph, so the
            // graph shows rising peaks.
            if (temperature > saveTemp) {
                if (memberInfo != null) {
                    saveTemp = temperature;
                    tempInfo = new TempInfo(memberInfo.getHeader(), timeStamp, temperature);
                    final TempInfo shownInfo = tempInfo;
                    // The record is captured in shownInfo because the next worker message may set
                    // tempInfo to null before this runs on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(shownInfo);
                        }
                    });
                }
            }

        }
    }

    /**
     * Plays the alarm sound and shows the message. The sound stops and tempWarnState clears when
     * the dialog is dismissed, including a dismiss by ALARM_TEMP_COLOR.
     */
    private void tempWarnAlert(String msg) {
        if (mAlertView == null) {
            tempWarnState = true;
            SoundUtils.playTempAlert(this);
            mAlertView = new AlertView(getString(R.string.hint), msg, getString(R.string.ok), null, null,
                    this, AlertView.Style.Alert, null);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                    SoundUtils.stop();
                    tempWarnState = false;
                }
            });
        }
    }

    /**
     * Picking the listed item starts a new scan through case 0. Position -1 only restores the idle
     * text.
     */
    private void showDeviceFinished() {
        if (mAlertView == null) {
            mAlertView = new AlertView(getString(R.string.hint_device_finished),
                    null, getString(R.string.ok), null, new String[]{getString(R.string.ok_finished)},
                    MainActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mAlertView = null;
                    if (position != -1) {
                        changeScanBtnStatus(0);
                    } else {
                        if (textScan != null) {
                            textScan.setColorAndText(false, MainActivity.this.getString(R.string.scan_start));
                        }
                    }
                }
            });
            mAlertView.show();
        }
    }

    /**
     * change: -2 蓝牙关闭, 0 空闲, 1 搜索中, 4 连接中, 7 已连接
     */
    private void changeScanBtnStatus(int status) {
        // Each status code is one step of the connection flow, and several steps also set change.
        // -1 dispatches a scan-button tap, 0 starts a scan, 3 handles scan end, 4 connects, 6
        // marks connected, 9 disconnects, 11 shuts down and 13 resets.
        switch (status) {
            // Scan-button tap. In state -2 it asks to switch Bluetooth on. In 0 it scans and opens
            // the list on the first result. In 1 it reopens the list, and in 7 it shows device
            // info. In state 4 it does nothing.
            case -1:
                if (change == -2) {
                    if (!mBLEService.getAdapter().isEnabled()) {
                        Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(mIntent, REQUEST_CODE_BLUETOOTH_ON);
                    }
                } else {
                    if (change == 0) {
                        deviceStatus = true;
                        changeScanBtnStatus(0);
                    } else if (change == 1) {
                        changeScanBtnStatus(1);
                    } else if (change == 7) {
                        changeScanBtnStatus(7);
                    }
                }
                break;
            // Scans for mPeriod on both the button animation and the service, then moves to state
            // 1.
            case 0:
                if (textScan != null) {
                    textScan.setColorAndText(false, getString(R.string.scan_go));
                }
                if (scanBtn != null && !scanBtn.isScan()) {
                    scanBtn.startScan(mPeriod);
                }
                if (mBLEService != null) {
                    mBLEService.startScan(mPeriod);
                }
                change = 1;
                break;
            case 1:
                deviceStatus = false;
                showDeviceList();
                break;
            // Scan finished. With results, the list stays open for a choice. With none, the state
            // goes back to idle and any open list closes.
            case 3:
                if (change == 1) {
                    if (scanBtn != null && scanBtn.isScan()) {
                        scanBtn.stopScan();
                    }
                    if (deviceListAdapter != null && deviceListAdapter.getCount() > 0) {
                        if (textScan != null) {
                            textScan.setColorAndText(false, getString(R.string.device_select));
                        }
                        showDeviceList();
                        scan_finished = true;
                    } else {
                        change = 0;
                        if (textScan != null) {
                            textScan.setColorAndText(false, getString(R.string.device_no));
                        }
                        scan_finished = false;
                        if (mAlertView != null && mAlertView.isShowing()) {
                            mAlertView.dismiss();
                        }
                    }
                }
                break;
            // Connects to the chosen deviceInfo. The scan is stopped only if it has not already
            // ended. The list is cleared, and the button animates while connecting.
            case 4:
                change = 4;
                if (!scan_finished) {
                    if (mBLEService != null) {
                        mBLEService.stopScan();
                    }
                    if (scanBtn != null && scanBtn.isScan()) {
                        scanBtn.stopScan();
                    }
                }
                deviceListAdapter.clear();
                deviceListAdapter.notifyDataSetChanged();
                if (scanBtn != null) {
                    scanBtn.startScan(mPeriod);
                }
                if (textScan != null) {
                    textScan.setColorAndText(false, getString(R.string.connect_go));
                }
                if (mBLEService != null && deviceInfo != null) {
                    mThermometer = mBLEService.getThermometer(deviceInfo);
                    mThermometer.connect();
                }
                break;
            // Link lost: the uptime ticker and the refresh loop pause. The reconnect prompt is
            // scheduled for Config.STATE_RECONNECTING_WAIT minutes later.
            case 5:
                if (childHandler.hasMessages(ALARM_CONNECT_UPTIME)) {
                    childHandler.removeMessages(ALARM_CONNECT_UPTIME);
                }
                if (childHandler.hasMessages(ALARM_SETUP_SERVICES)) {
                    childHandler.removeMessages(ALARM_SETUP_SERVICES);
                }
                mUIHandler.sendEmptyMessageDelayed(ALARM_RECONNECTING, Config.STATE_RECONNECTING_WAIT * 60 * 1000);
                break;
            // Link up. On the first connect of a session the window is set to 2.5 hours, for
            // example 10:00–12:30. A reconnect keeps the old window.
            case 6:
                shutDownStatus = false;
                if (!connectStatus) {
                    startTime = TimeUtils.correctTime(TimeUtils.currentTime());
                    lastTime = startTime + 7200000 + 1800000;
                    connectStatus = true;
                }
                if (textScan != null && childHandlerSeven) {
                    textScan.setColorAndText(false, getString(R.string.connect_wait));
                }

                if (scanBtn != null && scanBtn.isScan()) {
                    scanBtn.stopScan();
                }
                if (scanBtn != null) {
                    scanBtn.setColorStatus(true);
                }
                childHandler.sendEmptyMessage(ALARM_SET_INTERVAL);
                // After a reconnect, a prompt still pending is cancelled. If the prompt has
                // already fired, whatever dialog is open is dismissed.
                if (!childHandlerSeven) {
                    if (mUIHandler.hasMessages(ALARM_RECONNECTING)) {
                        mUIHandler.removeMessages(ALARM_RECONNECTING);
                    } else {
                        if (mAlertView != null) {
                            mAlertView.dismiss();
                        }
                    }
                    childHandlerSeven = true;
                }
                change = 7;
                break;
            case 7:
                showDeviceInfo();
                break;
            // Disconnects only if the device has not already shut down, then resets through case
            // 13.
            case 9:
                if (!shutDownStatus) {
                    if (mThermometer != null) {
                        mThermometer.disconnect();
                    }
                }
                if (textScan != null) {
                    textScan.setColorAndText(false, R.string.scan_start);
                }
                changeScanBtnStatus(13);
                break;
            // Device-finished path: shows the finished dialog and text, then resets the session.
            case 10:
                showDeviceFinished();
                if (textScan != null) {
                    textScan.setColorAndText(false, R.string.device_finished);
                }
                changeScanBtnStatus(13);
                break;
            // Shows a blocking progress dialog and sends the shutdown command. The result is
            // reported after 15 s, or one second after a shutdown event.
            case 11:
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                progressDialog.setContentView(R.layout.view_progress);
                if (mBLEService != null && mThermometer != null) {
                    mThermometer.shutdownDevice();
                }
                mUIHandler.sendEmptyMessageDelayed(ALARM_SHUT_DOWN, 15 * 1000);
                break;
            // Reconnects the same thermometer after the user confirms the reconnect prompt.
            case 12:
                if (mBLEService != null) {
                    mThermometer.connect();
                }
                if (scanBtn != null) {
                    scanBtn.setColorStatus(false);
                    scanBtn.startScan(mPeriod);
                }
                break;
            // Full reset. Pending status text is dropped so a stale reading does not overwrite the
            // idle text. All timers and flags are cleared, the pending record is stored through
            // setTempData(null), and the state returns to 0.
            case 13:
                if (mUIHandler.hasMessages(ALARM_TEMP_TEXT)) {
                    mUIHandler.removeMessages(ALARM_TEMP_TEXT);
                }
                if (childHandler.hasMessages(ALARM_TIMER_SIX)) {
                    childHandler.removeMessages(ALARM_TIMER_SIX);
                }
                childHandlerSix = true;
                if (mUIHandler.hasMessages(ALARM_RECONNECTING)) {
                    mUIHandler.removeMessages(ALARM_RECONNECTING);
                }
                childHandlerSeven = true;
                if (childHandler.hasMessages(ALARM_CONNECT_UPTIME)) {
                    childHandler.removeMessages(ALARM_CONNECT_UPTIME);
                }
                if (childHandler.hasMessages(ALARM_SETUP_SERVICES)) {
                    childHandler.removeMessages(ALARM_SETUP_SERVICES);
                }
                mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                setTempData(null);
                uptime = 0;
                if (scanBtn != null) {
                    scanBtn.reset();
                }
                mUIHandler.sendEmptyMessage(ALARM_UPTIME_SET);
                change = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Shown when the reconnect wait expires. It plays the alarm and names the device serial.
     * Cancel (-1) disconnects; confirming reconnects.
     */
    private void showAgainConfirm() {
        if (mAlertView == null && deviceInfo != null) {
            SoundUtils.playTempAlert(MainActivity.this);
            mAlertView = new AlertView(getString(R.string.hint), getString(R.string.nsg_connect_ag) + " " + deviceInfo.Serial, getString(R.string.cancel), null, new String[]{getString(R.string.ok)}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == -1) {
                        changeScanBtnStatus(9);
                    } else {
                        changeScanBtnStatus(12);
                    }
                }
            });
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                    SoundUtils.stop();
                }
            });
            mAlertView.show();
        }
    }


    /**
     * Handles the buttons bound by ButterKnife. The toolbar menu opens only when a member is
     * selected.
     */
    @OnClick({R.id.add_empty, R.id.scan_btn, R.id.temp_set_iv, R.id.operate_toolbar_iv, R.id.about})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_empty:
                IntentUtils.in(this, MemberAddAct.class, null);
                break;
            case R.id.about:
                Bundle bundle = new Bundle();
                bundle.putSerializable("MemberInfo", memberInfo);
                IntentUtils.in(this, AboutAct.class, bundle);
                break;
            case R.id.scan_btn:
                // Acts on the tap only when scanBtn reports that it accepts one.
                if (scanBtn.isScanClick()) {
                    changeScanBtnStatus(-1);
                }
                break;
            case R.id.temp_set_iv:
                IntentUtils.in(this, TempSetAct.class, null);
                break;
            case R.id.operate_toolbar_iv:
                if (memberInfo != null) {
                    menuWindow.showPopupWindow(operateToolBar);
                } else {
                    toast(getString(R.string.user_no));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the history chart for the selected member with a centre fade-in. Its result arrives in
     * the else branch of onActivityResult.
     */
    private void showHistoryTempChartView() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("MemberInfo", memberInfo);
        Intent newIntent = new Intent(MainActivity.this, HistoryTempAct.class);
        newIntent.putExtras(bundle);
        MainActivity.this.startActivityForResult(newIntent, 2016);
        MainActivity.this.overridePendingTransition(R.anim.fade_in_center, 0);
    }


    /**
     * Reuses the prepared result view and adapter. Dismissing after a finished scan clears the
     * results and goes back to idle. Dismissing during a scan leaves the scan running.
     */
    public void showDeviceList() {
        if (mAlertView == null) {
            mAlertView = new AlertView(getString(R.string.ble_hint), null, getString(R.string.cancel), null,
                    null, this, AlertView.Style.Alert, null);
            mAlertView.addExtView(deviceResultView);
            scanResultList.setAdapter(deviceListAdapter);
            deviceListAdapter.notifyDataSetChanged();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ViewGroup)deviceResultView.getParent()).removeView(deviceResultView);
                    mAlertView = null;
                    if (scan_finished && change == 1) {
                        if (textScan != null) {
                            textScan.setColorAndText(false, MainActivity.this.getString(R.string.scan_start));
                        }
                        deviceListAdapter.clear();
                        deviceListAdapter.notifyDataSetChanged();
                        change = 0;
                        scanResultText.setVisibility(View.VISIBLE);
                        scan_finished = false;
                    }
                }
            });
            mAlertView.show();
        }
    }

    /**
     * Member taps switch the member only when idle or with Bluetooth off. Device taps connect only
     * to thermometer-type entries.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.member_list:
                if (mSlidingLayout != null && mSlidingLayout.isOpen()) {
                    mSlidingLayout.closePane();
                }
                // A tap on the member already selected also goes to notSwitch.
                if ((memberAdapter.getSelected() != position) && (change == 0 || change == -2)) {
                    memberInfo = (MemberInfo) memberAdapter.getItem(position);
                    if (memberInfo != null) {
                        titleToolbar.setText(memberInfo.getName());
                        memberAdapter.clear(position);
                        mSP.edit().putInt("MEMBER_POSITION", position).apply();
                    }
                } else {
                    notSwitch(getString(R.string.member_not_switch));
                }
                break;
            case R.id.device_list:
                deviceInfo = deviceListAdapter.getDevice(position);
                if (deviceInfo != null) {
                    if (deviceInfo.Type == DeviceInfo.TYPE_THERMOMETER) {
                        // deviceInfo is read before the dismiss, whose listener may clear the
                        // adapter and set change to 0. Case 4 then sets change to 4.
                        if (mAlertView != null && mAlertView.isShowing()) {
                            mAlertView.dismiss();
                        }
                        changeScanBtnStatus(4);
                    } else {
                        Utils.showS(getString(R.string.unsupported_device));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows its message only while connected (7). In any other state the call does nothing.
     */
    private void notSwitch(String msg) {
        if (mAlertView == null && change == 7) {
            mAlertView = new AlertView(getString(R.string.hint), msg, getString(R.string.ok), null, null,
                    this, AlertView.Style.Alert, null);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                }
            });
        }
    }

    /**
     * While connected, shows the device serial in an action sheet whose only item (position 0)
     * disconnects through case 9.
     */
    private void showDeviceInfo() {
        if (mAlertView == null && deviceInfo != null && change == 7) {
            mAlertView = new AlertView(getString(R.string.hint), "TS- " + deviceInfo.Serial + " " + getString(R.string.device_connect), getString(R.string.cancel), null,
                    new String[]{getString(R.string.device_connect_no)}, MainActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        changeScanBtnStatus(9);
                    }
                }
            });
            mAlertView.setCancelable(true);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                }
            });
        }
    }

    /**
     * Offers power-off only while connected with a thermometer in hand; otherwise it shows a hint.
     * Confirming runs case 11.
     */
    public void shutDown() {
        if (change == 7 && mBLEService != null && mThermometer != null) {
            if (mAlertView == null) {
                mAlertView = new AlertView(getString(R.string.hint), getString(R.string.msg_close_device), getString(R.string.cancel), null,
                        new String[]{getString(R.string.ok)}, MainActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        mAlertView = null;
                        if (position != -1) {
                            changeScanBtnStatus(11);
                        }
                    }
                });
                mAlertView.show();
            }
        } else {
            Utils.showS(getString(R.string.t_close_device));
        }
    }

    /**
     * Handles the Bluetooth-enable answer, plus member results recognised by resultCode from any
     * other request. An edited member replaces the entry with the same header in place; a new one
     * is appended. For example, with A, B, C and B edited, index 1 is replaced. During a session
     * the current selection is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            switch (resultCode) {
                case RESULT_OK:
                    if (textScan != null) {
                        textScan.setColorAndText(false, R.string.scan_start);
                    }
                    change = 0;
                    break;
                case RESULT_CANCELED:
                    if (textScan != null) {
                        textScan.setColorAndText(false, R.string.ble_switch_closed);
                    }
                    change = -2;
                    break;
                default:
                    break;
            }
        } else {
            switch (resultCode) {
                case IdentifyID.ID_MEMBER_ADD_ACT:
                    MemberInfo memberInfo1 = (MemberInfo) data.getExtras().getSerializable("MemberInfo");
                    if (memberInfo1 != null) {
                        int insertAt = memberData.size();
                        for (int i = 0; i < insertAt; i++) {
                            if (memberInfo1.getHeader().equals(memberData.get(i).getHeader())) {
                                memberData.remove(i);
                                insertAt = i;
                                break;
                            }
                        }
                        memberData.add(insertAt, memberInfo1);
                        if (change == 0 || change == -2) {
                            titleToolbar.setText(memberInfo1.getName());
                            memberAdapter.addMember(memberData, insertAt);
                            mSP.edit().putInt("MEMBER_POSITION", insertAt).apply();
                            this.memberInfo = memberInfo1;
                        } else {
                            memberAdapter.addMember(memberData, memberAdapter.getSelected());
                        }
                        if (memberOK.getVisibility() != View.VISIBLE && memberAdapter.getCount() > 0) {
                            memberNO.setVisibility(View.GONE);
                            memberOK.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass is called after the local handling, so BaseActivity sees the result after
        // this screen has updated.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaving the screen cancels a running scan and its list, but an existing connection is left
     * alone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSlidingLayout != null && mSlidingLayout.isOpen()) {
            mSlidingLayout.closePane();
        }
        if (change == 1) {
            if (textScan != null) {
                textScan.setColorAndText(false, getString(R.string.scan_start));
            }
            change = 0;
            if (scanBtn != null && scanBtn.isScan()) {
                scanBtn.stopScan();
            }
            if (mBLEService != null) {
                mBLEService.stopScan();
            }
            scan_finished = false;
            if (mAlertView != null && mAlertView.isShowing()) {
                mAlertView.dismiss();
            }
        }
    }

    /**
     * Static, holding the activity through a WeakReference, so delayed messages do not keep a
     * destroyed activity alive. It carries out every view and dialog change for messages from the
     * second code group.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = mActivity.get();
            switch (msg.what) {
                case ALARM_TEMP_HIGHEST:
                    double highest;
                    if (activity.currentTempHighest == 0) {
                        highest = activity.currentTempHighest;
                    } else {
                        highest = (activity.tempInt ? activity.currentTempHighest : TempUtils.convertC2F(activity.currentTempHighest));
                    }
                    if (activity.highestTemp != null) {
                        activity.highestTemp.setText(String.format("%.2f ", highest) + activity.unit);
                    }
                    break;
                case ALARM_TEMP_SET:
                    String str = TimeUtils.formatTime(activity, activity.overTempTime);
                    if (activity.overTempTV != null) {
                        if (str != null && !str.equals("")) {
                            activity.overTempTV.setText(str);
                        }
                    }
                    break;
                case ALARM_WARN:
                    // Stores the warning if there is one. In the background it posts notification
                    // 10002; in the foreground it opens an alarm dialog unless one is already
                    // active.
                    if (activity.warnInfo != null) {
                        activity.mDB.addWarn(activity.warnInfo);
                    }
                    if (appStatus) {
                        notificationUtils.showNotification(10002, String.valueOf(msg.obj));
                    } else {
                        if (!activity.tempWarnState) {
                            activity.tempWarnAlert(String.valueOf(msg.obj));
                        }
                    }
                    break;
                case ALARM_TEMP_TEXT:
                    if (activity.textScan != null) {
                        // The status text is coloured whenever an alarm kind is active (warnIndex
                        // non-zero).
                        activity.textScan.setColorAndText(activity.warnIndex != 0, String.valueOf(msg.obj));
                    }
                    if (appStatus) {
                        notificationUtils.showIntentNotification(String.valueOf(msg.obj));
                    }
                    break;
                case ALARM_UPTIME_SET:
                    // Uptime 0 shows nothing; otherwise the formatted running time is shown.
                    String str1 = activity.uptime == 0 ? "" : (activity.getString(R.string.service_update) + TimeUtils.formatTime(activity, activity.uptime));
                    if (activity.timeScan != null) {
                        activity.timeScan.setText(str1);
                    }

                    // Raises a one-time notice per device serial once uptime exceeds 86400 s (24
                    // hours). The serial is saved in DEVICE_24H, so the notice is not repeated,
                    // even after a restart.
                    if (!activity.shutDownStatus) {
                        Set<String> stringSet = activity.mSP.getStringSet("DEVICE_24H", new HashSet<String>());
                        if (activity.deviceInfo != null && activity.deviceInfo.Serial != null && !stringSet.contains(activity.deviceInfo.Serial) && activity.uptime > 86400) {
                            activity.mUIHandler.sendEmptyMessage(ALARM_TEMP_COLOR);
                            activity.warnInfo = null;
                            Message msg1 = new Message();
                            msg1.what = ALARM_WARN;
                            msg1.obj = activity.getString(R.string.over_24H);
                            activity.mUIHandler.sendMessageDelayed(msg1, 2000);
                            stringSet.add(activity.deviceInfo.Serial);
                            activity.mSP.edit().putStringSet("DEVICE_24H", stringSet).apply();
                        }
                    }
                    break;
                case ALARM_TEMP_COLOR:
                    if (activity.tempWarnState && activity.mAlertView != null) {
                        activity.mAlertView.dismiss();
                    }
                    break;
                case ALARM_BUTTON_COLOR:
                    activity.textScan.setColorAndText(false, activity.getString(R.string.connect_no));
                    break;
                // The reconnect wait has expired: shows the "connect again" text, posts
                // notification 10002 if in the background, and offers the reconnect prompt.
                case ALARM_RECONNECTING:
                    activity.textScan.setColorAndText(false, R.string.connect_ag);
                    if (appStatus) {
                        String msg1 = activity.getString(R.string.ble_broken) + TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        notificationUtils.showNotification(10002, msg1);
                    }
                    activity.showAgainConfirm();
                    break;
                // Closes the shutdown progress dialog and reports success when shutDownStatus was
                // set by a shutdown or disconnect event.
                case ALARM_SHUT_DOWN:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    if (activity.shutDownStatus) {
                        Utils.showS(activity.getString(R.string.device_closed));
                    } else {
                        Utils.showS(activity.getString(R.string.device_closed_no));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends any active session through case 9, then unregisters every receiver and the observer. An
     * IllegalArgumentException saying the receiver is not registered is ignored; any other one is
     * rethrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (change != 0) {
            changeScanBtnStatus(9);
        }
        try {
            unregisterReceiver(LockScreenReceiver);
            unbindService(mServiceConnection);
            unregisterReceiver(mThermometerEventReceiver);
            unregisterReceiver(mScanEventReceiver);
            if (mBLEReceiver != null) {
                unregisterReceiver(mBLEReceiver);
            }
            if (mBatteryReceiver != null) {
                unregisterReceiver(mBatteryReceiver);
            }
            if (mSoundReceiver != null) {
                unregisterReceiver(mSoundReceiver);
            }
            if (mBrightnessMode != null) {
                this.getContentResolver().unregisterContentObserver(mBrightnessMode);
            }
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }

        // Clears notifications, releases the wake lock taken in onCreate and unbinds the views
        // last.
        notificationUtils.cancelAllNotification();
        WakeLockUtils.releaseCpuLock();
        bind.unbind();
    }

    /**
     * A scan result is listed only when its name is "JM", its company id matches Config.COMPANY_ID
     * and its serial is not blank. The first listed result after a user-started scan opens the
     * device list.
     */
    private final BroadcastReceiver mScanEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            final String action = intent.getAction();

            if ("BLESERVICE_SCAN_EVENT".equals(action)) {
                final int event = intent.getIntExtra("EXTRA_EVENT_TYPE", 0);

                switch (event) {
                    case BLEService.EVENT_SCAN_RESULT:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String name = intent.getStringExtra("EXTRA_DEVICE_NAME");
                                final int companyID = intent.getIntExtra("EXTRA_DEVICE_COMPANY_ID", 0);
                                final String serial = intent.getStringExtra("EXTRA_DEVICE_SERIAL");
                                if (name.equals("JM") && companyID == Config.COMPANY_ID && !serial.trim().equals("")) {
                                    DeviceInfo dev = new DeviceInfo();
                                    dev.Type = intent.getIntExtra("EXTRA_DEVICE_TYPE", 0);
                                    dev.Serial = serial;
                                    dev.Address = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
                                    Log.d("TempSense" ,"DeviceInfo" + dev);
                                    deviceListAdapter.addDevice(dev);
                                    deviceListAdapter.notifyDataSetChanged();
                                    scanResultText.setVisibility(View.GONE);
                                    if (deviceStatus) {
                                        changeScanBtnStatus(1);
                                    }
                                }
                            }
                        });
                        break;
                    // The end of a scan goes to case 3, which acts only while change is still 1.
                    case BLEService.EVENT_SCAN_FINISHED:
                        changeScanBtnStatus(3);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Back closes an open AlertView unless it is the version or permission dialog. Otherwise it
     * closes the side pane, or else stops the sound and asks to exit. Every key-up returns true,
     * so it is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (mAlertView != null && !checkState) {
                mAlertView.dismiss();
                mAlertView = null;
            } else {
                if (mSlidingLayout != null && mSlidingLayout.isOpen()) {
                    mSlidingLayout.closePane();
                } else {
                    SoundUtils.stop();
                    logOut();
                }
            }
        }
        return true;
    }

    /**
     * The negative button carries the OK label and exits through AppManager; the positive button
     * carries the cancel label and only closes the dialog.
     */
    private void logOut() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hint))
                // 设置对话框消息
                .setMessage(getString(R.string.msg_exit))
                // 添加选择按钮并注册监听
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitStatus = false;
                        AppManager.AppExit(MainActivity.this);
                    }
                })
                .setPositiveButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Raises the ring volume to 3 when it is below 20% of maximum, and unmutes notifications at a
     * fifth of maximum. For example, ring 1 of 7 is 14%, so it is set to 3, and a muted
     * notification stream with maximum 15 becomes 3.
     */
    private void checkSound() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (currentVolume * 100 / max < 20) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        }

        int maxNotification = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int currentNotification = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (currentNotification <= 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxNotification / 5, 0);
        }

    }

    /**
     * Acts only in manual brightness mode. When getScreenBrightness reports less than 0.3, it sets
     * the brightness to 76.5f.
     */
    private void checkScreen() {
        int status = ScreenBrightnessUtils.getScreenMode(this);
        if (status == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            float screenBright = ScreenBrightnessUtils.getScreenBrightness(this);
            if (screenBright < 0.3) {
                ScreenBrightnessUtils.setScreenBrightness(this, 76.5f);
            }
        }
    }
}
