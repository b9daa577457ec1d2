/*
 * A two-state switch: a DraggableView thumb in a horizontal layout, left for off and right for on.
 * state follows the thumb. A tap on the switch or the thumb toggles it and notifies the listener.
 * On API 11 and up the thumb can also be dragged; on release it slides to one side, and the left
 * and right callbacks update state and notify only when it changes. resizeThumb applies state
 * again once the layout has a size.
 */
package ru.branerio.dacha.views.app;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.convertation.DP;

import ru.branerio.dacha.R;

public class SwitchView extends LinearLayout {
    public interface StateListener {
        void state(boolean state);
    }

    int width;
    int height;
    private boolean state = false;
    private DraggableView draggableView;
    private StateListener stateListener;
    private Context context;

    public SwitchView(Context context) {
        super(context);
        init(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchView setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Moves the thumb at once and does not notify the listener itself.
     */
    public SwitchView setState(boolean state) {
        this.state = state;
        if (draggableView != null) {
            if (state) {
                draggableView.right();
            } else {
                draggableView.left();
            }
        }
        return this;
    }

    /**
     * Animated version of setState; it does not notify the listener itself either.
     */
    public SwitchView setStateSmooth(boolean state) {
        this.state = state;
        if (draggableView != null) {
            if (state) {
                draggableView.smoothRight();
            } else {
                draggableView.smoothLeft();
            }
        }
        return this;
    }

    public void init(Context context) {
        this.context = context;
        removeAllViews();

        draggableView = new DraggableView(context);
        draggableView.setBackgroundResource(R.drawable.bg_switch_thumb);
        resizeThumb();

        addView(draggableView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tougle();
            }
        });

        draggableView.setClickListener(new DraggableView.ClickListener() {
            @Override
            public void click() {
                tougle();
            }
        });

        // Below API 11 dragging is turned off in both directions, so only taps change the state.
        if (Build.VERSION.SDK_INT >= 11) {
            draggableView.setDragVertical(false).setCanDragOutsideView(false).setDragListener(new DraggableView.DragListener() {
                @Override
                public void dragStart(int newPosHorizontal, int newPosVertical, int speedX, int speedY) {

                }

                @Override
                public void move(int newPosHorizontal, int newPosVertical, int speedX, int speedY) {

                }

                @Override
                public void dragStop(int newPosHorizontal, int newPosVertical, int animateTo, int animateSpeed) {
                    // An animateTo of 50 or more sends the thumb right, anything lower sends it
                    // left.
                    if (animateTo >= 50) {
                        draggableView.smoothRight();
                    } else {
                        draggableView.smoothLeft();
                    }
                }
            }).setLeftListener(new DraggableView.LeftListener() {
                @Override
                public void left() {
                    // setState and tougle set state before moving the thumb, so a left or right
                    // callback that follows finds it already set and does not notify a second
                    // time.
                    if (state) {
                        state = false;
                        if (stateListener != null) stateListener.state(state);
                    }
                }
            }).setRightListener(new DraggableView.RightListener() {
                @Override
                public void right() {
                    if (!state) {
                        state = true;
                        if (stateListener != null) stateListener.state(state);
                    }
                }
            });
        } else {
            draggableView.setDragVertical(false).setDragHorizontal(false);
        }
    }

    public void resizeThumb() {
        // Thumb width is half of quality_width plus DP.get for 3f; its height is quality_height.
        LayoutParams params = new LayoutParams((int) context.getResources().getDimension(R.dimen.quality_width) / 2 + DP.get(context, 3f), (int) context.getResources().getDimension(R.dimen.quality_height));
        params.gravity = Gravity.CENTER_VERTICAL;
        draggableView.setLayoutParams(params);

        // State is applied twice: once as soon as possible, and again after measurement, when the
        // thumb's edge positions are known.
        ViewMeter.measure(this, new ViewMeter.ViewMeterListener() {
            @Override
            public void result(int w, int h) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setState(state);
                    }
                });
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        });
    }

    /**
     * Toggles without animation and notifies the listener with the new state. tougleSmooth does
     * not notify directly.
     */
    public void tougle() {
        setState(!state);
        if (stateListener != null) stateListener.state(state);
    }

    public void tougleSmooth() {
        setStateSmooth(!state);
    }
}
