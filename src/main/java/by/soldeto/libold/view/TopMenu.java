/*
 * Builds a vertical layout with a header view above the content and hides the header by giving it
 * a negative top margin equal to its height; moving that margin toward 0 slides the header into
 * view. Touches on the content, which is wrapped in ContentSide, drag the margin with the finger.
 * On release, getPercent decides whether smoothTop or smoothBottom finishes the slide. Those two
 * methods move the margin by SPEED pixels, repost themselves every DELAY milliseconds, and set
 * stateTop and notify the listener when the margin snaps to an end.
 */
package by.soldeto.libold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import by.soldeto.lib.helper.ViewMeter;

public class TopMenu extends LinearLayout {

	public static interface TopMenuListener {
		public void top();
		public void bottom();
	}

	/**
	 * True while the header is hidden; only smoothTop and smoothBottom change it, and only when
	 * their slide snaps to an end.
	 */
	public boolean stateTop = true;

	/**
	 * Each animation step moves the header margin by SPEED pixels and reposts itself after DELAY
	 * milliseconds.
	 */
	private static final int DELAY = 2;
	private static final int SPEED = 15;
	private LayoutParams contentParams;
	private LayoutParams topParams;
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
	private boolean canTouch = true;

	private ContentSide content = null;
	private View top = null;
	/**
	 * Gap between the finger's raw Y and the header margin, taken on ACTION_DOWN so that a drag
	 * keeps the header at the same place relative to the finger.
	 */
	private float dy = 0;
	private float y = 0;

	private Context context;

	public TopMenu(Context context) {
		super(context);
		init();
	}

	public TopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopMenu(View content, View top) {
		super(content.getContext());
		context = getContext();
		setOrientation(VERTICAL);

		setTop(top);
		setContent(content);
		addView(this.top);
		addView(this.content);
	}

	/**
	 * Hides the header at once; because stateTop starts true, the listener is not notified.
	 */
	public static TopMenu create(View content, View top) {
		TopMenu menu = new TopMenu(content, top);
		return menu.top();
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public boolean getStateTop() {
		return stateTop;
	}

	/**
	 * The state flips only when the slide ends, so unless the first step already reaches the end,
	 * the returned value is the state before the toggle.
	 */
	public boolean tougle() {
		if (getStateTop())
			smoothBottom();
		else
			smoothTop();
		return stateTop;
	}

	public TopMenu setTop(View top) {
		this.top = top;
		return this;
	}

	public void setListener(TopMenuListener listener) {
		this.listener = listener;
	}

	public TopMenu setContent(View child) {
		content = new ContentSide(child);
		return this;
	}
	
	/**
	 * Expects the inflated layout to hold the header as child 0 and the content as child 1; once
	 * ViewMeter reports a size, both are re-added with the content wrapped in ContentSide and the
	 * header pushed up by its own height.
	 */
	public void init() {
		setOrientation(VERTICAL);
		ViewMeter.measure(TopMenu.this, new ViewMeter.ViewMeterListener() {
			
			@Override
			public void result(int width, int height) {
				View contentView = getChildAt(1);
				
				top = getChildAt(0);
				removeAllViews();
				
				content = new ContentSide(contentView);
				addView(top);
				addView(content);
				
				setParams(width, height);
				
				topParams = (LayoutParams) top.getLayoutParams();
				topParams.topMargin = -1 * top.getHeight();
				top.setLayoutParams(topParams);
			}
		});
	}

	private void setParams(int width, int height) {
		contentParams = new LayoutParams(width, height);
		topParams = new LayoutParams(width, top.getHeight());
		topParams.topMargin = -1 * top.getHeight();
		content.setLayoutParams(contentParams);
		top.setLayoutParams(topParams);
	}

	/**
	 * Resizes the header and leaves it fully hidden by setting the margin to the new negative
	 * height.
	 */
	public void setMenuHeight(int height) {
		topParams = (LayoutParams) top.getLayoutParams();
		topParams.height = height;
		top.setLayoutParams(topParams);
		topParams.topMargin = -height;
		top.setLayoutParams(topParams);
	}

	/**
	 * Shows how much of the header is visible; with height 200, margin -150 gives -75 + 100 = 25,
	 * and margin -60 gives 70.
	 */
	private int getPercent() {
		int height = top.getHeight();
		return ((topParams.topMargin * 100) / height) + 100;
	}

	public TopMenu top() {
		try {
			topParams = (LayoutParams) top.getLayoutParams();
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
			topParams = (LayoutParams) top.getLayoutParams();
			topParams.topMargin = 0;

			top.setLayoutParams(topParams);
			notifyBottom();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Stops at the end rather than overshooting; with height 200 and margin -190, the next step
	 * would be -205, so top() snaps the margin to -200 instead.
	 */
	public void smoothTop() {
		removeCallbacks(smoothTopRunnable);
		removeCallbacks(smoothBottomRunnable);

		if ((topParams.topMargin - SPEED) < -1 * top.getHeight()) {
			top();
			stateTop = true;
			return;
		}

		topParams.topMargin -= SPEED;
		top.setLayoutParams(topParams);

		postDelayed(smoothTopRunnable, DELAY);
	}

	public void smoothBottom() {
		removeCallbacks(smoothTopRunnable);
		removeCallbacks(smoothBottomRunnable);

		if ((topParams.topMargin + SPEED) > 0) {
			bottom();
			stateTop = false;
			return;
		}

		topParams.topMargin += SPEED;
		top.setLayoutParams(topParams);

		postDelayed(smoothBottomRunnable, DELAY);
	}

	/**
	 * The animations call this before updating stateTop, so it reads the old state and fires only
	 * when the header was showing.
	 */
	private void notifyTop() {
		if (!stateTop && listener != null) {
			listener.top();
		}
	}

	private void notifyBottom() {
		if (stateTop && listener != null) {
			listener.bottom();
		}
	}

	/**
	 * Wraps the content so that touches on it move the header's margin, unless setCanTouch(false)
	 * was called.
	 */
	private class ContentSide extends FrameLayout {
		public ContentSide(View child) {
			super(child.getContext());
			addView(child);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!canTouch)
				return false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				y = event.getRawY();
				topParams.topMargin = (int) (y - dy);
				fixParams();
				break;
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(smoothTopRunnable);
				removeCallbacks(smoothBottomRunnable);

				contentParams = (LinearLayout.LayoutParams) getLayoutParams();
				topParams = (LinearLayout.LayoutParams) top.getLayoutParams();
				dy = event.getRawY() - topParams.topMargin;
				break;
			case MotionEvent.ACTION_UP:
				// Below 50 percent visible the header closes, otherwise it opens.
				int percent = getPercent();
				if (percent < 50)
					smoothTop();
				if (percent >= 50)
					smoothBottom();
				break;
			}
			return true;
		}

	}

	/**
	 * Keeps the dragged margin within [-height, 0], the fully hidden and fully shown positions.
	 */
	private void fixParams() {
		if (topParams.topMargin < -top.getHeight())
			topParams.topMargin = -top.getHeight();
		if (topParams.topMargin > 0)
			topParams.topMargin = 0;

		top.setLayoutParams(topParams);
	}

}
