/*
 * Shows and edits the parent profile: the parent's image, name, family name, Telegram number and a
 * list of children. Views are filled by updateView, first from ParentProfile.getFirst when the
 * view is built, then from a server fetch each time onPageShow runs. The apply button sends the
 * edited text fields and the adapter's children list, and tapping the image picks a file and
 * uploads it as the avatar. A successful reply to either calls informProfileEdit, which fetches
 * the profile again and asks MainActivity to reload its parent data. noLocalData is shared between
 * updateView and showProgressbar, so the loading dialog appears only while no profile has been
 * shown yet.
 */
package com.talrafen.varasservice.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Adapters.ChildAdapter;
import com.talrafen.varasservice.Adapters.EditChildAdapter;
import com.talrafen.varasservice.Helpers.ImagePickerHelper;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.AutoSavingObservers.ParentProfileObserver;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class EditParentProfileFragmrnt extends BaseFragment implements View.OnClickListener {

    private ImageView parentImage;
    private EditText parentName;
    private EditText parentFamily;
    private EditText parentTelegramPhone;

    /**
     * Starts as an empty list so the adapter has rows to bind before any profile arrives;
     * setChilds later swaps in the profile's own list.
     */
    private List<Child> childs = new LinkedList<>();
    private ChildAdapter mAdapter;
    /**
     * This field is assigned only in updateView.
     */
    ParentProfile parentProfile;
    private TextView applyButton;
    /**
     * Set to false the first time updateView gets a non-null profile and never set back to true,
     * so later fetches run without a loading dialog.
     */
    boolean noLocalData = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_profile_edit, container, false);

        parentImage = view.findViewById(R.id.parent_image);
        parentImage.setOnClickListener(this);
        parentName = view.findViewById(R.id.parent_name);
        parentFamily = view.findViewById(R.id.parent_family);
        parentTelegramPhone = view.findViewById(R.id.telegram_number);
        applyButton = view.findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        // The adapter must exist before updateView runs, because setChilds calls mAdapter
        // directly.
        initializeRecyclerView(view);
        // If getFirst returns null, the fields stay empty and noLocalData stays true, so the first
        // server fetch shows the loading dialog.
        updateView(ParentProfile.getFirst(ParentProfile.class));
        return view;
    }

    private void initializeRecyclerView(View view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.child_list);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new EditChildAdapter((MainActivity) getActivity(), childs, this);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onPageShow() {
        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());

        ServiceHelper.getParentProfile(sharedPreferences.getUserID(), new ParentProfileObserver((BaseActivity) getActivity()) {
            @Override
            public void onNext(ServiceHelper.ParentProfileResult parentResult) {
                // super.onNext runs first so ParentProfileObserver's own handling happens even
                // when the view update below is skipped.
                super.onNext(parentResult);
                if (isAttached()) {
                    updateView(parentResult.result);
                }
            }
        }.enableLoadingDialog(getContext(), showProgressbar()));
    }

    private boolean showProgressbar() {
        // Example: no profile shown yet and the page visible gives true; a profile already shown,
        // or a hidden page, gives false.
        return noLocalData && getUserVisibleHint();
    }

    private void updateView(ParentProfile result) {
        // A null profile is ignored, so whatever the views already show stays in place.
        if (result != null) {
            noLocalData = false;
            parentProfile = result;
            Utils.loadCircleWithGlide(getContext(), result.getImage(), parentImage);
            parentName.setText(result.getName());
            parentFamily.setText(result.getFamily());
            // Whatever text this field holds when apply is pressed, including this converted form,
            // is sent back unchanged.
            parentTelegramPhone.setText(Utils.localeNumber(result.getMobile()));
            setChilds(result.getStudents());
        }
    }


    private void setChilds(List<Child> childs) {
        this.childs = childs;
        // The adapter gets the same list object as the field, and notifyDataSetChanged rebinds
        // every row.
        mAdapter.setChilds(this.childs);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
                // Children are read from the adapter rather than from the field, so edits made
                // through the adapter are included in the update.
                ServiceHelper.updateParentProfile(sharedPreferences.getUserID(), parentName.getText().toString(),
                        parentFamily.getText().toString(), parentTelegramPhone.getText().toString(), "image", mAdapter.getChilds(), new CustomObserver<ServiceHelper.StringResult>((BaseActivity) getActivity()) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onNext(ServiceHelper.StringResult result) {
                                super.onNext(result);
                                // A reply that arrives after the page has left its activity is
                                // dropped.
                                if (!isAttached())
                                    return;
                                // Only the "error_fill_complete" value counts as a failure, and
                                // every other error value is treated as success.
                                if (result.error.equals("error_fill_complete")) {
                                    showMessage(R.string.unknown_error);
                                } else {
                                    ((BaseActivity) getActivity()).showMessage(R.string.profile_update_done);
                                    informProfileEdit();
                                }
                            }

                        }.enableLoadingDialog(getContext()));
                break;
            case R.id.parent_image:
                // The upload starts only after the picker returns a file, and its reply is handled
                // the same way as the apply reply.
                new ImagePickerHelper((BaseActivity) getActivity()).getImage(new ImagePickerHelper.imageListener() {
                    @Override
                    public void onImageReady(File file, Bitmap bitmap) {
                        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());
                        ServiceHelper.uploadParentAvatar(sharedPreferences.getUserID(), file, new CustomObserver<ServiceHelper.StringResult>((BaseActivity) getActivity()) {
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onNext(ServiceHelper.StringResult result) {
                                        super.onNext(result);
                                        if (!isAttached())
                                            return;
                                        if (result.error.equals("error_fill_complete")) {
                                            showMessage(R.string.unknown_error);
                                        } else {
                                            ((BaseActivity) getActivity()).showMessage(R.string.profile_update_done);
                                            informProfileEdit();
                                        }
                                    }

                                }.enableLoadingDialog(getContext())
                        );
                    }
                });
                break;
        }
    }


    /**
     * Because onPageShow is reused here, the refetch shows a loading dialog only while noLocalData
     * is still true. The cast assumes the host activity is a MainActivity.
     */
    public void informProfileEdit() {
        onPageShow();
        ((MainActivity) getActivity()).getParentData();
    }
}
