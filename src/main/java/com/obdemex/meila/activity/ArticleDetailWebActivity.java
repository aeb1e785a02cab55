/*
 * Shows one article in a WebView and wires its bottom bar to server actions and sharing. onCreate
 * reads the article's identifiers from the launching Intent, builds the page URL (or uses a
 * supplied share URL instead), loads it, and picks by content type which bar buttons show and what
 * the last button does. Favorite, like, contact and appointment requests each call UserService on
 * a new thread behind a progress dialog and report back through msgHandle, which shows a toast or
 * a dialog, or pushes article JSON into the page. The share popup fills shared title, image and
 * URL fields that the Weixin, QQ, QQ zone and clipboard paths all read.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HtmlJsonContentUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.util.MxThiShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯详情页面
 * 
 */
@SuppressLint("JavascriptInterface")
public class ArticleDetailWebActivity extends Activity implements OnClickListener {
	private static final String LOG_TAG = "ArticleDetailWebActivity";
	private Context myContext;
	private Activity activity;
	private ArticleInfo articleInfo;
	WebView webView;
	private String detailTitle;
	private String detailUrl;
	private String detailHeadImgUrl;
	private String detailId;
	private String detailCommentCount;// 评论次数
	private RadioButton showCommentRb;

	private String detailPageCount;// 页码

	/**
	 * Parsed from detailPageCount in onCreate; falls back to 1 when that extra is missing or not a
	 * number.
	 */
	private int pageCount;
	private int pageNo;
	private RadioButton prePageRb;

	private RadioButton allPageRb;

	private RadioButton nextPageRb;// 分享

	private RadioButton addCommentRb;

	/**
	 * Overwritten in onCreate by the Intent extra, which may be null; the one branch that reads it
	 * checks for null first.
	 */
	private String infoState = "";

	private ClipboardManager myClipboard;// 剪切板对象

	private ClipData myClip;

	private String bdType;// 招聘类型

	private String bdBType;// 招聘分类微分类
	private String authorId;// 招聘信息发布人ID

	/**
	 * Chosen once in onCreate and stays 0 unless a user is logged in, authorId is present and that
	 * user is not the author.
	 */
	private int isAddCommentRb = 0;// 1：查看联系方式；2：参与预约；0：添加评论
	private PopupWindow mpopupWindow;
	private IWXAPI weixinApi;
	/**
	 * Replaced in onCreate by the Intent's list, which may be null; shareToZoneDefault checks for
	 * null and empty before using it.
	 */
	private ArrayList<String> detailImageUrls = new ArrayList<String>();
	String appDetailUrl;
	private String mxAppShareUrl;
	ShareToQQParamsListener paramsListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All extras are read before appDetailUrl is built, and the buttons are set up before the
		// share-URL check at the end, which then hides some of them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail_web);
		myContext = this;
		activity = this;
		// 获取剪切板服务
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		pageNo = 1;
		Intent intent = getIntent();
		detailUrl = intent.getStringExtra("com.obdemex.meila.detailUrl");
		detailId = intent.getStringExtra("com.obdemex.meila.detailId");
		detailCommentCount = intent
				.getStringExtra("com.obdemex.meila.detailCommentCount");
		detailPageCount = intent
				.getStringExtra("com.obdemex.meila.detailPageCount");
		bdType = intent.getStringExtra("com.obdemex.meila.detailBdType");
		bdBType = intent
				.getStringExtra("com.obdemex.meila.detailBdBType");
		infoState = intent
				.getStringExtra("com.obdemex.meila.detailInfoState");
		authorId = intent
				.getStringExtra("com.obdemex.meila.detailAuthorid");

		detailTitle = intent
				.getStringExtra("com.obdemex.meila.detailTitle");
		detailHeadImgUrl = intent
				.getStringExtra("com.obdemex.meila.detailHeadImgUrl");
		detailImageUrls = intent
				.getStringArrayListExtra("com.obdemex.meila.detailImgUrls");
		mxAppShareUrl = intent
				.getStringExtra("com.obdemex.meila.mxAppShareUrl");
		pageCount = 1;
		try {
			// For example a detailPageCount of "3" gives 3, while null or "abc" makes valueOf
			// throw and leaves 1.
			pageCount = Integer.valueOf(detailPageCount);
		} catch (Exception e) {
			pageCount = 1;
		}
		// The default page is the news detail page for detailId at pageNo=0; a non-empty
		// mxAppShareUrl replaces both this and detailUrl, so sharing and copying then use that URL
		// too.
		appDetailUrl = HttpUrlConnectionUtil.WEB_URL
				+ "/appNews/newsDetailPage.do?id=" + detailId
				+ "&pageNo=0";
		if (mxAppShareUrl != null && !mxAppShareUrl.equals("")) {
			appDetailUrl = mxAppShareUrl;
			detailUrl = mxAppShareUrl;
		}

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setLoadWithOverviewMode(true);
		// JavaScript must be on because intoJson renders content by loading a javascript: URL that
		// calls showInfo in the page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webView.loadUrl(appDetailUrl);

