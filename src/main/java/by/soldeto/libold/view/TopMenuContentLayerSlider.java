/*
 * Stacks a header view and the content in a RelativeLayout and brings the content to the front, so
 * sliding the content down with translationY reveals the header underneath. While the menu is
 * open, the live content view is hidden and the blocker shows a bitmap snapshot of it, so taps and
 * drags land on the snapshot. Touches drag the content through a listener that hideBlocker and
 * showBlocker move between the content and the blocker. smoothTop and smoothBottom step the
 * translation by SPEED and repost themselves until they snap to an end and call top() or bottom().
 * Those two calls swap the blocker and notify the listener.
 */
package by.soldeto.libold.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.picture.BitmapHelper;

public class TopMenuContentLayerSlider extends RelativeLayout {

    public static interface TopMenuListener {
        public void top();

        public void bottom();
    }

    /**
     * Set only when a smooth slide reaches an end; top() and bottom() alone leave it as it was.
     */
    public boolean stateTop = true;
    private static final int DELAY = 1;
    /**
     * Static, so init on any instance resets it for all of them to 20 dp; the two-view constructor
     * does not call init and uses whatever value it last held.
     */
    private static int SPEED = 65;
    private LinearLayout.LayoutParams contentParams;
    private RelativeLayout.LayoutParams topParams;
    private TopMenuListener listener;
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
    /**
     * Starts false, so touches do nothing until setCanUse(true) is called.
     */
    private boolean canUse;

    private RelativeLayout content = null;
    private View contentView = null;
    private View top = null;
    private float dy = 0;
    private float y = 0;

    private boolean updateBitmap = true;
    /**
     * Holds a background requested before the content view exists; init's size callback applies it
     * once the content view is known.
     */
    private int contentViewBackgroundResourceId = 0;

    private Context context;

    public TopMenuContentLayerSlider(Context context) {
        super(context);
        init(context);
    }

    public TopMenuContentLayerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Assigns context first because setContent builds its wrapper and blocker from that field.
     */
    public TopMenuContentLayerSlider(View content, View top) {
        super(content.getContext());
        context = getContext();

        setTop(top);
        setContent(content);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(this.content);
        addView(top);
        addView(layout);
    }

    public static TopMenuContentLayerSlider create(View content, View top) {
        TopMenuContentLayerSlider menu = new TopMenuContentLayerSlider(content, top);
        return menu.top();
    }

    public boolean getStateTop() {
        return stateTop;
    }

    public boolean tougle() {
        if (getStateTop())
            smoothBottom();
        else
            smoothTop();
        return stateTop;
    }

    public TopMenuContentLayerSlider setTop(View top) {
        this.top = top;
        return this;
    }

    public void setListener(TopMenuListener listener) {
        this.listener = listener;
    }

    // Overlay above the content that shows a snapshot of it while the menu is open; tapping it closes the menu.
    private ImageView blocker;

