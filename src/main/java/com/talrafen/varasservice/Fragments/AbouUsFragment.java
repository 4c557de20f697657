/*
 * Shows the about-us page from one AboutInfo record: title, justified detail text, phone, web link
 * and email. When the view is created, the cached local row is drawn. Each time the page is shown,
 * the record is fetched from the server, the cached row is replaced and the views are redrawn. A
 * tap on the phone dials the number of whichever record is currently shown, and the loading dialog
 * appears only while nothing cached has been drawn and the page is visible.
 */
package com.talrafen.varasservice.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Application.VarasApplication;
import com.talrafen.varasservice.Helpers.JustifiedTextView;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.AboutInfo;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class AbouUsFragment extends BaseFragment implements View.OnClickListener {
    private TextView title, phone, link, email;
    private JustifiedTextView detail;
    private AboutInfo shownInfo;
    /**
     * Stays true until updateView has drawn a record; showProgressbar reads it.
     */
    private boolean noLocalData = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us, container, false);

        title = view.findViewById(R.id.title);
        detail = view.findViewById(R.id.detail);
        detail.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        phone = view.findViewById(R.id.phone);
        phone.setOnClickListener(this);
        link = view.findViewById(R.id.web_link);
        email = view.findViewById(R.id.email);

        // Null on a first run with an empty table, in which case updateView leaves every view
        // unfilled.
        AboutInfo localInfo = AboutInfo.getFirst(AboutInfo.class);
        updateView(localInfo);
        return view;
    }

    private void updateView(AboutInfo info) {
        if (info != null) {
            // The info shown is the one a tap on the phone dials.
            shownInfo = info;
            title.setText(info.getTitle());

            Typeface typeface = VarasApplication.getDefaultTypeFace(getResources().getAssets());
            detail.setTypeFace(typeface);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            detail.setText(info.getDetail());

            // The number is formatted through Utils.localeNumber for display, while onClick dials
            // the raw getPhone() value.
            phone.setText(Utils.localeNumber(info.getPhone()));

            link.setText(info.getWeb());

            email.setText(info.getEmail());
            noLocalData = false;
        }
    }

    @Override
    public void onPageShow() {
        // showProgressbar() is evaluated once, when the request is made, to decide whether the
        // loading dialog is used.
        ServiceHelper.getAboutUs(new CustomObserver<ServiceHelper.AboutUsResult>((BaseActivity) getActivity()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(ServiceHelper.AboutUsResult value) {
                // The reply can arrive after the fragment has left its activity, so in that case
                // nothing is saved or drawn.
                if (!isAttached())
                    return;
                // Keeps at most one cached AboutInfo row. The old first row is deleted before the
                // new one is saved, so getFirst in onCreateView finds the fresh record next time.
                AboutInfo aboutInfo = AboutInfo.getFirst(AboutInfo.class);
                if (aboutInfo != null)
                    aboutInfo.delete();
                value.result.save();
                updateView(value.result);
            }
        }.enableLoadingDialog(getContext(), showProgressbar()));
    }

    private boolean showProgressbar() {
        // Example: once a cached record has been drawn, noLocalData is false, so later refreshes
        // run without the dialog.
        return noLocalData && getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {//phone
        if (shownInfo != null)
            Utils.callPhoneNumber(shownInfo.getPhone(), (BaseActivity) getActivity());
    }
}
