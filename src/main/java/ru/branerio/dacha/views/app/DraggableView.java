/*
 * On ACTION_DOWN the view records where the finger and the view are; a move past the touch slop
 * turns the gesture into a drag that moves the view by the finger's offset from that point. On
 * release, a drag is reported to the DragListener together with where the release speed would
 * carry the thumb, while a gesture that never passed the slop becomes a click. Touching the view,
 * jumping it or starting a new animation always cancels any running animation first. A cancelled
 * smooth animation does not notify its Left or Right listener.
 */
package ru.branerio.dacha.views.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Thumb that the finger drags inside its parent. Positions are translations in pixels from where
 * layout placed the view, so 0 is the left end when the view is laid out at its parent's left
 * edge. left() and right() put it at the ends of its parent and notify the Left and Right
 * listeners; a tap that does not move past the touch slop is a click.
 */
public class DraggableView extends View {
    /**
     * Length of smoothLeft and smoothRight in milliseconds.
     */
    private static final int SMOOTH_DURATION = 200;
    /**
     * How far ahead, in seconds, the release speed carries the position that dragStop reports as
     * animateTo.
     */
    private static final float FLING_SECONDS = 0.1f;

    /**
     * By default the thumb moves on both axes and is not held inside its parent.
     */
    private boolean dragHorizontal = true;
    private boolean dragVertical = true;
    private boolean canDragOutsideView = true;
    private DragListener dragListener;
    private LeftListener leftListener;
    private RightListener rightListener;
    private ClickListener clickListener;

    /**
     * Screen coordinates are used because the view's own coordinates shift as it moves under the
     * finger.
     */
    private float downRawX;
    private float downRawY;
    /**
     * While dragging, the position is these translations plus the finger's offset from its down
     * point.
     */
    private float downTranslationX;
    private float downTranslationY;
    /**
     * Set once the finger passes the slop, and reset at the end of each gesture.
     */
    private boolean dragging;
    private VelocityTracker velocityTracker;
    /**
     * The smallest movement, in pixels scaled for the screen, that counts as a drag rather than a
     * tap.
     */
    private final int touchSlop;

    public DraggableView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DraggableView setDragHorizontal(boolean dragHorizontal) {
        this.dragHorizontal = dragHorizontal;
        return this;
    }

    public DraggableView setDragVertical(boolean dragVertical) {
        this.dragVertical = dragVertical;
        return this;
    }

    /**
     * With false the thumb stays within its parent's bounds while dragged.
     */
    public DraggableView setCanDragOutsideView(boolean canDragOutsideView) {
        this.canDragOutsideView = canDragOutsideView;
        return this;
    }

