/*
 * Adds a new event log, or edits or deletes an existing one. An EventLogInfo extra in the starting
 * intent switches the screen to edit mode. The radio group, the description watcher and a
 * date-time picker shown in an action sheet write into typeEventLog, dateEventLog and desEventLog.
 * In edit mode each change calls changeBtnState, which compares these fields with the stored log
 * to set whether save is clickable. Save and delete run the database call through
 * ProgressUtils.startBackgroundJob and, on success, return the log to the caller through
 * IntentUtils.out with a result code.
 */
package com.prilatec.tempsense.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.alert.OnDismissListener;
import com.prilatec.tempsense.alert.OnItemClickListener;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.EventLogInfo;
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.utils.Utils;
import com.prilatec.tempsense.view.DateTimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 添加或修改日志事件
 */

public class EventAddAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener, TextWatcher {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolBar;
    @BindView(R.id.operate_toolbar_iv)
    ImageView operateToolbar;
    @BindView(R.id.type_event_add_rg)
    RadioGroup typeEventAddRg;
    @BindView(R.id.date_event_add_tv)
    TextView dateEventAddTv;
    @BindView(R.id.details_event_add_et)
    EditText desEventAddEt;
    @BindView(R.id.save_event_add)
    Button saveEventAdd;
    /**
     * Set in onCreate and released in onDestroy.
     */
    private Unbinder bind;
    /**
     * Created with the activity on the main thread and passed to each background job.
     */
    private final Handler handler = new Handler();
    /**
     * Index of the checked radio child: 0 or 1. onCreate also uses it as a child index, so it must
     * stay within the group's child count.
     */
    private int typeEventLog = 0;
    /**
     * Zero means no date has been chosen yet, and save then refuses with a toast.
     */
    private long dateEventLog = 0;
    /**
     * Trimmed description; empty makes save refuse.
     */
    private String desEventLog = "";
    /**
     * Non-null only in edit mode. changeBtnState, del and the ID copy in save all read it.
     */
    private EventLogInfo eventLogInfo;
    private MemberInfo memberInfo;
    /**
     * Gates every changeBtnState call, because eventLogInfo is null when adding.
     */
    private boolean isUpdate = false;
    /**
     * Built once and reused by every date sheet; the sheet's dismiss listener detaches it again.
     */
    private DateTimePicker dateTimePicker;
    /**
     * Latest picker value, with seconds and milliseconds zeroed once in initDatePicker.
     */
    private Calendar newCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);
        bind = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        titleToolBar.setVisibility(View.VISIBLE);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(EventAddAct.this, RESULT_CANCELED, null);
            }
        });
        Intent newIntent = getIntent();
        // save reads memberInfo.getHeader(); without this extra it files the log under the empty
        // header, which the log screen lists when it was opened without a member.
        memberInfo = (MemberInfo) newIntent.getSerializableExtra("MemberInfo");
        eventLogInfo = (EventLogInfo) newIntent.getSerializableExtra("EventLogInfo");

        if (eventLogInfo != null) {
            titleToolBar.setText(R.string.modify_info);
            operateToolbar.setImageResource(R.mipmap.ic_del_selected);
            operateToolbar.setVisibility(View.VISIBLE);
            saveEventAdd.setText(R.string.alter);
            isUpdate = true;
            typeEventLog = eventLogInfo.getEventType();
            dateEventLog = eventLogInfo.getEventDate();
            dateEventAddTv.setText(TimeUtils.longToString(dateEventLog, "yyyy-MM-dd HH:mm"));
            desEventLog = eventLogInfo.getEventDes();
            if (!desEventLog.equals("")) {
                desEventAddEt.setText(desEventLog);
            }
            // In edit mode save starts unclickable until changeBtnState finds a field that differs
            // from the stored log.
            saveEventAdd.setClickable(false);
        } else {
            titleToolBar.setText(R.string.title_event_add_text);
        }

        ((RadioButton) typeEventAddRg.getChildAt(typeEventLog)).setChecked(true);
        typeEventAddRg.setOnCheckedChangeListener(this);
        // Attached after the prefilled setText above, so loading the stored description does not
        // fire afterTextChanged.
        desEventAddEt.addTextChangedListener(this);
        initDatePicker();
    }

    /**
     * Enables save when any of type, date or description differs from the stored log. Example:
     * stored type 0; the user picks 1, so canSave is true; picking 0 again makes it false.
     */
    private void changeBtnState() {
        boolean typeEventLogState, dateEventLogState, desEventLogState;
        typeEventLogState = eventLogInfo.getEventType() != typeEventLog;
        dateEventLogState = eventLogInfo.getEventDate() != dateEventLog;
        desEventLogState = !eventLogInfo.getEventDes().equals(desEventLog);

        boolean canSave = typeEventLogState || dateEventLogState || desEventLogState; // true：任意状态改变
        saveEventAdd.setClickable(canSave);
    }

    @OnClick({R.id.date_event_add_tv, R.id.save_event_add, R.id.operate_toolbar_iv})
    public void onClick(View view) {
        // Clicks are handled only when Utils.isFastClick returns true; any other click is ignored.
        if (Utils.isFastClick()) {
            switch (view.getId()) {
                case R.id.date_event_add_tv:
                    hideKeyBoard();
                    showDateSelect();
                    break;
                case R.id.save_event_add:
                    save();
                    break;
                case R.id.operate_toolbar_iv:
                    del();
                    break;
            }
        }
    }

    /**
     * Returns with ID_EVENT_LOG_DEL_ACT only when delEventLog reports success; on failure the
     * screen stays open with no message.
     */
    private void del() {
        ProgressUtils.startBackgroundJob(this, getString(R.string.deleting), new Runnable() {
            @Override
            public void run() {
                final long idEventLog = eventLogInfo.getEventLogID();
                final boolean deleted = mDB.delEventLog(idEventLog);
                if (deleted) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("EventLogInfo", eventLogInfo); // 传递删除的日志
                    IntentUtils.out(EventAddAct.this, IdentifyID.ID_EVENT_LOG_DEL_ACT, newIntent);
                }
            }
        }, handler);
    }

    /**
     * Checks the date first and then the description, so only one toast appears per attempt. An
     * edit keeps the edited log's ID, so addEventLog updates that row in place.
     */
    private void save() {
        // Created here but filled inside the job, from the fields as they are when the job runs.
        final EventLogInfo newEventLogInfo = new EventLogInfo();
        // The header is read before the job starts; no member means the empty header.
        final String header = memberInfo != null ? memberInfo.getHeader() : "";
        if (dateEventLog != 0) {
            if (!desEventLog.equals("")) {
                ProgressUtils.startBackgroundJob(this, getString(R.string.saving), new Runnable() {
                    @Override
                    public void run() {
                        newEventLogInfo.setHeader(header);
                        // Only an edit carries an ID; a new log gets its ID from the value
                        // addEventLog returns.
                        if (isUpdate) newEventLogInfo.setEventLogID(eventLogInfo.getEventLogID());
                        newEventLogInfo.setEventType(typeEventLog);
                        newEventLogInfo.setEventDate(dateEventLog);
                        newEventLogInfo.setEventDes(desEventLog);

                        boolean oper;
                        // A return of -1 is treated as failure. Any other value is stored as the
                        // log's ID, so the caller receives the row ID.
                        long newID = mDB.addEventLog(newEventLogInfo);
                        if (newID != -1) {
                            oper = true;
                            newEventLogInfo.setEventLogID(newID);
                        } else {
                            oper = false;
                        }

                        // On failure nothing is returned and the screen stays open.
                        if (oper) {
                            Intent newIntent = new Intent();
                            newIntent.putExtra("EventLogInfo", newEventLogInfo); // 传递添加的日志
                            IntentUtils.out(EventAddAct.this, IdentifyID.ID_EVENT_LOG_ADD_ACT, newIntent);
                        }
                    }
                }, handler);
            } else {
                toast(getString(R.string.msg_details_event_log));
            }
        } else {
            toast(getString(R.string.msg_date_select));
        }
    }

    /**
     * The null check keeps a second sheet from opening while one is shown. A position of -1 is
     * ignored, and any other position takes the time from newCalendar. If the picker was never
     * moved, that is the time initDatePicker ran, cut to the minute: 10:15:42 becomes 10:15:00.
     */
    private void showDateSelect() {
        if (mAlertView == null) {
            mAlertView = new AlertView(null, null, getString(R.string.cancel), null,
                    new String[]{getString(R.string.ok)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position != -1) {
                        dateEventLog = newCalendar.getTimeInMillis();
                        dateEventAddTv.setText(TimeUtils.longToString(dateEventLog, "yyyy-MM-dd HH:mm"));

                        if (isUpdate)
                            changeBtnState();
                    }
                }
            });
            mAlertView.addExtView(dateTimePicker);
            mAlertView.show();
            // Clearing mAlertView on dismiss lets the next tap build a fresh sheet.
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ViewGroup) dateTimePicker.getParent()).removeView(dateTimePicker); // 布局中已经存在 dateTimePicker，必须先移除
                    mAlertView = null;
                }
            });
        }
    }

    private void initDatePicker() {
        newCalendar = Calendar.getInstance(Locale.CHINA);
        dateTimePicker = new DateTimePicker(this);
        dateTimePicker.set24HourView(true);
        dateTimePicker.setMinDate(TimeUtils.currentTime());
        // The listener only sets year through minute, so every saved date is a whole minute,
        // matching the "yyyy-MM-dd HH:mm" display.
        newCalendar.set(Calendar.SECOND, 0);
        newCalendar.set(Calendar.MILLISECOND, 0);

        dateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
                newCalendar.set(Calendar.YEAR, year);
                // Calendar.MONTH is zero-based, and the picker's month value is used as given.
                newCalendar.set(Calendar.MONTH, month);
                newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                newCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newCalendar.set(Calendar.MINUTE, minute);
            }
        });
    }

    public void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(desEventAddEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (typeEventAddRg.getChildAt(0).getId() == checkedId) { // 单选按钮改变，type默认为0
            typeEventLog = 0;
        } else if (typeEventAddRg.getChildAt(1).getId() == checkedId) {
            typeEventLog = 1;
        }
        if (isUpdate)
            changeBtnState(); // 状态发生改变，则将状态修改为可提交至数据库中
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife view bindings made in onCreate.
        bind.unbind();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open date sheet; otherwise it leaves with RESULT_CANCELED.
        // Returning true consumes every key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mAlertView != null) {
                mAlertView.dismiss();
                mAlertView = null;
            } else {
                IntentUtils.out(this, RESULT_CANCELED, null);
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes a whitespace-only description count as empty. In edit mode a stored "abc"
        // and a typed "abc " also compare equal, so no change is seen.
        desEventLog = s.toString().trim();
        if (isUpdate)
            changeBtnState();
    }
}
