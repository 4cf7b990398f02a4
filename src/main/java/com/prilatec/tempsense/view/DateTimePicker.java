package com.prilatec.tempsense.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.prilatec.tempsense.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * A view for selecting a month / year / day time.
 * <p>
 * 解决2：间距线改变样式。setNumberPickerDividerColor(NumberPicker numberPicker)
 * <p>
 * 解决4：不练习滚动。setYearMonthDay(String[] displayedValues) ,mYearMonthDaySpinner.setWrapSelectorWheel(false)
 */
public class DateTimePicker extends FrameLayout {

    private static final int HOUR_SPINNER_MIN_VAL_24_HOUR_VIEW = 0;
    private static final int HOUR_SPINNER_MAX_VAL_24_HOUR_VIEW = 23;
    private static final boolean DEFAULT_ENABLE_STATE = true;
    private static final int HOURS_IN_HALF_DAY = 12;
    private static final int HOUR_SPINNER_MIN_VAL_12_HOUR_VIEW = 1;
    private static final int HOUR_SPINNER_MAX_VAL_12_HOUR_VIEW = 12;
    private static final int MINUTE_SPINNER_MIN_VAL = 0;
    private static final int MINUTE_SPINNER_MAX_VAL = 59;
    private static final int YEAR_SPINNER_MIN_VAL = 1901;
    private static final int YEAR_SPINNER_MAX_VAL = 2100;
    private static final int MONTH_SPINNER_MAX_VAL = 12;
    private static final int MONTH_SPINNER_MIN_VAL = 1;

    private boolean mIsEnabled = DEFAULT_ENABLE_STATE;
    private boolean mIsTime = false;
    private final NumberPicker mMinuteSpinner;
    private final NumberPicker mHourSpinner;
    private final NumberPicker mDaySpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mYearSpinner;
    private NumberPicker mYearMonthDaySpinner;
    private Calendar mDate;
    private int minYear = YEAR_SPINNER_MIN_VAL;
    /**
     * minMonth and maxMonth are zero-based Calendar months, while currentMonth holds the one-based
     * spinner value (1 to 12).
     */
    private int minMonth = 0;
    private int minDay = 1;
    private int maxYear = YEAR_SPINNER_MAX_VAL;
    private int maxMonth = 11;
    private int maxDay;
    private boolean mIs24HourView;
    private boolean mIsAm;
    private boolean mInitialising;
    private OnDateTimeChangedListener mOnDateTimeChangedListener;
    private Context mContext;
    private LinearLayout timeLayout;
    private LinearLayout dateLayout;

    private int currentYear;//当前年
    private int currentMonth;//当前月
    private int currentDay;//当前日
    private int currentHour;//当前时
    private int currentMinute;//当前分

    private long minDate;
    private long maxDate;
    private int mYearMonthDay;

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public DateTimePicker(Context context) {
        this(context, System.currentTimeMillis());
    }

    /**
     * @param context            The Context the view is running in, through which it can
     *                           access the current theme, resources, etc.
     * @param date               The initial date.
     */
    public DateTimePicker(Context context, long date) {
        this(context, date, DateFormat.is24HourFormat(context));
    }

