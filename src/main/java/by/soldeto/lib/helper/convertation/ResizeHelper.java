/*
 * Computes target {width, height} pairs for scaling content, with index 0 the width and index 1
 * the height. The display variants read the screen size in pixels from the Context and pass it to
 * the plain arithmetic methods.
 */
package by.soldeto.lib.helper.convertation;

import android.content.Context;
import android.view.View;

public class ResizeHelper {

    // Scales to the max height keeping aspect ratio, then shrinks to the max width if needed
    public static int[] fitToSize(int width, int height, int maxWidth, int maxHeight) {

        int[] output = new int[2];

        // For 400x200 into 300x300: the aspect is 2.0, so height 300 gives width 600, which
        // exceeds 300, and the result becomes 300x150.
        float aspect = (float) width / height;

        output[1] = maxHeight;
        output[0] = (int) (output[1] * aspect);

        if (output[0] > maxWidth) {

            output[0] = maxWidth;
            output[1] = (int) (output[0] / aspect);

        }

        return output;

    }

    public static int[] fitToWidth(int width, int height, int maxWidth) {

        int[] output = new int[2];

        // Integer division truncates twice: 300x200 fitted to width 100 gives height 66, then
        // width 99, one pixel short of maxWidth.
        output[1] = (maxWidth * height) / width;
        output[0] = (output[1] * width) / height;

        return output;

    }

    public static int[] fitToDisplay(Context ctx, int width, int height) {

        int displayWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        // MeasureSpec.getSize strips the mode bits, which leaves a plain pixel count unchanged.
        int maxWidth = View.MeasureSpec.getSize(displayWidth);
        int maxHeight = View.MeasureSpec.getSize(displayHeight);

        return fitToSize(width, height, maxWidth, maxHeight);

    }

    public static int[] fitToDisplayWidth(Context ctx, int width, int height) {

        int displayWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        int maxWidth = View.MeasureSpec.getSize(displayWidth);

        return fitToWidth(width, height, maxWidth);

    }

}
