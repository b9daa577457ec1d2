/*
 * Converts dp to whole pixels using the screen density of the context's resources.
 */
package by.soldeto.lib.helper.convertation;

import android.content.Context;
import android.util.DisplayMetrics;

public class DP {

    Context ctx;

    public DP(Context context) {
        ctx = context;
    }

    public static int get(Context context, float dp) {
        // Rounded to the nearest pixel, so 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * getMetrix(context).density);
    }

    public static DisplayMetrics getMetrix(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
