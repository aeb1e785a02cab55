/*
 * Binds a list of news entries to rows with a title and a single-choice radio button. Tapping a
 * row's title, or in some modes its image, opens an article page. Choosing a row stores its
 * position in index and its id string in newsId, then rebinds every row so only that one stays
 * checked. The fType set at construction decides whether the radio shows, whether a hint is added
 * to selectable entries, and whether the image is clickable.
 */
package com.obdemex.meila.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.activity.ArticleDetailWebActivity;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsRadioAdapter extends BaseAdapter {
	private Context c;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call and only read within that call.
	 */
	private viewHolder holder;
	private List<NewsEntity> newsList;
	/**
	 * Position of the chosen row; -1 means none, so no row is checked until the user picks one.
	 */
	private int index = -1;
	/**
	 * Id string of the chosen entry for callers to read; stays empty until a choice is made.
	 */
	public String newsId = "";
	/**
	 * Mode flag; the two-argument constructor leaves it empty, which acts like any value other
	 * than "1" or "2", so images open the detail page.
	 */
	private String fType = "";

	public NewsRadioAdapter(Context c, List<NewsEntity> newslist) {
		this.c = c;
		this.newsList = newslist;
		inflater = LayoutInflater.from(c);
	}

	/**
	 * 
	 * @param c
	 * @param newslist
	 * @param phoneOrRadio
	 *            1:隐藏单选按钮 2:被选中时提示可查看联系方式 其它:图片可点击查看详情
	 */
	public NewsRadioAdapter(Context c, List<NewsEntity> newslist,
			String phoneOrRadio) {
		this.c = c;
		this.newsList = newslist;
		this.fType = phoneOrRadio;
		inflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int idx) {
		return newsList.get(idx);
	}

	public long getItemId(int idx) {
		// The row id is the entity's own id; getId must not return null, since calling intValue on
		// null throws.
		return newsList.get(idx).getId().intValue();
	}

	@Override
	public View getView(final int idx, View v, ViewGroup vg) {
		// Replaced by the tagged holder when a row view is reused; only a newly inflated view
		// keeps this fresh one.
		holder = new viewHolder();
		if (v == null) {
			v = this.inflater.inflate(R.layout.titleradio_item_list, null);
			holder.nameTxt = (TextView) v.findViewById(R.id.news_title_text);
			holder.selectBtn = (RadioButton) v
					.findViewById(R.id.news_title_radio);
			holder.selectImageView = (ImageView) v
					.findViewById(R.id.news_title_imageView);
			v.setTag(holder);
		} else {
			holder = (viewHolder) v.getTag();
		}
		// Mode "1" hides the radio; the mode is fixed per adapter, so no row ever needs it shown
		// again.
		if (null != this.fType) {
			if (this.fType.equals("1")) {
				holder.selectBtn.setVisibility(View.GONE);
			}
		}

		holder.nameTxt.setText(newsList.get(idx).getTitle());
		// The hint is added only when the entry's selType is "2" and the mode is also "2"; selType
		// must not be null.
		if (newsList.get(idx).getSelType().equals("2")) {
			if (null != this.fType && this.fType.equals("2")) {
				holder.nameTxt.setText(holder.nameTxt.getText()
						+ "(被选中可查看联系方式)");
			}
		}

		// Appended after any earlier hint, so an entry meeting both conditions shows the title
		// followed by both suffixes.
		if (newsList.get(idx).getYuyueState() != null
				&& newsList.get(idx).getYuyueState().equals("2")) {
			holder.nameTxt.setText(holder.nameTxt.getText() + "(预约已结束)");
		}
		// Attached before setChecked below, so that call reaches this listener with the current
		// row's position.
		holder.selectBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Restoring the check of the chosen row while binding is no new choice.
						if (isChecked && NewsRadioAdapter.this.index != idx) {
							Toast.makeText(
									c,
									"您选择的是："
											+ newsList.get(idx).getTitle(),
									Toast.LENGTH_LONG).show();
							// Recording the choice before notifyDataSetChanged lets the rebind
							// check only this row and uncheck the one chosen before.
							NewsRadioAdapter.this.index = idx;
							newsId = newsList.get(idx).getNewsIdStr();

							notifyDataSetChanged();
						}
					}

				});
		// Set on every bind, since a reused view may still hold the check state of another row.
		if (index == idx) {
			holder.selectBtn.setChecked(true);
		} else {
			holder.selectBtn.setChecked(false);
		}
		// The image click is wired only when the mode is null or neither "1" nor "2".
		if (null == this.fType
				|| (!this.fType.equals("1") && !this.fType.equals("2"))) {
			holder.selectImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toWebDetail(newsList.get(idx));
				}
			});
		}
		// A title tap opens the detail page in every mode.
		holder.nameTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toWebDetail(newsList.get(idx));
			}
		});
		return v;
	}

	/**
	 * Opens the article page for an entity. The URL is WEB_URL_HTML plus "/html/blog", the id
	 * string and ".html", so id "42" gives WEB_URL_HTML + "/html/blog42.html". The comment count
	 * and both bd types are sent as fixed values.
	 */
	private void toWebDetail(NewsEntity enity) {
		Intent intent = new Intent(this.c, ArticleDetailWebActivity.class);
		String articleDetailUrl = HttpUrlConnectionUtil.WEB_URL_HTML
				+ "/html/blog" + enity.getNewsIdStr() + ".html";
		intent.putExtra("com.obdemex.meila.detailUrl", articleDetailUrl);
		intent.putExtra("com.obdemex.meila.detailId", enity.getNewsIdStr());
		intent.putExtra("com.obdemex.meila.detailCommentCount", "0");
		intent.putExtra("com.obdemex.meila.detailPageCount",
				enity.getDetailPageCount());
		intent.putExtra("com.obdemex.meila.detailBdType", "-1");
		intent.putExtra("com.obdemex.meila.detailBdBType", "-1");
		intent.putExtra("com.obdemex.meila.detailAuthorid",
				enity.getAuthorId());
		intent.putExtra("com.obdemex.meila.detailTitle", enity.getTitle());
		intent.putExtra("com.obdemex.meila.detailHeadImgUrl",
				enity.getPicOne());
		// An empty list is sent when the entity has no picture list; a list that is not an
		// ArrayList fails the cast below.
		List<String> blogImgUrls = new ArrayList<String>();
		if (null != enity && null != enity.getPicList()) {
			blogImgUrls = enity.getPicList();
		}
		intent.putStringArrayListExtra("com.obdemex.meila.detailImgUrls",
				(ArrayList<String>) blogImgUrls);
		this.c.startActivity(intent);
	}

	/**
	 * Views of one row, kept in the row's tag so reuse skips the lookups.
	 */
	public class viewHolder {
		public ImageView selectImageView;
		public TextView nameTxt;
		public RadioButton selectBtn;
	}

}
