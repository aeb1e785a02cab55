// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
// a small drawer with no animation, shadow or fade. The activity's content becomes the
// "above" view; the menus lie behind it and show when it is shifted aside. A horizontal
// drag from the left edge opens the menu, one from the right edge the secondary menu; a
// touch on the content left in view (or showContent) closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private static final int CONTENT = 0, MENU = 1, SECONDARY = 2;

	private final FrameLayout menu, secondary, above;
	private final int slop, margin;
	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shown = CONTENT;
	private OnOpenedListener openedListener;
	private float downX, downY;
	private boolean tracking, dragged, closing;

	public SlidingMenu(Activity activity) {
		super(activity);
		menu = new FrameLayout(activity);
		secondary = new FrameLayout(activity);
		above = new FrameLayout(activity);
		addView(menu);
		addView(secondary);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		slop = ViewConfiguration.get(activity).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		layoutMenus();
		apply();
	}

	public void setMode(int mode) {
		// Any int is kept here, unlike the library, which throws IllegalStateException for a mode
		// other than LEFT, RIGHT or LEFT_RIGHT.
		this.mode = mode;
		layoutMenus();
	}

	public void setTouchModeAbove(int i) {
		touchMode = i;
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setFadeDegree(float f) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		layoutMenus();
		apply();
	}

	/** Moves the activity's content (SLIDING_CONTENT) or whole window (SLIDING_WINDOW) into the above view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Any style other than SLIDING_WINDOW is taken as SLIDING_CONTENT, unlike the library,
		// which throws IllegalArgumentException for it.
		ViewGroup parent = slideStyle == SLIDING_WINDOW
				? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, menu, true);
	}

	public void setSecondaryMenu(int res) {
		secondary.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, secondary, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public boolean isSecondaryMenuShowing() {
		return shown == SECONDARY;
	}

	public void showMenu() {
		show(MENU);
	}

	public void showContent() {
		shown = CONTENT;
		apply();
	}

	private void show(int which) {
		shown = which;
		apply();
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	// the primary menu is on the right only in RIGHT mode
	private void layoutMenus() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT) {
			lp.leftMargin = behindOffset;
		} else {
			lp.rightMargin = behindOffset;
		}
		menu.setLayoutParams(lp);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		lp2.leftMargin = behindOffset;
		secondary.setLayoutParams(lp2);
	}

	private void apply() {
		menu.setVisibility(shown == MENU ? VISIBLE : INVISIBLE);
		secondary.setVisibility(shown == SECONDARY ? VISIBLE : INVISIBLE);
		int open = Math.max(0, getWidth() - behindOffset);
		boolean toRight = shown == MENU && mode != RIGHT;
		above.setTranslationX(shown == CONTENT ? 0 : toRight ? open : -open);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	// Closed: a horizontal drag from an edge opens a menu. Open: a touch on the strip of
	// content still in view is taken from the content and closes the menu when it ends.
	// Returns true while this view takes the touch from its children.
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragged = false;
			closing = shown != CONTENT && onAbove(downX);
			tracking = !closing && shown == CONTENT && (touchMode == TOUCHMODE_FULLSCREEN
					|| downX < margin || downX > getWidth() - margin);
			return closing;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (tracking && !dragged && Math.abs(dx) > slop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragged = open(dx > 0);
				tracking = dragged;
			}
			return closing || dragged;
		case MotionEvent.ACTION_UP:
			if (closing) {
				closing = false;
				showContent();
				return true;
			}
			return dragged;
		case MotionEvent.ACTION_CANCEL:
			closing = false;
			tracking = false;
			return dragged;
		}
		return closing || dragged;
	}

	private boolean onAbove(float x) {
		float left = above.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	private boolean open(boolean toRight) {
		boolean full = touchMode == TOUCHMODE_FULLSCREEN;
		if (toRight && mode != RIGHT && (full || downX < margin)) {
			show(MENU);
		} else if (!toRight && mode != LEFT && (full || downX > getWidth() - margin)) {
			show(mode == RIGHT ? MENU : SECONDARY);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean taken = track(ev);
		return taken || tracking;
	}
}
