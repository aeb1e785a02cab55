/*
 * Binds a list of NewsEntity rows into recycled list rows showing title, time, comment count and
 * whether a cover exists. In collect mode, chosen by the five-argument constructor, each row shows
 * a delete button that removes the collection on a background thread through UserService. It then
 * toasts the server's message on the UI thread and, on success, sends DEL_COLLECT_OK to the given
 * Handler so the owner can reload. In that mode, tapping the title opens the detail page built
 * from the article's id string. updateView swaps the whole list and redraws.
 */
package com.obdemex.meila.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.Constants;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 文章列表适配器。收藏列表形式（isCollect 为 true）每行可取消收藏，点标题打开文章。
 */
public class MyNewsAdapter extends BaseAdapter {

	/** 取消收藏成功后发给 handler 的消息（收藏列表据此刷新） */
	public static final int DEL_COLLECT_OK = 3;

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<NewsEntity> newsList;
	private Handler handler;
	private String showType = "0";
	/**
	 * Only the five-argument constructor creates userService and can set isCollect to true, so
	 * delCollect, which is reachable only when isCollect is true, always has a service.
	 */
	private boolean isCollect = false;
	private UserService userService;

	public MyNewsAdapter(Activity activity, ArrayList<NewsEntity> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		this.inflater = LayoutInflater.from(activity);
	}

	public MyNewsAdapter(Handler handler, Activity activity, ArrayList<NewsEntity> newsList,
			String showType, boolean isCollect) {
		this(activity, newsList);
		this.handler = handler;
		this.showType = showType;
		this.isCollect = isCollect;
		this.userService = new UserService();
	}

	/**
	 * Replaces the list reference rather than copying it; a null list makes getCount return 0 and
	 * shows an empty list.
	 */
	public void updateView(ArrayList<NewsEntity> newsList) {
		this.newsList = newsList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	public Object getItem(int position) {
		return newsList.get(position);
	}

	// 返回位置：调用方用它作为 newsList 的下标
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused by the ListView, and the ViewHolder in the tag
		// saves repeated findViewById calls; every field below must be set on each bind because a
		// reused row still holds the previous item's values.
		if (v == null) {
			v = inflater.inflate(R.layout.my_news_item_list, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) v.findViewById(R.id.my_news_title_tv);
			holder.timeTv = (TextView) v.findViewById(R.id.my_news_time_tv);
			holder.commentTv = (TextView) v.findViewById(R.id.my_news_comment_tv);
			holder.picIv = (ImageView) v.findViewById(R.id.my_news_pic_iv);
			holder.delBtn = (Button) v.findViewById(R.id.my_news_del_btn);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final NewsEntity news = newsList.get(position);
		holder.titleTv.setText(news.getTitle());
		holder.timeTv.setText(news.getCreatetime() == null ? "" : news.getCreatetime());
		// A null comment count is shown as 0.
		holder.commentTv.setText("评论 " + (news.getCommentNum() == null ? 0 : news.getCommentNum()));
		// 有封面时显示占位图
		String pic = news.getBdSHeadPic();
		// The cover view is hidden when the small head picture string is null or empty; no image
		// is loaded into it here.
		holder.picIv.setVisibility(pic == null || "".equals(pic) ? View.GONE : View.VISIBLE);

		// Listeners are set again on every bind so each closure refers to this row's news item,
		// not the one the recycled view showed before.
		if (isCollect) {
			holder.delBtn.setVisibility(View.VISIBLE);
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					delCollect(news);
				}
			});
			holder.titleTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String detailUrl = HttpUrlConnectionUtil.WEB_URL_HTML
							+ "/html/blog" + news.getNewsIdStr() + ".html";
					Constants.showDetailAction(activity, detailUrl, news);
				}
			});
		} else {
			holder.delBtn.setVisibility(View.GONE);
		}
		return v;
	}

	// 取消收藏
	private void delCollect(final NewsEntity news) {
		// The network call runs off the UI thread; the toast goes through runOnUiThread, while the
		// Handler message is posted from this worker thread and handled on the Handler's own
		// looper.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> regMap = userService.appDelCollectBlog(
						BasePropertyUtil.USER_TOKEN_STR, news.getNewsIdStr(),
						BasePropertyUtil.userInfo.getId(), "3");
				// Success means a non-null reply whose oprateType is "0"; a server-supplied
				// oprateMsg replaces the default toast text whether or not the call succeeded.
				final boolean ok = regMap != null && "0".equals(regMap.get("oprateType"));
				String msg = ok ? "已取消收藏" : "操作失败";
				if (regMap != null && regMap.get("oprateMsg") != null)
					msg = regMap.get("oprateMsg");
				final String toastMsg = msg;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
					}
				});
				if (ok && handler != null) {
					handler.obtainMessage(DEL_COLLECT_OK).sendToTarget();
				}
			}
		}).start();
	}

	static class ViewHolder {
		TextView titleTv;
		TextView timeTv;
		TextView commentTv;
		ImageView picIv;
		Button delBtn;
	}
}
