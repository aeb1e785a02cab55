/*
 * Builds the signed-in user's account screen. A header view holding profile fields, the avatar and
 * the action buttons is added as the header of a paginated news list, and that list layout is the
 * view onCreateView returns. Profile data comes from the shared BasePropertyUtil.userInfo, while
 * the avatar download, the sign-in request and every news page run on plain worker threads. Their
 * results reach the main thread through two Handlers: handler for the list and the picture, and
 * msgHandle for toasts and sign-in state. Tapping the avatar leads through a permission check to
 * the gallery or camera, then to a crop step whose bitmap is shown, saved and uploaded.
 */
package com.obdemex.meila.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.activity.AppointCameraAddActivity;
import com.obdemex.meila.activity.ArticlePsPhotoSendAddActivity;
import com.obdemex.meila.activity.ArticleQuestionAddActivity;
import com.obdemex.meila.activity.CustomProgressDialog;
import com.obdemex.meila.activity.MxUserInfoSetActivity;
import com.obdemex.meila.activity.NewsTargetListActivity;
import com.obdemex.meila.adapter.MyNewsAdapter;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.MxArticleService;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.Constants;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.util.BadgeView;
import com.obdemex.meila.util.BaseStrImageUtil;
import com.obdemex.meila.util.MxJsonUtil;
import com.obdemex.meila.util.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every header button and popup row, with onClick dispatching by
 * view id, and as both the load and the refresh listener of the paginated list.
 */
