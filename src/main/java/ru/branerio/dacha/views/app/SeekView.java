/*
 * A slider: a DraggableView thumb over a GradientProgressView bar, with progress as a whole step
 * from 0 to max. singlePositionWidth is the pixel width of one step, worked out after measurement
 * as (view width - thumb width) / max. Dragging draws the bar to the thumb's center and reports
 * the step to the listener; on release setProgress snaps the thumb to a step. setMax must give a
 * nonzero value before the posted measurement runnable runs, since that runnable divides by max.
 */
package ru.branerio.dacha.views.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.layout.Inflater;

import com.nineoldandroids.view.ViewHelper;

import ru.branerio.dacha.R;

public class SeekView extends LinearLayout {
    /**
     * Updated in onDraw with the canvas size.
     */
    int width;
    int height;
    private int progress;
    private int max;
    private int singlePositionWidth;
    private View view;
    private DraggableView draggableView;
    private GradientProgressView progressView;
    private ProgressListener listener;
    private ViewGroup.LayoutParams progressParams;
    private Context context;
    private int thumbWidth;
    private View bgSeekView;

    public SeekView(Context context) {
        super(context);
        init(context);
    }

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekView setProgressListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void init(Context context) {
        this.context = context;
        // The thumb is square, so this one size sets both its width and its height.
        thumbWidth = (int) context.getResources().getDimension(R.dimen.seek_thumb_size);
        removeAllViews();
        view = Inflater.inflate(context, R.layout.seek_view);
        draggableView = (DraggableView) view.findViewById(R.id.draggableView);
        progressView = (GradientProgressView) view.findViewById(R.id.progress);
        bgSeekView = view.findViewById(R.id.bgSeekView);

        // Sizes the thumb and starts the measurement that sets singlePositionWidth.
        resizeThumb();

        draggableView.setBackgroundResource(R.drawable.bg_seekview_progress);

        // The thumb moves only horizontally and stays inside this view.
        draggableView.setDragVertical(false).setCanDragOutsideView(false).setDragListener(new DraggableView.DragListener() {
            @Override
            public void dragStop(int newPosHorizontal, int newPosVertical, int animateTo, int animateSpeed) {
                System.out.println(animateTo);
                System.out.println("x " + newPosHorizontal);
                // Integer division snaps the release point down to a whole step. Truncated steps
                // can count past max at the right end, so the result is capped there.
                // singlePositionWidth must be nonzero by now.
                int progress = Math.min(max, newPosHorizontal / singlePositionWidth);
                System.out.println(progress);
                setProgress(progress);
            }

            @Override
            public void dragStart(int newPosHorizontal, int newPosVertical, int speedX, int speedY) {

            }

            @Override
            public void move(int newPosHorizontal, int newPosVertical, int speedX, int speedY) {
                int progress = Math.min(max, newPosHorizontal / singlePositionWidth);
                // The bar ends at the thumb's center: left edge plus half the thumb width, in
                // whole pixels.
                resizeProgress(newPosHorizontal + thumbWidth / 2);

                // Only moves notify the listener; the release path goes through setProgress, which
                // does not.
                if (listener != null) listener.onProgress(progress);
            }
        });

        addView(view);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width != canvas.getWidth() || height != canvas.getHeight()) {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }
    }

    /**
     * Sets the same field as setProgressListener.
     */
    public SeekView setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        resizeThumb();
    }

    /**
     * Moves the thumb's current translation into its left margin and sets translation to zero, so
     * it stays in the same place on screen.
     */
    public void moveThumb() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draggableView.getLayoutParams();
        params.leftMargin = (int) ViewHelper.getTranslationX(draggableView);
        draggableView.setLayoutParams(params);
        ViewHelper.setTranslationX(draggableView, 0);
    }

    public void resizeThumb() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbWidth, thumbWidth);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        draggableView.setLayoutParams(params);

        ViewMeter.measure(this, new ViewMeter.ViewMeterListener() {
            @Override
            public void result(final int w, int h) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // With a width of 300, a 40 px thumb and max 26, each step is 260 / 26 =
                        // 10 px. The stored progress is applied again now that the step width is
                        // known.
                        singlePositionWidth = (w - thumbWidth) / max;
                        setProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * The parameter is a step from 0 to max, not a percentage. The two ends go through left and
     * right, so the thumb sits exactly at the edges even when whole steps do not add up to the
     * full track.
     */
    public SeekView setProgress(int percent) {
        this.progress = percent;

        if (percent == max)
            draggableView.right();

        if (percent == 0)
            draggableView.left();

        if (percent != 0 && percent != max) {
            // With 10 px steps, step 13 puts the thumb at 130 px.
            draggableView.setDraggableTranslationX(singlePositionWidth * percent);
        }

        // The bar is redrawn from where the DraggableView reports the thumb to be after it has
        // moved.
        resizeProgress(draggableView.getPositionHorizontal() + thumbWidth / 2);
        return this;
    }

    public SeekView setMax(int max) {
        this.max = max;
        return this;
    }

    private void resizeProgress(int width) {
        progressView.setThumbHeight(thumbWidth);
        progressView.setProgress(width);
    }

    public void setProgressBottomColor(int bottomColor) {
        progressView.setBottomColor(bottomColor);
    }

    public void setProgressTopColor(int topColor) {
        progressView.setTopColor(topColor);
    }

    public void setBgResId(int bgResId) {
        bgSeekView.setBackgroundResource(bgResId);
    }

    public interface ProgressListener {
        public void onProgress(int progress);
    }
}
