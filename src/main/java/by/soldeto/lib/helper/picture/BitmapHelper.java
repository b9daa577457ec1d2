/*
 * Draws a view onto a new ARGB_8888 bitmap of its current size; before layout that size is zero,
 * which createBitmap rejects.
 */
package by.soldeto.lib.helper.picture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapHelper {

    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
