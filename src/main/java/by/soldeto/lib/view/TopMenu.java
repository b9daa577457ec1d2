/*
 * Shows a menu view above a content view in a vertical LinearLayout and hides the menu with a
 * negative top margin equal to its height. Dragging on the wrapped content moves that margin
 * between -height (hidden, stateTop true) and 0 (shown). On release, a reposted runnable shifts
 * the margin SPEED pixels every DELAY milliseconds toward the nearer end. When inflated, init
 * waits for the measure callback and rebuilds the children, taking the first as the menu and the
 * second as the content.
 */
package by.soldeto.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import by.soldeto.lib.helper.ViewMeter;

public class TopMenu extends LinearLayout {

    /**
     * Pixels the margin moves per animation step; with DELAY 2 ms between steps, a 300px menu
     * needs 20 steps.
     */
    private static final int SPEED = 15;
    private static final int DELAY = 2;
    /**
     * True while the menu is hidden; it changes only when smoothTop or smoothBottom reaches its
     * end, after top() or bottom() has already notified the listener.
     */
    public boolean stateTop = true;
    /**
     * Each run performs one animation step; both runnables are removed before every step so only
     * one animation runs at a time.
     */
    Runnable smoothTopRunnable = new Runnable() {
        public void run() {
            smoothTop();
        }
    };
    Runnable smoothBottomRunnable = new Runnable() {
        public void run() {
            smoothBottom();
        }
    };
    private LayoutParams contentParams;
    private LinearLayout.LayoutParams topParams;
    private TopMenuListener listener;
    private Context context;
    private boolean canTouch = true;
    private ContentSide content = null;
    private View top = null;
    private float dy = 0;
    private float y = 0;

    public TopMenu(Context context) {
        super(context);
        init();
    }

    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Takes the two views directly, so init and setParams never run and topParams stays unset
     * until top(), bottom() or a touch reads it from the menu.
     */
    public TopMenu(View content, View top) {
        super(content.getContext());
        this.context = getContext();
        setOrientation(VERTICAL);
        setTop(top);
        setContent(content);
        addView(this.top);
        addView(this.content);
    }

    /**
     * Creates a menu that starts in the top (hidden) state.
     */
    public static TopMenu create(View content, View top) {
        return new TopMenu(content, top).top();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public boolean getStateTop() {
        return stateTop;
    }

    /**
     * Starts an animation toward the other state and returns stateTop right after the first step,
     * which still shows the old state unless that step already reached the end.
     */
    public boolean tougle() {
        if (getStateTop())
            smoothBottom();
        else
            smoothTop();
        return stateTop;
    }

    public TopMenu setTop(View view) {
        this.top = view;
        return this;
    }

    public void setListener(TopMenuListener listener) {
        this.listener = listener;
    }

    public TopMenu setContent(View view) {
        this.content = new ContentSide(view);
        return this;
    }

    public void init() {
        setOrientation(VERTICAL);
        // Once measured, the first child becomes the menu and the second is wrapped as the content.
        ViewMeter.measure(this, new ViewMeter.ViewMeterListener() {
            @Override
            public void result(int width, int height) {
                View contentTmp = getChildAt(1);
                top = getChildAt(0);
                removeAllViews();
                content = new ContentSide(contentTmp);
                addView(top);
                addView(content);
                setParams(width, height);
                topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                topParams.topMargin = -top.getHeight();
                top.setLayoutParams(topParams);
            }
        });
    }

    private void setParams(int width, int height) {
        contentParams = new LinearLayout.LayoutParams(width, height);
        topParams = new LinearLayout.LayoutParams(width, top.getHeight());
        topParams.topMargin = -top.getHeight();
        content.setLayoutParams(contentParams);
        top.setLayoutParams(topParams);
    }

    public void setMenuHeight(int height) {
        topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
        topParams.height = height;
        top.setLayoutParams(topParams);
        topParams.topMargin = -height;
        top.setLayoutParams(topParams);
    }

    /**
     * Maps the margin to how much of the menu is shown: -height gives 0 and 0 gives 100; for a
     * 200px menu at margin -150, 100 * -150 / 200 + 100 = 25, so release hides it.
     */
    private int getPercent() {
        final int maxHeight = top.getHeight();
        return (100 * topParams.topMargin / maxHeight) + 100;
    }

    /**
     * Snaps to hidden without animation; exceptions such as a menu without LinearLayout params are
     * printed and swallowed.
     */
    public TopMenu top() {
        try {
            topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
            topParams.topMargin = -top.getHeight();
            top.setLayoutParams(topParams);
            notifyTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public TopMenu bottom() {
        try {
            topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
            topParams.topMargin = 0;
            top.setLayoutParams(topParams);
            notifyBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void smoothTop() {
        removeCallbacks(smoothTopRunnable);
        removeCallbacks(smoothBottomRunnable);
        // If one more step would pass the hidden end, snap with top() so the margin lands exactly
        // on -height.
        if ((topParams.topMargin - SPEED) < -top.getHeight()) {
            top();
            stateTop = true;
        } else {
            topParams.topMargin -= SPEED;
            top.setLayoutParams(topParams);
            postDelayed(smoothTopRunnable, DELAY);
        }
    }

    public void smoothBottom() {
        removeCallbacks(smoothTopRunnable);
        removeCallbacks(smoothBottomRunnable);
        if ((topParams.topMargin + SPEED) > 0) {
            bottom();
            stateTop = false;
        } else {
            topParams.topMargin += SPEED;
            top.setLayoutParams(topParams);
            postDelayed(smoothBottomRunnable, DELAY);
        }
    }

    /**
     * Fires only on a real change, because smoothTop sets stateTop to true only after calling
     * top().
     */
    private void notifyTop() {
        if (!stateTop)
            if (listener != null)
                listener.top();
    }

    private void notifyBottom() {
        if (stateTop)
            if (listener != null)
                listener.bottom();
    }

    // Clamps the menu margin between fully hidden and fully shown.
    private void fixParams() {
        if (topParams.topMargin < -top.getHeight())
            topParams.topMargin = -top.getHeight();
        if (topParams.topMargin > 0)
            topParams.topMargin = 0;
        top.setLayoutParams(topParams);
    }

    public interface TopMenuListener {
        void top();

        void bottom();
    }

    private class ContentSide extends FrameLayout {

        public ContentSide(View view) {
            super(view.getContext());
            addView(view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (canTouch) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        removeCallbacks(smoothTopRunnable);
                        removeCallbacks(smoothBottomRunnable);
                        contentParams = (LinearLayout.LayoutParams) getLayoutParams();
                        topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                        // Keeps the finger's offset from the current margin so the menu follows
                        // without jumping: margin -200 and rawY 300 give dy 500, and moving to
                        // rawY 350 sets the margin to -150.
                        dy = event.getRawY() - topParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        y = event.getRawY();
                        topParams.topMargin = (int) (y - dy);
                        fixParams();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release settles at the nearer end; exactly half shown goes down.
                        int percent = getPercent();
                        if (percent < 50)
                            smoothTop();
                        if (percent >= 50)
                            smoothBottom();
                        break;

                }
                // Consumes every event while enabled so the move and up events keep arriving; when
                // touch is disabled, returning false passes them on.
                return true;
            } else
                return false;
        }
    }
}