public class MxAccountfragment extends Fragment implements View.OnClickListener, PaginationListView.OnLoadListener,
		PaginationListView.OnRefreshListener {

	private Activity activity;
	/**
	 * SET_NEWSLIST and SET_HEADPIC are what-codes for handler. They may share numbers with
	 * COMPLETED codes because those go to msgHandle, a separate Handler.
	 */
	public static final int SET_NEWSLIST = 0;
	public static final int APPOINT_SHOWUSER_INFO = 2;

	public static final int APPOINT_CLOSE_INFO = 1;
	public static final int SET_HEADPIC = 3;

	private RoundImageView mHeadImageView;

	public Button mMyYuyueSysButton;
	public Button mMyYuyueHzsButton;
	public Button mMyQuestionAddButton;
	public Button mFindJobButtona;
	public Button mFindJobButtonb;
	public Button mSignNowButton;
	public Button mMySendPsButton;
	public Button mStayEvaluateButton;

	private ImageButton mExitImageButton;

	private TextView mUserNameTextView;

	private TextView mScoreTextView;
	private TextView mIdBrowTextView;
	private TextView mArticleCountTextView;
	private TextView mInsayTextView;
	private SharedPreferences mPreferences;

	private BadgeView mStayEvaluateBadge;

	private Context myContext;
	private MxArticleService mxArticleService;

	/**
	 * The camera writes to this file in the external storage root, and onActivityResult reads the
	 * same path back to crop it.
	 */
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	/**
	 * These three request codes tell the chained results apart: gallery pick, camera capture, then
	 * crop.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;

	/**
	 * Passed to requestPermissions and matched again in handleGrantResults.
	 */
	private static final int REQUEST_CODE_CAMERA = 103;
	private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private TextView backTv, mSexTextView, mAgeTextView, mZyTextView;
	private TextView titleTv;
	private ImageView rightImg;
	private RoundImageView mHeadImg;

	private RelativeLayout mx_default_back_title;
	private LinearLayout ll_account_top;

	private TextView mSignShowTextView;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers the host activity in the shared activity list kept by BasePropertyUtil.
		BasePropertyUtil.activityList.add(getActivity());
		// The stored user name only fills the name field at first; initData overwrites it from
		// userInfo when a user is present.
		mPreferences = getActivity().getSharedPreferences("userInfo",
				Context.MODE_APPEND);
		// 获取顶部View
		View EntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_account_mx, null);

		backTv = (TextView) EntryView.findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) EntryView.findViewById(R.id.title);
		titleTv.setText("");

		rightImg = (ImageView) EntryView.findViewById(R.id.right_img);
		rightImg.setOnClickListener(this);

		// myContext and activity both hold the host activity; myContext is the one used for
		// dialogs and toasts.
		myContext = this.getActivity();

		this.activity = getActivity();
		userService = new UserService();

		mUserNameTextView = (TextView) EntryView
				.findViewById(R.id.username_textveiw);
		mUserNameTextView.setText(mPreferences.getString("userName", null));
		mHeadImageView = (RoundImageView)EntryView
				.findViewById(R.id.touxiang_roundimage);

		// This placeholder stays unless the download in initData succeeds and posts SET_HEADPIC.
		mHeadImageView.setImageResource(R.drawable.load_btn_headpic);
		mHeadImg = mHeadImageView;
		mHeadImg.setOnClickListener(this);

		mScoreTextView = (TextView) EntryView
				.findViewById(R.id.tv_account_user_score_count);
		mIdBrowTextView = (TextView) EntryView
				.findViewById(R.id.tv_account_user_brow_count);
		mArticleCountTextView = (TextView) EntryView
				.findViewById(R.id.tv_account_user_article_count);
		mInsayTextView = (TextView) EntryView
				.findViewById(R.id.tv_account_user_insay);
		mSexTextView = (TextView) EntryView.findViewById(R.id.tv_account_user_sex_textveiw);
		mAgeTextView = (TextView) EntryView.findViewById(R.id.tv_account_user_age);
		mZyTextView = (TextView) EntryView.findViewById(R.id.tv_account_user_zy);

		mSignShowTextView = (TextView) EntryView.findViewById(R.id.textViewSign);
		mSignNowButton = (Button) EntryView.findViewById(R.id.sign_button);
		mSignNowButton.setOnClickListener(this);
		mMySendPsButton = (Button) EntryView.findViewById(R.id.all_indent_button);
		mMySendPsButton.setOnClickListener(this);
		mMyQuestionAddButton = (Button) EntryView.findViewById(R.id.Collect_baby_button);
		mMyQuestionAddButton.setOnClickListener(this);
		mExitImageButton = (ImageButton) EntryView.findViewById(R.id.user_exit_ib);
		mExitImageButton.setOnClickListener(this);
		mMyYuyueSysButton = (Button) EntryView.findViewById(R.id.yuyue_sys_button);
		mMyYuyueSysButton.setOnClickListener(this);
		mMyYuyueHzsButton = (Button) EntryView.findViewById(R.id.yuyue_hzs_button);
		mMyYuyueHzsButton.setOnClickListener(this);
		mFindJobButtona = (Button) EntryView.findViewById(R.id.job_button_a);
		mFindJobButtona.setOnClickListener(this);
		mFindJobButtonb = (Button) EntryView.findViewById(R.id.job_button_b);
		mFindJobButtonb.setOnClickListener(this);

		initWindowsFullPic(EntryView);

		// The list layout is the root that is returned, while EntryView, inflated without a
		// parent, becomes the list's header in initViewNewsList.
		View newsListView = inflater.inflate(
				R.layout.fragment_account_newslist, container, false);

		initViewNewsList(newsListView, EntryView);
		// initData can finish the host activity when there is no user, so the isFinishing check
		// below must come after it.
		initData();
		// With no user the host activity is finishing, so no list is fetched for it.
		if (!activity.isFinishing()) {
			initDataNewsList();
		}
		// The receiver is registered whether or not the activity is finishing, so the unregister
		// in onDestroyView always has a registered receiver to remove.
		initArticleMsgReceiver();

		return newsListView;
	}

	/**
	 * Makes the status bar translucent and lets the window paint the background picture behind it,
	 * so the header picture runs up under the status bar.
	 */
	private void initWindowsFullPic(View EntryView) {

		Window window = this.getActivity().getWindow();
		// 全透状态栏
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 绘制系统栏背景
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setBackgroundDrawableResource(R.drawable.wo_bg_pho);
		// Gets the activity's content frame; its first child is the layout whose system-window
		// padding is turned off below.
		ViewGroup mContentView = (ViewGroup) this.getActivity().findViewById(
				Window.ID_ANDROID_CONTENT);
		View mChildView = mContentView.getChildAt(0);
		if (mChildView != null) { // 注意不是设置 ContentView 的 FitsSystemWindows, 而是 ContentView
									// 的第一个子 View . //使其不为系统 View 预留空间.
			ViewCompat.setFitsSystemWindows(mChildView, false);
		}

		mx_default_back_title = (RelativeLayout) EntryView
				.findViewById(R.id.mx_default_back_title);

		ll_account_top = (LinearLayout) EntryView
				.findViewById(R.id.ll_account_top);
		// The header uses the same drawable as the window background, so the two blend where they
		// meet at the status bar.
		ll_account_top.setBackgroundResource(R.drawable.wo_bg_pho);

	}

	private PaginationListView mPageListView;
	private MyNewsAdapter mNewsAdapter;
	public UserService userService;

	/**
	 * Adds the account header before showView first calls setAdapter, then wires paging, refresh
	 * and row clicks to this fragment.
	 */
	private void initViewNewsList(View listView, View topView) {
		mPageListView = (PaginationListView) listView
				.findViewById(R.id.newslist_listview);
		mPageListView.addHeaderView(topView);
		mPageListView.setOnLoadListener(this);
		mPageListView.setOnRefreshListener(this);

		mPageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows (the account header included) have id -1 and open nothing.
				if (newsList == null || newsList.size() == 0 || id < 0) {
					return;
				}

				// The row id is used directly as the index into newsList.
				Integer nowId = new Long(id).intValue();
				NewsEntity news = newsList.get(nowId);

				// Example: a news id string of 42 gives WEB_URL_HTML followed by
				// /html/blog42.html.
				String detailUrl = HttpUrlConnectionUtil.WEB_URL_HTML
						+ "/html/blog" + news.getNewsIdStr() + ".html";
				Constants.showDetailAction(activity, detailUrl, news);
			}
		});
		detail_loading = (ImageView) listView.findViewById(R.id.detail_loading);
	}

	@Override
	public void onClick(View v) {
		// Header buttons and the rows of the photo popup all share this one listener, so their ids
		// are dispatched together here.
		switch (v.getId()) {
		case R.id.touxiang_roundimage:
			showPopMenu();
			break;
		case R.id.user_exit_ib:
			sysShowDialogMsgExit("确定是否退出用户？");
			break;
		case R.id.all_indent_button:
			Intent intent = new Intent(getActivity(),
					ArticlePsPhotoSendAddActivity.class);
			startActivity(intent);
			break;
		case R.id.yuyue_sys_button:
			// Occupation value "3" opens the list of requests, with bdBaseType "1" and fType "2".
			// Every other user gets the add form with bdBaseType "0"; bdType "4" and bdBaseTypea
			// "3" are the same on both paths.
			if (BasePropertyUtil.userInfo.getOccuValue().equals("3")) {// 摄影师，显示需求
				Intent intent_sys = new Intent(getActivity(),
						NewsTargetListActivity.class);
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseType", "1");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "3");
				intent_sys.putExtra("com.obdemex.meila.yuyue.fType", "2");
				startActivity(intent_sys);
				// Each branch breaks on its own, so control never falls through into the yuyue_hzs
				// case.
				break;
			} else {
				Intent intent_sys = new Intent(getActivity(),
						AppointCameraAddActivity.class);
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseType", "0");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "3");
				startActivity(intent_sys);
				break;
			}
		case R.id.yuyue_hzs_button:
			// Same split as the button above, keyed on occupation "4" and sending bdBaseTypea "4".
			if (BasePropertyUtil.userInfo.getOccuValue().equals("4")) {// 化妆师，显示需求
				Intent intent_sys = new Intent(getActivity(),
						NewsTargetListActivity.class);
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseType", "1");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.fType", "2");
				startActivity(intent_sys);
			} else {
				Intent intent_hzs = new Intent(getActivity(),
						AppointCameraAddActivity.class);
				intent_hzs.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_hzs.putExtra("com.obdemex.meila.yuyue.bdBaseType", "0");
				intent_hzs.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "4");
				startActivity(intent_hzs);
			}
			break;
		case R.id.Collect_baby_button:
			Intent questionIntent = new Intent(this.getActivity(),
					ArticleQuestionAddActivity.class);
			startActivity(questionIntent);
			break;
		case R.id.sign_button:
			// The dialog is shown on the main thread and cancelled by the worker thread once the
			// sign-in request returns.
			final CustomProgressDialog dialog = new CustomProgressDialog(
					getActivity(), "正在加载中",
					R.anim.frame);
			dialog.show();
			new Thread(new Runnable() {
				private Map<String, String> resultMap;

				@Override
				public void run() {
					UserInfo userInfo = BasePropertyUtil.userInfo;

					UserService userService = new UserService();

					// A null map or a missing oprateType gives a generic failure toast. "1" shows
					// the server message, and "0" also locks the sign button through
					// COMPLETED_TODAY_SIGN. Any other value shows nothing.
					resultMap = userService.userSignNow(
							userInfo.getTokenStr(), userInfo.getId());
					dialog.cancel();
					if (resultMap == null || resultMap.get("oprateType") == null) {
						showMyMsgToast(COMPLETED, "操作失败");
					} else if (resultMap.get("oprateType").equals("1")) {
						showMyMsgToast(COMPLETED, resultMap.get("oprateMsg"));
					} else if (resultMap.get("oprateType").equals("0")) {// 签到成功
						showMyMsgToast(COMPLETED_TODAY_SIGN, resultMap.get("oprateMsg"));
					}
				}
			}).start();

			break;
		case R.id.job_button_a:
			Intent intent_job_a = new Intent(getActivity(),
					AppointCameraAddActivity.class);
			// Both job buttons open the add form with bdType "16" and bdBaseTypea "-1"; only
			// bdBaseType differs, "1" here and "2" for job_button_b.
			intent_job_a.putExtra("com.obdemex.meila.yuyue.bdType", "16");
			intent_job_a.putExtra("com.obdemex.meila.yuyue.bdBaseType", "1");
			intent_job_a.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "-1");
			startActivity(intent_job_a);
			break;
		case R.id.job_button_b:
			Intent intent_job_b = new Intent(getActivity(),
					AppointCameraAddActivity.class);
			intent_job_b.putExtra("com.obdemex.meila.yuyue.bdType", "16");
			intent_job_b.putExtra("com.obdemex.meila.yuyue.bdBaseType", "2");
			intent_job_b.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "-1");
			startActivity(intent_job_b);
			break;
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.right_img:
			Intent settingsIntent = new Intent(getActivity(),
					MxUserInfoSetActivity.class);
			startActivity(settingsIntent);
			break;
		// These three ids only exist in the popup that showPopMenu creates, so mpopupWindow is set
		// whenever they are clicked.
		case R.id.rl_weixin: {
			choseHeadImageFromGallery();
			mpopupWindow.dismiss();
		}
			break;
		case R.id.rl_weibo: {
			choseHeadImageFromCameraCapture();
			mpopupWindow.dismiss();
		}
			break;
		case R.id.bt_cancle: {
			mpopupWindow.dismiss();
		}
			break;
		}
	}

	/**
	 * On confirm, the stored user is cleared through userExit before the host activity is
	 * finished. Cancel only closes the dialog.
	 */
	private void sysShowDialogMsgExit(String msg) {
		AlertDialog alert = new AlertDialog.Builder(myContext)
				.setTitle("我爱每一天，提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						MeiLaSharedPreferencesUtil.userExit(myContext);
						Activity activity = (Activity) myContext;
						activity.finish();

						dialog.cancel();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).create();// 创建对话框
		alert.show();// 显示对话框
	}

	/**
	 * Writes the count as text, sets position 2 and a text size of 12, then toggles the badge.
	 */
	public void showBage(int num) {
		mStayEvaluateBadge.setText(num + "");
		mStayEvaluateBadge.setBadgePosition(2);
		mStayEvaluateBadge.setTextSize(12);
		mStayEvaluateBadge.toggle();
	}

	/**
	 * With no user or no user name, the host activity is finished and the method returns before
	 * any view is touched; onCreateView then skips the list fetch.
	 */
	private void initData() {

		UserInfo userInfo = BasePropertyUtil.userInfo;
		if (userInfo == null || userInfo.getUserName() == null) {
			activity.finish();
			return;
		}
		mUserNameTextView.setText(userInfo.getUserName());
		mScoreTextView.setText("积分：" + userInfo.getUserScore());
		mIdBrowTextView.setText("人气：" + userInfo.getBrowse());
		mArticleCountTextView.setText("ID：" + userInfo.getUserNo());
		String insay = "够懒的，没写自我介绍";
		// A null or empty self-introduction falls back to the default text.
		if (userInfo.getInsay() != null && !userInfo.getInsay().equals("")) {
			insay = userInfo.getInsay();
		}
		mInsayTextView.setText(insay);

		String spic = userInfo.getUserSPic();
		// The avatar URL joins WEB_URL_HTML, a slash and the path that findPicUrlPath extracts
		// from the stored small-picture value.
		final String imageUrl = HttpUrlConnectionUtil.WEB_URL_HTML + "/"
				+ MxJsonUtil.findPicUrlPath(spic);
		// The download runs on its own thread because Android does not allow network access on the
		// main thread in recent versions.
		new Thread(new Runnable() {
			@Override
			public void run() {
				returnBitMap(imageUrl);
			}
		}).start(); // 启动
		String mSignShowStr = "";
		if (userInfo.getIsSign().equals("1")) {
			mSignShowStr = "今天你已签到，已连接签到" + userInfo.getSignNum() + "天";
		}
		
        mSexTextView.setText(userInfo.getSexLable());
        // The age is shown with a " 岁" suffix appended.
        mAgeTextView.setText(userInfo.getAge() + " 岁");
        mZyTextView.setText(userInfo.getOccuLable());
	}

	// 加载图片
	public Bitmap returnBitMap(String picUrl) {
		// On an IOException the bitmap stays null and nothing is posted, so the avatar keeps its
		// placeholder.
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(picUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which leads to the same outcome
			// as a failed download.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Called on a worker thread, so the picture is set by handler on the main thread.
		if (bitmap != null) {
			handler.obtainMessage(SET_HEADPIC, bitmap).sendToTarget();
		}
		return bitmap;
	}

	/**
	 * What-codes for msgHandle: COMPLETED only shows a toast, while COMPLETED_TODAY_SIGN also
	 * updates the sign-in state.
	 */
	private static final int COMPLETED = 0;
	private static final int COMPLETED_TODAY_SIGN = 1;

	/**
	 * Created with the no-argument constructor while the fragment is built on the main thread, so
	 * these messages are handled there. The toast text travels in the Bundle under "myMsg".
	 */
	final Handler msgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String myMsg = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();

				break;
			case COMPLETED_TODAY_SIGN:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				// Turning off clickability stops a second sign-in request in this view.
				mSignNowButton.setClickable(false);
				UserInfo userInfo = BasePropertyUtil.userInfo;
				// Adds one to the stored count, which this code does not update after signing in:
				// a stored 4 shows 5天.
				String signStr = "今天你已签到，已连接签到"
						+ (userInfo.getSignNum() + 1) + "天";
				mSignShowTextView.setText(signStr);
				break;
			}
		}
	};

	/**
	 * Lets worker threads and the permission callback show toasts by posting a message to
	 * msgHandle instead of touching views themselves.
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
	 * Holds the encoded cropped picture; setImageToHeadView fills it and the upload thread in
	 * onActivityResult reads it.
	 */
	private String headpicstr = "";

	// 上传图片
	public void choseHeadImageFromGallery() {
		// From API 23 on, dangerous permissions are granted at runtime, so the gallery is opened
		// only after requestStoragePermission succeeds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestStoragePermission();
		} else {
			choseHeadImageFromGallery2();
		}

	}

	/**
	 * 选择图库图片
	 */
	private void choseHeadImageFromGallery2() {
		// The chosen image's Uri comes back in the result intent's data under
		// CODE_GALLERY_REQUEST.
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 选择相机拍照
	 */
	public void choseHeadImageFromCameraCapture() {
		// 通过系统适配判断运行什么代码
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestCameraPermission();
		} else {
			choseHeadImageFromCameraCapture2();
		}
	}

	private void choseHeadImageFromCameraCapture2() {
		// The capture result arrives under CODE_CAMERA_REQUEST, and onActivityResult reads the
		// photo from the fixed file.
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// Without mounted storage no output file is given, and onActivityResult then shows the
			// no-SD-card toast instead of cropping.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			// 指定调用相机拍照后照片的储存路径
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A cancel at any of the three steps (gallery, camera or crop) ends the chain with this
		// toast.
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), "取消", Toast.LENGTH_LONG).show();
			return;
		}
		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			// The picked image's Uri goes straight to the crop step.
			cropRawPhoto(intent.getData());
			break;

		case CODE_CAMERA_REQUEST:
			if (hasSdcard()) {
				File tempFile = new File(Environment
						.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				// The photo is read from the file the camera wrote, not from the result intent.
				cropRawPhoto(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "没有SDCard!", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case CODE_RESULT_REQUEST:
			// The crop result carries the bitmap in its extras because cropRawPhoto asked for
			// return-data.
			if (intent != null) {
				setImageToHeadView(intent); // 显示图片到控件中去
				if (headpicstr != "") {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// On the worker thread the picture is uploaded. When the reply holds
							// both userSPic and userBPic, they replace the paths in the shared
							// userInfo; otherwise userInfo is left as it was.
							String tokenStr = BasePropertyUtil.USER_TOKEN_STR;
							String userId = BasePropertyUtil.userInfo.getId();

							Map<String, String> regMap = userService
									.appUpdateUserHeadPic(tokenStr, userId,
											headpicstr);
							// 更新头像,返回头像路径
							if (regMap.get("userSPic") != null
									&& regMap.get("userBPic") != null) {
								BasePropertyUtil.userInfo.setUserSPic(regMap
										.get("userSPic"));
								BasePropertyUtil.userInfo.setUserBPic(regMap
										.get("userBPic"));
							}
						}
					}).start(); // 启动
				}

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The crop output is a 240 by 240 square, which matches the 1:1 aspect requested.
	 */
	private static int output_X = 240;
	private static int output_Y = 240;

	// 裁剪图片
	public void cropRawPhoto(Uri uri) {
		// Starts the system crop activity with a 1:1 aspect and a 240 by 240 output. The cropped
		// bitmap comes back in the result intent under CODE_RESULT_REQUEST, which closes the
		// chain.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 开启裁剪：打开的intent所显示的
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 裁剪区的大小。
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);

		// 在返回数据中直接带回裁剪后的bitmap
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CODE_RESULT_REQUEST);

	}

	// 显示裁剪后的头像并保存到本地
	private void setImageToHeadView(Intent intent) {
		// With null extras nothing is shown, and headpicstr keeps its earlier value.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			mHeadImg.setImageBitmap(photo);
			// The picture is encoded for the upload before the file is written, so the upload does
			// not depend on the save succeeding.
			headpicstr = BaseStrImageUtil.encode(photo);

			File nf = new File(Environment.getExternalStorageDirectory()
					+ "/meixiu/temp/img");
			// mkdirs also creates the missing parent directories.
			nf.mkdirs();
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/meixiu/temp/img", "myhead.jpg");
			FileOutputStream out;
			try {
				out = new FileOutputStream(f);
				// PNG is lossless, so the quality argument of 90 is ignored.
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only MEDIA_MOUNTED counts as usable; a read-only mount returns false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created on the first showPopMenu and reused afterwards; only its content view is replaced
	 * each time.
	 */
	private PopupWindow mpopupWindow;

	// 设置显示PopupWindow
	private void showPopMenu() {
		// A fresh popup view is inflated on every show, and its rows are wired to this fragment's
		// onClick.
		View view = View.inflate(getActivity().getApplicationContext(),
				R.layout.share_popup_menu_photo, null);
		RelativeLayout rl_weixin = (RelativeLayout) view
				.findViewById(R.id.rl_weixin);
		RelativeLayout rl_weibo = (RelativeLayout) view
				.findViewById(R.id.rl_weibo);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);

		rl_weixin.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		// A tap on the area around the panel dismisses the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});

		view.startAnimation(AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(),
				R.anim.pop_photo_fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.pop_photo_push_bottom_in));

		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(getActivity());
			mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			// A background drawable must be set for outside touches and the back key to dismiss a
			// PopupWindow on older Android versions.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(view);
		// The popup fills the screen and is shown at the bottom of the avatar's window.
		mpopupWindow.showAtLocation(mHeadImg, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	/**
	 * SET_NEWSLIST rebuilds the adapter through showView(false); SET_HEADPIC shows the downloaded
	 * bitmap carried in msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				showView(false);
				break;
			case SET_HEADPIC:
				mHeadImageView.setImageBitmap((Bitmap) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 显示详情--开始
	private ImageView detail_loading;
	/**
	 * Worker threads replace this reference as a whole, and showView hands whichever list is
	 * current to the adapter.
	 */
	private ArrayList<NewsEntity> newsList = new ArrayList<>();
	/**
	 * These "-1" filter values are sent with every news list request.
	 */
	private String bdType = "-1", bdBaseType = "-1", bdBaseTypea = "-1";

	/**
	 * Fetches page 1 and tops it up with page 1 of the help list when it is short. For example, 3
	 * items become those 3 plus the help items. It then rebuilds the adapter through SET_NEWSLIST.
	 */
	private void initDataNewsList() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				newsList = userService.getNewsListByType(
						BasePropertyUtil.USER_TOKEN_STR,
						BasePropertyUtil.userInfo.getId(), bdType, bdBaseType,
						bdBaseTypea, 1);
				// Paging goes on from page 1 again.
				pageNo = 1;

				int pageSize = 10; // 定义为10
				if (newsList == null
						|| (newsList != null && newsList.size() < pageSize)) {
					ArrayList<NewsEntity> newsListHelp = userService
							.getNewsListAppHelp("21", "2", "-1", 1);// 帮助求助list
					// 不足10条
					if (newsList == null) {
						// When the first request returns null, the help list alone is shown.
						newsList = newsListHelp;
					} else {
						newsList.addAll(newsListHelp);
					}
				}
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}).start(); // 启动

	}

	@Override
	public void onAttach(Activity activity) {
		// Sets activity at attach time, before onCreateView assigns it again.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	@SuppressLint("NewApi")
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the fragment becomes visible, a non-empty list is simply shown again. Otherwise
		// page 1 is fetched, without the help-list top-up that initDataNewsList adds.
		if (isVisibleToUser) {// 可见
			if (newsList != null && newsList.size() != 0) {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						newsList = userService.getNewsListByType(
								BasePropertyUtil.USER_TOKEN_STR,
								BasePropertyUtil.userInfo.getId(), bdType,
								bdBaseType, bdBaseTypea, 1);
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start(); // 启动
			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Holds the last page fetched; initLoadData increments it before each request.
	 */
	private Integer pageNo = 1;

	@Override
	public void onRefresh() {
		// The fetch runs on a worker thread; the list is updated back on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset to 0 so that initLoadData increments it to 1, and the refresh refills a
				// new list starting from page 1.
				pageNo = 0;
				newsList = new ArrayList<NewsEntity>();
				initLoadData();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showView(true);
						mPageListView.refreshComplete();
					}
				});
			}
		}).start();
	}

	/**
	 * With an adapter in place, a refresh only swaps in the data. Otherwise a new adapter is
	 * created and set on the list.
	 */
	private void showView(boolean isRefresh) {
		if (mNewsAdapter != null && isRefresh) {
			mNewsAdapter.updateView(newsList);
		} else {
			mNewsAdapter = new MyNewsAdapter(activity, newsList);
			mPageListView.setAdapter(mNewsAdapter);
		}
	}

	@Override
	public void onLoad() {
		// The next page is fetched on a worker thread into a copy of the list, so the list the
		// adapter shows changes only when showView runs back on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				newsList = new ArrayList<NewsEntity>(newsList);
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
		// Increments before fetching: after initDataNewsList sets 1, the first onLoad requests
		// page 2, and a refresh requests page 1.
		pageNo++;
		List<NewsEntity> newsList_temp = userService.getNewsListByType(
				BasePropertyUtil.USER_TOKEN_STR,
				BasePropertyUtil.userInfo.getId(), bdType, bdBaseType,
				bdBaseTypea, pageNo);
		newsList.addAll(newsList_temp);

	}

	// 显示详情--结束

	private ArticleMsgReceiver articleMsgReceiver;

	/**
	 * Any broadcast with this action reaches the receiver while it is registered.
	 */
	private void initArticleMsgReceiver() {
		articleMsgReceiver = new ArticleMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obdemex.meila.articleMsgReceiver");
		// Registered on the host activity while this fragment has its views; onDestroyView
		// unregisters it.
		activity.registerReceiver(this.articleMsgReceiver, intentFilter);

	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in initArticleMsgReceiver, so the receiver does not outlive
		// this fragment's views.
		activity.unregisterReceiver(articleMsgReceiver);
		super.onDestroyView();
	}

	/**
	 * Only a sendType of "1" triggers a full reload, including the help-list top-up.
	 */
	private class ArticleMsgReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras().getString("sendType").equals("1")) {
				initDataNewsList();
			}
		}
	}

	@SuppressLint("NewApi")
	private void requestCameraPermission() {
		// Only CAMERA is checked, but both camera and storage are requested, because the capture
		// writes its file to external storage.
		int hasCameraPermission = activity
				.checkSelfPermission(Manifest.permission.CAMERA);
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			// 尚未授权，去申请授权
			requestPermissions(
					new String[] { Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE_CAMERA);
			return;
		}

		choseHeadImageFromCameraCapture2();
	}

	@SuppressLint("NewApi")
	private void requestStoragePermission() {
		// With write permission already granted, the gallery opens at once; otherwise the flow
		// continues in onRequestPermissionsResult.
		int hasWritePermission = activity
				.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
			// 尚未授权，去申请授权
			requestPermissions(
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
			return;
		}

		choseHeadImageFromGallery2();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Both permission flows end here and are told apart by request code in handleGrantResults.
		handleGrantResults(requestCode, grantResults);
	}

	private void handleGrantResults(int requestCode, int[] grantResults) {
		// Storage is the only permission in this request, so index 0 decides the outcome.
		if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 已获得授权，选择图库图片
				choseHeadImageFromGallery2();
			} else {
				// 没有获得授权，显示提示信息
				showMyMsgToast(COMPLETED, "未能同意权限，将不能进行图片相关操作。");
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			// Both results are needed: index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE,
			// the same order as the request array in requestCameraPermission.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// 已获得授权，调用相机拍照
				choseHeadImageFromCameraCapture2();
			} else {
				// 没有获得授权，显示提示信息
				showMyMsgToast(COMPLETED, "未能同意权限，将不能进行拍照相关操作。");
			}
		}
	}

	/**
	 * Builds a two-button dialog in which OK runs okListener and Cancel, having no listener, only
	 * closes it.
	 */
	private static void showMessageOKCancel(Activity context,
			String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).create().show();
	}

}
