package com.obdemex.meila.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择控件：竖直滚动的文字列表，中间一项为选中项，越靠近中间文字越大；
 * 拖动或快速滑动停止、对齐到某一项后回调 onSelect (用户滚动前不回调)
 */
public class WorkPickerView extends View {

	/** 选中回调 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_FLING = 1;
	private static final int STATE_SETTLE = 2;
	/** wrap_content 时显示的行数 */
	private static final int SHOW_COUNT = 5;

	private List<String> mDataList = new ArrayList<String>();
	private onSelectListener mSelectListener;

	private Paint mPaint;
	private Paint mLinePaint;
	private float mMaxTextSize;
	private float mMinTextSize;
	private int mItemHeight;

	/** 滚动位置：选中项下标 * mItemHeight */
	private float mOffset;
	private float mLastY;
	private boolean mMoved;
	private int mState = STATE_IDLE;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				mOffset = mScroller.getCurrY();
				invalidate();
				mHandler.postDelayed(this, 16);
			} else if (mState == STATE_FLING) {
				// 惯性滑动结束后对齐到最近一项
				settle();
			} else if (mState == STATE_SETTLE) {
				mState = STATE_IDLE;
				notifySelect();
			}
		}
	};

	public WorkPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		mMaxTextSize = 20 * scaledDensity;
		mMinTextSize = 13 * scaledDensity;
		mItemHeight = (int) (mMaxTextSize * 2);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.parseColor("#DDDDDD"));
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);

		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * 设置数据，默认选中中间一项
	 */
	public void setData(List<String> datas) {
		stopScroll();
		mDataList = new ArrayList<String>(datas);
		mOffset = (mDataList.size() / 2) * mItemHeight;
		requestLayout();
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(mMaxTextSize);
		float textWidth = 0;
		for (String text : mDataList) {
			textWidth = Math.max(textWidth, mPaint.measureText(text));
		}
		int width = (int) textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * SHOW_COUNT + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 选中项上下的分隔线
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);

		int size = mDataList.size();
		if (size == 0) {
			return;
		}
		int center = Math.round(mOffset / mItemHeight);
		int range = (int) (centerY / mItemHeight) + 1;
		for (int i = Math.max(0, center - range); i <= Math.min(size - 1, center + range); i++) {
			float dy = i * mItemHeight - mOffset;
			// 离中间越远越小越淡
			float scale = 1 - (dy / centerY) * (dy / centerY);
			if (scale < 0) {
				scale = 0;
			}
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setColor(Color.parseColor("#333333"));
			mPaint.setAlpha((int) (60 + 195 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = centerY + dy - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mDataList.get(i), centerX, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mLastY = event.getY();
			mMoved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			mLastY = event.getY();
			if (dy != 0) {
				mOffset = Math.max(0, Math.min(getMaxOffset(), mOffset - dy));
				mMoved = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			float velocityY = mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (!mMoved && mOffset % mItemHeight == 0) {
				// 只是点一下，不算选择
				break;
			}
			if (event.getAction() == MotionEvent.ACTION_UP
					&& Math.abs(velocityY) > mMinFlingVelocity) {
				mState = STATE_FLING;
				mScroller.fling(0, (int) mOffset, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
				mHandler.post(mScrollRunnable);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScroll();
		super.onDetachedFromWindow();
	}

	/**
	 * 滚动到最近的一项，停下后回调
	 */
	private void settle() {
		int target = Math.round(mOffset / mItemHeight) * mItemHeight;
		target = Math.max(0, Math.min(getMaxOffset(), target));
		mState = STATE_SETTLE;
		mScroller.startScroll(0, (int) mOffset, 0, target - (int) mOffset, 200);
		mHandler.post(mScrollRunnable);
	}

	private void stopScroll() {
		mScroller.forceFinished(true);
		mHandler.removeCallbacks(mScrollRunnable);
		mState = STATE_IDLE;
	}

	private void notifySelect() {
		if (mSelectListener != null && mDataList.size() > 0) {
			int index = Math.round(mOffset / mItemHeight);
			index = Math.max(0, Math.min(mDataList.size() - 1, index));
			mSelectListener.onSelect(mDataList.get(index));
		}
	}

	private int getMaxOffset() {
		return Math.max(0, (mDataList.size() - 1) * mItemHeight);
	}
}