    public DraggableView setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
        return this;
    }

    public DraggableView setLeftListener(LeftListener leftListener) {
        this.leftListener = leftListener;
        return this;
    }

    public DraggableView setRightListener(RightListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

    public DraggableView setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void setDraggableTranslationX(int x) {
        // Cancelling first keeps a running smooth animation from overwriting this value later; its
        // end listener then skips the callback.
        animate().cancel();
        setTranslationX(x);
    }

    public int getPositionHorizontal() {
        // The translation is cast to int, so a fractional value is truncated toward zero.
        return (int) getTranslationX();
    }

    public void left() {
        animate().cancel();
        setTranslationX(minX());
        if (leftListener != null) leftListener.left();
    }

    public void right() {
        animate().cancel();
        setTranslationX(maxX());
        if (rightListener != null) rightListener.right();
    }

    /**
     * Animates to the left end; the Left listener is told when the thumb gets there.
     */
    public void smoothLeft() {
        smoothTo(minX(), true);
    }

    /**
     * Animates to the right end; the Right listener is told when the thumb gets there.
     */
    public void smoothRight() {
        smoothTo(maxX(), false);
    }

    private void smoothTo(int x, final boolean left) {
        animate().cancel();
        animate().translationX(x).setDuration(SMOOTH_DURATION).setListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel, so this flag is what keeps a
            // cancelled animation from notifying.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) return;
                if (left && leftListener != null) leftListener.left();
                if (!left && rightListener != null) rightListener.right();
            }
        }).start();
    }

    private int minX() {
        // The translation that puts the view's left edge at its parent's left edge; for example,
        // getLeft() 40 gives -40.
        return -getLeft();
    }

    private int maxX() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            // For example, with a parent 300 wide, left 40 and right 100, the result is 200, which
            // puts the right edge at 300. Math.max keeps the range from going negative when the
            // view is wider than its parent.
            return Math.max(minX(), ((View) parent).getWidth() - getRight());
        }
        // Without a View parent the range is empty, so both ends sit at the same position.
        return minX();
    }

    private int minY() {
        return -getTop();
    }

    private int maxY() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            return Math.max(minY(), ((View) parent).getHeight() - getBottom());
        }
        return minY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // One tracker is obtained per gesture and recycled at UP or CANCEL.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any smooth animation, so the drag starts from wherever the thumb
                // is now.
                animate().cancel();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                dragging = false;
                // Consuming DOWN is what makes the rest of the gesture's events arrive here.
                return true;

            case MotionEvent.ACTION_MOVE: {
                // A disabled axis has its offset zeroed, so it neither moves the view nor counts
                // toward the slop.
                float dx = dragHorizontal ? event.getRawX() - downRawX : 0;
                float dy = dragVertical ? event.getRawY() - downRawY : 0;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    // Stops the parent, for example a scrolling container, from taking over the
                    // gesture once it is a drag.
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    // The units argument 1000 gives speeds in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    if (dragListener != null)
                        dragListener.dragStart(getPositionHorizontal(), (int) getTranslationY(),
                                (int) velocityTracker.getXVelocity(), (int) velocityTracker.getYVelocity());
                }
                if (dragging) {
                    // The full offset is applied, slop included, so on the first drag step the
                    // view jumps to catch up with the finger.
                    float x = downTranslationX + dx;
                    float y = downTranslationY + dy;
                    if (!canDragOutsideView) {
                        // For example, with minX -40 and maxX 200, a computed x of 250 is held at
                        // 200.
                        x = Math.max(minX(), Math.min(maxX(), x));
                        y = Math.max(minY(), Math.min(maxY(), y));
                    }
                    setTranslationX(x);
                    setTranslationY(y);
                    velocityTracker.computeCurrentVelocity(1000);
                    if (dragListener != null)
                        dragListener.move(getPositionHorizontal(), (int) getTranslationY(),
                                (int) velocityTracker.getXVelocity(), (int) velocityTracker.getYVelocity());
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int speedX = (int) velocityTracker.getXVelocity();
                    // For example, at position 100 moving at 500 px/s, 100 + 500 * 0.1 = 150 is
                    // passed on; with ends 0 and 200 that reports 75.
                    if (dragListener != null)
                        dragListener.dragStop(getPositionHorizontal(), (int) getTranslationY(),
                                animateTo(getPositionHorizontal() + speedX * FLING_SECONDS), Math.abs(speedX));
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A CANCEL without a drag does nothing at all, so only a real UP counts as a
                    // click.
                    performClick();
                }
                dragging = false;
                // The field is cleared so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The superclass call still runs the standard OnClickListener and the click accessibility
        // event.
        boolean handled = super.performClick();
        if (clickListener != null) {
            clickListener.click();
            // With a ClickListener set, the click counts as handled even when the superclass found
            // no handler.
            return true;
        }
        return handled;
    }

    /**
     * Where a position lies between the left end (0) and the right end (100), clamped to that
     * range.
     */
    private int animateTo(float x) {
        // The range is the width of travel between the two ends; it is zero or less when the view
        // cannot move.
        int range = maxX() - minX();
        if (range <= 0) {
            return 0;
        }
        // For example, with minX -40 and maxX 160, x 60 gives (60 + 40) * 100 / 200 = 50.
        int percent = (int) ((x - minX()) * 100 / range);
        return Math.max(0, Math.min(100, percent));
    }

    public interface DragListener {
        /**
         * Positions are translations in pixels and speeds are in pixels per second, with x and y
         * reported for both.
         */
        void dragStart(int newPosHorizontal, int newPosVertical, int speedX, int speedY);

        void move(int newPosHorizontal, int newPosVertical, int speedX, int speedY);

        /**
         * animateTo is the 0 to 100 value from animateTo(), and animateSpeed is the absolute
         * horizontal speed at release.
         */
        void dragStop(int newPosHorizontal, int newPosVertical, int animateTo, int animateSpeed);
    }

    public interface LeftListener {
        void left();
    }

    public interface RightListener {
        void right();
    }

    public interface ClickListener {
        void click();
    }
}