    /**
     * @param context            The Context the view is running in, through which it can
     *                           access the current theme, resources, etc.
     * @param date               The initial date.
     * @param is24HourView       True if this is a 24 hour view, else false.
     */
    public DateTimePicker(Context context, long date, boolean is24HourView) {
        super(context);
        mContext = context;
        // initialize to current date
        mDate = Calendar.getInstance();
        // While this flag is set, every setCurrentX applies its value even if it equals the stored
        // field. Otherwise a start value such as minute 0 would match the zeroed field and never
        // reach its spinner.
        mInitialising = true;
        mIsAm = getCurrentHourOfDay() >= HOURS_IN_HALF_DAY;
        inflate(context, R.layout.datetime_picker, this);

        mYearMonthDaySpinner = (NumberPicker) findViewById(R.id.yearMonthDay);
        NumberPicker.OnValueChangeListener mOnYearMonthDayChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // This only records the index. It does not touch mDate or notify the listener.
                mYearMonthDay = newVal;
            }
        };
        mYearMonthDaySpinner.setOnValueChangedListener(mOnYearMonthDayChangedListener);
        mYearMonthDaySpinner.setWrapSelectorWheel(false);
        setNumberPickerDividerColor(mYearMonthDaySpinner);

        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        // year
        mYearSpinner = (NumberPicker) findViewById(R.id.year);
        mYearSpinner.setMinValue(YEAR_SPINNER_MIN_VAL);
        mYearSpinner.setMaxValue(YEAR_SPINNER_MAX_VAL);

        NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // currentYear must be set before the updates below, because they read it through
                // getCurrentYear.
                currentYear = newVal;
                // Months are refreshed before days because updateMonthControl can change
                // currentMonth, and updateDayControl reads it.
                updateMonthControl();
                updateDayControl();
                onDateTimeChanged();
                mDate.set(Calendar.YEAR, newVal);
            }
        };
        mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);
        mYearSpinner.setWrapSelectorWheel(false);
        setNumberPickerDividerColor(mYearSpinner);

        // month
        mMonthSpinner = (NumberPicker) findViewById(R.id.month);
        mMonthSpinner.setMinValue(MONTH_SPINNER_MIN_VAL);
        mMonthSpinner.setMaxValue(MONTH_SPINNER_MAX_VAL);
        NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                currentMonth = newVal;
                updateDayControl();
                onDateTimeChanged();
                // The spinner shows 1 to 12 and Calendar uses 0 to 11, so spinner value 3 is
                // Calendar.MONTH 2.
                mDate.set(Calendar.MONTH, newVal - 1);
            }
        };
        mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);
        mMonthSpinner.setWrapSelectorWheel(false);
        setNumberPickerDividerColor(mMonthSpinner);

        // day
        mDaySpinner = (NumberPicker) findViewById(R.id.day);
        NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                currentDay = newVal;
                onDateTimeChanged();
            }
        };
        mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);
        setNumberPickerDividerColor(mDaySpinner);

        // hour
        mHourSpinner = (NumberPicker) findViewById(R.id.hour);
        NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // crossing between 11 and 12 switches AM / PM
                if (!mIs24HourView && (oldVal == HOURS_IN_HALF_DAY - 1 && newVal == HOURS_IN_HALF_DAY
                        || oldVal == HOURS_IN_HALF_DAY && newVal == HOURS_IN_HALF_DAY - 1)) {
                    mIsAm = !mIsAm;
                }
                // The 12-hour face maps back to 0 to 23. For example, 12 AM gives 12 % 12 + 0 = 0,
                // 12 PM gives 12, and 3 PM gives 15.
                final int newHour = mIs24HourView ? mHourSpinner.getValue()
                        : (mHourSpinner.getValue() % HOURS_IN_HALF_DAY) + (mIsAm ? 0 : HOURS_IN_HALF_DAY);
                mDate.set(Calendar.HOUR_OF_DAY, newHour);
                currentHour = newHour;
                onDateTimeChanged();
            }
        };
        mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
        setNumberPickerDividerColor(mHourSpinner);

        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        // minute
        mMinuteSpinner = (NumberPicker) findViewById(R.id.minute);
        mMinuteSpinner.setMinValue(MINUTE_SPINNER_MIN_VAL);
        mMinuteSpinner.setMaxValue(MINUTE_SPINNER_MAX_VAL);
        // Holding a button steps the minute every 100 ms.
        mMinuteSpinner.setOnLongPressUpdateInterval(100);
        NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker spinner, int oldVal,
                                      int newVal) {

                currentMinute = newVal;
                onDateTimeChanged();
            }
        };
        mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
        mMinuteSpinner.setWrapSelectorWheel(false);
        setNumberPickerDividerColor(mMinuteSpinner);
        // hour
        updateHourControl();
        // set to the given time
        set24HourView(is24HourView);
        // set24HourView acts only when the flag changes. mIs24HourView starts false, so a 12-hour
        // view keeps the range set by the updateHourControl call above.
        setCurrentDate(date);
        setEnabled(isEnabled());

        mInitialising = false;
    }

    /**
     * Hides the time columns when the flag is set and shows them again when it is cleared.
     *
     * @param isTime
     */
    public void setIsTime(boolean isTime) {
        if (mIsTime != isTime) {
            timeLayout.setVisibility(isTime ? View.GONE : View.VISIBLE);
            mIsTime = isTime;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The View flag is always passed on, and the spinners follow it when the flag changes.
        super.setEnabled(enabled);
        if (mIsEnabled != enabled) {
            mMinuteSpinner.setEnabled(enabled);
            mHourSpinner.setEnabled(enabled);
            mDaySpinner.setEnabled(enabled);
            mMonthSpinner.setEnabled(enabled);
            mYearSpinner.setEnabled(enabled);
            mIsEnabled = enabled;
        }
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Get the current date in millis
     *
     * @return the current date in millis
     */
    public long getCurrentDateInTimeMillis() {
        return mDate.getTimeInMillis();
    }

    /**
     * Set the current date in millis
     *
     * @param date The current date in millis
     */
    public void setCurrentDate(long date) {
        // Calendar.getInstance uses the default time zone, so the split fields follow the device's
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        mDate.setTimeInMillis(date);
        setCurrentDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                .get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal
                .get(Calendar.MINUTE));
    }

    /**
     * Set the current date
     *
     * @param year       The year.
     * @param month      The month.
     * @param dayOfMonth The day of the month.
     * @param hourOfDay  The hour of the day.
     * @param minute     The minute of the hour.
     */
    public void setCurrentDate(int year, int month, int dayOfMonth,
                               int hourOfDay, int minute) {
        // Year and month go first because each of their setters rebuilds the day range and may
        // snap currentDay to a limit. Setting the day last keeps the requested day.
        setCurrentYear(year);
        setCurrentMonth(month);
        setCurrentDay(dayOfMonth);
        setCurrentHour(hourOfDay);
        setCurrentMinute(minute);
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long maxDate) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(maxDate);
        this.maxDate = maxDate;
        // The three updates run year, then month, then day, because each later range depends on
        // values the earlier one may reset.
        maxYear = newCalendar.get(Calendar.YEAR);
        maxMonth = newCalendar.get(Calendar.MONTH);
        maxDay = newCalendar.get(Calendar.DATE);
        updateYearControl();
        updateMonthControl();
        updateDayControl();
    }

    public long getMinDate() {
        return minDate;
    }

    /**
     * @param year
     * @param month 从0开始
     * @param day   从1开始
     */
    public void setMinDate(int year, int month, int day) {
        // Only the fields change here. minDate keeps its last millisecond value, so getMinDate
        // does not reflect this call.
        minYear = year;
        minMonth = month;
        minDay = day;
        updateYearControl();
        updateMonthControl();
        updateDayControl();
    }

    public void setMinDate(long minDate) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(minDate);
        this.minDate = minDate;
        minYear = newCalendar.get(Calendar.YEAR);
        minMonth = newCalendar.get(Calendar.MONTH);
        minDay = newCalendar.get(Calendar.DATE);

        updateYearControl();
        updateMonthControl();
        updateDayControl();
    }

    /**
     * Gets current year.
     *
     * @return The current year.
     */
    public int getCurrentYear() {
        return currentYear;
    }

    /**
     * Sets current year.
     *
     * @param year The current year.
     */
    public void setCurrentYear(int year) {
        // After construction, an unchanged year returns early and no listener call is made.
        if (!mInitialising && year == getCurrentYear()) {
            return;
        }
        currentYear = year;
        mYearSpinner.setValue(year);
        updateMonthControl();
        updateDayControl();
        onDateTimeChanged();
    }

    /**
     * Gets current month in the year.
     *
     * @return The current month in the year.
     */
    public int getCurrentMonth() {
        // This turns the one-based field back into a Calendar month, so 1 (January) returns 0.
        return currentMonth - 1;
    }

    /**
     * Sets current month in the year.
     *
     * @param month The month in the year.
     */
    public void setCurrentMonth(int month) {
        if (!mInitialising && month == getCurrentMonth()) {
            return;
        }
        // The zero-based argument is stored and shown one-based.
        currentMonth = month + 1;
        mMonthSpinner.setValue(month + 1);
        updateDayControl();
        onDateTimeChanged();
    }

    /**
     * Gets current day of the month.
     *
     * @return The current day of the month.
     */
    public int getCurrentDay() {
        return currentDay;
    }

    /**
     * Sets current day of the month.
     *
     * @param dayOfMonth The day of the month.
     */
    public void setCurrentDay(int dayOfMonth) {
        if (!mInitialising && dayOfMonth == getCurrentDay()) {
            return;
        }
        currentDay = dayOfMonth;
        mDaySpinner.setValue(dayOfMonth);
        onDateTimeChanged();
    }

    /**
     * @return The current hour in the day.
     */
    public int getCurrentHourOfDay() {
        return currentHour;
    }

    /**
     * This maps the 0 to 23 hour to the 12-hour face: 0 becomes 12, 13 becomes 1, and 12 stays 12.
     */
    private int getCurrentHour() {
        if (mIs24HourView) {
            return getCurrentHourOfDay();
        } else {
            int hour = getCurrentHourOfDay();
            if (hour > HOURS_IN_HALF_DAY) {
                return hour - HOURS_IN_HALF_DAY;
            } else {
                return hour == HOUR_SPINNER_MIN_VAL_24_HOUR_VIEW ? HOURS_IN_HALF_DAY : hour;
            }
        }
    }

    /**
     * Set current hour in the day.
     *
     * @param hourOfDay The hour of the day.
     */
    public void setCurrentHour(int hourOfDay) {
        if (!mInitialising && hourOfDay == getCurrentHourOfDay()) {
            return;
        }
        // The field always keeps the 0 to 23 hour. Only the spinner value is converted for the
        // 12-hour face: 0 shows as 12 AM and 15 as 3 PM.
        currentHour = hourOfDay;
        // Calendar.HOUR_OF_DAY (24-hour view)
        if (!mIs24HourView) {
            if (hourOfDay >= HOURS_IN_HALF_DAY) {
                mIsAm = false;
                if (hourOfDay > HOURS_IN_HALF_DAY) {
                    hourOfDay -= HOURS_IN_HALF_DAY;
                }
            } else {
                mIsAm = true;
                if (hourOfDay == HOUR_SPINNER_MIN_VAL_24_HOUR_VIEW) {
                    hourOfDay = HOURS_IN_HALF_DAY;
                }
            }
        }
        mHourSpinner.setValue(hourOfDay);
        onDateTimeChanged();
    }

    /**
     * Gets current minute in the hour.
     *
     * @return The current minute in the hour.
     */
    public int getCurrentMinute() {
        return currentMinute;
    }

    /**
     * Sets current minute in the hour.
     *
     * @param minute The minute in the hour.
     */
    public void setCurrentMinute(int minute) {
        if (!mInitialising && minute == getCurrentMinute()) {
            return;
        }
        mMinuteSpinner.setValue(minute);
        currentMinute = minute;
        onDateTimeChanged();
    }

    /**
     * @return Whether the picker is showing 24 hours.
     */
    public boolean is24HourView() {
        return mIs24HourView;
    }

    /**
     * Sets whether the picker shows 24 hours.
     *
     * @param is24HourView True for 24 hours.
     */
    public void set24HourView(boolean is24HourView) {
        if (mIs24HourView != is24HourView) {
            mIs24HourView = is24HourView;
            currentHour = getCurrentHourOfDay();
            // The hour range must match the new mode before setCurrentHour writes a value into it.
            updateHourControl();
            setCurrentHour(currentHour);
        }
    }

    private void updateYearControl() {
        mYearSpinner.setMinValue(minYear);
        mYearSpinner.setMaxValue(maxYear);
        mYearSpinner.setWrapSelectorWheel(false);
        mYearSpinner.invalidate();
    }

    private void updateMonthControl() {

        // The max year is tested first, so when minYear equals maxYear the range is 1 to maxMonth
        // + 1 and minMonth is not applied.
        int mCurrentYear = getCurrentYear();
        if (mCurrentYear == maxYear) {
            mMonthSpinner.setMinValue(MONTH_SPINNER_MIN_VAL);
            mMonthSpinner.setMaxValue(maxMonth + 1);
            // Entering a boundary year moves the month to that boundary. For example, maxMonth 5
            // (zero-based) sets currentMonth to 6.
            currentMonth = maxMonth + 1;
        } else if (mCurrentYear == minYear) {
            mMonthSpinner.setMinValue(minMonth + 1);
            mMonthSpinner.setMaxValue(MONTH_SPINNER_MAX_VAL);
            currentMonth = minMonth + 1;
        } else {
            mMonthSpinner.setMinValue(MONTH_SPINNER_MIN_VAL);
            mMonthSpinner.setMaxValue(MONTH_SPINNER_MAX_VAL);
        }
        mMonthSpinner.setValue(currentMonth);
        mMonthSpinner.setWrapSelectorWheel(false);
        mMonthSpinner.invalidate();
    }

    private void updateDayControl() {

        int mCurrentYear = getCurrentYear();
        int mCurrentMonth = getCurrentMonth();
        Calendar cal = Calendar.getInstance();
        // Setting day 1 and rolling DATE back one day wraps to the last day of the same month
        // without changing the month, which gives the month length. For example, February 2020
        // gives 29.
        cal.set(mCurrentYear, mCurrentMonth, 1);
        cal.roll(Calendar.DATE, false);
        int monthLength = cal.get(Calendar.DATE);
        // A maxDay of zero or less means no max date has been given. It is then filled with the
        // current month's length and kept from then on.
        if (maxDay <= 0)
            maxDay = monthLength;
        // mCurrentMonth comes from getCurrentMonth and is zero-based, matching maxMonth and
        // minMonth.
        if (mCurrentYear == maxYear && mCurrentMonth == maxMonth) {
            mDaySpinner.setMinValue(1);
            mDaySpinner.setMaxValue(maxDay);
            // Entering the boundary month moves the day to the limit (maxDay here, minDay below).
            currentDay = maxDay;
        } else if (mCurrentYear == minYear && mCurrentMonth == minMonth) {
            mDaySpinner.setMinValue(minDay);
            mDaySpinner.setMaxValue(monthLength);
            currentDay = minDay;
        } else {
            mDaySpinner.setMinValue(1);
            mDaySpinner.setMaxValue(monthLength);
        }
        mDaySpinner.setValue(currentDay);
        // A day past the new month's end (31 in April) is cut to its last day, as the spinner shows.
        currentDay = mDaySpinner.getValue();
        mDaySpinner.setWrapSelectorWheel(false);
        mDaySpinner.invalidate();
    }

    private void updateHourControl() {
        if (mIs24HourView) {
            // 24 hour view: 0 to 23
            mHourSpinner
                    .setMinValue(HOUR_SPINNER_MIN_VAL_24_HOUR_VIEW);
            mHourSpinner.setMaxValue(HOUR_SPINNER_MAX_VAL_24_HOUR_VIEW);
        } else {
            // 12 hour view: 1 to 12
            mHourSpinner.setMinValue(HOUR_SPINNER_MIN_VAL_12_HOUR_VIEW);
            mHourSpinner.setMaxValue(HOUR_SPINNER_MAX_VAL_12_HOUR_VIEW);
        }
        mHourSpinner.setValue(currentHour);
        mHourSpinner.setWrapSelectorWheel(false);

        mHourSpinner.invalidate();
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        this.mOnDateTimeChangedListener = callback;
    }

    private void onDateTimeChanged() {
        // Every setter and spinner ends here, so the backing calendar follows them.
        mDate.set(getCurrentYear(), getCurrentMonth(), getCurrentDay(), getCurrentHourOfDay(), getCurrentMinute());
        if (mOnDateTimeChangedListener != null) {
            // The month is reported zero-based and the hour as 0 to 23.
            mOnDateTimeChangedListener.onDateTimeChanged(getCurrentYear(), getCurrentMonth()
                    , getCurrentDay(), getCurrentHourOfDay(), getCurrentMinute());
        }
    }

    /**
     * This replaces the three date columns with one list. The selected value is an index into
     * displayedValues, reset to 0. The array needs at least one entry, since an empty one gives a
     * max value of -1.
     */
    public void setYearMonthDay(String[] displayedValues) {
        dateLayout.setVisibility(View.GONE);
        mYearMonthDaySpinner.setVisibility(View.VISIBLE);
        // The old labels go first, so a longer list's max value never indexes past them.
        mYearMonthDaySpinner.setDisplayedValues(null);
        mYearMonthDaySpinner.setMinValue(0);
        mYearMonthDaySpinner.setMaxValue(displayedValues.length - 1);
        mYearMonthDaySpinner.setWrapSelectorWheel(false);
        mYearMonthDaySpinner.setDisplayedValues(displayedValues);
        mYearMonthDaySpinner.setValue(0);
        mYearMonthDaySpinner.invalidate();
        this.mYearMonthDay = 0;
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(int year, int month, int day, int hour, int minute);
    }

    public int getYearMonthDay() {
        return mYearMonthDay;
    }

    /**
     * 更改间距线的颜色
     *
     * @param numberPicker
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // This blocks focus on the inner text field, so values can only be scrolled.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // This reaches the private NumberPicker field by name. If no field matches, the default
        // divider stays. If setting it fails, the error is printed and ignored.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(ContextCompat.getColor(mContext, R.color.colorGrayOne)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