		// 按钮监听
		showCommentRb = (RadioButton) findViewById(R.id.radio_showcomment_detail);
		showCommentRb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(myContext,
						ArticleCommentWebActivity.class);
				intent.putExtra("com.obdemex.meila.detailId", detailId);
				startActivity(intent);
			}
		});

		// bdType "8" with bdBType "2" or "4" hides the favorite, like and share buttons; any other
		// combination relabels them and sends favorite as type "3", like as type "4", and share to
		// the popup.
		allPageRb = (RadioButton) findViewById(R.id.radio_allpage_detail);
		if (bdType != null && bdType.equals("8") && bdBType != null
				&& (bdBType.equals("2") || bdBType.equals("4"))) {
			allPageRb.setVisibility(View.GONE);
		} else {
			allPageRb.setText("收藏");
			allPageRb.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					appPraiseBlog("3");
				}
			});
		}

		prePageRb = (RadioButton) findViewById(R.id.radio_prepage_detail);
		if (bdType != null && bdType.equals("8") && bdBType != null
				&& (bdBType.equals("2") || bdBType.equals("4"))) {
			prePageRb.setVisibility(View.GONE);
		} else {
			prePageRb.setText("点赞");
			prePageRb.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					appPraiseBlog("4");
				}
			});
		}

		nextPageRb = (RadioButton) findViewById(R.id.radio_nextpage_detail);
		if (bdType != null && bdType.equals("8") && bdBType != null
				&& (bdBType.equals("2") || bdBType.equals("4"))) {
			nextPageRb.setVisibility(View.GONE);
		} else {
			nextPageRb.setText("分享");
			nextPageRb.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					showPopMenu();
				}
			});
		}

		addCommentRb = (RadioButton) findViewById(R.id.radio_addcomment_detail);
		// The alternate label is considered only for a logged-in user who is not the author; type
		// 8 with sub-type 2 or 4 is checked before type 4 with infoState "0", and if neither
		// matches the button keeps adding a comment.
		if (BasePropertyUtil.userInfo != null && (authorId != null && !authorId
						.equals(BasePropertyUtil.userInfo.getId()))) {

			if(bdType != null && bdType.equals("8") && bdBType != null && (bdBType.equals("2") || bdBType.equals("4"))){
				addCommentRb.setText("查看联系方式");
				isAddCommentRb = 1;
			}else if (bdType != null && bdType.equals("4") && infoState != null && infoState.equals("0")) {
				addCommentRb.setText("参与预约");
				isAddCommentRb = 2;
			}
		}
		addCommentRb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Mode 1 asks for confirmation before the contact lookup, mode 2 sends the
				// appointment request at once, and any other value opens the comment editor for
				// detailId.
				if (isAddCommentRb == 1) {
					isShowContact();
				}else if (isAddCommentRb == 2) {
					showAppointJson();

				} else {
					Intent intent = new Intent(myContext,
							ArticleCommentAddActivity.class);
					intent.putExtra("com.obdemex.meila.detailId",
							detailId);
					startActivity(intent);
				}
			}
		});
		
		// A share URL hides the favorite, like, comment list and add-comment buttons whatever was
		// chosen above, leaving only the share button as it was set.
		if (mxAppShareUrl != null && !mxAppShareUrl.equals("")) {
			allPageRb.setVisibility(View.GONE);
			prePageRb.setVisibility(View.GONE);
			showCommentRb.setVisibility(View.GONE);
			addCommentRb.setVisibility(View.GONE);
		}
		
		initQQShare();
		initWeixin();
	}
	
	/**
	 * mTencent is static, so an instance created by an earlier activity is reused rather than
	 * created again.
	 */
	private void initQQShare() {
		String mAppid = "YOUR_QQ_APP_ID";
		if (mTencent == null){
            mTencent = Tencent.createInstance(mAppid, this);
        }
	}
	
	/**
	 * Creates the Weixin client and registers the app id before shareToWeixin sends any request
	 * through weixinApi.
	 */
	private void initWeixin() {
		String mWeixinAppid = "YOUR_WEIXIN_APP_ID";
		weixinApi = WXAPIFactory.createWXAPI(this, mWeixinAppid);
		weixinApi.registerApp(mWeixinAppid);
	}

	/**
	 * Confirms the point cost before calling showContactJson; cancelling only closes the dialog.
	 */
	private void isShowContact() {
		AlertDialog alert = new AlertDialog.Builder(myContext)
				.setTitle("提示")
				.setMessage("确定要查看联系方式？需要扣除两个积分。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								showContactJson();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
					            dialog.cancel(); // 将弹出框关闭
							}
						}).create();
		alert.show();// 将弹出框显示出来
	}

	/**
	 * Same confirmation pattern as isShowContact, leading to showAppointJson.
	 */
	private void isShowAppoint() {
		AlertDialog alert = new AlertDialog.Builder(myContext)
				.setTitle("提示")
				.setMessage("确定要参与此次预约？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								showAppointJson();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
					            dialog.cancel(); // 将弹出框关闭
							}
						}).create();
		alert.show();// 将弹出框显示出来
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

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Message codes understood by msgHandle.
	 */
	final private static int COMPLETED = 0;
	final private static int COMPLETED_SHOW_DETAIL = 1;
	final private static int COMPLETED_SHOW_ONE_DIALOG = 2;

	/**
	 * Built during construction on the main thread, so background threads send results here to
	 * touch views. Every message carries text under "myMsg": COMPLETED toasts it,
	 * COMPLETED_SHOW_DETAIL ignores it and renders articleInfo, COMPLETED_SHOW_ONE_DIALOG shows it
	 * in a dialog.
	 */
	final Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			String myMsg = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED_SHOW_DETAIL:
				intoJson();
				break;
			case COMPLETED_SHOW_ONE_DIALOG:
				sysShowDialogMsg(myMsg);
				break;
			}
		}
	};

	/**
	 * 加载详细数据
	 */
	private void initData() {
		// 显示转动的进度条
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"正在加载中", R.anim.frame);
		dialog.show();
		// 启动线程去加载详细
		new Thread(new Runnable() {
			public void run() {
				// The lookup runs off the main thread; articleInfo is written here and read later
				// by intoJson on the main thread once the message arrives, and a null result gives
				// a no-data toast instead of rendering.
				UserService userService = new UserService();
				articleInfo = userService.findArticleById(detailId);
				dialog.cancel();
				if (articleInfo == null) {
					showMyMsgToast(COMPLETED, "无数据");
				} else {
					showMyMsgToast(COMPLETED_SHOW_DETAIL, "正在显示中");
				}
			}
		}).start();
	}

	/**
	 * Packs a code and text into a Message for msgHandle, so callers on any thread hand their UI
	 * work to the main thread.
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}

	private void intoJson() {
		// Builds a one-element array [{id, title, content}], where content is the article HTML
		// reduced to plain text by Html.fromHtml and then passed through
		// HtmlJsonContentUtil.ChangeString; any exception is dropped and the page keeps what it
		// shows.
		if (articleInfo != null) {
			try {
				JSONArray arr = new JSONArray();
				JSONObject json = new JSONObject();
				json.put("id", articleInfo.getId());
				json.put("title", articleInfo.getTitle());
				json.put("content", HtmlJsonContentUtil.ChangeString(String
						.valueOf(Html.fromHtml(articleInfo.getContent()))));

				arr.put(json);
				String JSONStr = arr.toString();

				// The JSON array goes into a javascript: URL as an escaped JS string literal, with %
				// written as %25 because the URL is percent-decoded before it runs.
				webView.loadUrl("javascript:showInfo(" + JSONObject.quote(JSONStr).replace("%", "%25") + ")");
				Log.i("MainActivity", JSONStr);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Bridge object whose clickOnAndroid a page script can call; such calls arrive off the main
	 * thread, so it posts initData onto mHandler.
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
	 * Main-thread Handler used only by ArticleJs to move bridge calls onto the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 联系方式
	 */
	private void showContactJson() {
		// 显示转动的进度条
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"正在加载中", R.anim.frame);
		dialog.show();
		// 启动线程去请求
		new Thread(new Runnable() {
			public void run() {
				// Needs both a logged-in user and a non-empty token; otherwise no request is sent
				// and a login toast is shown.
				if (BasePropertyUtil.userInfo != null && BasePropertyUtil.USER_TOKEN_STR != null 
						&& !BasePropertyUtil.USER_TOKEN_STR.equals("")) {
					UserService userService = new UserService();
					Map<String, String> regMap = userService.showArticleContact(BasePropertyUtil.USER_TOKEN_STR, detailId, BasePropertyUtil.userInfo.getId());
					
					// oprateType "0" means success and the server's message opens in a dialog; any
					// other result, including a null map, toasts oprateMsg or a generic failure
					// text.
					if (regMap != null && regMap.get("oprateType") != null && regMap.get("oprateType").equals("0")){
						showMyMsgToast(COMPLETED_SHOW_ONE_DIALOG, regMap.get("oprateMsg"));
					}else {
						String errorStr = "操作失败";
						if (regMap != null && regMap.get("oprateMsg") != null){
							errorStr = regMap.get("oprateMsg");
						}
						showMyMsgToast(COMPLETED, errorStr);
					}
					dialog.cancel();
				} else {
					showMyMsgToast(COMPLETED, "查看联系方式需先登录");
					dialog.cancel();
				}
			}
		}).start();
	}
	
	/**
	 * 参与预约
	 */
	private void showAppointJson() {
		// 显示转动的进度条
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"正在加载中", R.anim.frame);
		dialog.show();
		// 启动线程去请求
		new Thread(new Runnable() {
			public void run() {
				// Same login check and result handling as showContactJson, calling showJoinAppoint
				// instead.
				if (BasePropertyUtil.userInfo != null && BasePropertyUtil.USER_TOKEN_STR != null 
						&& !BasePropertyUtil.USER_TOKEN_STR.equals("")) {
					UserService userService = new UserService();
					Map<String, String> regMap = userService.showJoinAppoint(BasePropertyUtil.USER_TOKEN_STR, detailId, BasePropertyUtil.userInfo.getId());
					
					if (regMap != null && regMap.get("oprateType") != null && regMap.get("oprateType").equals("0")){
						showMyMsgToast(COMPLETED_SHOW_ONE_DIALOG, regMap.get("oprateMsg"));
					}else {
						String errorStr = "操作失败";
						if (regMap != null && regMap.get("oprateMsg") != null){
							errorStr = regMap.get("oprateMsg");
						}
						showMyMsgToast(COMPLETED, errorStr);
					}
					dialog.cancel();
				} else {
					showMyMsgToast(COMPLETED, "参与预约需先登录");
					dialog.cancel();
				}
			}
		}).start();
	}
	
	// 弹出提示对话框
	private void sysShowDialogMsg(String msg) {
		AlertDialog alert = new AlertDialog.Builder(myContext)
				.setTitle("我爱每一天，提示")
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel(); // 将弹出框关闭
							}
						}).create();
		alert.show();// 将弹出框显示出来
	}

	/**
	 * 收藏或点赞，pptype为操作类型
	 */
	private void appPraiseBlog(final String pptype) {
		// 显示转动的进度条
		final CustomProgressDialog dialog = new CustomProgressDialog(myContext,
				"正在加载中", R.anim.frame);
		dialog.show();
		// 启动线程去请求
		new Thread(new Runnable() {
			public void run() {
				if (BasePropertyUtil.userInfo != null && BasePropertyUtil.USER_TOKEN_STR != null 
						&& !BasePropertyUtil.USER_TOKEN_STR.equals("")) {
					UserService userService = new UserService();
					Map<String, String> regMap = userService.appPraiseBlog(BasePropertyUtil.USER_TOKEN_STR, detailId, BasePropertyUtil.userInfo.getId(), pptype);
					
					// pptype goes to the server unchanged; unlike the contact and appointment
					// requests, success here is reported with a toast rather than a dialog.
					if (regMap != null && regMap.get("oprateType") != null && regMap.get("oprateType").equals("0")){
						showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
					}else {
						String errorStr = "操作失败";
						if (regMap != null && regMap.get("oprateMsg") != null){
							errorStr = regMap.get("oprateMsg");
						}
						showMyMsgToast(COMPLETED, errorStr);
					}
					dialog.cancel();
				} else {
					showMyMsgToast(COMPLETED, "此操作需先登录");
					dialog.cancel();
				}
			}
		}).start();
	}


	private void showPopMenu() {
		// Non-empty detail values replace the default share title, image and target URL before the
		// popup opens; empty or null ones keep the defaults.
		if (detailTitle != null && !detailTitle.equals("")) {
			shareTitle = detailTitle;
		}
		if (detailHeadImgUrl != null && !detailHeadImgUrl.equals("")) {
			shareImageUrl = detailHeadImgUrl;
		}
		if (detailUrl != null && !detailUrl.equals("")) {
			shanreTargetUrl = detailUrl;
		}

		View view = View.inflate(myContext, R.layout.popup_article_share, null);
		ImageView iv_pyquan = (ImageView) view.findViewById(R.id.iv_pyquan);
		// Each share icon and the cancel button route to this activity's onClick, which dispatches
		// by view id.
		iv_pyquan.setOnClickListener(this);
		ImageView iv_weixin = (ImageView) view.findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(this);
		
		ImageView iv_sinaweibo = (ImageView) view.findViewById(R.id.iv_sinaweibo);
		iv_sinaweibo.setOnClickListener(this);
		
		ImageView iv_qqzone = (ImageView) view.findViewById(R.id.iv_qqzone);
		iv_qqzone.setOnClickListener(this);
		
		ImageView iv_qq = (ImageView) view.findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		
		
		ImageView iv_more = (ImageView) view.findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		
		Button bt_pop_cancel = (Button) view.findViewById(R.id.bt_pop_cancel);
		bt_pop_cancel.setOnClickListener(this);
		
		
		LinearLayout ll_sinaweibo = (LinearLayout) view.findViewById(R.id.ll_sinaweibo);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_more);
		// INVISIBLE keeps the Weibo entry's space in the layout, and onClick has no case for its
		// icon.
		ll_sinaweibo.setVisibility(View.INVISIBLE);
		// Tapping anywhere on the popup's root view dismisses it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});

		// 设置pop出来的动画
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.pop_photo_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.pop_photo_push_bottom_in));

		// The PopupWindow is created once and reused, with a freshly inflated view swapped in each
		// time; the background drawable is what lets outside touches dismiss it.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		// Anchored to the share button and placed at the bottom of the screen, filling the window.
		mpopupWindow.showAtLocation(nextPageRb, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	@Override
	public void onClick(View v) {
		// shareToWeixin gets 0 for a chat and 1 for the timeline; the "more" icon copies the link
		// instead of sharing.
		switch (v.getId()) {
		case R.id.iv_pyquan:
			shareToWeixin(1);
			break;
		case R.id.iv_weixin:
			shareToWeixin(0); 
			break;
		case R.id.iv_qqzone:
            shareToQQZone();
			break;
		case R.id.iv_qq:
			shareToQQ();
			break;
		case R.id.iv_more:
			copyToMyClipboard();
			break;
		case R.id.bt_pop_cancel:
			mpopupWindow.dismiss();
			break;
		}
	}

	private void copyToMyClipboard() {
		// Starts from a static page URL, e.g. detailId "42" gives WEB_URL + "/html/blog42.html";
		// when detailUrl is non-empty it takes shanreTargetUrl, which showPopMenu has already set
		// to detailUrl because the popup opens first.
		String blogNewsDetailUrl = HttpUrlConnectionUtil.WEB_URL
				+ "/html/blog" + detailId + ".html";
		if (detailUrl != null && !detailUrl.equals("")) {
			blogNewsDetailUrl = shanreTargetUrl;
		}
		myClip = ClipData.newPlainText("text", blogNewsDetailUrl);
		// 把clip对象放在剪贴板中
		myClipboard.setPrimaryClip(myClip);
		showMyMsgToast(COMPLETED, "已把网址复制到剪贴板");
	}

	private void shareToQQ() {
		mExtarFlag = 0;
		shareToQQDefault();
	}
	
	interface ShareToQQParamsListener {
        void onComplete(Bundle params);
    }
	
	private void shareToQQDefault() {
        mExtarFlag = 0; // 选择默认的情况下，没有其他的额外功能仅仅是分享
        // Packs the shared title, link, summary, image, app name, req_type from shareType and
        // cflag 0 into the bundle handed to doShareToQQ.
        Bundle params = new Bundle();
        params.putString("title", shareTitle);
        params.putString("targetUrl", shanreTargetUrl);
        params.putString("summary", shareSummary);
        params.putString("imageUrl", shareImageUrl);
        params.putString("appName", shareAppName);
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);
        if ((mExtarFlag & 1) == 0) {
        }
        doShareToQQ(params);
    }
	
	/**
	 * Defaults used when the Intent supplied no title, image or URL; showPopMenu overwrites them
	 * with non-empty detail values.
	 */
	String shareTitle = "美修";
	String shareImageUrl = "http://www.share-site.example/Images/icon175x175.png";
	String shanreTargetUrl = "http://www.share-site.example";
	String shareSummary = "美修APP，方便快速发布外发找人修片信息。";
	
	String shareAppName = "美修";
	
	/**
	 * Starts at 1 and is set to 1 again by shareToQQZone; read by both QQ share bundles.
	 */
	private int shareType = 1;
	private int mExtarFlag = 0x00;
	
	/**
	 * Cancelling either share does nothing; success and error become toasts through msgHandle.
	 */
	IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }
        @Override
        public void onError(UiError e) {
        	showMyMsgToast(COMPLETED, "分享失败");
        }
        @Override
        public void onComplete(Object response) {
        	showMyMsgToast(COMPLETED, "分享完成");
        }
    };
	
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        	showMyMsgToast(COMPLETED, "分享完成");
        }

        @Override
        public void onError(UiError e) {
        	showMyMsgToast(COMPLETED, "分享失败");
        }
    };
    
