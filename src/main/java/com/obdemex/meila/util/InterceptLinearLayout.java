package com.obdemex.meila.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 可拦截触摸事件的 LinearLayout：拦截时子控件收不到触摸(只读查看)
 */
public class InterceptLinearLayout extends LinearLayout {

	private boolean mIntercept = false;

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIntercept(boolean intercept) {
		mIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIntercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
