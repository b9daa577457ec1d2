/*
 * Reveals a menu lying behind a content panel by sliding the panel down with translationY, from 0
 * (menu GONE) to the menu's height (menu fully shown). The panel holds the real content view plus
 * an ImageView blocker; when fully open, the content is replaced on screen by a bitmap snapshot in
 * the blocker, which takes drags and turns a tap into closing. Touch listeners act only after
 * setCanUse(true). Release animates to the nearer end through runnables reposted every DELAY
 * milliseconds, and the listener hears every top() and bottom() call.
 */
package by.soldeto.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.picture.BitmapHelper;

public class TopMenuContentLayerSlider extends RelativeLayout {

    private static final int DELAY = 1;
    /**
     * Static, so each init overwrites it for every instance with 20dp in pixels; the code-built
     * constructor never runs init and uses whatever value was last set.
     */
    private static int SPEED = 65;
    public boolean stateTop = true;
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
     * Defaults to false, so the touch listeners return false and leave events to the views until
     * setCanUse(true).
     */
    private boolean canUse;
    private LinearLayout.LayoutParams contentParams;
    private RelativeLayout.LayoutParams topParams;
    private TopMenuListener listener;
    private Context context;
    private RelativeLayout content = null;
    private View contentView = null;
    private ImageView blocker;
    private View top = null;
    private float dy = 0;
    private float y = 0;
    private Bitmap currentScreen;
    private boolean updateBitmap = true;
    /**
     * Holds a background requested before init has found the content view, applied once it has.
     */
    private int contentViewBackgroundResourceId = 0;

    public TopMenuContentLayerSlider(Context context) {
        super(context);
        init(context);
    }

    public TopMenuContentLayerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Skips init, so setParams and the measured rebuild do not run; create then calls top() to
     * start closed.
     */
    public TopMenuContentLayerSlider(View contentView, View top) {
        super(contentView.getContext());
        this.context = getContext();
        this.contentView = contentView;
        setTop(top);
        setContent(contentView);
        LinearLayout usualLayout = new LinearLayout(context);
        usualLayout.addView(content);
        addView(top);
        addView(usualLayout);
    }

    public static TopMenuContentLayerSlider create(View content, View top) {
        return new TopMenuContentLayerSlider(content, top).top();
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

    public TopMenuContentLayerSlider setTop(View view) {
        this.top = view;
        return this;
    }

    public void setListener(TopMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the view in a new RelativeLayout with the blocker stacked above it, so each call
     * replaces both content and blocker; the blocker starts visible until hideBlocker runs.
     */
    public TopMenuContentLayerSlider setContent(View view) {
        this.content = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.content.setLayoutParams(params);
        this.content.addView(view);

        // Overlay that shows a snapshot of the content while the menu is open; a click closes the menu.
        blocker = new ImageView(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        blocker.setLayoutParams(params2);
        blocker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                smoothTop();
            }
        });
        this.content.addView(blocker);
        return this;
    }

    /**
     * The measure callback treats child 0 as the menu and child 1 as the content, rebuilds them
     * around a new wrapper sized to the measured width and height, and ends with the blocker
     * hidden.
     */
    public void init(Context context) {
        this.context = context;

        SPEED = DP.get(context, 20);
        ViewMeter.measure(this, new ViewMeter.ViewMeterListener() {
            @Override
            public void result(int width, int height) {
                contentView = TopMenuContentLayerSlider.this.getChildAt(1);
                top = TopMenuContentLayerSlider.this.getChildAt(0);
                removeAllViews();
                LinearLayout usualLayout = new LinearLayout(context);
                setContent(contentView);
                if (contentViewBackgroundResourceId != 0) {
                    contentView.setBackgroundResource(contentViewBackgroundResourceId);
                }
                usualLayout.addView(content);
                addView(top);
                addView(usualLayout);
                setParams(width, height);
                topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
                top.setLayoutParams(topParams);
                content.bringToFront();
                hideBlocker();
            }
        });
    }

    public void setContentViewBackgroundResource(int id) {
        if (contentView != null)
            contentView.setBackgroundResource(id);
        else
            contentViewBackgroundResourceId = id;
    }

