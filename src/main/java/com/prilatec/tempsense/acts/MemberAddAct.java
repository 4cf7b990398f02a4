/*
 * Lets the user create a member record (name, sex, birth date and avatar picture) or edit one that
 * was passed in under the "MemberInfo" extra. The text watcher, the sex radio listener, the date
 * dialog and the avatar result from CropAct each write into the member fields. In edit mode every
 * one of them then calls changeSaveBtnState, which makes the save button clickable only while
 * something differs from the loaded record. Saving writes the avatar file when needed, then adds
 * or updates the row through mDB and returns the record to the caller. The avatar sheet and the
 * date dialog share mAlertView, so only one of them can be open at a time.
 */
package com.prilatec.tempsense.acts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.DateTimePicker;
import com.prilatec.tempsense.view.RoundImageView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 创建成员信息
 */
public class MemberAddAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener, TextWatcher {

    @BindView(R.id.toolbar) Toolbar toolbar; //顶部栏
    @BindView(R.id.title_toolbar) TextView titleToolbar; //顶部栏标题
    @BindView(R.id.operate_toolbar_tv) TextView operateToolbar; //顶部栏操作

    @BindView(R.id.header_add) RoundImageView headerAdd; //头像
    @BindView(R.id.name_add_et) EditText nameAddEt; //姓名
    @BindView(R.id.sex_add_rg) RadioGroup sexRg; //性别
    @BindView(R.id.bir_add_et) TextView birAddEt; //出生日期
    @BindView(R.id.save_add) Button saveAdd; //保存按钮

