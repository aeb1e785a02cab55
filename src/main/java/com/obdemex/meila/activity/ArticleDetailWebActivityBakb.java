/*
 * Shows an article in a WebView whose page drives the loading. onCreate only loads the asset page
 * and exposes an ArticleJs object as "androidjs", fetching nothing itself. When the page calls
 * clickOnAndroid, initData runs on the main thread, waits two seconds on a worker thread, fetches
 * the article by the Intent's id, and messages the handler. On success, intoJson sends the page a
 * one-element JSON array of id, title and plain-text content through showInfo.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.HtmlJsonContentUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ArticleDetailWebActivityBakb extends Activity {
	private String detailId;
	private String detailUrl;
	WebView webView;
	private Context myContext;
	private static final String LOG_TAG = "ArticleDetailWebActivity";

	private static final int COMPLETED = 0;
	private static final int COMPLETED_SHOW_DETAIL = 1;

	/**
	 * COMPLETED toasts the Bundle's "myMsg" text; COMPLETED_SHOW_DETAIL renders the article via
	 * intoJson.
	 */
	final Handler msgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String myMsg = bundle.getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();

				break;
			case COMPLETED_SHOW_DETAIL:
				intoJson();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail_web);
		myContext = this;
		Intent intent = getIntent();// 获得上一个页面传过来的信息
		detailUrl = intent.getStringExtra("com.obdemex.meila.detailUrl");
		detailId = intent.getStringExtra("com.obdemex.meila.detailId");

		webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/articledetail.html");
		// Page scripts reach this object as androidjs. Only methods marked @JavascriptInterface
		// are callable from them.
		webView.addJavascriptInterface(new ArticleJs(), "androidjs");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置js可运行
		webSettings.setLoadsImagesAutomatically(false); // 不自动加载图片

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.article_detail_web, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private ArticleInfo articleInfo;

	/**
	 * In this class it is only reached through ArticleJs.clickOnAndroid. Repeated clicks therefore
	 * start overlapping fetches that all write the same field.
	 */
	private void initData() {
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd", R.anim.frame);
		dialog.show();
		// 创建一个线程,线程启动后先停止2s
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Every fetch is delayed by a fixed 2000 ms; an interrupt is logged and the
					// fetch proceeds anyway.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				UserService userService = new UserService();
				articleInfo = userService.findArticleById(detailId);

				dialog.cancel();
				// Only a non-null article leads to intoJson; otherwise a toast is the sole
				// feedback.
				if (articleInfo == null) {
					showMyMsgToast(COMPLETED, "\ufffd\ufffd\ufffd\ufffd\ufffd"); // 在线程中返回出主线程中提示
				} else {
					showMyMsgToast(COMPLETED_SHOW_DETAIL,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be\ufffd\ufffd"); // 在线程中返回出主线程中提示
				}
			}
		});
		loadThread.start();
	}

	/**
	 * 在线程中返回出主线程中提示
	 * 
	 * @param msgInt
	 *            消息序号
	 * @param myMsg
	 *            消息内容
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}

	/**
	 * JSONArray:[]数组标识可以包含多个JSONObject,其实是JSON对象的封装
	 * {}JSONObject对象标识只包含一个json对象
	 */
	private void intoJson() {
		// Guards against a null field, since intoJson reads whatever the most recent fetch stored.
		if (articleInfo != null) {
			try {
				JSONArray arr = new JSONArray();
				JSONObject json = new JSONObject();
				json.put("id", articleInfo.getId());
				json.put("title", articleInfo.getTitle());
				// Only the content is converted: HTML is flattened to text by Html.fromHtml and
				// then passed through ChangeString, while id and title go in unchanged.
				json.put("content", HtmlJsonContentUtil.ChangeString(String.valueOf( Html.fromHtml(articleInfo.getContent()))));
				arr.put(json);
				// The array wraps the single object, so the page receives a string shaped like
				// [{"id":...,"title":...,"content":...}].
				String JSONStr = arr.toString();
				// 以转义后的字符串字面量传入js；javascript: 地址运行前会先做百分号解码，故 % 写作 %25
				webView.loadUrl("javascript:showInfo(" + JSONObject.quote(JSONStr).replace("%", "%25") + ")");
			    // The JSON is logged after the call to the page has been queued; both are skipped
			    // if any earlier step throws.
			    Log.i("MainActivity", JSONStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * JavaScript calls arrive off the main thread. clickOnAndroid therefore posts initData to
	 * mHandler so the dialog and thread start happen on that handler's looper.
	 */
	final class ArticleJs {

		@JavascriptInterface
		public void clickOnAndroid() {
			mHandler.post(new Runnable() {
				public void run() {
					initData();
				}
			});
		}
		
        /**
         * Also exposed to scripts, returning a fixed label instead of the default object
         * description.
         */
        @Override
        @JavascriptInterface
        public String toString() { return "injectedObject"; }
	}
	/**
	 * Bound to the looper of the thread constructing the activity.
	 */
	private Handler mHandler = new Handler();
}
