package com.prilatec.tempsense.utils;

import android.content.Context;

import com.prilatec.tempsense.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: the current time, 5-minute slots, pattern formatting and parsing, durations and
 * ages.
 */
public class TimeUtils {
    /**
     * 5 分钟（毫秒）
     */
    private static final long SLOT = 5 * 60 * 1000L;

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Down to the start of the 5-minute slot the time falls in, e.g. 10:07:30 gives 10:05:00.
     */
    public static long correctTime(long time) {
        return time - time % SLOT;
    }

    public static String longToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 0 when the text does not match the pattern.
     */
    public static long stringToLong(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getCurrentTime(String pattern) {
        return longToString(currentTime(), pattern);
    }

    /**
     * A duration in seconds as "HH:mm:ss", with the days in front from one day on.
     */
    public static String formatTime(Context context, long seconds) {
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d",
                seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? context.getString(R.string.format_time_day, days, time) : time;
    }

    /**
     * Whole years from one year on, else whole months from one month on, else days.
     */
    public static String formatAge(Context context, long birthday) {
        Calendar bir = Calendar.getInstance();
        bir.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - bir.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - bir.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < bir.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months >= 12) {
            return context.getString(R.string.format_age_year, months / 12);
        } else if (months >= 1) {
            return context.getString(R.string.format_age_month, months);
        }
        long days = (now.getTimeInMillis() - birthday) / 86400000L;
        return context.getString(R.string.format_age_day, Math.max(days, 0));
    }
}
