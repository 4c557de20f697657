package com.talrafen.varasservice.Activities;

import android.os.Bundle;

import com.talrafen.varasservice.Fragments.ChangePasswordFragment;
import com.talrafen.varasservice.R;

/**
 * Last step of password recovery. Holds a ChangePasswordFragment tagged "activity", which on
 * success logs the user in and opens MainActivity.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ChangePasswordFragment(), "activity")
                    .commit();
        }
    }
}
