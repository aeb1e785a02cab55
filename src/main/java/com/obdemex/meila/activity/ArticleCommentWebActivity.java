/*
 * Shows a server comments page in a WebView and feeds it article data when the page asks. The URL
 * is the article's comment page for detailId, or a user's comments page when only fuserId is
 * given. The page calls androidjs.clickOnAndroid, which posts initData to the main thread.
 * initData loads the article on a worker and signals msgHandle, whose COMPLETED_SHOW_DETAIL branch
 * runs intoJson to pass the article to the page's showInfo. The radio button opens
 * ArticleCommentAddActivity for the same article or user.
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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.HtmlJsonContentUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ArticleCommentWebActivity extends Activity {
    private static final String LOG_TAG = "ArticleDetailWebActivity";//日志

    private Context myContext;//用于回调使用

    private String detailUrl;
    private String detailId;
    private String fuserId;
    WebView webView;

    private RadioButton addCommentRb;

    /**
     * 静态直接编号
     */
    private static final int COMPLETED = 0;
    /**
     * Makes msgHandle call intoJson instead of showing a toast; the message text is then unused.
     */
    private static final int COMPLETED_SHOW_DETAIL = 1;

    /**
     * 当前操作变量
     */
    private ArticleInfo articleInfo;

    /**
     * 功能类Handler
     */
    final Handler msgHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String myMsg = msg.getData().getString("myMsg");
            switch(msg.what) {
                case COMPLETED:
                    Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
                    break;
                case COMPLETED_SHOW_DETAIL:
                    intoJson();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * js调用Handle
     */
    private Handler mHandler = new  Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comment_web);

        myContext = this;

        Intent intent = getIntent();
        detailUrl = intent.getStringExtra("com.obdemex.meila.detailUrl");//文章资讯Url
        detailId = intent.getStringExtra("com.obdemex.meila.detailId");//文章资讯编号
        fuserId = intent.getStringExtra("com.obdemex.meila.fuserId");//***要评论的用户编号

        // E.g. detailId "42" gives WEB_URL + "/appNews/newsDetailCommentPage.do?id=42".
        String appDetailUrl = HttpUrlConnectionUtil.WEB_URL+"/appNews/newsDetailCommentPage.do?id="+detailId;//取得正式地址信息
        // Same rule as the add screen: only fuserId present means the user's comments page.
        if(detailId == null && fuserId != null ) {
            appDetailUrl = HttpUrlConnectionUtil.WEB_URL+"/appNews/showMyComments.do?id="+fuserId;
        }

        webView =(WebView)findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // Needed both for the page to call androidjs and for the javascript: URL in intoJson to
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        webView.addJavascriptInterface(new ArticleJs(), "androidjs");//页面经 androidjs.clickOnAndroid() 取文章

        // Loaded after the interface is added, so the page's scripts can reach androidjs from the
        // first load.
        webView.loadUrl(appDetailUrl);

        addCommentRb=(RadioButton) findViewById(R.id.radio_addcomment_detail);
        addCommentRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//设置菜单中跳转到评论界面
                // Passes just one of the two ids, so the add screen picks the same target as this
                // page.
                Intent intent = new Intent(myContext, ArticleCommentAddActivity.class);
                if(detailId == null && fuserId != null ) {//对人的单独评论
                    intent.putExtra("com.obdemex.meila.fuserId", fuserId);
                } else {
                    intent.putExtra("com.obdemex.meila.detailId", detailId);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.article_detail_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * 网络数据异步获取
     */
    private void initData(){
        // Created here on the main thread; the worker cancels it whether or not an article is
        // found.
        final CustomProgressDialog dialog = new CustomProgressDialog(myContext, "正在加载中", R.anim.frame);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserService userService = new UserService();
                articleInfo = userService.findArticleById( detailId );
                dialog.cancel();
                // A null result shows "无数据"; otherwise COMPLETED_SHOW_DETAIL is sent and its text
                // is never shown.
                if(articleInfo == null) {
                    showMyMsgToast(COMPLETED,"无数据");
                } else {
                    showMyMsgToast(COMPLETED_SHOW_DETAIL,"正在显示中");
                }
            }
        }).start();
    }

    /**
     * 功能类
     * @param msgInt
     * @param myMsg
     */
    private void showMyMsgToast(int msgInt,String myMsg){
        // Queues the code and text for msgHandle, so the worker never touches the UI itself.
        Bundle bundle = new Bundle();
        bundle.putString("myMsg", myMsg);
        Message m= new Message();
        m.setData(bundle);
        m.what=msgInt;
        msgHandle.sendMessage(m);
    }
    /**
     * 把JSON数据传给html5处理
     */
    private void intoJson() {
        // Guards against a display request arriving before an article has loaded.
        if(articleInfo == null) return;
        try {
            // The page receives a one-element array of {id, title, content}.
            JSONArray arr = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("id", articleInfo.getId());
            json.put("title", articleInfo.getTitle());
            // Html.fromHtml parses the markup and String.valueOf turns the result into plain text
            // before HtmlJsonContentUtil.ChangeString is applied.
            json.put("content", HtmlJsonContentUtil.ChangeString(String.valueOf(Html.fromHtml(articleInfo.getContent()))));
            arr.put(json);
            String JSONStr = arr.toString();
            // 以转义后的字符串字面量传入，避免内容中的引号破坏脚本；javascript: 地址运行前会先做百分号解码，故 % 写作 %25
            webView.loadUrl("javascript:showInfo(" + JSONObject.quote(JSONStr).replace("%", "%25") + ")");
            Log.i("MainActivity", JSONStr);
        } catch (Exception e) {
            // On failure the stack trace is printed and the page gets no showInfo call.
            e.printStackTrace();
        }
    }

    /**
     * 定义 JavaScript 调用JAVA的功能操作类
     */
    final class ArticleJs {
        @JavascriptInterface
        public void clickOnAndroid() {
            // Bridge calls arrive on a WebView thread, so initData is posted to the main thread,
            // where its dialog must be created.
            mHandler.post(new Runnable() {
                public void run() {

                    initData();

                }
            });
        }
        @JavascriptInterface
        public String toString(){
            return "injectedObject";
        }
    }
}
