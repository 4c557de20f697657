/*
 * First step of the password reset: the user types a mobile number and getCode() asks
 * ServiceHelper to send a reset code to it. On result "0" the number goes in the intent to
 * ForgetPasswordGetCode and this screen is finished; other results show a message at the top.
 * While the request runs, the progress bar stands in for the next button. The button is swapped
 * back on error or when the request completes without success.
 */
package com.talrafen.varasservice.Activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrafen.varasservice.Helpers.Tag;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class ForgetPasswordSendCode extends BaseActivity {
    TextView emailOrNumber;
    private TextView nextButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foget_password_send);
        showMessagesFromTop();
        emailOrNumber = findViewById(R.id.email_phone);
        emailOrNumber.setHint(getString(R.string.email_number_hint));
        emailOrNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard open once the field has focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        emailOrNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Unlike the code screen, any Enter key event counts here, with no check for
                // ACTION_DOWN; IME_ACTION_DONE also submits. Returning false lets the default
                // editor handling run.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    getCode();
                }

                return false;
            }
        });

        nextButton = findViewById(R.id.next_button);

        progressBar = findViewById(R.id.progressBar);
        chageProgressbarColor();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asked on every start. Both callbacks are empty, so the flow goes on whether the
        // permission is granted or denied.
        requestPermisions(new String[]{Manifest.permission.RECEIVE_SMS}, new PermisionGrantListener() {
            @Override
            public void onPermisionGranted() {

            }

            @Override
            public void onPermisionDenied() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and opens LoginActivity.
        Intent myIntent = new Intent(this, LoginActivity.class);
        finish();
        startActivity(myIntent);
    }

    private void getCode() {

        // The spinner is shown before the checks, so each early exit must hide it.
        showProgressBar();
        if (!checkInternetConnectionShowTop(this)) {
            hideProgressBar();
            return;
        }

        // Marks the empty field, and the length check below then skips the request.
        if (emailOrNumber.getText().length() == 0) {
            emailOrNumber.setError(getString(R.string.empty_field));
        }

        // The text is sent as typed, without trimming. The anonymous observer reads it, so it has
        // to stay effectively final.
        String mobile = emailOrNumber.getText().toString();

        if (mobile.length() == 0) {
            hideProgressBar();
        } else {
            // A one-element array the observer can change; on success, onComplete leaves the
            // spinner up while the screen closes.
            final boolean[] successfull = {false};

            ServiceHelper.getCodeForChangePassword(mobile, new CustomObserver<ServiceHelper.StringResult>(this) {
                public void onComplete() {
                    if (!successfull[0]) {
                        hideProgressBar();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideProgressBar();
                }

                @Override
                public void onNext(ServiceHelper.StringResult stringResult) {
                    switch (stringResult.error) {
                        case "0":
                            successfull[0] = true;
                            Intent myIntent = new Intent(ForgetPasswordSendCode.this, ForgetPasswordGetCode.class);
                            // Read back under the same key by ForgetPasswordGetCode.
                            myIntent.putExtra(Tag.MOBILE, mobile);
                            // Finished before the next screen starts, so this screen leaves the
                            // back stack; ForgetPasswordGetCode's back handler opens a new
                            // instance of it.
                            finish();
                            startActivity(myIntent);
                            break;
                        case "error_mobile_notexits":
                            showTopMessage(getString(R.string.mobile_not_exists));
                            break;
                        default:
                            showTopMessage(getString(R.string.unknown_error));

                    }
                }
            });
        }
    }

    private void chageProgressbarColor() {
        Drawable drawable;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            // SRC_IN recolors the spinner with colorPrimary while keeping its alpha; below API 21
            // the tint goes through a DrawableCompat wrapper instead.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout.
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        emailOrNumber.requestFocus();
    }
}
