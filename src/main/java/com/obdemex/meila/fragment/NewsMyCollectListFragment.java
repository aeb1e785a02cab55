/*
 * Shows the current user's collected news in a paginated list with pull-to-refresh and load-more.
 * Pages come from UserService.showMyNewsCollectList, fetched on worker threads with the stored
 * token and user id. Results are stored in the shared newsList field, and the UI is updated on the
 * handler's thread through showView. pageNo is shared by every fetch: initData and the visibility
 * fetch request the current page, while refresh and load-more advance it first in initLoadData.
 */
package com.obdemex.meila.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obdemex.meila.R;
import com.obdemex.meila.adapter.MyNewsAdapter;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewsMyCollectListFragment extends Fragment implements
		View.OnClickListener, PaginationListView.OnLoadListener,
		PaginationListView.OnRefreshListener {
	Activity activity;
	UserService userService;
	private PaginationListView mPageListView;
	private MyNewsAdapter mNewsAdapter;
	/**
	 * Replaced or extended by worker threads; showView hands whatever it currently refers to to
	 * the adapter.
	 */
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	ImageView detail_loading;

	/**
	 * Of these codes, the handler below acts only on SET_NEWSLIST and SET_NEWSLIST_NEI.
	 */
	public final static int SET_NEWSLIST = 0;

	public final static int APPOINT_CLOSE_INFO = 1;
	public final static int APPOINT_SHOWUSER_INFO = 2;
	public final static int SET_NEWSLIST_NEI = 3;

	private String detailId = "";

	private String bdType = "0";
	private String bdBaseType = "0";
	private String bdBaseTypea = "0";
	private String amId = "";
	/**
	 * Last page requested; initLoadData increments it before fetching, so load-more asks for the
	 * page after this one.
	 */
	private Integer pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getArguments();
		userService = new UserService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Fetches only when nothing is loaded yet; otherwise it just rebuilds the adapter from
			// the existing list.
			if (newsList == null || newsList.size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						newsList = userService.showMyNewsCollectList(
								BasePropertyUtil.USER_TOKEN_STR,
								BasePropertyUtil.userInfo.getId(), pageNo);
						// A null service result becomes an empty list, so the adapter is never
						// built with null.
						if (newsList == null) {
							newsList = new ArrayList<NewsEntity>();
						}
						// The message is handled on the thread that created the handler, where
						// showView(false) builds a fresh adapter.
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();

			} else {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Fetches page pageNo regardless of what is already loaded and replaces newsList with it.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				newsList = userService.showMyNewsCollectList(
						BasePropertyUtil.USER_TOKEN_STR,
						BasePropertyUtil.userInfo.getId(), pageNo);
				if (newsList == null) {
					newsList = new ArrayList<NewsEntity>();
				}
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View EntryView = inflater.inflate(R.layout.fragment_account_newslist,
				container, false);
		mPageListView = (PaginationListView) EntryView
				.findViewById(R.id.newslist_listview);
		mPageListView.setOnLoadListener(this);
		mPageListView.setOnRefreshListener(this);
		mPageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		detail_loading = (ImageView) EntryView
				.findViewById(R.id.detail_loading);
		// Called after mPageListView is assigned, because the resulting SET_NEWSLIST message makes
		// showView set its adapter.
		initData();
		return EntryView;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The same handler is passed to MyNewsAdapter in showView; SET_NEWSLIST_NEI starts a
			// full refresh.
			switch (msg.what) {
			case SET_NEWSLIST:
				showView(false);
				break;
			case SET_NEWSLIST_NEI:
				onRefresh();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showView(boolean isRefresh) {
		// With isRefresh true the existing adapter is updated in place; otherwise, or if no
		// adapter exists yet, a new one is created and set on the list.
		if (mNewsAdapter != null && isRefresh) {
			mNewsAdapter.updateView(newsList);
		} else {
			mNewsAdapter = new MyNewsAdapter(handler, activity, newsList, "0",
					true);
			mPageListView.setAdapter(mNewsAdapter);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set to 0 so that initLoadData's increment makes the first fetch page 1.
				pageNo = 0;
				// A fresh list makes the fetched page replace the old items instead of being
				// appended to them.
				newsList = new ArrayList<NewsEntity>();
				// The fetch runs on this worker thread; the list is updated back on the main
				// thread through handler.
				initLoadData();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showView(true);
						// Stops the list's refresh indicator only after the new data is shown.
						mPageListView.refreshComplete();
					}
				});
			}
		}).start();
	}

	@Override
	public void onLoad() {
		// The next page is fetched on a worker thread into a copy of the list, so the list the
		// adapter shows changes only when showView runs back on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				newsList = new ArrayList<NewsEntity>(newsList);
				// Example: with page 1 loaded, pageNo becomes 2 and page 2's items are appended
				// after page 1's in the copy.
				initLoadData();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showView(true);
						mPageListView.loadComplete();
					}
				});
			}
		}).start();
	}

	@SuppressLint("SimpleDateFormat")
	private void initLoadData() {
		// 加载更多
		pageNo = pageNo + 1;
		List<NewsEntity> newsList_temp = userService.showMyNewsCollectList(
				BasePropertyUtil.USER_TOKEN_STR,
				BasePropertyUtil.userInfo.getId(), pageNo);
		// If the fetch returns null the list is unchanged, but pageNo has already moved on, so the
		// next load asks for the following page.
		if (newsList_temp != null) {
			newsList.addAll(newsList_temp);
		}
	}
}
