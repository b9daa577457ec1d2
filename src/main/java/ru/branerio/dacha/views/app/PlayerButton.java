/*
 * A button made from an inflated layout with an icon. On press the icon moves down slightly and
 * the view is marked selected; on release both return to normal. A click fires only when the
 * finger was lifted without leaving the button's screen bounds. translationY is the icon's resting
 * offset, shared by setTranslationY and the touch handler, and the icon always returns to it.
 */
package ru.branerio.dacha.views.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.layout.Inflater;

import com.nineoldandroids.view.ViewHelper;

import ru.branerio.dacha.R;

public class PlayerButton extends FrameLayout {
    private View view;
    /**
     * Reused buffers for the bounds check, so no objects are made on each touch event.
     */
    private Rect outRect = new Rect();
    private int[] location = new int[2];
    private View.OnClickListener onClickListener;
    private int translationY;
    private ImageView icon;
    /**
     * Set once the finger leaves the bounds and cleared on the next ACTION_DOWN, so leaving and
     * coming back during one gesture still does not count as a click.
     */
    private boolean canceled;

    public PlayerButton(Context context) {
        super(context);
        init();
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        removeAllViews();
        view = Inflater.inflate(getContext(), R.layout.btn_player_side);
        icon = (ImageView) view.findViewById(R.id.icon);
        addView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored; this method decides on its own whether the event is
        // consumed.
        super.onTouchEvent(event);
        // Runs before the switch for every action and uses raw screen coordinates, so a move or
        // release outside the button cancels the press at once.
        if (!inViewBounds(this, (int) event.getRawX(), (int) event.getRawY())) {
            canceled = true;
            ViewHelper.setTranslationY(icon, translationY);
            setSelected(false);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canceled = false;
                // Press feedback: the icon shifts by DP.get(.5f) below its resting offset.
                ViewHelper.setTranslationY(icon, translationY + DP.get(getContext(), .5f));
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ViewHelper.setTranslationY(icon, translationY);
                setSelected(false);
                // Returning false tells the parent the release was not taken as a click. A
                // gesture the parent took over (CANCEL) is no click either.
                if (canceled || event.getAction() == MotionEvent.ACTION_CANCEL) return false;
                // The stored wrapper is called directly, because this class does not pass the
                // listener to View's own click handling.
                if (onClickListener != null) onClickListener.onClick(this);
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    public PlayerButton setIconSize(float size) {
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        params.width = params.height = (int) size;
        icon.setLayoutParams(params);

        return this;
    }

    public PlayerButton setIconSize(float height, float ratio) {
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        // Width follows height times ratio; a height of 40 with a ratio of 1.5 gives a 60 by 40
        // icon.
        params.width = (int) (ratio * height);
        params.height = (int) height;
        icon.setLayoutParams(params);

        return this;
    }

    /**
     * Only the icon moves, and unlike Y this offset is not stored, so the touch handler never
     * resets it.
     */
    public PlayerButton setTranslationX(int value) {
        ViewHelper.setTranslationX(icon, value);
        return this;
    }

    public PlayerButton setTranslationY(int value) {
        translationY = value;
        ViewHelper.setTranslationY(icon, value);
        return this;
    }

    /**
     * getDrawingRect is in local coordinates, so it is shifted by the view's screen position
     * before being compared with the raw touch point.
     */
    private boolean inViewBounds(View view, int x, int y) {
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick(v);
            }
        };
    }

    public void setIconResId(int resId) {
        icon.setImageResource(resId);
    }
}
