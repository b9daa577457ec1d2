package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/*
 * Stand-in for the DiscreteSeekBar library view: a seek bar of whole values from min to max
 * (android:min, android:max and android:progress in a layout; 0, 100 and 0 by default). Dragging
 * or tapping along the track sets the value and tells the OnProgressChangeListener.
 */
public class DiscreteSeekBar extends View {

    /**
     * Only onProgressChanged here; the library's listener also declares onStartTrackingTouch and
     * onStopTrackingTouch.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);
    }

    /**
     * The range is fixed once inflated: there is no setMin or setMax, which the library's view
     * offers.
     */
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private OnProgressChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:min, android:max and android:progress, where the library takes dsb_min,
        // dsb_max and dsb_value from its own attributes.
        int[] names = {android.R.attr.max, android.R.attr.progress, android.R.attr.min};
        Arrays.sort(names);
        TypedArray a = context.obtainStyledAttributes(attrs, names);
        for (int i = 0; i < names.length; i++) {
            if (names[i] == android.R.attr.min) min = a.getInt(i, min);
            else if (names[i] == android.R.attr.max) max = a.getInt(i, max);
            else progress = a.getInt(i, progress);
        }
        a.recycle();
        if (max < min) max = min;
        progress = Math.max(min, Math.min(max, progress));

        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(2 * density);
        activePaint.setColor(0xFF009688);
        activePaint.setStrokeWidth(4 * density);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT)
            activePaint.setColor(accent.data);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** Clamps the value to min..max; the listener hears of a change with fromUser false. */
    public void setProgress(int value) {
        setProgress(value, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(min, Math.min(max, value));
        if (value == progress)
            return;
        progress = value;
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        float right = trackRight();
        float x = max == min ? left : left + (right - left) * (progress - min) / (max - min);
        canvas.drawLine(left, cy, right, cy, trackPaint);
        canvas.drawLine(left, cy, x, cy, activePaint);
        canvas.drawCircle(x, cy, thumbRadius, activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            // No value indicator pops up over the thumb on press, unlike the library's view.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float left = trackLeft();
                float width = trackRight() - left;
                float fraction = width <= 0 ? 0 : (event.getX() - left) / width;
                fraction = Math.max(0f, Math.min(1f, fraction));
                setProgress(min + Math.round(fraction * (max - min)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }
}
