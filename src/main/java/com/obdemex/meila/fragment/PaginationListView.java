/*
 * ListView that adds pull-to-refresh at the top and load-more at the bottom. A header and a
 * footer, each a TextView wrapped in a LinearLayout, start at height 0. While the list is at its
 * top, touch handling grows the header by half the finger's travel; a release past the header
 * height calls onRefresh and blocks further pulls until refreshComplete. Scroll callbacks call
 * onLoad when the last row is visible and show the footer until loadComplete. The isRefreshing and
 * isLoading flags block each other, so at most one of the two runs at a time.
 */
package com.obdemex.meila.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分页列表：在顶部下拉超过一定距离松手后刷新(onRefresh)，
 * 滚动到最后一行时加载下一页(onLoad)；刷新头和加载尾不可点击
 */
public class PaginationListView extends ListView implements AbsListView.OnScrollListener {

	/** 加载下一页 */
	public interface OnLoadListener {
		void onLoad();
	}

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 下拉距离与刷新头高度之比 */
	private static final float PULL_RATIO = 2f;

	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * Header height in pixels; a pull reaching it is far enough to refresh, and the header is held
	 * at it while refreshing.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;

	private OnLoadListener mOnLoadListener;
	private OnRefreshListener mOnRefreshListener;

	private boolean isRefreshing = false;
	private boolean isLoading = false;
	/** 是否正在顶部下拉 */
	private boolean isPulling = false;
	/**
	 * Y of the touch point where a pull may start, or -1 when the touch began away from the top.
	 */
	private float mStartY = -1;
	/**
	 * Last scroll state, used in onScroll to tell user scrolling from layout passes.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	public PaginationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are density scaled: at a density of 2 the header is 100 pixels and the footer 90.
		mHeaderHeight = (int) (50 * density);
		mFooterHeight = (int) (45 * density);

		mHeaderView = createTextView(context, "下拉刷新");
		// Added as not selectable, so the header and footer rows ignore clicks.
		addHeaderView(wrap(context, mHeaderView), null, false);

		mFooterView = createTextView(context, "正在加载...");
		addFooterView(wrap(context, mFooterView), null, false);

		// Calls super directly so this view receives its own scroll events; a listener set later
		// through setOnScrollListener would replace it and stop load-more.
		super.setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void refreshComplete() {
		isRefreshing = false;
		mHeaderView.setText("下拉刷新");
		// Collapses the header to height 0; the caller must call this when the refresh work ends,
		// or both pulling and loading stay blocked.
		setViewHeight(mHeaderView, 0);
	}

	/**
	 * 加载完成，隐藏加载尾
	 */
	public void loadComplete() {
		isLoading = false;
		// Hides the footer; until this is called, onLoad is not called again and pulls are
		// ignored.
		setViewHeight(mFooterView, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start point is recorded here too, because when a child takes the down event
			// onTouchEvent never sees it.
			mStartY = isAtTop() ? ev.getY() : -1;
			isPulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// No pull while a refresh or load is running, or when no refresh listener is set.
			if (isRefreshing || isLoading || mOnRefreshListener == null) {
				break;
			}
			// 子控件先收到按下时，在这里开始记录
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				// Dragging from y 100 to y 220 gives a pull of 60; with a 100-pixel header the
				// text still reads 下拉刷新.
				int pull = (int) ((ev.getY() - mStartY) / PULL_RATIO);
				if (pull > 0 && isAtTop()) {
					if (!isPulling) {
						// On the first downward move the list gets a cancel event, so a press on a
						// row doesn't turn into a click or a scroll.
						isPulling = true;
						// 开始下拉，取消列表自身的点击、滚动
						cancelSuperTouch(ev);
					}
					setViewHeight(mHeaderView, pull);
					mHeaderView.setText(pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
					// Consumes the move so the ListView does not scroll while the header is being
					// pulled.
					return true;
				} else if (isPulling) {
					isPulling = false;
					setViewHeight(mHeaderView, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (isPulling) {
				isPulling = false;
				// Only a real lift, not a cancel, with the header at least its full height starts
				// a refresh; the header is then fixed at exactly that height.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& mHeaderView.getLayoutParams().height >= mHeaderHeight) {
					isRefreshing = true;
					mHeaderView.setText("正在刷新...");
					setViewHeight(mHeaderView, mHeaderHeight);
					mOnRefreshListener.onRefresh();
				} else {
					setViewHeight(mHeaderView, 0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A change of state, such as going idle after a fling, also checks, so reaching the end by
		// a fling still loads.
		mScrollState = scrollState;
		checkLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 只有用户滚动时才加载，布局时不加载
		if (mScrollState != SCROLL_STATE_IDLE) {
			checkLoad();
		}
	}

	/**
	 * 最后一行已显示时加载下一页，加载完成前只回调一次
	 */
	private void checkLoad() {
		if (mOnLoadListener == null || isLoading || isRefreshing) {
			return;
		}
		// Positions count the header and footer rows, so 10 items give getCount 12; dataCount
		// drops them so an empty list never loads.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// The last position is the footer row, which is 0 high until loading starts; it counts as
		// visible once the list has reached its end.
		if (dataCount > 0 && getLastVisiblePosition() >= getCount() - 1) {
			isLoading = true;
			setViewHeight(mFooterView, mFooterHeight);
			mOnLoadListener.onLoad();
		}
	}

	private void cancelSuperTouch(MotionEvent ev) {
		// Works on a copy so the caller's event keeps its action; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private boolean isAtTop() {
		// At the top means position 0, the header row, is first and not scrolled above the list
		// padding; a list with no children also counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private TextView createTextView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	/**
	 * 头尾文字放在容器里：列表把高度为 0 的行按自然高度量，容器里的高度 0 才真正不占位置
	 */
	private LinearLayout wrap(Context context, TextView view) {
		LinearLayout container = new LinearLayout(context);
		container.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		return container;
	}

	private void setViewHeight(TextView view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Changes the wrapped TextView's LinearLayout params in place; setLayoutParams triggers
		// the relayout.
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
