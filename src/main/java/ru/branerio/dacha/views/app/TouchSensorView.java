/*
 * Reports a touch gesture in raw screen coordinates to an OnMoveListener: down calls moveStart,
 * each move calls move, and up calls moveStop. When canUse is false it consumes nothing, so
 * touches reach the views below.
 */
package ru.branerio.dacha.views.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchSensorView extends FrameLayout {
    private Context context;
    private float x = 0;
    private float y = 0;
    private OnMoveListener onMoveListener;
    /**
     * When false, onTouchEvent returns false and no callback runs.
     */
    private boolean canUse = true;

    public TouchSensorView(Context context) {
        super(context);
        init();
    }

    public TouchSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TouchSensorView setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
        return this;
    }

    public TouchSensorView setCanUse(boolean canUse) {
        this.canUse = canUse;
        return this;
    }

    private void init() {
        this.context = getContext();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canUse) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getRawX();
                    y = event.getRawY();

                    if (onMoveListener != null) onMoveListener.moveStart(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = event.getRawX();
                    y = event.getRawY();

                    if (onMoveListener != null) onMoveListener.move(x, y);

                    break;
                case MotionEvent.ACTION_UP:
                    // Reports the last point stored from down or move, not the up event's own
                    // coordinates. ACTION_CANCEL is not handled, so a cancelled gesture never
                    // calls moveStop.
                    if (onMoveListener != null) onMoveListener.moveStop(x, y);

                    break;
            }
            // True for every action, including ones not handled, so this view keeps getting the
            // whole gesture.
            return true;
        } else {
            return false;
        }
    }

    public interface OnMoveListener {
        void moveStart(float x, float y);

        void moveStop(float x, float y);

        void move(float x, float y);
    }
}
