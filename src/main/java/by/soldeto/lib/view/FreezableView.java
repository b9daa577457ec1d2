/*
 * A FrameLayout that can replace its first child with a bitmap snapshot of itself, drawn as its
 * background, and later restore it. freeze takes the snapshot, hides the child and sets the bitmap
 * as the background. unFreeze shows the child again and clears both the cache and the background.
 */
package by.soldeto.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import by.soldeto.lib.helper.picture.BitmapHelper;

public class FreezableView extends FrameLayout {
    
    private int height;
    private int width;
    private Context context;
    private Bitmap viewCache;
    
    public FreezableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public FreezableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FreezableView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
    }
    
    private void freeze() {
        // The snapshot is taken while the child is still visible, so it shows the child's content.
        viewCache = BitmapHelper.getViewBitmap(FreezableView.this);
        // Needs at least one child, since getChildAt(0) returns null when the layout is empty.
        getChildAt(0).setVisibility(View.GONE);
        setBackgroundDrawable(new BitmapDrawable(viewCache));
    }
    
    private void unFreeze() {
        // Drops this view's own reference to the bitmap.
        viewCache = null;
        getChildAt(0).setVisibility(View.VISIBLE);
        setBackgroundDrawable(null);
    }
}
