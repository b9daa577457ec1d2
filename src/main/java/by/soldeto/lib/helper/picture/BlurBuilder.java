/*
 * Blurs a view or bitmap by scaling it to 40% of its size and running RenderScript's intrinsic
 * blur over it. The result stays at the reduced size, so 1080x1920 becomes 432x768. Any exception
 * during the blur gives null.
 */
package by.soldeto.lib.helper.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 7.5f;

    /**
     * The view must already be laid out. getScreenshot runs outside the try, so a zero width or
     * height makes createBitmap throw to the caller.
     */
    public static Bitmap blur(View v) {
        return blur(v.getContext(), getScreenshot(v));
    }

    public static Bitmap blur(Context ctx, Bitmap image) {
        RenderScript rs = null;
        try{
            // Будем масштабировать изображение на 40%
            int width = Math.round(image.getWidth() * BITMAP_SCALE);
            int height = Math.round(image.getHeight() * BITMAP_SCALE);
    
            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width,
                    height, false);

            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
    
            // Input and output get separate allocations, so the intrinsic reads the scaled image
            // while writing the blurred one.
            rs = RenderScript.create(ctx);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));

            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
           
            // Размытие началось
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
    
            // Копируем размытую картинку в выходной битмап
            tmpOut.copyTo(outputBitmap);
    
            return outputBitmap;

        }
        
        catch(Exception e){
            return null;
        }
        finally{
            // Destroying the context releases the script and allocations made with it.
            if (rs != null) rs.destroy();
        }
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of its current size.
     */
    private static Bitmap getScreenshot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
}
