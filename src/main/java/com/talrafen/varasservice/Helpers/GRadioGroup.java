/*
 * One listener is shared by all the given buttons; it acts only when a button becomes checked, and
 * then unchecks every other button in the array.
 */
package com.talrafen.varasservice.Helpers;

import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Makes radio buttons that do not share a RadioGroup mutually exclusive: checking one unchecks
 * the others.
 */
public class GRadioGroup {
    private final RadioButton[] buttons;

    public GRadioGroup(RadioButton[] radioButtons) {
        this.buttons = radioButtons;
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
                // Unchecking the other buttons calls this listener again with isChecked false, and
                // this early return stops those calls from cascading.
                if (!isChecked)
                    return;
                for (RadioButton button : buttons) {
                    if (button != checkedButton)
                        button.setChecked(false);
                }
            }
        };
        for (RadioButton button : radioButtons)
            button.setOnCheckedChangeListener(listener);
    }
}
