package com.talrafen.varasservice.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Replaces the static Typeface field of that name (e.g. "SERIF"), so every view using that
     * default font shows the given one. Failures are only printed.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, Typeface customFontTypeface) {
        try {
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the font file from the assets' fonts folder on the view.
     */
    public static void setFontToView(TextView view, String fontFile, Context context) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile));
    }
}
