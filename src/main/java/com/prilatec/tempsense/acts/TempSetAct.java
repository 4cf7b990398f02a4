/*
 * Lets the user pick a temperature scale, a low and a high alarm limit and a monitoring mode, then
 * stores them in the shared preferences held as mSP. onCreate loads the stored values or the
 * scale's defaults. A scale change converts both limits and rebuilds the integer wheel range.
 * Tapping a limit opens an action sheet holding one shared pair of wheels: an integer part and a
 * single decimal digit. Saving requires low strictly below high, asks for confirmation, writes the
 * four keys and leaves with a result; only one AlertView is open at a time, tracked in mAlertView
 * and cleared on dismiss.
 */
package com.prilatec.tempsense.acts;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.Config;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.alert.OnDismissListener;
import com.prilatec.tempsense.alert.OnItemClickListener;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.utils.AppManager;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.TempUtils;

import java.lang.reflect.Field;

public class TempSetAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {

    /**
     * Inflated once and reused by every limit sheet; it must be detached from its parent on
     * dismiss before another sheet can add it.
     */
    private View numView;
    private NumberPicker numInt;
    private NumberPicker numDec;

    /**
     * True selects the scale whose defaults lack _F_ and toward which setCel converts with
     * convertF2C; false selects the _F_ defaults.
     */
    private boolean tempInt;            // 温度单位
    /**
     * Working copies of the limits in the selected scale; wheel confirms and scale switches change
     * them, and only save writes them to preferences.
     */
    private float lowTempStr;           // 温度下限
    private float highTempStr;          // 温度上限
    private boolean modelInt;           // 监测模式
    /**
     * Mode as loaded, compared in save to decide whether the current handler is told of a mode
     * change.
     */
    private boolean beforeModelInt;     // 初始化监测模式
    private String tempUnit;            // 温度单位字符串

    /**
     * The one open dialog or sheet; while it is non-null no other can open, and each dismiss path
     * resets it.
     */
    private AlertView mAlertView;

