/*
 * Shows a web page of comments in a WebView and lets the user open the add-comment screen for the
 * same target. onCreate reads the detail id and the user id from the fragment arguments and builds
 * the page URL from them. The detail id wins; the user's own-comments page is used only when there
 * is no detail id but there is a user id. onCreateView loads that URL once, and each later call to
 * setUserVisibleHint(true) reloads it. The add-comment button passes on whichever of the two ids
 * chose the page.
 */
package com.obdemex.meila.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.obdemex.meila.R;
import com.obdemex.meila.activity.ArticleCommentAddActivity;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;

@SuppressLint("NewApi")
public class MyCommentWebFragment extends Fragment {
	private String detailUrl;
	private String detailId;
	private String fuserId;

	private ArticleInfo articleInfo;
	WebView webView;
	Activity activity;

	private RadioButton addCommentRb;

	/**
	 * Always replaced in onCreate before any view exists, so this initial value is never loaded.
	 */
	private String appDetailUrl = "http://www.app-host.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With no arguments both ids stay null, and string concatenation then yields a URL ending
		// in "id=null".
		Bundle bundle = getArguments();
		detailId = bundle != null ? bundle
				.getString("com.obdemex.meila.detailId") : null;
		fuserId = bundle != null ? bundle
				.getString("com.obdemex.meila.fuserId") : null;

		appDetailUrl = HttpUrlConnectionUtil.WEB_URL
			+ "/appNews/newsDetailCommentPage.do?id=" + detailId;
		// Example: detailId null and fuserId "7" gives WEB_URL +
		// "/appNews/showMyComments.do?id=7".
		if((detailId == null) && (fuserId != null))
		{
			appDetailUrl = HttpUrlConnectionUtil.WEB_URL
				+ "/appNews/showMyComments.do?id=" + fuserId;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 视图尚未创建时不加载，onCreateView 中会加载
		if (isVisibleToUser && webView != null) {
			initShowWeb();
		}
		super.setUserVisibleHint(isVisibleToUser);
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
		View EntryView = inflater.inflate(R.layout.activity_article_comment_web,
				container, false);
		webView = (WebView) EntryView.findViewById(R.id.webView1);
		// Must run after webView is assigned, because initShowWeb calls getSettings on it.
		initShowWeb();
		addCommentRb = (RadioButton) EntryView
				.findViewById(R.id.radio_addcomment_detail);

		addCommentRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ArticleCommentAddActivity.class);
				// Uses the same test as onCreate, so the add screen gets the key for the id the
				// shown page was built from.
				if((detailId == null) && (fuserId != null))
				{
					intent.putExtra("com.obdemex.meila.fuserId", fuserId);
				}
				else
				{
					intent.putExtra("com.obdemex.meila.detailId", detailId);
				}
				startActivity(intent);
			}
		});
		return EntryView;
	}

	private void initShowWeb() {
		// JavaScript is enabled and network images are allowed before the URL is loaded; overview
		// mode zooms out to fit the page width.
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webView.loadUrl(appDetailUrl);
	}
}
