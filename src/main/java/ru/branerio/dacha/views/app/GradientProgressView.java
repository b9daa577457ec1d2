/*
 * Draws a horizontal bar with rounded ends, filled with a vertical gradient from topColor to
 * bottomColor, whose length in pixels is set from outside. Each setter stores its value and calls
 * invalidate, so the next onDraw uses the new values. The bar's thickness is fixed in init and
 * does not follow the view's own height.
 */
package ru.branerio.dacha.views.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import by.soldeto.lib.helper.convertation.DP;

public class GradientProgressView extends View {
    private int height;
    private int width;

    private Context context;

    private int progressWidth = 0;
    private int thumbHeight;
    private int progressHeight;
    private int bottomColor = Color.WHITE;
    private int topColor = Color.WHITE;
    public GradientProgressView(Context context) {
        super(context);
        init(context);
    }

    public GradientProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // Thickness is whatever DP.get returns for 6f. It is set only here, so no later call
        // changes it.
        progressHeight = DP.get(context, 6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing or zero-sized canvas is skipped, so nothing is drawn before layout gives the
        // view a size.
        if (canvas == null || canvas.getHeight() == 0 || canvas.getWidth() == 0) return;

        if (width != canvas.getWidth() || height != canvas.getHeight()) {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }

        // A new Paint and shader are made on each draw, so color changes from the setters show on
        // the next frame without any extra update step.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(bottomColor);
        // The gradient spans the bar's own height, from topColor at its top to bottomColor at
        // its bottom.
        Shader shader = new LinearGradient(0, 0, 0, progressHeight,
                topColor, bottomColor,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        RectF rect = new RectF();
        rect.set(0, 0, progressWidth, progressHeight);
        // A corner radius of half the thickness makes each end a half circle; with a thickness of
        // 18 px the radius is 9. The drawn length is exactly progressWidth, starting at the left
        // edge.
        canvas.drawRoundRect(rect, progressHeight / 2, progressHeight / 2, paint);
    }

    /**
     * The argument is a length in pixels, not a fraction; the seek views pass the x of the thumb's
     * center.
     */
    public void setProgress(int progressWidth) {
        this.progressWidth = progressWidth;
        invalidate();
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        invalidate();
    }

    public void setBottomColor(int bottomColor) {
        this.bottomColor = bottomColor;
        invalidate();
    }

    public void setTopColor(int topColor) {
        this.topColor = topColor;
        invalidate();
    }
}
