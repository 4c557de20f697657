/*
 * Shows a trip history page on top of the map screen from the superclass. The user picks a date
 * and one of their students, and the matching trips are fetched and listed. Choosing a trip stores
 * its id and the student's id and calls refreshAndStart. A date change and a student change both
 * go through loadTrips, which resets the trip list to a placeholder on subscribe and accepts a
 * reply only while it still matches selectedStudent and selectedDate. A button slides the history
 * panel out of view or back with spring animations while its arrow turns.
 */
package com.talrafen.varasservice.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.SpinerAdapterHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.Model.Trip;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.AutoSavingObservers.ParentProfileObserver;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import io.reactivex.disposables.Disposable;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;
import java.util.List;

public class GoogleMapHistoryFragment extends GoogleMapFragment {
    private TextView dateTextView;
    private FrameLayout historyIcon;
    private ImageView historyIconArrow;
    /**
     * Starts true because onCreateView makes the panel visible; each button press picks the close
     * or open animation from it and then flips it.
     */
    private boolean isHistoryOpen = true;
    /**
     * The calendar last passed to setDate. It is the same object that normalizeDate changes, so
     * the reply check in loadTrips can compare it by identity.
     */
    private PersianCalendar selectedDate;
    private Child selectedStudent;
    private Spinner studentSpinner;
    /**
     * Filled from the parent profile reply and null until then; the student spinner listener
     * checks for null before indexing it.
     */
    private List<Child> students;
    private Spinner tripSpinner;
    /**
     * Trips for the current student and date, or null while the trip spinner shows a placeholder
     * row; the trip listener uses null to tell a placeholder from a real trip.
     */
    private List<Trip> trips;
    /**
     * -1 means no trip is requested; both values are returned by getRequestingTripID and
     * getStudentID.
     */
    private long requestdTripID = -1;
    private long requestedStudentID = -1;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The child selector from the superclass is turned off on this page, where the student
        // spinner picks the student.
        childSelectFabListHelper.disable();

        final View historyPanel = view.findViewById(R.id.history_panel);
        historyPanel.setVisibility(View.VISIBLE);
        dateTextView = view.findViewById(R.id.date_content);
        tripSpinner = view.findViewById(R.id.trip_spinner);
        historyIcon = view.findViewById(R.id.history_button);
        historyIconArrow = view.findViewById(R.id.historyIcon);
        historyIcon.setVisibility(View.VISIBLE);

