/*
 * Shows one article's HTML body in a TextView. onCreate reads the article id from the launching
 * Intent, and initData fetches the article on a worker thread while a progress dialog is visible.
 * The result comes back to the main thread as a Message, and msgHandle either toasts its text or
 * calls intoJson. The articleInfo field is written by the loader thread and read by intoJson only
 * after that message arrives. intoJson logs a JSON array form of the article and renders the HTML,
 * resolving images from drawable resource ids.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.HtmlJsonContentUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ArticleDetailActivity extends Activity {
	private String detailId;
	private String detailUrl;
	private TextView webText;
	private Context myContext;
	private static final String LOG_TAG = "ArticleDetailWebActivity";

	private static final int COMPLETED = 0;
	private static final int COMPLETED_SHOW_DETAIL = 1;

	/**
	 * Built during field initialisation on the thread that creates the activity, so it runs on
	 * that thread's looper. COMPLETED toasts the Bundle's "myMsg" text. COMPLETED_SHOW_DETAIL
	 * ignores the text and renders the loaded article.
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

	// 用于添加文本中的图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// An img tag's src must be a decimal integer: src="123" becomes resource 123, while
			// any non-numeric src throws NumberFormatException.
			int id = Integer.parseInt(source); // source就是图片在drawable的id信息
			Drawable d = getResources().getDrawable(id);
			// A Drawable taken from resources starts with empty bounds, so the image would take no
			// space in the text without this call.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		myContext = this;
		Intent intent = getIntent();// 获得上一个页面传过来的信息
		detailUrl = intent.getStringExtra("com.obdemex.meila.detailUrl");
		detailId = intent.getStringExtra("com.obdemex.meila.detailId");
		webText = (TextView) findViewById(R.id.tv_article_detail_content);
		initData();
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
	 * Each call opens a new dialog and a new thread, and the result is delivered through msgHandle
	 * rather than used directly.
	 */
	private void initData() {
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"正在加载中", R.anim.frame);
		dialog.show();
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				UserService userService = new UserService();
				// The field is assigned here on the worker thread; intoJson reads it only after
				// the message sent below is handled.
				articleInfo = userService.findArticleById(detailId);

				dialog.cancel();
				if (articleInfo == null) {
					showMyMsgToast(COMPLETED, "无数据"); // 在线程中返回出主线程中提示
				} else {
					showMyMsgToast(COMPLETED_SHOW_DETAIL, "正在显示中"); // 在线程中返回出主线程中提示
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
		// Packs the text under "myMsg", the key handleMessage reads; msgInt picks the branch
		// there.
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
		// Re-checks for null even though the handler only routes here after a non-null fetch.
		if (articleInfo != null) {
			try {
				JSONArray arr = new JSONArray();
				JSONObject json = new JSONObject();
				json.put("id", articleInfo.getId());
				json.put("title", articleInfo.getTitle());
				// Content is first flattened from HTML to plain text, then passed through
				// ChangeString; the resulting JSON is only written to the log.
				json.put("content", HtmlJsonContentUtil.ChangeString( String.valueOf( Html.fromHtml(articleInfo.getContent()))));
				arr.put(json);
				String JSONStr = arr.toString();
				Log.i("MainActivity", JSONStr);
				// Display uses the raw HTML rather than the flattened text; the null tag handler
				// means tags Html does not know are dropped.
				webText.setText(Html.fromHtml(articleInfo.getContent(),
						imageGetter, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pages call clickOnAndroid on a thread other than the main one, so the reload is posted to
	 * mHandler. That way the dialog in initData is built on the thread that owns mHandler.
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

		@Override
		@JavascriptInterface
		public String toString() {
			return "injectedObject";
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler();

}
