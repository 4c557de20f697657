package com.talrafen.varasservice.Helpers;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * A moment in the Persian (solar hijri) calendar, in the device's time zone.
 */
public class SolarCalendar {

    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");
    private final Calendar calendar;

    public SolarCalendar(long millis) {
        calendar = Calendar.getInstance(TimeZone.getTimeZone(java.util.TimeZone.getDefault().getID()), PERSIAN);
        calendar.setTimeInMillis(millis);
    }

    /**
     * Year/month/day hour:minute in Persian digits, e.g. "۱۴۰۵/۰۹/۲۵ ۱۸:۳۰".
     */
    public String getReadableTime() {
        return Utils.localeNumber(String.format(Locale.US, "%04d/%02d/%02d %02d:%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));
    }

    public static String getCurrentDateTime() {
        return new SolarCalendar(System.currentTimeMillis()).getReadableTime();
    }

    /**
     * Takes Unix seconds, as the server sends them.
     */
    public static String getDateTime(long seconds) {
        return new SolarCalendar(seconds * 1000L).getReadableTime();
    }
}
