// Stand-in for the Persian date picker library's dialog: picks a solar hijri year, month and day with three NumberPickers.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class PersianDatePickerDialog {
    private final Context context;
    private String positiveButtonString = "\u062a\u0627\u06cc\u06cc\u062f";
    private String negativeButtonString = "\u0627\u0646\u0635\u0631\u0627\u0641";
    private String todayButtonString = "\u0627\u0645\u0631\u0648\u0632";
    private boolean todayButtonVisible;
    private PersianCalendar initDate = new PersianCalendar();
    private int minYear = 1300;
    private int maxYear = initDate.getPersianYear();
    private int actionTextColor = Color.BLACK;
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayButtonVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar date) {
        initDate = date;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The positive button hands the picked day (at the current time of day) to the listener; the
     * negative button, back or a tap outside tell it the dialog was dismissed. The today button
     * moves the pickers to today and leaves the dialog open.
     */
    public void show() {
        final NumberPicker year = picker(minYear, maxYear);
        final NumberPicker month = picker(1, 12);
        final NumberPicker day = picker(1, 31);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        setPickers(initDate, year, month, day);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(year, params);
        layout.addView(month, params);
        layout.addView(day, params);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersianCalendar selected = new PersianCalendar();
                        selected.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                        listener.onDateSelected(selected);
                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDisimised();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDisimised();
                    }
                });
        if (todayButtonVisible) {
            builder.setNeutralButton(todayButtonString, null);
        }
        AlertDialog dialog = builder.show();
        // Set after show, so that the today button does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickers(new PersianCalendar(), year, month, day);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(actionTextColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(actionTextColor);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(actionTextColor);
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private void setPickers(PersianCalendar date, NumberPicker year, NumberPicker month, NumberPicker day) {
        year.setValue(date.getPersianYear());
        month.setValue(date.getPersianMonth());
        day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
        day.setValue(date.getPersianDay());
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