    /**
     * Created in onCreate and released in onDestroy.
     */
    private Unbinder bind;
    /**
     * Loaded from disk in edit mode or replaced by a crop result; saveConfirm writes it and
     * onDestroy recycles it.
     */
    private Bitmap mCurrentBitmap = null; //获取的图片
    /**
     * Gates every changeSaveBtnState call, because that method reads memberInfo, which may be null
     * in add mode.
     */
    private boolean isUpdate = false; //是否是修改
    private MemberInfo memberInfo; //要修改的用户信息
    /**
     * Set true only when a new picture arrives in edit mode; it tells saveConfirm to overwrite the
     * existing avatar file.
     */
    private boolean memberHeaderState = false; //用户头像状态
    /**
     * Index of the checked radio child, 0 or 1; onCreate uses it directly as a child index.
     */
    private int memberSex = 0; //用户性别
    /**
     * Trimmed name text; an empty value blocks saving.
     */
    private String memberName = ""; //用户名称
    /**
     * Birth date in milliseconds; in add mode it starts at the current time.
     */
    private long memberBir; //用户出生日期
    /**
     * Holds the date picked in the dialog, which reaches memberBir only when the dialog is
     * confirmed.
     */
    private Calendar newCalendar;
    private DateTimePicker dateTimePicker; //出生日期选择器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        // Binding has to happen before any bound view is touched below.
        bind = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow leaves with RESULT_OK and no data, while the back key leaves
                // with RESULT_CANCELED.
                IntentUtils.out(MemberAddAct.this, RESULT_OK, null);
            }
        });
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("MemberInfo");
        //set listener
        sexRg.setOnCheckedChangeListener(this);
        nameAddEt.addTextChangedListener(this);
        // Edit mode is entered only when an extra is present and is not empty; every other case is
        // add mode.
        if(null != memberInfo && !memberInfo.isEmpty()) {
            titleToolbar.setText(R.string.modify_info);
            operateToolbar.setText(R.string.del);
            saveAdd.setText(R.string.alter);
            isUpdate = true;
            saveAdd.setClickable(false);
            //init view info
            mCurrentBitmap = FileUtils.getDiskBitmap(FileUtils.getPhotoSavePath() + "/" + memberInfo.getHeader());
            if (null != mCurrentBitmap) {
                headerAdd.setImageBitmap(mCurrentBitmap);
            }
            memberName = memberInfo.getName();
            if (null != memberName) {
                // setText fires afterTextChanged, so memberName is replaced by its trimmed form
                // here.
                nameAddEt.setText(memberName);
            }
            memberSex = memberInfo.getSex();
            memberBir = memberInfo.getBir();
            // A birth value of zero or less leaves the field blank, though the picker still starts
            // from that value.
            if(memberBir > 0) {
                birAddEt.setText(TimeUtils.longToString(memberBir,"yyyy-MM-dd"));
            }
        }else {
            titleToolbar.setText(R.string.member_add);
            memberBir = TimeUtils.currentTime();
        }
        // The picker starts at memberBir: the stored birth date, or today for a new member.
        initDatePicker();
        ((RadioButton) sexRg.getChildAt(memberSex)).setChecked(true);
    }

    /**
     * Builds the single picker reused by every date dialog and caps it at today. The calendar is
     * cut to midnight, and the listener sets only year, month and day, so a stored value with an
     * afternoon time becomes that day's 00:00:00.000.
     */
    private void initDatePicker() {
        newCalendar = Calendar.getInstance(Locale.CHINA);
        newCalendar.setTimeInMillis(memberBir);
        dateTimePicker = new DateTimePicker(this);
        dateTimePicker.set24HourView(true);
        dateTimePicker.setIsTime(true);
        dateTimePicker.setMaxDate(TimeUtils.currentTime());
        dateTimePicker.setCurrentDate(memberBir);
        newCalendar.set(Calendar.HOUR_OF_DAY, 0);
        newCalendar.set(Calendar.MINUTE, 0);
        newCalendar.set(Calendar.SECOND, 0);
        newCalendar.set(Calendar.MILLISECOND, 0);
        dateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
                newCalendar.set(Calendar.YEAR, year);
                newCalendar.set(Calendar.MONTH, month);
                newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result that carries data is read as an avatar under "Avatar", whatever the
        // request code.
        if (resultCode == RESULT_OK && data != null) {
            mCurrentBitmap = data.getExtras().getParcelable("Avatar");
            headerAdd.setImageBitmap(mCurrentBitmap);
            // In add mode there is no record to compare with, so only the bitmap is kept.
            if (isUpdate) {
                memberHeaderState = true;
                changeSaveBtnState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 改变保存按钮状态
     */
    private void changeSaveBtnState() {
        // memberName is trimmed, so a stored name with surrounding spaces already counts as
        // changed. For example, with the name unchanged and sex switched from 0 to 1, isChange is
        // true and save becomes clickable.
        boolean memberNameState = !memberInfo.getName().equals(memberName);
        boolean memberSexState = memberInfo.getSex() != memberSex;
        boolean memberBirState = memberInfo.getBir() != memberBir;
        boolean isChange = memberNameState || memberSexState || memberBirState || memberHeaderState;
        saveAdd.setClickable(isChange);
    }

    @OnClick({R.id.header_add, R.id.name_add_et, R.id.bir_add_layout, R.id.save_add, R.id.operate_toolbar_tv})
    public void onClick(View v) {
        // Only the avatar, birth-date and save views are handled. The keyboard is hidden before a
        // sheet opens so it does not cover the sheet.
        switch (v.getId()) {
            case R.id.header_add:
                hideKeyBoard();
                addHeader();
                break;
            case R.id.bir_add_layout:
                hideKeyBoard();
                showBirSelect();
                break;
            case R.id.save_add:
                saveConfirm();
                break;
        }
    }

    /**
     * 键盘隐藏
     */
    public void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the name field holds the input connection.
        if (inputMethodManager.isActive(nameAddEt)) {
            inputMethodManager.hideSoftInputFromWindow(nameAddEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 从相机获取图，从图库获取图
     */
    private void addHeader() {
        // The null check stops a second sheet from opening over one already shown. The dismiss
        // listener clears the field so the next tap can open a new one.
        if (null == mAlertView) {
            mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.photo_header_add), getString(R.string.photos_header_add)}, null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Position 0 takes a photo and 1 picks from the album; any other position,
                    // such as cancel, does nothing.
                    if (position == 0) {//拍照
                        camera();
                    } else if (position == 1) {//选择相册
                        gallery();
                    }
                }
            });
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
     * 从相册获取图片
     */
    public void gallery() {
        Bundle bundle = new Bundle();
        // Gallery and camera differ only in CropType, 1 here and 0 in camera(). The cropped
        // picture returns through onActivityResult.
        bundle.putInt("CropType", 1);
        IntentUtils.in(this, CropAct.class, bundle);
    }

    /**
     * 从相机获取图片
     */
    public void camera() {
        Bundle bundle = new Bundle();
        bundle.putInt("CropType", 0);
        IntentUtils.in(this, CropAct.class, bundle);
    }

    private void saveConfirm() {
        MemberInfo newMemberInfo = new MemberInfo();
        // An empty trimmed name skips all file and database work and only shows a hint.
        if (!memberName.equals("")) {
            boolean saveFileState = false;
            String avatarName = "";
            if (null != mCurrentBitmap) {
                if (isUpdate) {
                    // An edited member keeps its header name, so a new picture overwrites the same
                    // file, and an unchanged picture skips the write.
                    avatarName = memberInfo.getHeader();
                    if (memberHeaderState) {   //新图
                        saveFileState = FileUtils.saveFile(mCurrentBitmap, FileUtils.getPhotoSavePath().toString(), avatarName);
                    }else {
                        saveFileState = true;
                    }
                }else {
                    // A new member's avatar file is named by the current time in yyyyMMddHHmmss
                    // form.
                    avatarName = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
                    saveFileState = FileUtils.saveFile(mCurrentBitmap, FileUtils.getPhotoSavePath().toString(), avatarName);
                }
            } else {
                // Without a picture no file is written; a new member still gets a time-based name
                // and an edited one keeps its own, which updateMember looks the row up by.
                avatarName = isUpdate ? memberInfo.getHeader() : TimeUtils.getCurrentTime("yyyyMMddHHmmss");
                saveFileState = true;
            }
            if (saveFileState) {
                boolean dbState;
                newMemberInfo.setHeader(avatarName);
                newMemberInfo.setName(memberName);
                newMemberInfo.setSex(memberSex);
                newMemberInfo.setBir(memberBir);
                if(isUpdate) {
                    // The update targets the original row by its id.
                    newMemberInfo.setId(memberInfo.getId());
                    dbState = mDB.updateMember(newMemberInfo);
                }else {
                    dbState = mDB.addMember(newMemberInfo);
                }
                // A false result from either database call is reported as the name already
                // existing.
                if (dbState) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("MemberInfo", newMemberInfo);
                    // Returns the saved record under "MemberInfo" with
                    // IdentifyID.ID_MEMBER_ADD_ACT as the result code.
                    IntentUtils.out(this, IdentifyID.ID_MEMBER_ADD_ACT, newIntent);
                }else {
                    nameAddEt.setClickable(true);
                    toast(getString(R.string.name_member_exist));
                }
            } else {
                // Shown only when writing the avatar file fails.
                toast(getString(R.string.save_error));
            }
        } else {
            nameAddEt.setClickable(true);
            toast(getString(R.string.name_error_hint));
        }
    }

    /**
     * 显示出生日期选择器
     */
    private void showBirSelect() {
        if (null == mAlertView) {
            // Date dialog with a title, cancel and OK; the shared picker is added below the
            // buttons.
            mAlertView = new AlertView(getString(R.string.hint_bir_add), null, getString(R.string.cancel), null, new String[]{getString(R.string.ok)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Position -1 is ignored, so only the other buttons commit the picked date.
                    if(position != -1) {
                        // Confirming without moving the picker stores the midnight of the date it
                        // opened on, since newCalendar starts at memberBir.
                        memberBir = newCalendar.getTimeInMillis();
                        birAddEt.setText(TimeUtils.longToString(memberBir,"yyyy-MM-dd"));
                        if(isUpdate) {
                            changeSaveBtnState();
                        }
                    }
                }
            });
            // The same picker instance is reused each time this dialog opens.
            mAlertView.addExtView(dateTimePicker);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ViewGroup)dateTimePicker.getParent()).removeView(dateTimePicker);
                    mAlertView = null;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bind.unbind();
        // Frees the bitmap's pixels now instead of waiting for collection.
        if (null != mCurrentBitmap && !mCurrentBitmap.isRecycled()) {
            mCurrentBitmap.recycle();
        }
        System.gc();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to the child index; any other id leaves memberSex unchanged.
        if (sexRg.getChildAt(0).getId() == checkedId) {
            memberSex = 0;
        } else if (sexRg.getChildAt(1).getId() == checkedId) {
            memberSex = 1;
        }
        if (isUpdate) {
            changeSaveBtnState();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back first closes an open sheet or dialog, and leaves with RESULT_CANCELED only when
            // none is open.
            if(null != mAlertView) {
                mAlertView.dismiss();
            }else {
                IntentUtils.out(this, RESULT_CANCELED, null);
            }
        }
        // Returns true for every key, so all key-up events are consumed here.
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
        // Trimming makes a name of only spaces count as empty, and saveConfirm rejects it.
        memberName = s.toString().trim();
        if (isUpdate) {
            changeSaveBtnState();
        }
    }
}