//  QQ空间分享的图片以ArrayList<String>的类型提供
	private void shareToQQZone() {
        shareType = 1;
        shareToZoneDefault();
    }
	
	private void shareToZoneDefault() {
        // Every detail image URL is copied into the list when any were passed in, otherwise a
        // non-empty share image is wrapped in a one-item list, otherwise no image key is set.
        Bundle params = new Bundle();
        params.putInt("req_type",shareType);
        params.putString("title", shareTitle);
        params.putString("summary", shareSummary);
        params.putString("targetUrl", shanreTargetUrl);
        if (detailImageUrls != null && detailImageUrls.size() > 0) {
        	ArrayList<String> imageUrls = new ArrayList<String>();
        	for (int i = 0; i < detailImageUrls.size();i++){
        		imageUrls.add(detailImageUrls.get(i));
        	}
        	params.putStringArrayList("imageUrl", imageUrls);
		}else if (shareImageUrl != null && !shareImageUrl.equals("")){
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(shareImageUrl);
			params.putStringArrayList("imageUrl", imageUrls);
		}
        doShareToQzone(params);
    }
	
	// QQ好友分享
	private void doShareToQQ(final Bundle params) {
        // 在主线程执行QQ分享
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Posted to the main thread because the share opens UI; if mTencent is null,
                // nothing is shared and no message appears.
                if (mTencent != null) {
                    mTencent.shareToQQ(activity, params, qqShareListener);
                }
            }
        });

    }
	
	private void doShareToQzone(final Bundle params) {
        // 在主线程执行QQ空间分享
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mTencent != null) {
                    // Same main-thread posting and null check as doShareToQQ, reporting to
                    // qZoneShareListener.
                    mTencent.shareToQzone(activity, params, qZoneShareListener);
                }
            }
        });

    }
	
	/**
	 * Static, so one Tencent instance serves every instance of this activity; onDestroy releases
	 * its resources but leaves the reference set, so initQQShare reuses it later.
	 */
	public static Tencent mTencent;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTencent != null){
            mTencent.releaseResource();
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results with request code 10103 go to Tencent, which reports them to
        // qqShareListener.
        if (requestCode == 10103) {
        	Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }
    
	private void shareToWeixin(int flag) {
		// Builds a web-page message for shanreTargetUrl with the share title and summary; the
		// thumbnail comes from shareImageUrl, and the bundled logo is used if fetching it throws.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shanreTargetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareSummary;
		Bitmap thumb = null;
		try {
			thumb = MxThiShareUtil.findBitMapSmallPic(shareImageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.mx_logo);
		}
		
		msg.thumbData = MxThiShareUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// flag 0 sends to a chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// send message
		weixinApi.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, e.g. "webpage" at 1000 ms gives
		// "webpage1000"; a null type yields just the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
