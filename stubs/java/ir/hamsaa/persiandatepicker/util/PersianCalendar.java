// Stand-in for the Persian date picker library's PersianCalendar: a GregorianCalendar with solar hijri year, month and day.
package ir.hamsaa.persiandatepicker.util;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    /** Now, in the default time zone. */
    public PersianCalendar() {
    }

    /** The same instant in the solar hijri calendar. */
    private Calendar persian() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZone().getID()), new ULocale("fa_IR@calendar=persian"));
        calendar.setTimeInMillis(getTimeInMillis());
        return calendar;
    }

    public int getPersianYear() {
        return persian().get(Calendar.YEAR);
    }

    /** 1 (Farvardin) to 12 (Esfand). */
    public int getPersianMonth() {
        return persian().get(Calendar.MONTH) + 1;
    }

    public int getPersianDay() {
        return persian().get(Calendar.DAY_OF_MONTH);
    }

    /** Moves to that Persian day (month 1 to 12), keeping the time of day. */
    public void setPersianDate(int year, int month, int day) {
        Calendar calendar = persian();
        calendar.set(year, month - 1, day);
        setTimeInMillis(calendar.getTimeInMillis());
    }
}
