/*
 * Lists the events of a local calendar named TempSense in the system calendar provider and hands
 * adding and viewing to the system calendar app. On each resume, if the com.android.calendar
 * package exists, a background job finds or creates that calendar (selectCalendarAccount falling
 * back to initCalendars). The job then reads its events that are not marked deleted and posts the
 * ID and title pairs to the main thread, where the adapter's list is replaced. The add icon
 * launches an insert intent carrying calendarID, and tapping a row opens that event by its ID.
 * Coming back to this screen runs onResume again, which reloads the list.
 */
package com.prilatec.tempsense.acts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.adapter.EventAlterAdapter;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventAlterAct extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolBar;
    @BindView(R.id.operate_toolbar_iv)
    ImageView operateToolBar;
    @BindView(R.id.event_alter_lv)
    ListView eventAlterLv;
    @BindView(R.id.hint_event_alter_tv)
    TextView hintEventAlterTv;
    private Unbinder bind;
    /**
     * Written by the background job and read by jumpCalendarInsert on the main thread. It is null
     * before the first job sets it, and "" when the calendar could not be created.
     */
    private String calendarID;
    /**
     * The same instance is held by the adapter. It is changed only on the main thread, and each
     * map has the keys "EventID" and "EventTitle".
     */
    private List<Map<String, String>> eventAlterList = new ArrayList<>();
    private EventAlterAdapter eventAlterAdapter;
    private Handler handler = new Handler();

    private static Uri calendarURL = CalendarContract.Calendars.CONTENT_URI;
    private static Uri calendarEventURL = CalendarContract.Events.CONTENT_URI;
    /**
     * Code below reads entries by position (0 ID, 1 NAME, 2 ACCOUNT_NAME, 3 ACCOUNT_TYPE, 4
     * display name, 5 OWNER_ACCOUNT), so reordering this array changes the queries and inserts.
     */
    public static final String[] CALENDARS_COLUMNS = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };
    /**
     * Used by position: 0 event ID, 1 calendar ID, 2 title, 13 deleted flag.
     */
    public static final String[] EVENTS_COLUMNS = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.STATUS,
            CalendarContract.Events.DELETED
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_alter);
        bind = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        titleToolBar.setVisibility(View.VISIBLE);
        titleToolBar.setText(R.string.date_menu_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(EventAlterAct.this, RESULT_CANCELED, null);
            }
        });
        // The adapter shares eventAlterList, so clearing and refilling that list and notifying the
        // adapter updates the rows.
        eventAlterAdapter = new EventAlterAdapter(this, eventAlterList);
        eventAlterLv.setAdapter(eventAlterAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the calendar app. The job reads the
        // rows into its own list; the adapter's list is replaced on the main thread, so reloading
        // does not duplicate entries.
        if (isPkgInstalled()) {
            // The add icon is shown only when the calendar package is found.
            operateToolBar.setVisibility(View.VISIBLE);
            operateToolBar.setImageResource(R.mipmap.ic_add_normal);
            ProgressUtils.startBackgroundJob(this, getString(R.string.loading_hint), new Runnable() {
                @Override
                public void run() {
                    final List<Map<String, String>> rows = new ArrayList<>();
                    // Only the ID, the title and the deleted flag are read.
                    String[] projection = new String[]{EVENTS_COLUMNS[0], EVENTS_COLUMNS[2], EVENTS_COLUMNS[13]};
                    calendarID = selectCalendarAccount(); // TempSense账户ID
                    // If the calendar could not be found or created, nothing is posted, and the
                    // list and hint keep their previous state.
                    if (!calendarID.equals("")) { // 账户不为空
                        Cursor eventCursor;
                        String selection = "(" + EVENTS_COLUMNS[1] + " = ? )";
                        String[] selectionArgs = new String[]{calendarID};
                        eventCursor = getContentResolver().query(calendarEventURL, projection, selection, selectionArgs, null);
                        assert eventCursor != null;
                        while (eventCursor.moveToNext()) {
                            // Rows with DELETED set to 1 are marked for removal in the provider
                            // and are left out.
                            int eventDeleted = (eventCursor.getInt(eventCursor.getColumnIndex(EVENTS_COLUMNS[13])));
                            if (eventDeleted != 1) {
                                Map<String, String> map = new HashMap<>();
                                String eventID = eventCursor.getString(eventCursor.getColumnIndex(EVENTS_COLUMNS[0]));
                                String eventTitle = eventCursor.getString(eventCursor.getColumnIndex(EVENTS_COLUMNS[2]));
                                map.put("EventID", eventID);
                                map.put("EventTitle", eventTitle);
                                rows.add(map);
                            }
                        }
                        eventCursor.close();
                        // The handler was created on the main thread with the activity, so the
                        // list and the views change there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventAlterList.clear();
                                eventAlterList.addAll(rows);
                                // The list is never null here, so this reduces to the empty check,
                                // which shows the hint in place of the list.
                                if (eventAlterList == null || eventAlterList.size() == 0) {
                                    eventAlterLv.setVisibility(View.GONE);
                                    hintEventAlterTv.setVisibility(View.VISIBLE);
                                } else {
                                    hintEventAlterTv.setVisibility(View.GONE);
                                    eventAlterLv.setVisibility(View.VISIBLE);
                                    // An emptied list is not sent to the adapter; the list view is
                                    // hidden instead.
                                    eventAlterAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                    }
                }
            }, handler);
        } else {
            // Without the calendar package no query runs; the hint explains this and the add icon
            // is hidden.
            eventAlterLv.setVisibility(View.GONE);
            hintEventAlterTv.setVisibility(View.VISIBLE);
            hintEventAlterTv.setText(R.string.calendar_phone_no);
            operateToolBar.setVisibility(View.GONE); // 手机中不存在日历应用程序
        }
    }

    /**
     * 点击事件
     *
     * @param view View
     */
    @OnClick(R.id.operate_toolbar_iv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.operate_toolbar_iv: // 添加事件
                jumpCalendarInsert();
                break;
        }
    }

    /**
     * 条目单击监听器
     * 跳转至系统修改事件
     *
     * @param position int
     */
    @OnItemClick(R.id.event_alter_lv)
    public void onItemClick(int position) {
        // The position indexes eventAlterList, the list that backs the adapter.
        String eventId = eventAlterList.get(position).get("EventID");
        jumpCalendarUpdate(eventId);
    }

    /**
     * 判断手机中是否安装日历应用程序
     */
    private boolean isPkgInstalled() {
        // getPackageInfo throws NameNotFoundException when the package is absent. The catch leaves
        // packageInfo null, so the method returns false. Only the com.android.calendar package is
        // checked.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.android.calendar", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 应用尚未安装
        }
        return packageInfo != null;
    }

    /**
     * 跳转系统事件添加页面
     */
    private void jumpCalendarInsert() {
        // ACTION_INSERT on the Events URI opens the calendar app's new-event screen, with
        // calendarID passed under the CALENDAR_ID column key.
        Intent newIntent = new Intent(Intent.ACTION_INSERT); // 跳转至添加事件
        newIntent.setData(calendarEventURL);
        newIntent.putExtra(EVENTS_COLUMNS[1], calendarID); // TempSense账户ID
        startActivityForResult(newIntent, IdentifyID.ID_EVENT_ALTER_ACT);
        toast(getString(R.string.hint_event_alter_count), Toast.LENGTH_LONG);
    }

    /**
     * 跳转系统事件修改页面
     *
     * @param eventId String
     */
    private void jumpCalendarUpdate(String eventId) {
        Intent newIntent = new Intent(Intent.ACTION_VIEW); // 跳转至修改某一事件
        // The stored ID string is parsed and appended to the Events URI to address that one event.
        Uri uri = ContentUris.withAppendedId(calendarEventURL, Long.parseLong(eventId));
        newIntent.setData(uri);
        startActivityForResult(newIntent, IdentifyID.ID_EVENT_ALTER_ACT);
    }

    /**
     * 查询本机 TempSense 日历账户，不存在则创建
     *
     * @return 账户ID，创建失败返回空字符串
     */
    private String selectCalendarAccount() {
        // A calendar matches only when account name, account type (local) and owner account all
        // agree. initCalendars writes the same three values, so a calendar it creates is found on
        // later calls instead of being created again.
        Cursor userCursor;
        String[] projection = new String[]{CALENDARS_COLUMNS[0]};
        String selection = "((" + CALENDARS_COLUMNS[2] + " = ?) AND (" + CALENDARS_COLUMNS[3] + " = ?) AND (" + CALENDARS_COLUMNS[5] + " = ?))";
        String[] selectionArgs = new String[]{"TempSense", CalendarContract.ACCOUNT_TYPE_LOCAL, "TempSense"};
        userCursor = getContentResolver().query(calendarURL, projection, selection, selectionArgs, null);

        String id = (userCursor != null && userCursor.moveToFirst()) ?
                userCursor.getString(userCursor.getColumnIndex(CALENDARS_COLUMNS[0])) : null;
        if (userCursor != null) {
            userCursor.close();
        }
        // Falls back to creating the calendar; the result is "" when that insert fails.
        return id != null ? id : initCalendars();
    }

    /**
     * 添加 TempSense 日历账户
     */
    private String initCalendars() {
        ContentValues value = new ContentValues();
        value.put(CALENDARS_COLUMNS[1], "TempSense");
        value.put(CALENDARS_COLUMNS[2], "TempSense");
        value.put(CALENDARS_COLUMNS[3], CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(CALENDARS_COLUMNS[4], "TempSense");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0x4BD0E3);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_ROOT);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        value.put(CALENDARS_COLUMNS[5], "TempSense");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = calendarURL;
        // The provider accepts inserts into Calendars only from a sync adapter caller, with the
        // account name and type given as query parameters.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "TempSense")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri insert = getContentResolver().insert(calendarUri, value);
        // The returned URI ends in the new calendar's ID; a null result becomes "".
        return insert == null ? "" : insert.getLastPathSegment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife view bindings made in onCreate.
        bind.unbind();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back always leaves with RESULT_CANCELED, and returning true consumes every key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            IntentUtils.out(this, RESULT_CANCELED, null);
        }
        return true;
    }
}
