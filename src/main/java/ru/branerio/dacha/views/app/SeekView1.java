/*
 * A slider like SeekView, but the thumb is a plain view moved by translationX, and input comes
 * from a TouchSensorView that reports raw screen x. leftMargine is subtracted from that x to get a
 * position on the track. It is built from dimension resources, not from the view's real place on
 * screen. Progress is a step from 0 to max; setThumbTranslationX keeps the thumb inside the track
 * and resizes the bar.
 */
package ru.branerio.dacha.views.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.layout.Inflater;

import com.nineoldandroids.view.ViewHelper;

import ru.branerio.dacha.R;

public class SeekView1 extends LinearLayout {
    private int progress;
    private int max;
    private int singlePositionWidth;
    private View view;
    private GradientProgressView progressView;
    private ProgressListener listener;
    private ViewGroup.LayoutParams progressParams;
    private Context context;
    private int thumbWidth;
    private int leftMargine;
    private View thumbView;
    private View bgSeekView;
    private TouchSensorView touchSensorView;

    public SeekView1(Context context) {
        super(context);
        init(context);
    }

    public SeekView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekView1 setProgressListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void init(Context context) {
        this.context = context;
        thumbWidth = (int) context.getResources().getDimension(R.dimen.seek_thumb_size);
        // Two side paddings plus two volume icon sizes, minus DP.get for 2f. With a padding of 10,
        // an icon of 24 and a DP result of 3, the offset is 20 + 48 - 3 = 65 px.
        leftMargine = (int) context.getResources().getDimension(R.dimen.qualityside_padding) * 2 + (int) context.getResources().getDimension(R.dimen.icon_volume_size) + (int) context.getResources().getDimension(R.dimen.icon_volume_size) - DP.get(context, 2f);
        removeAllViews();

        view = Inflater.inflate(context, R.layout.seek_view1);
        touchSensorView = (TouchSensorView) view.findViewById(R.id.touchSensorView);
        progressView = (GradientProgressView) view.findViewById(R.id.progress);
        bgSeekView = view.findViewById(R.id.bgSeekView);
        thumbView = view.findViewById(R.id.thumbView);
        thumbView.setVisibility(VISIBLE);

        touchSensorView.setOnMoveListener(new TouchSensorView.OnMoveListener() {
            @Override
            public void moveStart(float x, float y) {
                // On touch down the thumb jumps to the finger, less the offset.
                setThumbTranslationX(x - leftMargine);
            }

            @Override
            public void moveStop(float x, float y) {
                // A release left of the track counts as 0 and one past its right end as max, where
                // setThumbTranslationX stops the thumb. The listener hears it too, since a tap
                // brings no move.
                int progress = Math.min(max, (int) (Math.max(0, x - leftMargine) / singlePositionWidth));
                setProgress(progress);
                if (listener != null) listener.onProgress(progress);
                // Sets the bar to the thumb's center after setProgress has moved the thumb.
                resizeProgress((int) ViewHelper.getTranslationX(thumbView) + thumbWidth / 2);
            }

            @Override
            public void move(float x, float y) {
                float posX = x - leftMargine;
                setThumbTranslationX(posX);


                // A touch left of the track counts as 0 and one past its right end as max.
                int progress = Math.min(max, (int) (Math.max(0, posX) / singlePositionWidth));
                if (listener != null) listener.onProgress(progress);
            }
        });

        addView(view);

        // The step width can only be found once the view has been measured. The runnable divides
        // by max, so setMax must have set a nonzero value by then.
        ViewMeter.measure(this, new ViewMeter.ViewMeterListener() {
            @Override
            public void result(final int w, int h) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Width 300, thumb 40, max 100 gives 260 / 100 = 2 px per step after
                        // truncation.
                        singlePositionWidth = (w - thumbWidth) / max;
                        setProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Keeps the thumb between 0 and width minus thumb width; with a width of 300 and a 40 px thumb
     * that is 0 to 260. The upper limit is checked first, so a view narrower than the thumb ends
     * at 0. Returns false only if moving the thumb throws.
     */
    public boolean setThumbTranslationX(float translation) {
        if (translation > getWidth() - thumbWidth)
            translation = getWidth() - thumbWidth;
        if (translation < 0)
            translation = 0;
        try {
            ViewHelper.setTranslationX(thumbView, translation);
            // thumbWidth / 2 is integer division, so a 41 px thumb adds 20.
            resizeProgress((int) (translation + thumbWidth / 2));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SeekView1 setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public SeekView1 setProgress(int percent) {
        this.progress = percent;

        // Max goes to the true right edge, not singlePositionWidth * max. With 2 px steps and max
        // 100 that would be 200 instead of 260.
        if (percent == max)
            setThumbTranslationX(getWidth() - thumbWidth);

        if (percent == 0)
            setThumbTranslationX(0);

        if (percent != 0 && percent != max)
            setThumbTranslationX(singlePositionWidth * percent);

        return this;
    }

    public SeekView1 setMax(int max) {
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
