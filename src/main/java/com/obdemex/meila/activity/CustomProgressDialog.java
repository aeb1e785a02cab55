/*
 * A modal loading dialog built entirely in code: a rounded, translucent dark panel holding a
 * frame-animation image above a white message line. The constructor builds the views, and onStart
 * and onStop start and stop the animation so it only runs while the dialog is showing. Touching
 * outside the dialog does not dismiss it.
 */
package com.obdemex.meila.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载中对话框：播放帧动画 animResId 并显示提示文字，点击外部不关闭
 */
public class CustomProgressDialog extends Dialog {

	private ImageView mAnimView;

	public CustomProgressDialog(Context context, String message, int animResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Sizes are given in dp and converted with the screen density. For example, at density 2.0
		// the padding is 32 px, the corner radius 16 px and the text gap 16 px.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		// 帧动画作为背景
		mAnimView = new ImageView(context);
		// The animation is set as the background rather than the image so that getBackground in
		// onStart and onStop returns it.
		mAnimView.setBackgroundResource(animResId);
		layout.addView(mAnimView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView msgView = new TextView(context);
		msgView.setText(message);
		msgView.setTextColor(Color.WHITE);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		msgView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgLp.topMargin = (int) (8 * density);
		layout.addView(msgView, msgLp);

		setContentView(layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The type check means a plain, non-animated drawable resource still displays and is
		// simply not started.
		if (mAnimView.getBackground() instanceof AnimationDrawable) {
			((AnimationDrawable) mAnimView.getBackground()).start();
		}
	}

	@Override
	protected void onStop() {
		if (mAnimView.getBackground() instanceof AnimationDrawable) {
			((AnimationDrawable) mAnimView.getBackground()).stop();
		}
		super.onStop();
	}
}
