/*
 * Shows a paged list of articles, either help articles or the logged-in user's saved articles
 * depending on an intent extra, with pull-to-refresh and load-more. Every fetch goes through
 * loadPage, which runs the service call on a worker thread and posts the result to handler with a
 * code saying whether to replace the list, replace it after a refresh, or append to it. On the
 * main thread the handler updates newsList and pageNo, then calls showView to push the list into
 * the adapter. Tapping a row opens the article's detail page, whose address is built from the
 * article id.
 */
package com.obdemex.meila.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.adapter.MyNewsAdapter;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.fragment.PaginationListView;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.Constants;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;

import java.util.ArrayList;

/**
 * 文章列表：requestType 为 "1" 时是美修助手（帮助文档），否则是我的收藏。每页10条，下拉刷新、上拉加载。
 */
public class ArticleMyCollectListActivity extends BaseActivity implements View.OnClickListener,
		PaginationListView.OnLoadListener, PaginationListView.OnRefreshListener {

	/**
	 * Handler codes: 0 replaces the list on first load, 1 replaces it after pull-to-refresh, 2
	 * appends the next page, and 3 starts a fresh reload. Code 3 is not posted in this class;
	 * handler is passed to the adapter in saved-articles mode.
	 */
	public final static int SET_NEWSLIST = 0;
	public final static int REFRESH_NEWSLIST = 1;
	public final static int LOAD_NEWSLIST = 2;
	public final static int SET_NEWSLIST_NEI = 3;

	private TextView backTv, titleTv;
	private PaginationListView mPageListView;
	private MyNewsAdapter mNewsAdapter;
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private UserService userService;
	private boolean isHelp;
	/**
	 * The last page merged into newsList. onLoad asks for pageNo + 1, and only a non-empty page
	 * advances it, so after an empty page the same page is requested again on the next load.
	 */
	private Integer pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article_my_collect_list);
		activity = this;
		userService = new UserService();

		// Help mode needs no login. Saved-articles mode reads the user id in loadPage, so without
		// a user it goes to login and returns before any view or fetch is set up.
		isHelp = "1".equals(getIntent().getStringExtra("com.obdemex.meila.requestType"));
		if (!isHelp && BasePropertyUtil.userInfo == null) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}
		initView();
		loadPage(1, SET_NEWSLIST);
	}

	public void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(isHelp ? "美修助手" : "我的收藏");

		mPageListView = (PaginationListView) findViewById(R.id.newslist_listview);
		mPageListView.setOnLoadListener(this);
		mPageListView.setOnRefreshListener(this);
		mPageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id 为适配器中的位置；刷新头、加载尾为 -1
				int nowId = (int) id;
				// Skips header and footer rows, and any position that no longer exists after the
				// list was replaced.
				if (nowId < 0 || nowId >= newsList.size()) {
					return;
				}
				NewsEntity news = newsList.get(nowId);
				String detailUrl = HttpUrlConnectionUtil.WEB_URL_HTML
						+ "/html/blog" + news.getNewsIdStr() + ".html";
				Constants.showDetailAction(activity, detailUrl, news);
			}
		});
	}

	// 在子线程取一页，结果交给 handler
	private void loadPage(final int page, final int what) {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<NewsEntity> list;
				if (isHelp) {
					list = userService.getNewsListAppHelp("21", "2", "-1", page);
				} else {
					list = userService.showMyNewsCollectList(BasePropertyUtil.USER_TOKEN_STR,
							BasePropertyUtil.userInfo.getId(), page);
				}
				// A null result becomes an empty list, so the handler never casts or sizes null
				// and the first load shows an empty list.
				if (list == null) {
					list = new ArrayList<NewsEntity>();
				}
				// arg1 carries the requested page number, so LOAD_NEWSLIST can store it as pageNo
				// once that page actually returned rows.
				handler.obtainMessage(what, page, 0, list).sendToTarget();
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				newsList = (ArrayList<NewsEntity>) msg.obj;
				pageNo = 1;
				showView();
				break;
			case REFRESH_NEWSLIST:
				newsList = (ArrayList<NewsEntity>) msg.obj;
				pageNo = 1;
				showView();
				mPageListView.refreshComplete();
				break;
			case LOAD_NEWSLIST:
				ArrayList<NewsEntity> more = (ArrayList<NewsEntity>) msg.obj;
				// Example: with pageNo 2, onLoad asks for page 3. If page 3 has rows they are
				// appended and pageNo becomes 3; if it is empty, pageNo stays 2 and loadComplete
				// still closes the footer.
				if (more.size() > 0) {
					newsList.addAll(more);
					pageNo = msg.arg1;
				}
				showView();
				mPageListView.loadComplete();
				break;
			case SET_NEWSLIST_NEI:
				// 取消收藏后刷新
				onRefresh();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showView() {
		// The adapter is created on the first result and reused afterwards, so later results only
		// call updateView. Saved-articles mode uses the constructor that also receives handler and
		// extra flags.
		if (mNewsAdapter != null) {
			mNewsAdapter.updateView(newsList);
		} else {
			if (isHelp) {
				mNewsAdapter = new MyNewsAdapter(this, newsList);
			} else {
				mNewsAdapter = new MyNewsAdapter(handler, this, newsList, "0", true);
			}
			mPageListView.setAdapter(mNewsAdapter);
		}
	}

	@Override
	public void onRefresh() {
		loadPage(1, REFRESH_NEWSLIST);
	}

	@Override
	public void onLoad() {
		loadPage(pageNo + 1, LOAD_NEWSLIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
