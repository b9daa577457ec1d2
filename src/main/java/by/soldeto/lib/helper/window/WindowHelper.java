/*
 * Reads system bar heights in pixels from the platform's own dimension resources, looked up by
 * name.
 */
package by.soldeto.lib.helper.window;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class WindowHelper {

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    /**
     * orientation is Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getNavigationBarHeight(Context context, int orientation) {
        // Any value other than portrait, including undefined, reads the landscape height.
        return dimen(context, orientation == Configuration.ORIENTATION_PORTRAIT
                ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when the platform lacks the resource, and the height is then
        // reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
