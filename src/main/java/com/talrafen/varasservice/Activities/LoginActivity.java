/*
 * Signs a user in with an email or phone number and a password, then opens the main screen. The
 * login button and the keyboard's done or enter action both run Login. Login checks connectivity
 * and empty fields, then calls ServiceHelper.login and maps the returned error code to a top
 * message. On code "0" it stores the user id and the logged-in flag before starting MainActivity.
 * The button and progress bar swap visibility while a request is pending, and a forgot-password
 * link and a tap-to-call guide text lead elsewhere.
 */
package com.talrafen.varasservice.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class LoginActivity extends BaseActivity {

    TextView emailOrNumber;
    private TextView passwordView;
    private TextView button;
    private TextView resendButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showMessagesFromTop();

        emailOrNumber= findViewById(R.id.email_phone);
        emailOrNumber.setHint(getString(R.string.email_number_hint));
        emailOrNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forcing the soft keyboard visible on focus also applies when hideProgressBar
                // hands focus back to this field after a failed attempt.
                if (hasFocus)
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        passwordView= findViewById(R.id.password);
        passwordView.setHint(getString(R.string.password_hint));
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires on an enter key event or on the done
                // action even when event is null; returning false leaves the default editor
                // handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    Login();
                }
                return false;
            }
        });
        button= findViewById(R.id.login_button);
        progressBar=findViewById(R.id.progressBar);
        Utils.chageProgressbarColor(progressBar,getApplicationContext(),R.color.colorPrimary);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });

        resendButton= findViewById(R.id.resend_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting drops the login screen from the back stack, so
                // pressing back on the reset screen does not return here.
                Intent myIntent = new Intent(LoginActivity.this, ForgetPasswordSendCode.class);
                finish();
                startActivity(myIntent);
            }
        });

        TextView guideText= findViewById(R.id.login_guide);
        guideText.setText(Utils.localeNumber(getString(R.string.login_guide)));
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callPhoneNumber("02100000000",LoginActivity.this);
            }
        });
    }

    private void Login(){
        showProgressBar();
        // The progress bar is shown before the checks, so every early return must hide it again to
        // bring the button back.
        if(!checkInternetConnectionShowTop(this)){
            hideProgressBar();
            return;
        }
        // Both fields are checked before returning, so both errors show at once when both are
        // empty.
        if(emailOrNumber.getText().length()==0){
            emailOrNumber.setError(getString(R.string.empty_field));
        }
        if(passwordView.getText().length()==0){
            passwordView.setError(getString(R.string.empty_field));
        }
        final String mobile=emailOrNumber.getText().toString();
        final String password=passwordView.getText().toString();
        if(mobile.length()==0||password.length()==0) {
            hideProgressBar();
            return;
        }
        // A one-element array lets the anonymous observer change a flag captured from this method;
        // it tells onComplete that the screen is leaving and the button need not come back.
        final boolean[] successfullLogin = {false};

        ServiceHelper.login(mobile, password, new CustomObserver<ServiceHelper.StringResult>(this) {
            @Override
            public void onComplete() {
                if(!successfullLogin[0])
                    hideProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgressBar();
            }

            @Override
            public void onNext(ServiceHelper.StringResult user) {
                switch (user.error){
                    // default runs only when no case below matches, whatever its position, so any
                    // unknown code shows the generic error.
                    default:
                        showTopMessage(getString(R.string.unknown_error));break;

                    case "error_username_password_incorrect":
                        showTopMessage(getString(R.string.incorrect_username_password));break;
                    case "error_suspend":
                        showTopMessage(getString(R.string.suspend_user));break;
                    case "0":{
                        //success
                        SharedPreferenceHelper sharedPreferenceHelper =new SharedPreferenceHelper(getApplicationContext());
                        // The logged-in flag is stored before MainActivity starts, because its
                        // onCreate sends the user straight back here when the flag is missing.
                        sharedPreferenceHelper.setUserID(Long.valueOf(user.result));
                        sharedPreferenceHelper.setLogedIn();
                        successfullLogin[0] =true;
                        Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
                        finish();
                        startActivity(myIntent);
                        Utils.sendToken(sharedPreferenceHelper);
                    }
                }
            }
        });
    }

    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
    }
    private void hideProgressBar(){
        progressBar.setVisibility(View.INVISIBLE);
        button.setVisibility(View.VISIBLE);
        emailOrNumber.requestFocus();
    }

}
