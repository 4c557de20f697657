/*
 * Shows the parent's profile: photo, name, phone, an optional email, the child count and a list of
 * children. onCreateView first fills the view from the locally stored profile, if there is one.
 * Each onPageShow then requests the profile through ParentProfileObserver and applies the reply
 * with updateView while the fragment is attached. noLocalData records whether any profile has been
 * shown yet; the loading dialog is asked for only when none has and the page is visible.
 */
package com.talrafen.varasservice.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Adapters.ChildAdapter;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.AutoSavingObservers.ParentProfileObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.LinkedList;
import java.util.List;

public class ParentProfileFragment extends BaseFragment {

    private ChildAdapter mAdapter;
    private List<Child> childs;
    /**
     * The last non-null profile passed to updateView.
     */
    ParentProfile parentProfile;
    private ImageView parentImage;
    private TextView parentChildNum;
    private TextView parentMail;
    private TextView parentName;
    private TextView parentPhone;
    private View mailLayout;

    /**
     * True until updateView shows a non-null profile; read by showProgressbar.
     */
    boolean noLocalData=true;

    public ParentProfileFragment() {
        // Gives the adapter built in initializeRecyclerView a non-null list before any profile is
        // shown.
        this.childs = new LinkedList();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_profile, container, false);
        this.parentImage = view.findViewById(R.id.parent_image);
        this.parentName = view.findViewById(R.id.parent_name);
        this.parentPhone = view.findViewById(R.id.parent_number);
        this.parentMail = view.findViewById(R.id.parent_email);
        this.mailLayout = view.findViewById(R.id.email_Layout);
        this.parentChildNum = view.findViewById(R.id.parent_child_num);

        initializeRecyclerView(view);

        // The stored profile, if any. Without one the view stays empty until the request returns.
        updateView(ParentProfile.getFirst(ParentProfile.class));

        return view;
    }


    private void initializeRecyclerView(View view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.child_list);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        this.mAdapter = new ChildAdapter((MainActivity) getActivity(), this.childs);
        mRecyclerView.setAdapter(this.mAdapter);
    }

    @Override
    public void onPageShow() {
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
        // The dialog flag is worked out once, when the request is made. It is false if a stored
        // profile is already on screen or the page is not visible to the user.
        ServiceHelper.getParentProfile(sharedPreferences.getUserID(), new ParentProfileObserver((BaseActivity) getActivity()) {
            @Override
            public void onNext(ServiceHelper.ParentProfileResult parentProfileResult) {
                // super.onNext runs before the attachment check, so it runs even after the
                // fragment has left its activity.
                super.onNext(parentProfileResult);

                if (isAttached()) {
                    updateView(parentProfileResult.result);
                }

            }
        }.enableLoadingDialog(getContext(),showProgressbar()));
    }

    private boolean showProgressbar() {
        // Both must hold. With nothing stored and the page visible it is true, and once any
        // profile has been shown it stays false.
        return noLocalData && getUserVisibleHint();
    }

    private void updateView(ParentProfile result) {
        // A null profile leaves the view and noLocalData as they were.
        if (result != null) {
            this.parentProfile = result;
            Utils.loadCircleWithGlide(getContext(), result.getImage(), this.parentImage);
            this.parentName.setText(result.getName() + " " + result.getFamily());
            this.parentPhone.setText(Utils.localeNumber(result.getMobile()));
            // An empty email hides the whole mail row. Otherwise the row is shown again, since an
            // earlier profile may have hidden it.
            if (result.getEmail().equals("")) {
                this.mailLayout.setVisibility(View.GONE);
            } else {
                this.mailLayout.setVisibility(View.VISIBLE);
                this.parentMail.setText(result.getEmail());
            }
            // The label and the count are joined first, and the whole text goes through
            // localeNumber.
            this.parentChildNum.setText(Utils.localeNumber(getString(R.string.child_number) + " "
                    + String.valueOf(result.getChild())));
            setChilds(result.getStudents());
            noLocalData=false;
        }
    }

    private void setChilds(List<Child> childs) {
        // Both the field and the adapter get the new list, and notifyDataSetChanged redraws every
        // row, since the list may be entirely different.
        this.childs = childs;
        this.mAdapter.setChilds(childs);
        this.mAdapter.notifyDataSetChanged();
    }


}