    /**
     * Shows the real content at once but clears the snapshot only 100 ms later, so the image
     * covers the switch; afterwards the panel, not the blocker, takes drags.
     */
    private void hideBlocker() {
        if (blocker.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentScreen = null;
                    blocker.setImageBitmap(null);
                    blocker.setVisibility(View.GONE);
                    blocker.setOnTouchListener(null);
                    content.setOnTouchListener(getOnTouchListener(false));
                }
            }, 100);
        }
    }

    /**
     * Snapshots the content into the blocker and hides the real view, so while open the panel
     * shows a still picture and the blocker's listener handles touches with tap detection.
     */
    private void showBlocker() {
        if (blocker.getVisibility() == View.GONE) {
            updateViewBitmap();
            blocker.setImageBitmap(currentScreen);
            blocker.setVisibility(View.VISIBLE);
            blocker.setOnTouchListener(getOnTouchListener(true));
            contentView.setVisibility(View.GONE);
            content.setOnTouchListener(null);
        }
    }

    public void updateViewBitmap() {
        blocker.setImageBitmap(null);
        currentScreen = BitmapHelper.getViewBitmap(contentView);
        blocker.setImageBitmap(currentScreen);
    }

    /**
     * With checkImageTouch true (blocker), a tap without a drag counts as a click that closes the
     * menu.
     */
    public OnTouchListener getOnTouchListener(final boolean checkImageTouch) {
        // Each call returns a new listener with its own click and downY, so the blocker and the
        // panel never share tap tracking.
        return new OnTouchListener() {

            boolean click;
            float downY;

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canUse) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Makes the menu visible before any drag, since top() leaves it GONE.
                            showTop();
                            click = checkImageTouch;
                            downY = event.getRawY();
                            removeCallbacks(smoothTopRunnable);
                            removeCallbacks(smoothBottomRunnable);
                            contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
                            topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
                            // Keeps the finger's offset from the current translation: translation
                            // 0 and rawY 400 give dy 400, and moving to 520 asks for translation
                            // 120.
                            dy = event.getRawY() - content.getTranslationY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            y = event.getRawY();
                            // Dragging further than 10px cancels the click on the blocker.
                            if (checkImageTouch && Math.abs(y - downY) > 10)
                                click = false;
                            setParams((int) (y - dy));
                            break;
                        case MotionEvent.ACTION_UP:
                            // A tap that never moved more than 10px closes through the click
                            // listener and skips the snap below.
                            if (checkImageTouch && click) {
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
                } else
                    return false;
            }
        };
    }

    /**
     * Clamps the requested translation to the range 0 to the menu height; values exactly 0 or
     * exactly the height leave the current translation unchanged.
     */
    @SuppressLint("NewApi")
    private void setParams(int translation) {
        if (translation > 0 && translation < top.getHeight()) {
            content.setTranslationY(y - dy);
        }
        if (translation < 0) {
            content.setTranslationY(0);
        }
        if (translation > top.getHeight()) {
            content.setTranslationY(top.getHeight());
        }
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
     * Share of the menu uncovered: a 300px menu with translation 120 gives 100 * 120 / 300 = 40,
     * below 50, so release closes it.
     */
    @SuppressLint("NewApi")
    private int getPercent() {
        int maxHeight = top.getHeight();
        return (100 * (int) content.getTranslationY()) / maxHeight;
    }

    @SuppressLint("NewApi")
    public TopMenuContentLayerSlider top() {
        content.setTranslationY(0);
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
     * Moves up SPEED pixels per DELAY 1 ms step and snaps with top() once the next step would go
     * below 0; at 65px from translation 150 the steps give 85, 20, then top().
     */
    @SuppressLint("NewApi")
    public synchronized void smoothTop() {
        removeCallbacks(smoothTopRunnable);
        removeCallbacks(smoothBottomRunnable);
        if ((content.getTranslationY() - SPEED) < 0) {
            top();
            stateTop = true;
        } else {
            content.setTranslationY(content.getTranslationY() - SPEED);
            postDelayed(smoothTopRunnable, DELAY);
        }
    }

    /**
     * Shows the menu first so the panel uncovers it while sliding down; the last step is replaced
     * by bottom(), which pins the translation at the menu height.
     */
    @SuppressLint("NewApi")
    public synchronized void smoothBottom() {
        showTop();
        removeCallbacks(smoothTopRunnable);
        removeCallbacks(smoothBottomRunnable);
        if ((content.getTranslationY() + SPEED) > top.getHeight()) {
            bottom();
            stateTop = false;
        } else {
            content.setTranslationY(content.getTranslationY() + SPEED);
            postDelayed(smoothBottomRunnable, DELAY);
        }
    }

    private void showTop() {
        if (top.getVisibility() == View.GONE) {
            top.setVisibility(View.VISIBLE);
        }
    }

    private void hideTop() {
        if (top.getVisibility() == View.VISIBLE) {
            top.setVisibility(View.GONE);
        }
    }

    /**
     * Fires on every top() call, including the one create makes and repeated closes, because no
     * state is checked.
     */
    private void notifyTop() {
        if (listener != null)
            listener.top();
    }

    private void notifyBottom() {
        if (listener != null)
            listener.bottom();
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public interface TopMenuListener {
        void top();

        void bottom();
    }
}