    private Unbinder bind;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolbar;
    @BindView(R.id.cf_temp_set_rg)
    RadioGroup rgTemp;
    @BindView(R.id.low_temp_set)
    TextView lowTemp;
    @BindView(R.id.high_temp_set)
    TextView highTemp;
    @BindView(R.id.rg_model_temp_set)
    RadioGroup rgModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_temp_set);
        bind = ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.setting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(TempSetAct.this, RESULT_CANCELED, null);
            }
        });

        // Listeners are attached before the stored selections are applied below, so checking the
        // stored scale may already run onCheckedChanged; the limits and texts are then read fresh
        // from preferences, overwriting any conversion it made.
        rgTemp.setOnCheckedChangeListener(this);
        rgModel.setOnCheckedChangeListener(this);

        // 温度选择界面
        numView = View.inflate(this, R.layout.number_temp_set_frag, null);
        numInt = (NumberPicker) numView.findViewById(R.id.num_int);
        // Blocking descendant focus keeps the wheel's text field from taking focus, so values
        // change only by scrolling.
        numInt.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Only the integer wheel reports changes, so reaching the top integer value can lock the
        // decimal wheel through setMax.
        numInt.setOnValueChangedListener(this);
        numDec = (NumberPicker) numView.findViewById(R.id.num_dec);
        numDec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setNumberPickerDividerColor(numInt);
        setNumberPickerDividerColor(numDec);

        // Missing keys fall back to the first scale and its default limits, so a first run shows
        // those defaults.
        tempInt = mSP.getBoolean("TEMP_SET", true);
        ((RadioButton) rgTemp.getChildAt(tempInt ? 0 : 1)).setChecked(true);
        lowTempStr = mSP.getFloat("LOW_TEMP",
                tempInt ? Config.LOW_TEMP_DEFAULT_SET : Config.LOW_TEMP_DEFAULT_F_SET);
        highTempStr = mSP.getFloat("HIGH_TEMP",
                tempInt ? Config.HIGH_TEMP_DEFAULT_SET : Config.HIGH_TEMP_DEFAULT_F_SET);
        modelInt = mSP.getBoolean("MODEL_SET", true);
        beforeModelInt = modelInt;
        tempUnit = getString(tempInt ? R.string.unit_1 : R.string.unit_2);
        lowTemp.setText(lowTempStr + tempUnit);
        highTemp.setText(highTempStr + tempUnit);
        ((RadioButton) rgModel.getChildAt(modelInt ? 0 : 1)).setChecked(true);

        initNum();

        // The decimal wheel starts spanning 0 to 9; setMax narrows it to 0 when the integer part
        // sits on the scale's upper bound.
        numDec.setMaxValue(9);
        numDec.setMinValue(0);
        numDec.setWrapSelectorWheel(false);
    }

    /**
     * 设置温度选择器分隔色
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Reflects over NumberPicker's private fields to replace its divider drawable; if no field
        // matches, the loop ends with no change, and a failing set is only logged, leaving the
        // default divider.
        for (Field pf : NumberPicker.class.getDeclaredFields()) {
            if ("mSelectionDivider".equals(pf.getName())) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(
                            ContextCompat.getColor(this, R.color.colorGrayOne)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 初始化数字选择器
     */
    private void initNum() {
        // The integer wheel spans the whole-number parts of the scale's default low and high
        // limits, so picked values stay inside that range.
        numInt.setMinValue(TempUtils.getInt(
                tempInt ? Config.LOW_TEMP_DEFAULT_SET : Config.LOW_TEMP_DEFAULT_F_SET));
        numInt.setMaxValue(TempUtils.getInt(
                tempInt ? Config.HIGH_TEMP_DEFAULT_SET : Config.HIGH_TEMP_DEFAULT_F_SET));
        numInt.setWrapSelectorWheel(false);
    }

    /**
     * 设置前保存检查
     */
    private void checkConfirm() {
        // The check is strict: equal limits such as 30.0 and 30.0 take the error branch. Each
        // limit is printed through %.2f, so 36.5 appears as " 36.50 ".
        if (lowTempStr < highTempStr) {
            // 保存确认信息
            String confirmInfo = new StringBuilder()
                    .append(getString(R.string.text_title_label_temp_set))
                    .append(" ").append(tempInt ?
                            getString(R.string.unit_1) : getString(R.string.unit_2)).append("\n")      // 单位
                    .append(getString(R.string.label_low_temp_set))                                 // 下限
                    .append(String.format(" %.2f ", lowTempStr)).append("\n")
                    .append(getString(R.string.label_high_temp_set))                                // 上限
                    .append(String.format(" %.2f ", highTempStr)).append("\n")
                    .append(getString(R.string.text_label_model_temp_set))                          // 监测模式
                    .append(" ")
                    .append(modelInt ?
                            getString(R.string.text_normal_model_set) :
                            getString(R.string.text_intel_model_set)).toString();
            confirmSave(confirmInfo);
        } else {
            // 错误信息
            String confirmInfo = getString(R.string.label_low_temp_set) +
                    String.format(" %.2f ", lowTempStr) + "\n" +
                    getString(R.string.compare_temp_set) + "\n" +
                    getString(R.string.label_high_temp_set) +
                    String.format(" %.2f ", highTempStr) + "\n ";
            errorConfirm(confirmInfo);
        }

    }

    /**
     * 保存确认信息
     *
     * @param msg 提示信息
     */
    private void confirmSave(String msg) {

        // Opens only when no other dialog is showing; a second tap meanwhile does nothing.
        if (mAlertView == null) {
            mAlertView = new AlertView(getString(R.string.confirm_hint),
                    msg,
                    getString(R.string.cancel), null,
                    new String[]{getString(R.string.ok)},
                    this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Position -1 is the button passed as the third argument (cancel here), so any
                    // other position means ok and saves.
                    if (position != -1) {
                        save();
                    }
                }
            });
            mAlertView.show();
            // Clearing the field on dismiss lets the next tap open a new dialog.
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                }
            });
        }
    }

    /**
     * 设置错误信息提示框
     *
     * @param msg 提示信息
     */
    private void errorConfirm(String msg) {
        if (mAlertView == null) {
            // Carries only the cancel button and no click listener, so it only shows the message.
            mAlertView = new AlertView(getString(R.string.confirm_hint),
                    msg,
                    getString(R.string.cancel), null,
                    null,
                    this, AlertView.Style.Alert, null);
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAlertView = null;
                }
            });
            mAlertView.show();
        }
    }

    /**
     * 保存信息
     */
    private void save() {
        // apply queues the write without blocking; the screen is then left with result code
        // IdentifyID.ID_SET_TEMP_ACT.
        SharedPreferences.Editor editor = mSP.edit();
        editor.putBoolean("TEMP_SET", tempInt);
        editor.putFloat("LOW_TEMP", lowTempStr);
        editor.putFloat("HIGH_TEMP", highTempStr);
        editor.putBoolean("MODEL_SET", modelInt);
        editor.apply();
        IntentUtils.out(this, IdentifyID.ID_SET_TEMP_ACT, null);
        // Message 13 goes to the current handler only when one exists and the mode differs from
        // the one loaded at start.
        Handler handler = AppManager.currentHandler();
        if (handler != null && beforeModelInt != modelInt) {
            handler.sendEmptyMessage(13);
        }
    }

    @OnClick({R.id.high_temp_set, R.id.low_temp_set, R.id.save_temp_set})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.high_temp_set:
                // If the high limit sits exactly on the unit's upper bound, the decimal wheel is
                // locked to 0; otherwise it is unlocked before the wheels take the value.
                setMax(highTempStr);
                // setMax runs first so the decimal wheel's range is set before numberSelector
                // places the stored value in it.
                numberSelector(highTemp, 1);
                break;
            case R.id.low_temp_set:
                setMax(lowTempStr);
                numberSelector(lowTemp, 0);
                break;
            case R.id.save_temp_set:
                checkConfirm();
                break;
        }
    }

    private void numberSelector(TextView temp, int which) {

        // Loads the wheels from the chosen limit; the decimal wheel gets TempUtils.getDec divided
        // by 10, mirrored by the d * 10 applied when the sheet is confirmed.
        numInt.setValue(TempUtils.getInt(which == 1 ? highTempStr : lowTempStr));
        numDec.setValue(TempUtils.getDec(which == 1 ? highTempStr : lowTempStr) / 10);
        // Both limits share numView and the same pickers; which == 1 selects the high limit.
        if (mAlertView == null) {
            mAlertView = new AlertView(null, null,
                    getString(R.string.cancel), null,
                    new String[]{getString(R.string.ok)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // On ok the wheels are turned back into a float, shown with the unit and
                    // stored in the limit chosen by which; the only order check between the limits
                    // happens later in checkConfirm.
                    if (position != -1) {
                        int i = numInt.getValue();
                        int d = numDec.getValue();
                        float di = TempUtils.intAndDec(i, d * 10);
                        temp.setText(di + tempUnit);
                        if (which == 1) {
                            highTempStr = di;
                        } else {
                            lowTempStr = di;
                        }
                    }
                }
            });
            mAlertView.addExtView(numView);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ViewGroup) numView.getParent()).removeView(numView);
                    mAlertView = null;
                }
            });
        }
    }

    /**
     * 温度单位及监测模式选择触发
     *
     * @param group     控件组
     * @param checkedId 选中值
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scale buttons convert both limits and rebuild the integer range; mode buttons only set
        // modelInt, which save compares with beforeModelInt.
        if (rgTemp.getChildAt(0).getId() == checkedId) {
            // tempUnit and tempInt are set before setCel, which picks its conversion direction and
            // bounds from tempInt and appends tempUnit.
            tempUnit = getString(R.string.unit_1);
            tempInt = true;
            setCel(lowTemp, true);
            setCel(highTemp, false);
            initNum();
        } else if (rgTemp.getChildAt(1).getId() == checkedId) {
            tempUnit = getString(R.string.unit_2);
            tempInt = false;
            setCel(lowTemp, true);
            setCel(highTemp, false);
            initNum();
        } else if (rgModel.getChildAt(0).getId() == checkedId) {
            modelInt = true;
        } else if (rgModel.getChildAt(1).getId() == checkedId) {
            modelInt = false;
        }
    }

    /**
     * 温度单位计算
     *
     * @param temp      转换值
     * @param tempLocal 最低值最高值标志：最低值为true,最高值false
     */
    private void setCel(TextView temp, boolean tempLocal) {
        float f;
        if (tempLocal) {
            // The stored low limit takes the converted value as is; only the displayed text is
            // raised to the scale's default low when the conversion falls below it.
            lowTempStr = tempInt ? TempUtils.convertF2C(lowTempStr) : TempUtils.convertC2F(lowTempStr);
            int lowTempLocal = tempInt ? Config.LOW_TEMP_DEFAULT_SET : Config.LOW_TEMP_DEFAULT_F_SET;
            f = lowTempStr < lowTempLocal ? lowTempLocal : lowTempStr;
        } else {
            // Likewise for the high limit, with only the displayed text capped at the scale's
            // default high.
            int tempHighLocal = tempInt ? Config.HIGH_TEMP_DEFAULT_SET : Config.HIGH_TEMP_DEFAULT_F_SET;
            highTempStr = tempInt ? TempUtils.convertF2C(highTempStr) : TempUtils.convertC2F(highTempStr);
            f = highTempStr > tempHighLocal ? tempHighLocal : highTempStr;
        }
        // 对应温度赋值
        temp.setText(f + tempUnit);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back with a dialog open closes it, and its dismiss listener clears mAlertView; otherwise
        // the screen is left cancelled. Returning true consumes every key release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mAlertView != null) {
                mAlertView.dismiss();
            } else {
                IntentUtils.out(this, RESULT_CANCELED, null);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bind.unbind();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // newVal is the integer wheel's value; setMax compares it with the upper bound after
        // widening to float.
        setMax(newVal);
    }

    /**
     * 当前值小数点检查
     *
     * @param newVal 当前值
     */
    private void setMax(float newVal) {
        // Example: when the integer part equals the scale's default high, the decimal wheel is
        // pinned to 0, so the highest pickable value is that bound with .0.
        if (newVal == (tempInt ? Config.HIGH_TEMP_DEFAULT_SET : Config.HIGH_TEMP_DEFAULT_F_SET)) {
            numDec.setMaxValue(0);
            numDec.setMinValue(0);
        } else {
            numDec.setMaxValue(9);
            numDec.setMinValue(0);
            numDec.setWrapSelectorWheel(false);
        }
    }
}
