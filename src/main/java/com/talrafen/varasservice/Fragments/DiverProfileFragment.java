/*
 * Shows the driver for the student currently selected in preferences: photo, name, mobile, car and
 * a two-part plate in a plate font. Each refresh first draws that student's cached DriverProfile
 * row, then asks the server and replaces the row. A floating child selector triggers a refresh
 * when a child is picked. While the page is shown, the fragment listens for network changes and
 * asks the selector to reInit when the network comes back. The loading dialog appears only while
 * nothing cached has been drawn and the page is visible.
 */
package com.talrafen.varasservice.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.fablist.FabItem;
import com.talrafen.fablist.FabItemClickListener;
import com.talrafen.fablist.FabList;
import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Helpers.ChildSelectFabListHelper;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.TypefaceUtil;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.DriverProfile;
import com.talrafen.varasservice.NetworkChangeReceiver;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class DiverProfileFragment extends BaseFragment implements NetworkChangeReceiver.NetworkListener {
    private ImageView driverImage;
    private TextView name, driverNumber, carType;
    private TextView plate1;
    private TextView plate2;
    private FrameLayout plateLayout;
    private FabList fabList;
    private ChildSelectFabListHelper childSelectFabListHelper;
    /**
     * Package-private; true until updateView has drawn a profile, and read by showProgressbar.
     */
    boolean noLocalData = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driver_profile, container, false);

        driverImage = view.findViewById(R.id.driver_image);
        name = view.findViewById(R.id.name);
        driverNumber = view.findViewById(R.id.driver_number);
        carType = view.findViewById(R.id.car_type);
        plate1 = view.findViewById(R.id.plate1);
        plate2 = view.findViewById(R.id.plate2);
        plateLayout = view.findViewById(R.id.plate_layout);
        fabList = view.findViewById(R.id.fab_list);

        initializeChildSelector();
        return view;
    }

    private void initializeChildSelector() {
        // refreshData reads the current student from preferences again, so it loads whichever
        // student is stored there when the pick is handled.
        childSelectFabListHelper = new ChildSelectFabListHelper((BaseActivity) getActivity(), fabList, new FabItemClickListener() {
            @Override
            public void onFabSelected(FabItem fabItem) {
                refreshData();
            }
        });
    }

    private void updateView(DriverProfile driverProfile) {
        if (driverProfile != null) {
            Utils.loadCircleWithGlide(getContext(), driverProfile.getImage(), driverImage);
            name.setVisibility(View.VISIBLE);
            // The name and family name are joined with a single space. The name view is made
            // visible here because a view hidden before would otherwise stay hidden.
            name.setText(driverProfile.getName() + " " + driverProfile.getFamily());
            driverNumber.setText(Utils.localeNumber(driverProfile.getMobile()));

            carType.setText(driverProfile.getCar() + " " + driverProfile.getColor());

            plateLayout.setVisibility(View.VISIBLE);
            // Only the first plate part is reordered by normalizePlate; the second part is shown
            // as it comes back from localeNumber.
            plate1.setText(normalizePlate(Utils.localeNumber(driverProfile.getPlate_1())));
            plate2.setText(Utils.localeNumber(driverProfile.getPlate_2()));

            // The plate font is set on every update, after the text.
            TypefaceUtil.setFontToView(plate1, "B_Traffic_0.ttf", getContext());
            TypefaceUtil.setFontToView(plate2, "B_Traffic_0.ttf", getContext());
            noLocalData = false;
        }
    }

    /**
     * Moves the part from index 3 to 6 to the front and the first two characters to the end.
     * Example: "12A345" gives sub1 "12", sub2 "A" and sub3 "345", so the result is "345A12".
     * Characters after the sixth are dropped.
     */
    private String normalizePlate(String plateString) {
        String normalPlate = plateString;
        try {
            String sub1 = plateString.substring(0, 2);
            String sub2 = plateString.substring(2, 3);
            String sub3 = plateString.substring(3, 6);
            normalPlate = sub3 + sub2 + sub1;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return normalPlate;
    }

    @Override
    public void onPageShow() {
        // Refreshes on every show and registers the network listener each time. onPageHide
        // unregisters it.
        refreshData();
        NetworkChangeReceiver.registerObserver(getContext(), this);
    }

    private void refreshData() {
        final SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
        // Captured once. A reply that arrives after the selection has changed is dropped.
        final long studentId = preferenceHelper.getCurrentStudent();
        // The cache is keyed by student, so switching students draws that student's own cached
        // driver at once.
        DriverProfile localDriver = DriverProfile.getFirst(studentId);
        updateView(localDriver);
        ServiceHelper.getDriverProfile(preferenceHelper.getUserID(), studentId, new CustomObserver<ServiceHelper.DriverResult>((BaseActivity) getActivity()) {
            @Override
            public void onNext(ServiceHelper.DriverResult value) {
                // super.onNext runs before the attached and student checks, so the base handling
                // happens even for a reply that is then dropped.
                super.onNext(value);
                if (!isAttached() || studentId != preferenceHelper.getCurrentStudent())
                    return;
                // One cached row is kept per student. The old row is removed, with a driver or
                // without one.
                DriverProfile driverProfile = DriverProfile.getFirst(studentId);
                if (driverProfile != null)
                    driverProfile.delete();
                if (value.result == null) {//no driver
                    // Nothing of a driver shown before stays on screen.
                    driverNumber.setText("");
                    carType.setText("");
                    plateLayout.setVisibility(View.GONE);
                    // The default picture, in place of a load still running.
                    Utils.loadCircleWithGlide(getContext(), null, driverImage);
                    // Here getCurrentStudent() still equals studentId, because of the check above.
                    // A value above 0 means a student is chosen; 0 or less means none is chosen.
                    if (preferenceHelper.getCurrentStudent() > 0) { //student is selected but there is no driver
                        name.setText(R.string.no_driver);
                    } else {//no student is selected
                        name.setText(R.string.no_student_chosen);
                    }
                } else {//get profile success
                    // The student id is set before saving so getFirst(studentId) finds it.
                    value.result.setStudentID(studentId);
                    value.result.save();
                    updateView(value.result);
                }
            }
        }.enableLoadingDialog(getContext(), showProgressbar()));
    }

    private boolean showProgressbar() {
        // Example: after a cached driver has been drawn, noLocalData is false, so later refreshes,
        // including those from the selector, run without the dialog.
        return noLocalData && getUserVisibleHint();
    }

    @Override
    public void onPageHide() {
        // Pairs with the registration in onPageShow, so network changes are only handled while the
        // page is shown.
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean networkAvailable) {
        // The selector is rebuilt only when the network becomes available and the fragment is
        // attached. A lost connection does nothing.
        if (networkAvailable && isAttached()) {
            if (childSelectFabListHelper != null)
                childSelectFabListHelper.reInit();
        }
    }
}
