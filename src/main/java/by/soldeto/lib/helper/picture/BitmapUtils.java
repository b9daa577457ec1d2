package by.soldeto.lib.helper.picture;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int RED_MASK = 0x00FF0000;
    private static final int GREEN_MASK = 0x0000FF00;
    private static final int BLUE_MASK = 0x000000FF;
    private static final int RED_MASK_SHIFT = 16;
    private static final int GREEN_MASK_SHIFT = 8;

    private BitmapUtils() {
    }

    /**
     * Scales to 128x128 regardless of aspect ratio. A null input gives null.
     */
    public static Bitmap createBlurredBitmap(Bitmap original) {
        long start = SystemClock.uptimeMillis();
        Bitmap blurredBitmap = null;
        if (original != null) {
            Bitmap smallBitmap = Bitmap.createScaledBitmap(original, 128, 128, true);
            // An immutable bitmap already 128x128 comes back as itself, and gaussianBlur recycles
            // its input, so that one is blurred from a copy.
            if (smallBitmap == original) smallBitmap = original.copy(Bitmap.Config.ARGB_8888, false);
            blurredBitmap = gaussianBlur(smallBitmap);
        }
        long end = SystemClock.uptimeMillis();
        return blurredBitmap;
    }

    public static Bitmap gaussianBlur(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();

        int[] currentPixels = new int[width * height];

        int[] outImagePixels = new int[width * height];

        original.getPixels(currentPixels, 0, width, 0, 0, width, height);
        // Each pass blurs along rows and writes its output transposed. The second pass therefore
        // takes the sizes swapped, blurs the original columns and restores orientation.
        gaussianBlurFilter(currentPixels, outImagePixels, width, height);
        gaussianBlurFilter(outImagePixels, currentPixels, height, width);
        Bitmap bitmapoutput = Bitmap.createBitmap(currentPixels, width, height, Bitmap.Config.ARGB_8888);
        // The bitmap passed in is recycled and must not be used afterwards.
        original.recycle();
        return bitmapoutput;
    }

    private static void gaussianBlurFilter(int[] in, int[] out, int width, int height) {
        // The weights sum to 256, so shifting right by 8 divides by the total.
        int[] GAUSSIAN_WEIGHTS = new int[]{13, 23, 32, 39, 42, 39, 32, 23, 13};
        final int MATRIX_SIZE = GAUSSIAN_WEIGHTS.length;
        final int WEIGHT_SHIFT = 8;

        int offset = 0;
        for (int y = 0; y < height; y++) {
            int index = y;
            for (int x = 0; x < width; ++x) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int mI = -MATRIX_SIZE / 2; mI <= MATRIX_SIZE / 2; ++mI) {
                    // Wraps around the row: with width 128, x=0 and mI=-4 give 124.
                    int newX = ((x + mI) % width + width) % width;
                    int inPixel = in[offset + newX];
                    int weight = GAUSSIAN_WEIGHTS[mI + MATRIX_SIZE / 2];
                    r += ((inPixel & RED_MASK) >> RED_MASK_SHIFT) * weight;
                    g += ((inPixel & GREEN_MASK) >> GREEN_MASK_SHIFT) * weight;
                    b += (inPixel & BLUE_MASK) * weight;
                }
                r = (r >> WEIGHT_SHIFT) << RED_MASK_SHIFT;
                g = (g >> WEIGHT_SHIFT) << GREEN_MASK_SHIFT;
                b = (b >> WEIGHT_SHIFT);
                // Alpha is forced opaque; the input alpha is discarded.
                out[index] = 0xFF000000 | r | g | b;
                // Stepping by height writes the row out as a column.
                index += height;
            }
            offset += width;
        }
    }
}