    /**
     * The blocker is added after the child, so it sits above it inside the wrapper; a new wrapper
     * and blocker are built on each call.
     */
    public TopMenuContentLayerSlider setContent(View child) {
        contentView = child;
        content = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        content.setLayoutParams(params);
        content.addView(child);

        blocker = new ImageView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        blocker.setLayoutParams(params1);
        blocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothTop();
            }
        });
        content.addView(blocker);

        return this;
    }

    /**
     * Expects child 0 to be the header and child 1 to be the content; once ViewMeter reports a
     * size, it rebuilds the layout, brings the content above the header and hides the blocker.
     */
    public void init(final Context context) {
        this.context = context;
        SPEED = DP.get(context, 20.0f);

        ViewMeter.measure(TopMenuContentLayerSlider.this, new ViewMeter.ViewMeterListener() {

            @Override
            public void result(int width, int height) {
                contentView = getChildAt(1);
                top = getChildAt(0);
                removeAllViews();

                LinearLayout layout = new LinearLayout(context);
                setContent(contentView);

                if (contentViewBackgroundResourceId != 0) {
                    contentView.setBackgroundResource(contentViewBackgroundResourceId);
                }

                layout.addView(content);
                addView(top);
                addView(layout);

                setParams(width, height);

                topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
                top.setLayoutParams(topParams);

                content.bringToFront();
                hideBlocker();
            }
        });
    }

    /**
     * Applies the background at once when the content view is known, and otherwise stores it for
     * init.
     */
    public void setContentViewBackgroundResource(int contentViewBackgroundResourceId) {
        if (contentView != null) {
            contentView.setBackgroundResource(contentViewBackgroundResourceId);
        } else {
            this.contentViewBackgroundResourceId = contentViewBackgroundResourceId;
        }
    }

    /**
     * A new ImageView starts visible, so the first call from init or top() also installs the drag
     * listener on the content. The content reappears at once, while the blocker is cleared 100 ms
     * later.
     */
    private void hideBlocker() {
        if (blocker.getVisibility() == VISIBLE) {
            contentView.setVisibility(VISIBLE);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentScreen = null;
                    blocker.setImageBitmap(null);
                    blocker.setVisibility(GONE);
                    blocker.setOnTouchListener(null);
                    content.setOnTouchListener(getOnTouchListener(false));
                }
            }, 100);
        }
    }

    private Bitmap currentScreen;

    /**
     * Snapshots the content and moves dragging to the blocker, with click detection so that a tap
     * closes the menu.
     */
    private void showBlocker() {
        if (blocker.getVisibility() == GONE) {
            updateViewBitmap();
            blocker.setImageBitmap(currentScreen);
            blocker.setVisibility(VISIBLE);
            blocker.setOnTouchListener(getOnTouchListener(true));
            contentView.setVisibility(GONE);
            content.setOnTouchListener(null);
        }
    }

    public void updateViewBitmap() {
        blocker.setImageBitmap(null);
        currentScreen = BitmapHelper.getViewBitmap(contentView);
        blocker.setImageBitmap(currentScreen);
    }

    /**
     * Each call makes a new listener with its own click and downY state; handleClick is true only
     * for the blocker.
     */
    public OnTouchListener getOnTouchListener(boolean handleClick) {
        return new OnTouchListener() {

            public boolean click;
            public float downY;

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!canUse) {
                    return false;
                }

                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        y = event.getRawY();
                        // Once the finger has moved more than 10 from where it went down, the
                        // press is no longer a click until the next ACTION_DOWN.
                        if (handleClick && Math.abs(y - downY) > 10.0f) {
                            click = false;
                        }
                        setParams((int) (y - dy));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The header may be GONE after top(), so it is shown before any drag can
                        // reveal it.
                        showTop();
                        if (handleClick) {
                            click = true;
                        }
                        downY = event.getRawY();

                        removeCallbacks(smoothTopRunnable);
                        removeCallbacks(smoothBottomRunnable);

                        contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
                        topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
                        // Stores the finger offset from the current translation, so the move
                        // handler can compute the new translation as y - dy.
                        dy = event.getRawY() - content.getTranslationY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap on the snapshot that moved 10 or less closes the menu through the
                        // blocker's click listener and skips the percent check.
                        if (handleClick && click) {
                            blocker.callOnClick();
                            return true;
                        }
                        int percent = getPercent();
                        if (percent < 50)
                            smoothTop();
                        if (percent >= 50)
                            smoothBottom();
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Limits the drag translation to [0, header height]; a delta of exactly 0 or exactly the
     * height leaves the translation unchanged.
     */
    @SuppressLint("NewApi")
    private void setParams(int delta) {
        if (delta > 0 && delta < top.getHeight()) {
            content.setTranslationY(y - dy);
        }

        if (delta < 0)
            content.setTranslationY(0);

        if (delta > top.getHeight())
            content.setTranslationY(top.getHeight());
    }

    private void setParams(int width, int height) {
        contentParams = new LinearLayout.LayoutParams(width, height);
        topParams = new RelativeLayout.LayoutParams(width, top.getHeight());
        content.setLayoutParams(contentParams);
        top.setLayoutParams(topParams);
    }

    public void setMenuHeight(int height) {
        topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
        topParams.height = height;
        top.setLayoutParams(topParams);
        top.setLayoutParams(topParams);
    }

    /**
     * Percent of the header uncovered; with height 300 and translation 120 it gives 40, so the
     * menu closes.
     */
    @SuppressLint("NewApi")
    private int getPercent() {
        int height = top.getHeight();
        return ((int) content.getTranslationY() * 100) / height;
    }

    /**
     * Also hides the header and restores the live content, and notifies the listener every time it
     * is called.
     */
    @SuppressLint("NewApi")
    public TopMenuContentLayerSlider top() {
        content.setTranslationY(0.0f);
        hideTop();
        notifyTop();
        hideBlocker();
        return this;
    }

    @SuppressLint("NewApi")
    public TopMenuContentLayerSlider bottom() {
        content.setTranslationY(top.getHeight());
        notifyBottom();
        showBlocker();
        return this;
    }

    /**
     * With SPEED 60 and translation 40, the next step would go below 0, so top() snaps the
     * translation to 0 instead.
     */
    @SuppressLint("NewApi")
    public synchronized void smoothTop() {
        removeCallbacks(smoothTopRunnable);
        removeCallbacks(smoothBottomRunnable);

        if ((content.getTranslationY() - SPEED) < 0.0f) {
            top();
            stateTop = true;
            return;
        }

        content.setTranslationY(content.getTranslationY() - SPEED);

        postDelayed(smoothTopRunnable, DELAY);
    }

    /**
     * Shows the header first, because top() sets it to GONE and the content would otherwise slide
     * down over an empty area.
     */
    @SuppressLint("NewApi")
    public synchronized void smoothBottom() {
        showTop();

        removeCallbacks(smoothTopRunnable);
        removeCallbacks(smoothBottomRunnable);

        // If the next step would pass the header height, bottom() snaps the translation to the
        // height and shows the blocker.
        if ((content.getTranslationY() + SPEED) > top.getHeight()) {
            bottom();
            stateTop = false;
            return;
        }

        content.setTranslationY(content.getTranslationY() + SPEED);

        postDelayed(smoothBottomRunnable, DELAY);
    }

    private void showTop() {
        if (top.getVisibility() == GONE) {
            top.setVisibility(VISIBLE);
        }
    }

    private void hideTop() {
        if (top.getVisibility() == VISIBLE) {
            top.setVisibility(GONE);
        }
    }

    private void notifyTop() {
        if (listener != null) {
            listener.top();
        }
    }

    private void notifyBottom() {
        if (listener != null) {
            listener.bottom();
        }
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

}