        // Runs before the student list loads, so selectedStudent is still null and loadTrips puts
        // the select-student prompt in the disabled trip spinner.
        setDate(new PersianCalendar());
        dateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPickerDialog((AppCompatActivity) getActivity());
            }
        });

        tripSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // When trips is null the selected row is a placeholder, so any earlier request is
                // cleared with -1 ids.
                if (trips != null) {
                    Trip selectedTrip = trips.get(position);
                    long childID = selectedStudent.getChildId();
                    requestTrip(childID, selectedTrip.getTripID());
                } else
                    requestTrip(-1, -1);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                requestTrip(-1, -1);
            }
        });
        this.studentSpinner = view.findViewById(R.id.student_spinner);

        studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (students != null) {
                    // The position indexes into the list that initStudentSpiner gave the adapter;
                    // a new student reloads trips for the date already chosen.
                    selectedStudent = students.get(position);
                    loadTrips(selectedDate);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Started after both spinner listeners are set, so the student rows it installs are
        // handled by the listener above.
        loadStudents();

        historyIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isHistoryOpen) {
                    startCloseScrollY(historyPanel);
                } else {
                    startOpenScrollY(historyPanel);
                }
                isHistoryOpen = !isHistoryOpen;
            }
        });
        return view;
    }

    /**
     * Both ids are stored before refreshAndStart is called, so the two getters below already
     * return the new pair during that call.
     */
    protected void requestTrip(long childID, long tripID) {
        requestedStudentID = childID;
        requestdTripID = tripID;
        refreshAndStart();
    }

    @Override
    public long getRequestingTripID() {
        return requestdTripID;
    }

    @Override
    public long getStudentID() {
        return requestedStudentID;
    }

    /**
     * Hides the panel. The arrow turns to 180 degrees on a soft spring, and the panel's Y goes to
     * minus its own height (a 300-pixel panel ends at -300), putting its bottom edge at its
     * parent's top. The button moves to Y 0, and the 0.5 damping ratio lets these moves bounce
     * before settling.
     */
    public void startCloseScrollY(View view) {
        SpringAnimation rotateAnim = new SpringAnimation(this.historyIconArrow, DynamicAnimation.ROTATION, 180.0f).setStartVelocity(0.0f);
        rotateAnim.getSpring().setStiffness(50.0f).setDampingRatio(0.5f);
        rotateAnim.start();

        SpringAnimation anim = new SpringAnimation(view, DynamicAnimation.Y, -view.getHeight()).setStartVelocity(1000.0f);
        anim.getSpring().setStiffness(1500.0f).setDampingRatio(0.5f);
        anim.start();

        anim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
            }
        });

        SpringAnimation anim2 = new SpringAnimation(this.historyIcon, DynamicAnimation.Y, 0.0f).setStartVelocity(1000.0f);
        anim2.getSpring().setStiffness(1500.0f).setDampingRatio(0.5f);
        anim2.start();
    }

    /**
     * Reverses startCloseScrollY: the arrow returns to 0 degrees, the panel to Y 0 and the button
     * to Y equal to the panel's height, just under it, so a 300-pixel panel puts the button at
     * 300. A damping ratio of 1.0 settles without overshoot.
     */
    public void startOpenScrollY(View view) {
        SpringAnimation rotateAnim = new SpringAnimation(this.historyIconArrow, DynamicAnimation.ROTATION, 0.0f).setStartVelocity(0.0f);
        rotateAnim.getSpring().setStiffness(50.0f).setDampingRatio(0.5f);
        rotateAnim.start();

        SpringAnimation anim = new SpringAnimation(view, DynamicAnimation.Y, 0.0f).setStartVelocity(1000.0f);
        anim.getSpring().setStiffness(1500.0f).setDampingRatio(1.0f);
        anim.start();

        SpringAnimation anim2 = new SpringAnimation(this.historyIcon, DynamicAnimation.Y, view.getHeight()).setStartVelocity(1000.0f);
        anim2.getSpring().setStiffness(1500.0f).setDampingRatio(1.0f);
        anim2.start();
    }

    private void showPickerDialog(AppCompatActivity activity) {
        // The picker opens on the date in dateTextView, falling back to today. currentYear is read
        // before that, so the maximum year is the current one and not the shown one.
        PersianCalendar initDate = new PersianCalendar();
        initDate.setTimeInMillis(System.currentTimeMillis());
        int currentYear = initDate.getPersianYear();

        try {
            // The text is split at its slashes. If it holds no slash, substring gets -1 and
            // throws, and initDate keeps today.
            initDate.setPersianDate(getYear((String) dateTextView.getText()), getMonth((String) dateTextView.getText()), getDay((String) dateTextView.getText()));
        } catch (StringIndexOutOfBoundsException e) {
        }

        // Years run from 1300 up to the current Persian year; a chosen date goes to setDate, which
        // rewrites the text and reloads the trips.
        PersianDatePickerDialog picker = new PersianDatePickerDialog(activity)
                .setPositiveButtonString("\u062a\u0627\u06cc\u06cc\u062f")
                .setNegativeButton("\u0644\u063a\u0648")
                .setTodayButton("\u0627\u0645\u0631\u0648\u0632")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(currentYear)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    public void onDateSelected(PersianCalendar selectedPersianCalendar) {
                        setDate(selectedPersianCalendar);
                    }

                    public void onDisimised() {
                    }
                });
        picker.show();
    }

    /**
     * Changes the calendar in place and also returns it. The time becomes 00:00:01 on the chosen
     * day. Milliseconds are left as they were.
     */
    private PersianCalendar normalizeDate(PersianCalendar persianCalendar) {
        persianCalendar.set(Calendar.HOUR_OF_DAY, 0);
        persianCalendar.set(Calendar.MINUTE, 0);
        persianCalendar.set(Calendar.SECOND, 1);
        return persianCalendar;
    }

    private void setDate(PersianCalendar persianCalendar) {

        selectedDate = persianCalendar;

        // Parts are joined without padding, e.g. year 1, month 2, day 3 give "1/2/3", the form
        // that getYear, getMonth and getDay read back.
        String dateString = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
        dateTextView.setText(Utils.localeNumber(dateString));
        // normalizeDate changes this same object, so selectedDate also becomes 00:00:01 of the
        // day, and later student changes pass it to loadTrips already set.
        loadTrips(normalizeDate(persianCalendar));
    }

    private void loadTrips(PersianCalendar persianCalendar) {

        // Without a student no request is made; the trip spinner shows a prompt, and trips is
        // cleared so its listener treats the row as a placeholder.
        if (selectedStudent == null) {
            SpinerAdapterHelper.initSpinner(getContext(), tripSpinner, getString(R.string.select_student));
            tripSpinner.setEnabled(false);
            trips=null;
            return;
        }

        // Captured so onNext can tell whether the student changed while the request was running.
        final Child student = selectedStudent;
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
        // The date is sent in whole seconds: the millisecond time of 00:00:01 on that day divided
        // by 1000.
        ServiceHelper.getTrips(sharedPreferences.getUserID(), this.selectedStudent.getChildId(), persianCalendar.getTimeInMillis() / 1000, new CustomObserver<ServiceHelper.TripResult>((BaseActivity) getActivity()) {

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Until a reply arrives the spinner shows a loading row and trips is null, so a
                // selection made meanwhile requests -1 ids.
                SpinerAdapterHelper.initSpinner(getContext(), tripSpinner, getString(R.string.loading));
                tripSpinner.setEnabled(false);
                trips=null;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(ServiceHelper.TripResult tripResult) {
                // The response can arrive after the fragment has left its activity, or after
                // another student or date was chosen. Skipping it then keeps getContext and
                // getString from being used without a host, and the newer choice's trips shown.
                if (isAttached() && student == selectedStudent && persianCalendar == selectedDate) {
                    // An error text ending in error_nodata means there are no trips that day; the
                    // spinner shows that and stays disabled.
                    if (tripResult.error.endsWith("error_nodata")) {
                        SpinerAdapterHelper.initSpinner(getContext(), tripSpinner, getString(R.string.no_trip));
                        tripSpinner.setEnabled(false);
                        trips = null;
                    }
                    // Only a non-empty list replaces the placeholder with trip rows.
                    if (tripResult.result != null && tripResult.result.size() > 0) {
                        updateView(tripResult.result);
                    }
                }
            }
        });

    }

    public void loadStudents() {
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
        ServiceHelper.getParentProfile(sharedPreferences.getUserID(), new ParentProfileObserver((BaseActivity) getActivity()) {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // The student spinner shows a loading row and stays disabled until
                // initStudentSpiner fills it.
                SpinerAdapterHelper.initSpinner(getContext(), studentSpinner, getString(R.string.loading));
                studentSpinner.setEnabled(false);
                trips = null;
            }

            @Override
            public void onNext(ServiceHelper.ParentProfileResult parentResult) {
                super.onNext(parentResult);
                // Skipped when the page has left its activity, or the reply holds no profile.
                if (isAttached() && parentResult.result != null)
                    initStudentSpiner(parentResult.result);
            }
        });
    }

    private void initStudentSpiner(ParentProfile result) {
        // students is set before the adapter is installed, so the list is already in place when a
        // selection event reads students.get(position).
        studentSpinner.setEnabled(true);
        students = result.getStudents();
        SpinerAdapterHelper.initStudentSpinner(getContext(), studentSpinner, result.getStudents());
    }

    private void updateView(List<Trip> result) {
        // The spinner is enabled and the list stored before the adapter, so the trip listener
        // finds trips non-null and reads positions as trip indexes.
        tripSpinner.setEnabled(true);
        this.trips = result;
        SpinerAdapterHelper.initTRipSpinner(getContext(), tripSpinner, result);
    }

    /**
     * For "1/2/3", getYear reads the text before the first slash (1), getMonth the text between
     * the first and last slash (2), and getDay the text after the last slash (3). Text with no
     * slash makes getYear throw StringIndexOutOfBoundsException, which showPickerDialog catches.
     */
    private int getYear(String text) {
        return Integer.parseInt(text.substring(0, text.indexOf("/")));
    }

    private int getMonth(String text) {
        return Integer.parseInt(text.substring(text.indexOf("/") + 1, text.lastIndexOf("/")));
    }

    private int getDay(String text) {
        return Integer.parseInt(text.substring(text.lastIndexOf("/") + 1, text.length()));
    }
}
