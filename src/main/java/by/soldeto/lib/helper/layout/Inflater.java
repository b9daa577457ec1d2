/*
 * Inflates a layout resource without a parent view, so the layout parameters on its XML root go
 * unapplied.
 */
package by.soldeto.lib.helper.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class Inflater {

    public static View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
