package com.talrafen.varasservice.Helpers;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fills spinners. Positions follow the given lists, so a selected position indexes the same list.
 */
public class SpinerAdapterHelper {

    /**
     * Shows a single text, such as "loading".
     */
    public static void initSpinner(Context context, Spinner spinner, String text) {
        setItems(context, spinner, Collections.singletonList(text));
    }

    /**
     * Shows each child's name and family.
     */
    public static void initStudentSpinner(Context context, Spinner spinner, List<Child> children) {
        List<String> names = new ArrayList<>();
        for (Child child : children)
            names.add(child.getName() + " " + child.getFamily());
        setItems(context, spinner, names);
    }

    /**
     * Shows each trip's title (its text form).
     */
    public static void initTRipSpinner(Context context, Spinner spinner, List<Trip> trips) {
        setItems(context, spinner, trips);
    }

    private static <T> void setItems(Context context, Spinner spinner, List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
