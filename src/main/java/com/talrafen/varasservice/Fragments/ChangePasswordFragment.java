/*
 * Lets the user set a new password. Two fields are checked locally, then the new password is sent
 * to the server with the stored user id. While a check or request is running, a tinted spinner
 * takes the place of the change button. On success a message is shown, and if the fragment was
 * added with the tag "activity", it also marks the user as logged in, sends the token and replaces
 * the host activity with MainActivity. onPageShow does nothing, so the page has no data to load.
 */
package com.talrafen.varasservice.Fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read only through getText(); changeButton is the clickable view that starts onClick.
     */
    private TextView newPassword, confirmPass, changeButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password, container, false);
        newPassword = view.findViewById(R.id.newPass);
        confirmPass = view.findViewById(R.id.confirmPass);
        changeButton = view.findViewById(R.id.changePass);
        progressBar = view.findViewById(R.id.progressBar);
        changeButton.setOnClickListener(this);
        chageProgressbarColor();
        return view;
    }

    private void chageProgressbarColor() {
        // Before Lollipop, the indeterminate drawable is wrapped with DrawableCompat to tint it.
        // Later versions apply a SRC_IN color filter to the drawable directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            Drawable wrapDrawable = DrawableCompat.wrap(progressDrawable);
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {
        // The spinner is shown first, so every exit below must hide it again. The request path
        // hides it in onComplete or onError.
        showProgressBar();
        // These empty-field errors only mark the fields; they do not stop the flow. The checks
        // below decide whether the request is sent.
        if (newPassword.getText().length() == 0)
            newPassword.setError(getString(R.string.empty_field));
        if (confirmPass.getText().length() == 0)
            confirmPass.setError(getString(R.string.empty_field));
        // Example: "abc12" has five characters, so it is rejected here before the two fields are
        // compared. An empty new password also stops here, since its length of 0 is under 6.
        if (newPassword.getText().length() < 6) {
            newPassword.setError(getString(R.string.password_lenth_error));
            hideProgressBar();
        } else {
            final String pass1 = newPassword.getText().toString();
            String pass2 = confirmPass.getText().toString();
            // Reached with a new password of at least six characters. An empty confirm field ends
            // here, with the error already set on it above.
            if (pass1.equals("") || pass2.equals("")) {
                hideProgressBar();
            } else {
                if (!pass1.equals(pass2)) {
                    showMessage(R.string.password_not_match);
                    hideProgressBar();
                } else {
                    SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
                    // The user id comes from preferences, not from the form.
                    ServiceHelper.changePassword(preferenceHelper.getUserID(), pass1, new CustomObserver<ServiceHelper.StringResult>((BaseActivity) getActivity()) {
                        @Override
                        public void onComplete() {
                            hideProgressBar();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideProgressBar();
                        }

                        @Override
                        public void onNext(ServiceHelper.StringResult value) {
                            if (!isAttached())
                                return;
                            // "0" means success and "error_fill_complete" shows the unknown-error
                            // message. Any other error value shows nothing.
                            switch (value.error) {
                                case "0":
                                    showMessage(R.string.passwoed_changed);
                                    // The login steps and the switch to MainActivity happen only
                                    // when the fragment was added with the tag "activity".
                                    // Otherwise success only shows the message.
                                    if (getTag().equals("activity")) {
                                        SharedPreferenceHelper preference = new SharedPreferenceHelper(getContext());
                                        preference.setLogedIn();
                                        Utils.sendToken(preference);
                                        Intent myIntent = new Intent(getActivity(), MainActivity.class);
                                        getActivity().finish();
                                        startActivity(myIntent);
                                    }
                                    break;
                                case "error_fill_complete":
                                    showMessage(R.string.unknown_error);
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the spinner takes its place
        // without the layout shifting.
        changeButton.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        changeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageShow() {

    }
}
