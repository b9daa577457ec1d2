/*
 * Computes the pixel size, as a {width, height} array, at which an image keeps its aspect ratio
 * inside given bounds or the display. fitToDisplay and fitToDisplayWidth read the display size
 * from the context's resources and hand it to fitToSize or fitToWidth. Results can be larger than
 * the source, as images are scaled up as well as down.
 */
package by.soldeto.libold.helper.convertation;

import android.content.Context;
import android.view.View;

public class ResizeHelper {


    /**
     * Fills the height first, then clamps the width if it overflows: a 400x200 image in 300x300
     * has ratio 2, so height 300 gives width 600 > 300, which becomes width 300 and height 150.
     */
    public static int[] fitToSize(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        int[] result = new int[2];
        float ratio = (float) imageWidth / imageHeight;

        result[1] = maxHeight;
        result[0] = (int) (result[1] * ratio);

        if (result[0] > maxWidth) {
            result[0] = maxWidth;
            result[1] = (int) (result[0] / ratio);
        }
        return result;
    }

    /**
     * Pure integer math truncates twice: 300x200 into width 100 gives height 100*200/300 = 66 and
     * width 66*300/200 = 99, just under maxWidth.
     */
    public static int[] fitToWidth(int imageWidth, int imageHeight, int maxWidth) {
        int[] result = new int[2];
        result[1] = maxWidth * imageHeight / imageWidth;
        result[0] = result[1] * imageWidth / imageHeight;
        return result;
    }

    public static int[] fitToDisplay(Context context, int imageWidth, int imageHeight) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // MeasureSpec.getSize masks off the mode bits, leaving ordinary pixel counts unchanged.
        return fitToSize(imageWidth, imageHeight, View.MeasureSpec.getSize(width), View.MeasureSpec.getSize(height));
    }

    public static int[] fitToDisplayWidth(Context context, int imageWidth, int imageHeight) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return fitToWidth(imageWidth, imageHeight, View.MeasureSpec.getSize(width));
    }
}
