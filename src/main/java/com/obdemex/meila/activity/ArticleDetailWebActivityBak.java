/*
 * Shows an article through a WebView page loaded from the app's assets, with JavaScript enabled.
 * onCreate starts initData, which waits two seconds on a worker thread and then fetches the
 * article by the Intent's id. It stores the result in articleInfo and messages the main-thread
 * handler. On success, intoJson serialises the article's fields into one JSON object and calls the
 * page's showInfo function through a javascript: URL. articleInfo is shared by the loader thread,
 * the handler, and the getter and setter.
 */
package com.obdemex.meila.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;

import org.json.JSONObject;

public class ArticleDetailWebActivityBak extends Activity {
	private String detailId;
	private String detailUrl;
	WebView webView;
	private Context myContext;

	private static final int COMPLETED = 0;
	private static final int COMPLETED_SHOW_DETAIL = 1;

	/**
	 * Like the other handlers, a COMPLETED message toasts its Bundle text, and
	 * COMPLETED_SHOW_DETAIL hands off to intoJson.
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
		webView.addJavascriptInterface(articleInfo, "articleInfo");// 注意参数2,相当于给该对象起一个别名
		WebSettings webSettings=webView.getSettings();
		
		webSettings.setLoadWithOverviewMode(true);//自适应屏幕
		webSettings.setJavaScriptEnabled(true);//设置js可运行
		
		// The page load started above runs asynchronously. showInfo is only called after the
		// fetch, which itself waits at least two seconds first.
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

	private void initData() {
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd", R.anim.frame);
		dialog.show();
		//创建一个线程,线程启动后先停止2s
        Thread loadThread = new Thread(new Runnable(){
            @Override
            public void run() {                
                try{
                  // The fixed 2000 ms wait keeps the dialog up for at least that long. An
                  // interrupt is only logged, and the fetch still runs.
                  Thread.sleep(2000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
              UserService userService = new UserService();
      		  articleInfo = userService.findArticleById(detailId);   
      		  
      		  dialog.cancel();
      		  // A null result means nothing is sent to the page; only a toast appears.
      		  if(articleInfo==null){
      		    	showMyMsgToast(COMPLETED, "\ufffd\ufffd\ufffd\ufffd\ufffd"); //在线程中返回出主线程中提示
      		  }else{
      		    	showMyMsgToast(COMPLETED_SHOW_DETAIL,
      		    			"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be\ufffd\ufffd"); //在线程中返回出主线程中提示
      		   }
            }
        });
        loadThread.start();
	}

	/**
	 * Exposed to page scripts by the annotation when the owning object is registered as a
	 * JavaScript interface.
	 */
	@JavascriptInterface
	public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

	/**
	 * Plain assignment; nothing re-sends the new value to the page.
	 */
	public void setArticleInfo(ArticleInfo articleInfo) {
		this.articleInfo = articleInfo;
	}

	/**
	 * 在线程中返回出主线程中提示
	 * @param msgInt 消息序号
	 * @param myMsg  消息内容
	 */
	private void showMyMsgToast(int msgInt,String myMsg){
	    Bundle bundle=new Bundle();
	    bundle.putString("myMsg", myMsg);
	    Message m=new Message();
	    m.setData(bundle);
	    m.what=msgInt;
	    msgHandle.sendMessage(m);
	}
	
	
	/**
	* JSONArray:[]数组标识可以包含多个JSONObject,其实是JSON对象的封装
	* {}JSONObject对象标识只包含一个json对象

	*/ 
	private void intoJson() {

		if (articleInfo != null) {
			try {
				// ----用JSONObject的方式进行处理---------
				JSONObject json = new JSONObject();
				json.put("id", articleInfo.getId());
				json.put("title", articleInfo.getTitle());
				json.put("authorId", articleInfo.getAuthorId());
				json.put("author", articleInfo.getAuthor());
				json.put("createTime", articleInfo.getCreateTime());
				// browse, score and commentsCount are sent as strings via toString. A null in any
				// of them throws NullPointerException, the catch below absorbs it, and showInfo is
				// never called.
				json.put("browse", articleInfo.getBrowse().toString());
				json.put("score", articleInfo.getScore().toString());
				json.put("commentsCount", articleInfo.getCommentsCount().toString());
				json.put("content", articleInfo.getContent());
				// JSONObject.quote turns the JSON into a JavaScript string literal, so showInfo
				// receives text it must parse itself. For example, {"id":"7"} arrives as the
				// string "{\"id\":\"7\"}".
				String JSONStr=json.toString();
				
				 // 以转义后的字符串字面量传入js；javascript: 地址运行前会先做百分号解码，故 % 写作 %25
				 webView.loadUrl("javascript:showInfo(" + JSONObject.quote(JSONStr).replace("%", "%25") + ")");
				
			} catch (Exception e) {
				// Any failure is only printed; the page stays as first loaded.
				e.printStackTrace();
			}
		}
	}
	
}
