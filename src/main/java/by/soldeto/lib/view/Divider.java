/*
 * Builds a full-width View of fixed height filled with one colour, for use as a separator line.
 */
package by.soldeto.lib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Divider {
    public static View create(Context context, int height, int color) {
        View v = new View(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // color is a colour resource id, not an ARGB value; height is in pixels.
        v.setBackgroundColor(context.getResources().getColor(color));
        
        return v;
    }
}
