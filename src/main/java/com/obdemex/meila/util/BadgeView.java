/*
 * TextView drawn as a rounded label over a target view. The constructor moves the target into a
 * new FrameLayout placed at the target's old index with its old layout params, then adds the badge
 * on top. The position code picks a corner through FrameLayout gravity. The badge starts hidden,
 * and toggle flips it between gone and visible.
 */
package com.obdemex.meila.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标控件：显示在 target 一角的数字，默认隐藏
 * 位置：1 左上，2 右上，3 左下，4 右下，5 居中
 */
public class BadgeView extends TextView {

	/**
	 * Defaults to 2, top right; any value other than 1, 3, 4 or 5 also maps to top right.
	 */
	private int mBadgePosition = 2;

	/**
	 * 将 target 换成一个 FrameLayout，里面放 target 和角标
	 */
	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// Eight equal radii give the same 8 dp rounding on all four corners, one x and one y
		// radius for each.
		int r = (int) (8 * density);
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		bg.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		// Params are set before the badge joins the FrameLayout, so it has its corner gravity when
		// added.
		applyLayoutParams();

		// When the target has no parent, nothing is wrapped and the badge is attached nowhere; it
		// only shows if the caller adds it to a layout.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			// Adding at the same index with the target's old params keeps the container in the
			// target's place within its parent's layout.
			parent.addView(container, index, lp);
			// 原布局参数给外层，target 充满外层
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Added last so it is drawn above the target.
			container.addView(this);
		}
	}

	public void setBadgePosition(int position) {
		mBadgePosition = position;
		// Rebuilds the params so a change made after construction takes effect.
		applyLayoutParams();
	}

	/**
	 * 隐藏时显示，显示时隐藏
	 */
	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (mBadgePosition) {
		case 1:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 3:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case 5:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
	}
}
