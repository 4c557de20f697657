/*
 * Shows the app version on a splash layout and moves on to MainActivity either two seconds after
 * each start or when the layout is tapped, whichever comes first. The exiting flag lets only the
 * first of these calls finish the splash and launch the main screen.
 */
package com.talrafen.varasservice.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.R;

public class SplashScreenActivity extends BaseActivity implements View.OnClickListener {
    boolean exiting=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        LinearLayout linearLayout=findViewById(R.id.splash_layout);
        linearLayout.setOnClickListener(this);

        TextView versionTextView=findViewById(R.id.version);
        versionTextView.setText(getString(R.string.splash_version)+" "+Utils.localeNumber(getVersionName()));
    }

    private String getVersionName(){
        // Stays an empty string when the package info lookup fails, so the label then shows only
        // the version caption.
        String versionName="";
        try {
            versionName=getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every start; a post that fires after a tap has already left does nothing
        // because exiting is set.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                gotoMainActivity();
            }
        }, 2000);
    }

    private synchronized void gotoMainActivity(){
        if(!exiting) {
            exiting=true;
            Intent myIntent = new Intent(this, MainActivity.class);
            finish();
            startActivity(myIntent);
        }
    }

    @Override
    public void onClick(View v) {
        gotoMainActivity();
    }

}
