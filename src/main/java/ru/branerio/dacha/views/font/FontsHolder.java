package ru.branerio.dacha.views.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces from the app's assets, each loaded once and then shared.
 */
public class FontsHolder {
    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";

    private static Typeface robotoReg;

    public static synchronized Typeface getFontRobotoReg(Context context) {
        if (robotoReg == null) {
            robotoReg = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ROBOTO_REGULAR);
        }
        return robotoReg;
    }
}
