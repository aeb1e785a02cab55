/*
 * Shows the signed-in user's account page, with profile text from BasePropertyUtil.userInfo and
 * the "userInfo" preferences, a daily sign-in, links to the posting, question, appointment and job
 * screens, logout, and a head-picture change. Network work (sign-in, head-picture download and
 * head-picture upload) runs on new threads. Sign-in and download results come back to the views
 * through msgHandle, either by showMyMsgToast or by returnBitMap. Changing the head picture is a
 * chain of activity results: the popup chooses gallery or camera, the image goes to a crop
 * activity, and the cropped bitmap is shown, encoded into headpicstr, written to a file and
 * uploaded. onCreateView must run first, because onClick, initData and the handler all use the
 * views and myContext that it sets.
 */
package com.obdemex.meila.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.obdemex.meila.activity.NewsTargetListActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.util.BadgeView;
import com.obdemex.meila.util.BaseStrImageUtil;
import com.obdemex.meila.util.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The fragment is its own click listener. onClick dispatches on view id for both the layout
 * buttons and the popup rows that showPopMenu binds to this.
 */
public class AccountfragmentBak extends Fragment implements  
	OnClickListener{

	/**
	 * Created in onCreateView and used by the head-picture upload thread; the sign-in thread
	 * creates its own UserService.
	 */
	public UserService userService ;

	/**
	 * Opened in onCreateView and only read here, for the "userName" key.
	 */
	private SharedPreferences mPreferences;
	// 用户头像
	private RoundImageView  mHeadImageView ;
	// 用户昵称
	private TextView mUserNameTextView;
	// 成就
	private TextView mScoreTextView ,mIdBrowTextView;
	/**
	 * Wraps mStayEvaluateButton; its text and position are set only in showBage.
	 */
	private BadgeView mStayEvaluateBadge;
	// 个性说吧
	public Button  mInsayButton;
	//显示签到
	private TextView mSignShowTextView ;
	// 签到
	public Button  mSignNowButton;
	// 全部文章
	public Button  mStayEvaluateButton ,mMySendPsButton,mMyQuestionAddButton;
	// 退出用户
	private ImageButton mExitImageButton;
	// 预约
	public Button  mMyYuyueSysButton,mMyYuyueHzsButton ,mFindJobButtona,mFindJobButtonb;

	//上下文对象
	private Context myContext ;


	// 普通提示
	private static final int COMPLETED = 0;
	// 今日签到
	private static final int COMPLETED_TODAY_SIGN = 1;
	// 头像
	private static final int COMPLETED_HEAD_PIC = 2;

	/**
	 * Toast messages are built only by showMyMsgToast, which always puts the text under "myMsg". A
	 * message sent without that bundle would toast a null string. The head picture comes as the
	 * message's obj.
	 */
	final Handler msgHandle = new Handler() {

		// The handler is built with the no-argument constructor when the fragment is constructed,
		// so it runs messages on that thread's looper, which is what lets worker threads reach the
		// views through it.
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String myMsg = b.getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				break;

			case COMPLETED_TODAY_SIGN:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				// Disabling clicks keeps the user from sending a second sign-in request from this
				// screen today.
				mSignNowButton.setClickable(false);
				UserInfo userInfo=BasePropertyUtil.userInfo;
				// userInfo is not updated after a sign-in here, so the shown count adds one to the
				// stored signNum: with signNum 4, the text reads 5 days.
				String signStr ="今天你已签到，已连接签到"+(userInfo.getSignNum()+1)+"天";
				mSignShowTextView.setText(signStr);
				break;

			case COMPLETED_HEAD_PIC:
				// obj is the bitmap that returnBitMap decoded on the worker thread.
				mHeadImageView.setImageBitmap((Bitmap) msg.obj);
				break;

			default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		// getString returns null when "userName" has never been stored.
		mPreferences=getActivity().getSharedPreferences("userInfo",Activity.MODE_APPEND);
		// 设置xml视图
		View EntryView = inflater.inflate(R.layout.fragment_account,
				container, false);
		// 实例化头像控件
		mHeadImageView = (RoundImageView)EntryView.findViewById(R.id.touxiang_roundimage);
		// mHeadImg and mHeadImageView refer to the same view; the head-picture change code uses
		// mHeadImg.
		mHeadImg=mHeadImageView;
		// 初始化服务层对象
		userService = new UserService();
		// 绑定监听器
		mHeadImg.setOnClickListener(this);

        //用户名称
		mUserNameTextView = (TextView)EntryView.findViewById(R.id.username_textveiw);
		// 设置默认头像
		mHeadImageView.setImageResource(R.drawable.load_btn_headpic);
		//设置用户姓名
		mUserNameTextView.setText(mPreferences.getString("userName", null));

		//文章等待评价数量
		mStayEvaluateButton =(Button)EntryView.findViewById(R.id.tb_icon_all_evaluate);
		mStayEvaluateButton.setOnClickListener(this);
		mStayEvaluateBadge=new BadgeView(getActivity(), mStayEvaluateButton);

		// 积分 ID 浏览数量
		mScoreTextView = (TextView)EntryView.findViewById(R.id.score_textveiw);
		mIdBrowTextView = (TextView)EntryView.findViewById(R.id.id_brow_textveiw);
		//个性说吧
		mInsayButton =(Button)EntryView.findViewById(R.id.insay_bt);

		//签到显示
		mSignShowTextView =(TextView)EntryView.findViewById(R.id.textViewSign);

		//签到按钮
		mSignNowButton =(Button)EntryView.findViewById(R.id.sign_button);
		mSignNowButton.setOnClickListener(this);

		//我的发布
		mMySendPsButton=(Button)EntryView.findViewById(R.id.all_indent_button);
		mMySendPsButton.setOnClickListener(this);
		//我的提问
		mMyQuestionAddButton=(Button)EntryView.findViewById(R.id.Collect_baby_button);
		mMyQuestionAddButton.setOnClickListener(this);

		//退出用户
		myContext=getActivity();
		// myContext is set here, before any click or handler message can use it for a toast or a
		// dialog.
		mExitImageButton=(ImageButton)EntryView.findViewById(R.id.user_exit_ib);
		mExitImageButton.setOnClickListener(this);

		//预约按钮
		mMyYuyueSysButton=(Button)EntryView.findViewById(R.id.yuyue_sys_button);
		mMyYuyueSysButton.setOnClickListener(this);
		mMyYuyueHzsButton=(Button)EntryView.findViewById(R.id.yuyue_hzs_button);
		mMyYuyueHzsButton.setOnClickListener(this);

		mFindJobButtona=(Button)EntryView.findViewById(R.id.job_button_a);
		mFindJobButtona.setOnClickListener(this);
		mFindJobButtonb=(Button)EntryView.findViewById(R.id.job_button_b);
		mFindJobButtonb.setOnClickListener(this);
		//设置预约按钮文字
		if(BasePropertyUtil.userInfo.getOccuValue().equals("3")){

			// Occupation values "3" and "4" both relabel the first appointment button, and onClick
			// also routes these two values to a list screen instead of the add screen.
			mMyYuyueSysButton.setText("选择的预约");
			((TextView)EntryView.findViewById(R.id.textView_yuyue_sys)).setText("查看你选择的预约信息");
		}else if (BasePropertyUtil.userInfo.getOccuValue().equals("4")) {
			mMyYuyueSysButton.setText("选择的预约");
			((TextView)EntryView.findViewById(R.id.textView_yuyue_sys)).setText("查看你选择的预约信息");
		}

		// initData runs last because it writes into the views found above and starts the
		// head-picture download.
		initData();
		return EntryView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.touxiang_roundimage:
			showPopMenu();
			break;
		//退出
		case R.id.user_exit_ib:
			sysShowDialogMsgExit("确定是否退出用户？");
			break;
		//所有发布
		case R.id.all_indent_button:
			Intent intent=new Intent(getActivity(),ArticlePsPhotoSendAddActivity.class);
			startActivity(intent);
			break;
			//预约摄影
		case R.id.yuyue_sys_button:
			
			// For occupation "3" the list screen opens with fType "2"; any other value opens the
			// add screen with bdBaseType "0". Both targets get bdType "4" and bdBaseTypea "3".
			if(BasePropertyUtil.userInfo.getOccuValue().equals("3")){
				Intent intent_sys = new Intent(getActivity(),
						NewsTargetListActivity.class);
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseType", "1");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "3");
				intent_sys.putExtra("com.obdemex.meila.yuyue.fType", "2");

				startActivity(intent_sys);

			}else {
				Intent intent_sys = new Intent(getActivity(),
						AppointCameraAddActivity.class);
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseType",
						"0");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseTypea",
						"3");

				startActivity(intent_sys);
			}

			break;

			//预约后照
		case R.id.yuyue_hzs_button:
			// Mirrors the case above, but here occupation "4" selects the list screen, and the add
			// screen gets bdBaseTypea "4" instead of "3".
			if(BasePropertyUtil.userInfo.getOccuValue().equals("4")){
				Intent intent_sys = new Intent(getActivity(),
						NewsTargetListActivity.class);
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseType", "1");
				intent_sys.putExtra("com.obdemex.meila.yuyue.bdBaseTypea", "3");
				intent_sys.putExtra("com.obdemex.meila.yuyue.fType", "2");

				startActivity(intent_sys);

			}else {


				Intent intent_hzs = new Intent(getActivity(),
						AppointCameraAddActivity.class);
				intent_hzs.putExtra("com.obdemex.meila.yuyue.bdType", "4");
				intent_hzs.putExtra("com.obdemex.meila.yuyue.bdBaseType",
						"0");
				intent_hzs.putExtra("com.obdemex.meila.yuyue.bdBaseTypea",
						"4");

				startActivity(intent_hzs);
			}

			break;

			//新增问题
		case R.id.Collect_baby_button:

			Intent questionIntent=new Intent(getActivity(),ArticleQuestionAddActivity.class);
			startActivity(questionIntent);
			break;
			//用户签到
		case R.id.sign_button:

			// The progress dialog is shown on the click thread before the request starts, and the
			// worker cancels it once the result arrives.
			final CustomProgressDialog dialog = new CustomProgressDialog(
					getActivity(), "正在加载中", R.anim.frame);
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {

					UserInfo userInfo=BasePropertyUtil.userInfo;
					//初始化用户层对象处理
					UserService userService=new UserService();
					// A blocking network call, which is why it runs on a new thread instead of
					// inside onClick.
					Map<String, String> resultMap = userService
							.userSignNow(userInfo.getTokenStr(), userInfo.getId());

					dialog.cancel();
					// An "oprateType" of "1" only toasts the server message. "0" goes through
					// COMPLETED_TODAY_SIGN, which also disables the button and updates the sign
					// text. A null map or a missing type toasts a failure. Any other type shows
					// nothing.
					if (resultMap!=null &&resultMap.get("oprateType")!=null) {

						if (resultMap.get("oprateType").equals("1")) {

							showMyMsgToast(COMPLETED,resultMap.get("oprateMsg"));
						} else if (resultMap.get("oprateType").equals("0")) {

							showMyMsgToast(COMPLETED_TODAY_SIGN,resultMap.get("oprateMsg"));

						}
					}else {

						showMyMsgToast(COMPLETED, "操作失败");
					}

				}
			}).start();

			break;

		// The two job buttons open the same add screen with bdType "16" and differ only in
		// bdBaseType, "1" here and "2" below.
		case R.id.job_button_a:

			Intent intent_job_a = new Intent(getActivity(),AppointCameraAddActivity.class);
			intent_job_a.putExtra("com.obdemex.meila.yuyue.bdType", "16");
			intent_job_a.putExtra("com.obdemex.meila.yuyue.bdBaseType","1");
			intent_job_a.putExtra("com.obdemex.meila.yuyue.bdBaseTypea","-1");

			startActivity(intent_job_a);

			break;

		case R.id.job_button_b:

			Intent intent_job_b = new Intent(getActivity(),AppointCameraAddActivity.class);
			intent_job_b.putExtra("com.obdemex.meila.yuyue.bdType", "16");
			intent_job_b.putExtra("com.obdemex.meila.yuyue.bdBaseType","2");
			intent_job_b.putExtra("com.obdemex.meila.yuyue.bdBaseTypea","-1");

			startActivity(intent_job_b);

			break;

		// These three ids belong to the popup built in showPopMenu: the first row picks from the
		// gallery and the second takes a photo. Each dismisses the popup after starting its
		// activity.
		case R.id.rl_weixin:
			choseHeadImageFromGallery();
			mpopupWindow.dismiss();
			break;
		case R.id.rl_weibo:
			choseHeadImageFromCameraCapture();
			mpopupWindow.dismiss();
			break;
		case R.id.bt_cancle:
			mpopupWindow.dismiss();
			break;


		default:
			break;
		} 
	}

	/**
	 * 系统提示信息
	 * 
	 * @param msg
	 */
	private void sysShowDialogMsgExit(String msg) {
		// Confirming clears the stored login through MeiLaSharedPreferencesUtil.userExit and then
		// finishes the host activity; cancelling only closes the dialog.
		AlertDialog alert = new AlertDialog.Builder(myContext)
		.setTitle("我爱每一天，提示").setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				MeiLaSharedPreferencesUtil.userExit(myContext);
				// The cast holds because myContext is assigned from getActivity() in onCreateView.
				Activity activity=(Activity)myContext;
				activity.finish();

				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		alert.show();
	}

	public void showBage(int num){
		// The number is shown as text, for example 3 gives "3"; position 2 and size 12 are passed
		// straight to BadgeView.
		mStayEvaluateBadge.setText(""+num);
		mStayEvaluateBadge.setBadgePosition(2);
		mStayEvaluateBadge.setTextSize(12);
		mStayEvaluateBadge.toggle();
	}

	private void initData() {

		// All values come from the shared userInfo object, so this shows whatever was last stored
		// there, including head-picture paths replaced by a finished upload.
		UserInfo userInfo=BasePropertyUtil.userInfo;
		mScoreTextView.setText("   积分  "+userInfo.getUserScore());
		mIdBrowTextView.setText("ID "+userInfo.getUserNo()+"  人气  "+userInfo.getBrowse());
		String insay="够懒的，没写自我介绍";
		// A null or empty self-introduction falls back to the placeholder text above.
		if (userInfo.getInsay()!=null  &&!userInfo.getInsay().equals("") ) {
			insay=userInfo.getInsay();
		}
		mInsayButton.setText(insay);
		//获取用户图片
		String spic=userInfo.getUserSPic();
		// The picture URL is WEB_URL_HTML, a slash, then the stored small-picture path, e.g.
		// "pic/a.jpg" gives WEB_URL_HTML + "/pic/a.jpg".
		final String imageUrl=HttpUrlConnectionUtil.WEB_URL_HTML+"/"+spic;
		// The download runs on a new thread; the view keeps the default picture until returnBitMap
		// posts COMPLETED_HEAD_PIC.
		new Thread(new Runnable() {
			@Override
			public void run() {
				returnBitMap(imageUrl);
			}
		}).start();
		String signStr ="今天你还未签到,连续7天签到得积分。";
		// An isSign of "1" means today's sign-in is already done, so the stored count is shown as
		// is and the button is disabled.
		if (userInfo.getIsSign().equals("1")) {
			signStr ="今天你已签到，已连接签到"+userInfo.getSignNum()+"天";
			mSignNowButton.setClickable(false);
		}
		mSignShowTextView.setText(signStr);
	}

	/**
	 * Runs the HTTP fetch and decode on whatever thread calls it. From initData that is a worker
	 * thread, so the view is updated through msgHandle, and only when the download succeeds. On
	 * IOException the stack trace is printed, the default head picture set in onCreateView stays,
	 * and null is returned.
	 */
	public Bitmap returnBitMap(  String picUrl ) {

		Bitmap bitmap=null;
		try {
			URL myFileUrl = new URL(picUrl );
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			// decodeStream returns null when the response is not a decodable image, and then no
			// message is sent below.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			msgHandle.obtainMessage(COMPLETED_HEAD_PIC, bitmap).sendToTarget();
		}
		return bitmap;
	}
	/**
	 * 消息提示
	 * 
	 * @param msgInt
	 *            消息标识
	 * @param myMsg
	 *            消息文本
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {

		// The text is stored under "myMsg" because handleMessage reads that key for every message
		// code.
		Bundle b = new Bundle();
		b.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(b);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}




	//..............................
	//......===== 更换头像 ====......
	//..............................

	// 用户头像控件
	private RoundImageView mHeadImg;
	// PopupWindow对象
	private PopupWindow mpopupWindow;
	/* 请求码 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	/**
	 * Each of the three codes picks a branch in onActivityResult, which is how gallery, camera and
	 * crop results are told apart.
	 */
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;


	// 裁剪后图片的宽(X)和高(Y),240 X 240的正方形。
	private static int output_X = 240;
	/**
	 * Passed to the crop activity as outputX and outputY, giving a 240 by 240 result at the 1:1
	 * ratio set in cropRawPhoto.
	 */
	private static int output_Y = 240;

	// 拍照临时文件名
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	
	 /**
	  * Written by setImageToHeadView and read by the upload thread started in onActivityResult.
	  */
	 private String headpicstr="";//存放待更新头像二进制字符串
	 
	//更换头像start
	/**
	 * 从相册获取
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		// The picker's result comes back as CODE_GALLERY_REQUEST, with the chosen image's Uri in
		// the result intent's data.
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 从相机获取
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// An output file is named only when external storage is mounted; onActivityResult checks
		// hasSdcard again before reading that file.
		if (hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// 用户没有进行有效的设置操作，返回
		if (resultCode == Activity.RESULT_CANCELED) {

			// A cancel at any step (gallery, camera or crop) shows this toast and ends the chain,
			// so nothing is cropped or uploaded.
			Toast.makeText(getActivity(), "取消", Toast.LENGTH_LONG).show();

			return;
		}

		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			// The crop step's own result returns here as CODE_RESULT_REQUEST.
			cropRawPhoto(intent.getData());
			break;

		case CODE_CAMERA_REQUEST:

			if (hasSdcard()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);

				// The camera wrote the photo to the file named through EXTRA_OUTPUT, so the crop
				// input is taken from that file and not from the result intent.
				cropRawPhoto(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "没有SDCard!", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case CODE_RESULT_REQUEST:

			if (intent != null) {

				// This sets headpicstr, which the check below and the upload thread depend on, so
				// it has to run first.
				setImageToHeadView(intent);
				//判断是否为""
				if (headpicstr!="") {
					//启动线程，提交数据进行用户头像更新（异步提交）
					new Thread(new Runnable() {
						@Override
						public void run() {

							String tokenStr=BasePropertyUtil.USER_TOKEN_STR;
							//userId 用户信息的值
							String userId=BasePropertyUtil.userInfo.getId();
							 // On a successful upload, the new small and big picture paths replace
							 // those in the shared userInfo, so later reads of userInfo use the
							 // uploaded picture.
							 Map<String, String> regMap =userService.appUpdateUserHeadPic(tokenStr, userId, headpicstr);
							 if (regMap.get("userSPic")!=null &&regMap.get("userBPic")!=null) {
								 BasePropertyUtil.userInfo.setUserSPic(regMap.get("userSPic"));
								 BasePropertyUtil.userInfo.setUserBPic(regMap.get("userBPic"));
							}
						}
					}).start();
				}
			}

			break;

		default:
			break;
		}

		// Called after the handling above on every path except the cancelled one, which returns
		// earlier.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 裁剪原始的图片
	 */
	public void cropRawPhoto(Uri uri) {

		// "return-data" set to true asks the crop activity to return the bitmap in the result
		// extras under "data", which setImageToHeadView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// Equal aspect values make the crop selection square.
		intent.putExtra("aspectY", 1);
		// 裁剪输出的宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/**
	 * 提取保存裁剪之后的图片数据，并设置头像部分的View
	 */
	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The bitmap is shown and encoded before the file write, so a failed write affects
			// neither the view nor headpicstr.
			Bitmap photo = extras.getParcelable("data");
			mHeadImg.setImageBitmap(photo);
			headpicstr = BaseStrImageUtil.encode(photo);
			File nf=new File(Environment.getExternalStorageDirectory()+"/meixiu/temp/img");
			// mkdirs also creates the missing parent directories. A FileNotFoundException is only
			// printed, and the head view and upload are not affected.
			nf.mkdirs();
			File f=new File(Environment.getExternalStorageDirectory()+"/meixiu/temp/img", "myhead.jpg");
			try {
				FileOutputStream out = new FileOutputStream(f);
				// Bitmap.compress ignores the quality value for the PNG format, so the 90 has no
				// effect here.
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



	public static boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts; a read-only mount or a missing card returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A new content view is inflated on every call, while the PopupWindow is created once and
	 * reused.
	 */
	private void showPopMenu() {

		// 加载布局文件
		View view = View.inflate(getActivity().getApplicationContext(),
				R.layout.share_popup_menu_photo, null);
		// 绑定布局中各个控件的点击事件
		RelativeLayout rl_weixin = (RelativeLayout)view.findViewById(R.id.rl_weixin);
		RelativeLayout rl_weibo = (RelativeLayout)view.findViewById(R.id.rl_weibo);

		Button bt_cancle = (Button)view.findViewById(R.id.bt_cancle);

		// Both rows and the cancel button route back into this fragment's onClick, where their ids
		// are handled.
		rl_weixin.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);

		// 监听界面的点击事件，点击popWindow消失
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		// 设置一个透明度渐变的动画
		Animation anim = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.pop_photo_fade_in);
		view.startAnimation(anim);

		// 演示popWindow 的布局的样式：从底部弹出
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.pop_photo_push_bottom_in));

		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(getActivity());

			mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is needed for outside touches and the back key to dismiss a
			// PopupWindow on older platforms.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mpopupWindow.setFocusable(true); // 如果焦点不设置，按返回键，窗口不消失
			mpopupWindow.setOutsideTouchable(true);// 当显示窗口后，点击窗口外的其他区域，窗口消失
		}
		// 将view设置到popWindow中显示
		mpopupWindow.setContentView(view);
		// 设置窗体显示的位置（底部）
		mpopupWindow.showAtLocation(mHeadImg, Gravity.BOTTOM, 0, 0);

		// 更新当前显示的界面
		mpopupWindow.update();

	}

}
