/*
 * Lets the user write a message with a title and send it to one of three recipients (center,
 * driver or school) chosen by radio buttons. On a tap of the send button, onClick swaps the button
 * for a spinner, checks that neither field is empty and sends the user ID, recipient code, message
 * and title through ServiceHelper.sendMessages. The observer's callbacks then restore the button
 * and report the server's answer. showProgressBar and hideProgressBar bracket every send so the
 * button stays hidden while a request is in flight.
 */
package com.talrafen.varasservice.Fragments;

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
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Helpers.GRadioGroup;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class SendMessageFragment extends BaseFragment implements View.OnClickListener
{
    private TextView messageText;
    private TextView messageTitle;
    private TextView sendButton;
    private ProgressBar progressBar;

    private RadioButton sendCenter;
    private RadioButton sendDriver;
    private RadioButton sendSchool;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.send_message, container, false);

        messageText = layout.findViewById(R.id.mesage);
        messageTitle = layout.findViewById(R.id.title);

        sendButton = layout.findViewById(R.id.send_button);

        sendDriver = layout.findViewById(R.id.send_driver);
        sendCenter = layout.findViewById(R.id.send_center);
        sendSchool = layout.findViewById(R.id.send_school);

        // makes the three radio buttons mutually exclusive
        new GRadioGroup(new RadioButton[]{sendDriver,sendCenter,sendSchool});

        progressBar = layout.findViewById(R.id.progressBar);

        sendButton.setOnClickListener(this);


        chageProgressbarColor();
        return layout;
    }

    /**
     * Tints the indeterminate spinner with the primary colour. Below Lollipop the drawable is
     * wrapped with DrawableCompat, tinted and unwrapped again. Newer platforms apply an SRC_IN
     * colour filter directly to the spinner's drawable.
     */
    private void chageProgressbarColor()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        }
        else
        {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The spinner is shown before validation, so each early return must hide it again.
        showProgressBar();

        int messageRecever = 3;// 0 center 1 driver 3 school


        // Center wins if it is checked, then driver. Anything else, including no button checked at
        // all, keeps the school code 3, which is the default.
        if (sendCenter.isChecked())
        {
            messageRecever = 0;
        }
        else if (sendDriver.isChecked())
        {
            messageRecever = 1;
        }


        // Both fields are checked before returning, so an empty title and an empty message both
        // show their error marker at the same time.
        if (messageText.getText().length() == 0)
            messageText.setError(getString(R.string.empty_field));

        if (messageTitle.getText().length() == 0)
            messageTitle.setError(getString(R.string.empty_field));


        String message = messageText.getText().toString(), title = messageTitle.getText().toString();

        if (message.equals("") || title.equals(""))// fields are empty
        {
            hideProgressBar();
            return;
        }

        SharedPreferenceHelper sharedPreferences = new SharedPreferenceHelper(getContext());

        // The recipient code and the user ID from shared preferences go with the text; the
        // observer is tied to the hosting activity, which must be a BaseActivity for the cast to
        // work.
        ServiceHelper.sendMessages(sharedPreferences.getUserID(), messageRecever, message, title, new CustomObserver<ServiceHelper.StringResult>((BaseActivity) getActivity())
        {
            @Override
            public void onComplete()
            {
                hideProgressBar();
            }

            @Override
            public void onError(Throwable e)
            {
                // The base observer's error handling runs first; the spinner is then hidden so the
                // user can try again.
                super.onError(e);
                hideProgressBar();
            }

            @Override
            public void onNext(ServiceHelper.StringResult stringResult)
            {
                // The reply can arrive after the fragment has left its activity, so views and
                // messages are touched only while it is still attached.
                if (isAttached())
                {
                    switch (stringResult.error)
                    {
                        // On success only the message body is cleared, and the title stays for the
                        // next message. Any error code other than the two listed produces no
                        // feedback.
                        case "0":
                            showMessage(R.string.message_sent);
                            messageText.setText("");
                            break;
                        case "error_fill_complete":
                            showMessage(R.string.unknown_error);
                            break;
                    }
                }
            }
        });

    }


    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the spinner takes its
     * place without shifting other views.
     */
    private void showProgressBar()
    {
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    private void hideProgressBar()
    {
        progressBar.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty: showing the page does not reset or reload the form.
     */
    @Override
    public void onPageShow()
    {

    }
}
