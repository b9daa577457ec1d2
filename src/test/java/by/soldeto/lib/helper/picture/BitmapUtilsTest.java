/*
 * Checks BitmapUtils under Robolectric's native graphics, so pixels are really computed.
 * gaussianBlur must spread a bright column along each row, and createBlurredBitmap must not
 * recycle the bitmap it is given.
 */
package by.soldeto.lib.helper.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Test
    public void wideBitmapBlursEachRowAroundItsBrightColumn() {
        // 6x3 with a red first column: every row spreads it by the weights, wrapping round.
        int[] pixels = new int[6 * 3];
        for (int y = 0; y < 3; y++) {
            pixels[y * 6] = Color.RED;
        }
        // All three rows are the same, so all three must blur to the same reds.
        Bitmap blurred = BitmapUtils.gaussianBlur(Bitmap.createBitmap(pixels, 6, 3, Bitmap.Config.ARGB_8888));
        for (int y = 0; y < 3; y++) {
            int[] red = new int[6];
            for (int x = 0; x < 6; x++) {
                red[x] = Color.red(blurred.getPixel(x, y));
            }
            // The values are symmetric about column 0: columns 1 and 5 both hold 38, and columns 2
            // and 4 both hold 44, as a blur that wraps each row gives.
            assertArrayEquals(new int[]{41, 38, 44, 45, 44, 38}, red);
        }
    }

    @Test
    public void blurKeepsTheCallersBitmapOfTheTargetSize() {
        // A blank 128x128 bitmap, so only the recycling is checked and not the pixels.
        Bitmap original = Bitmap.createBitmap(new int[128 * 128], 128, 128, Bitmap.Config.ARGB_8888);
        BitmapUtils.createBlurredBitmap(original);
        assertFalse("the caller's bitmap was recycled", original.isRecycled());
    }
}
