/*
 * Second step of the password reset. The user enters the code sent to the mobile number carried in
 * the intent, or an SMS containing the code fills it in and submits it. next() sends the mobile
 * and code to ServiceHelper; on result "0" it stores the returned user id and replaces this screen
 * with ChangePasswordActivity. resend() asks the server to send a code to the same number again.
 * Each request swaps its button for a progress bar and brings the button back on error or on
 * completion without success.
 */
package com.talrafen.varasservice.Activities;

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

import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Tag;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;
import com.talrafen.varasservice.Service.SmsReceiver;

public class ForgetPasswordGetCode extends BaseActivity implements View.OnClickListener {
    TextView codeTextView;
    private PermisionGrantListener permissionListener;
    private TextView nextButton, resendButton;
    private String mobile;
    private ProgressBar progressBarNext, progressBarResend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_get_code);
        showMessagesFromTop();
        // The number ForgetPasswordSendCode put in the intent.
        mobile=getIntent().getStringExtra(Tag.MOBILE);

        codeTextView = findViewById(R.id.code);
        codeTextView.setHint(getString(R.string.received_code));
        codeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Once the field gains focus, the window keeps the soft keyboard open.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        codeTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the Enter key's press and the editor action lead to next(). Returning false
                // lets the default editor handling still run.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                }
                return false;
            }
        });
        nextButton = findViewById(R.id.next_button);
        resendButton = findViewById(R.id.resend_button);
        progressBarNext = findViewById(R.id.progressBar_next);
        progressBarResend = findViewById(R.id.progressBar_resend);
        // Runs after both progress bars are found, since it tints their drawables.
        chageProgressbarColor();
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                next();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resend();
            }
        });

        // Fill in and submit the code automatically when the SMS arrives
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            public void messageReceived(String sender, String messageText) {
                // Only messages containing the reset-code text are used, and replaceFirst strips
                // that text to leave the code.
                if (messageText.contains(getString(R.string.password_code_message))) {
                    String code = messageText.replaceFirst(getString(R.string.password_code_message), "");
                    try {


                        // Spaces are removed and the rest must parse as a long; for example, a
                        // remainder of " 12 34" becomes "1234". Any other text throws
                        // NumberFormatException, which is caught, so the field stays unchanged and
                        // next() is not called.
                        codeTextView.setText(String.valueOf(Long.parseLong(code.replace(" ", ""))));
                        next();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindListener call in onCreate.
        SmsReceiver.unBindListener();
    }

    /**
     * Back finishes this screen and opens the number entry screen again.
     */
    public void onBackPressed() {
        Intent myIntent = new Intent(this, ForgetPasswordSendCode.class);
        finish();
        startActivity(myIntent);
    }

    private void resend() {

        // The progress bar replaces the resend button before any check, so each early return below
        // has to hide it again.
        showProgressBarResend();
        if (!checkInternetConnectionShowTop(this)) {
            hideProgressBarResend();
            return;
        }

        // An empty number sends nothing and just restores the button.
        if (mobile.length() == 0) {
            hideProgressBarResend();
        } else {
            // A one-element array lets the anonymous observer change the flag; onComplete restores
            // the button only while it is still false.
            final boolean[] successfull = {false};

            ServiceHelper.getCodeForChangePassword(mobile, new CustomObserver<ServiceHelper.StringResult>(this) {
                public void onComplete() {
                    if (!successfull[0]) {
                        hideProgressBarResend();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // CustomObserver's own error handling runs first, then the button comes back.
                    super.onError(e);
                    hideProgressBarResend();
                }

                @Override
                public void onNext(ServiceHelper.StringResult stringResult) {
                    // The server reports its outcome in the error field: "0" means the code will
                    // be sent, "error_mobile_notexits" means an unknown number, and anything else
                    // shows a generic error.
                    switch (stringResult.error) {
                        case "0":
                            successfull[0] = true;
                            showTopMessage(getString(R.string.code_will_be_sent));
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

    public void onClick(View view) {
    }


    private void next() {

        showProgressBarNext();
        if (!checkInternetConnectionShowTop(this)) {
            hideProgressBarNext();
            return;
        }

        // An empty field gets an error mark, and the length check below then stops the request.
        if (codeTextView.getText().length() == 0) {
            codeTextView.setError(getString(R.string.empty_field));
        }

        String code = codeTextView.getText().toString();

        if (code.length() == 0) {
            hideProgressBarNext();
        } else

        {
            final boolean[] successfull = {false};

            // The mobile from the intent is sent together with the entered code.
            ServiceHelper.sendCodeForChangePassword(mobile, code, new CustomObserver<ServiceHelper.StringResult>(this) {
                public void onComplete() {
                    if (!successfull[0]) {
                        hideProgressBarNext();

                    }


                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideProgressBarNext();
                }

                @Override
                public void onNext(ServiceHelper.StringResult stringResult) {
                    switch (stringResult.error) {
                        case "0":
                            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getApplicationContext());
                            // result must be a numeric user id, because Long.valueOf throws
                            // NumberFormatException otherwise. The id is saved through
                            // SharedPreferenceHelper before this screen closes.
                            sharedPreferenceHelper.setUserID(Long.valueOf(stringResult.result));
                            // Setting the flag makes onComplete leave the progress bar showing
                            // while this screen closes.
                            successfull[0] = true;

                            Intent myIntent = new Intent(ForgetPasswordGetCode.this, ChangePasswordActivity.class);
                            finish();
                            startActivity(myIntent);
                            break;
                        case "code_invalid":
                            showTopMessage(getString(R.string.code_invalid));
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

        // Below API 21 the spinner is tinted through a DrawableCompat wrapper. From API 21 on, a
        // SRC_IN color filter paints its pixels in colorPrimary while keeping their alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(progressBarNext.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            progressBarNext.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBarNext.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        // Same tint for the resend spinner.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(progressBarResend.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            progressBarResend.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBarResend.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }


    }

    private void showProgressBarResend() {
        progressBarResend.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        resendButton.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBarResend() {
        progressBarResend.setVisibility(View.INVISIBLE);
        resendButton.setVisibility(View.VISIBLE);
        // Focus goes back to the code field so the user can edit it right away.
        codeTextView.requestFocus();
    }

    private void showProgressBarNext() {
        progressBarNext.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBarNext() {
        progressBarNext.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        codeTextView.requestFocus();
    }
}
