/*
 * Lets a user compose an article and submit it: a title, a rich body that mixes text and images, a
 * cover image, and contact details. The views are wired once at startup. Clicks lead to the album
 * picker, the camera or a contact-editing popup, and on API 23 and above they first pass through
 * runtime permission requests. Picked or captured images come back through onActivityResult into
 * the RichTextEditor and the cover layout. The first image added becomes the cover when none is
 * set. Panel visibility and submission go through the main-thread handler. Submission validates on
 * a worker thread, then either uploads in place through UserService or hands the payload to
 * MxArticleService and closes the screen.
 */
package com.obdemex.meila.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.adapter.Bimp;
import com.obdemex.meila.adapter.FileUtilsSelPic;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.MxArticleService;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.util.FileUtils;
import com.obdemex.meila.util.InterceptLinearLayout;
import com.obdemex.meila.util.RichTextEditor;
import com.obdemex.meila.util.UploadPicUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Every clickable view registers this activity as its listener, so the single onClick switch
 * routes all taps by view id.
 */
public class ArticleRichAddActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Used only by code in this class that does not go through sendArticleVer; sendArticleVer
	 * creates its own UserService.
	 */
	public UserService userService;
	/**
	 * Same object as this; kept for FileUtils, layout inflation and the service intent.
	 */
	private Context myContext;
	
	/** LayoutView **/
	private RichTextEditor richText;
	/** 标题 **/
	private EditText mTitleEditText;
	/**
	 * Both cover text views open the cover picker through selFmPic.
	 */
	private TextView mFmTv1;
	private TextView mFmTv2;
	/**
	 * The album and camera buttons are made visible and invisible by title focus, taps on the rich
	 * body and the keyboard-height listener, so images can only be added while the body is being
	 * edited.
	 */
	private ImageView mPicButton;
	private ImageView mPhotoButton;
	private TextView backTv,titleTv,rightTv;
	private LinearLayout mFmLayout,mNxfsLayout;
	private RelativeLayout mNxfsRLayout;
	/**
	 * Its intercept flag is flipped together with richText's: set in modify mode and cleared when
	 * the user taps 修改.
	 */
	private InterceptLinearLayout	line_intercept;
	/**
	 * Its height is compared with the window root height to tell whether the soft keyboard is
	 * showing.
	 */
	private	RelativeLayout	line_rootView;
	/*供选则的通讯方式1:供选则3个**/
	private ImageView mNxfsImg;
	private TextView mTvNxfsZi;
	/**
	 * Tapping it posts USER_NXFS_SHOW2, which switches back from the contact display to the
	 * selectable panel.
	 */
	private ImageView mNxfsImgShow2;
	/*显示的通讯信息2：供选则1个，隐藏、显示 **/
	private TextView mConRealNameShow,mConTelShow,mConQQShow,mConAddressShow;
	/*供选则的通讯方式显示组件1 */
	private LinearLayout mNxfsShowAllLayout1;
	/*显示的通讯信息组件2*/
	private LinearLayout mNxfsShowAllLayout2;
	
	/**
	 * Opens the popup in which the shown contact values can be edited.
	 */
	private TextView mTvNxfsModify;
	/** Bus. VAR **/
	public static final int USER_NXFS_SHOW1 = 0;
	public static final int USER_NXFS_SHOW2 = 1;
	
	/**
	 * Posted by the submit button; the handler validates the title and body and then calls
	 * submitArticle.
	 */
	public static final int RICH_INFO_SUBMIT = 2;
	public static final int RICH_INFO_SUBMIT_ARTICLE_SERVICE = 3;
	/** 拍照 **/
	private static final int TAKE_PICTURE = 164;
	/**
	 * Set just before the camera is launched and read back in onActivityResult, because the camera
	 * writes to this file rather than returning the image.
	 */
	private File mCameraImageFile;
	/**
	 * These request codes are matched in onActivityResult; 100 is the camera capture and 300 is
	 * the single cover pick.
	 */
	private final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
	private final int REQUEST_CODE_PICK_IMAGE = 200;
	private final int REQUEST_CODE_FM_IMAGE = 300;
	private static final int RICH_SEL_ADD_MOREPIC = 166;
	/**
	 * Request code for the multi-select picker. onActivityResult handles it even when resultCode
	 * is not RESULT_OK. RICH_SEL_ADD_MOREPIC (166), by contrast, is a handler message code.
	 */
	private static final int RICH_SEL_ADD_MOREPIC_BACK = 167;
	private static final int RICH_SEL_ADD_MOREPIC_ONE = 168;
	/**
	 * Replaced in initView by the "role" extra. Only "modify" switches to view mode; any other
	 * value, including a missing extra (null), gives add mode.
	 */
	private String ROLE= "add";
	/**
	 * Permission request codes; handleGrantResults maps each one back to the action that was
	 * waiting on the grant.
	 */
	private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 101;
	private static final int REQUEST_CODE_CAMERA = 103;
	private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_SELFM = 105;
	
	/**
	 * Created lazily on the first showPopMenu and reused afterwards, with a fresh content view on
	 * each show.
	 */
	private PopupWindow mpopupWindow;
	// 文件工具类
	private FileUtils mFileUtils;
	// 封面图片路径
	private String fmImgPath;
	/**
	 * isEditTouch is set when the body is tapped and cleared by title focus or by the keyboard
	 * closing. isKeyBoardUp records that the keyboard was seen open, so the closing branch runs
	 * only after an opening.
	 */
	private boolean isEditTouch,isKeyBoardUp;

	private final String TAG = "ArticleRichAddActivity";
	//所属分类
	private String newsType = "0";
	/**
	 * Overwritten from intent extras in initNowData and become null when an extra is missing;
	 * upGroupType stays "0".
	 */
	private String baseType = "0";
	private String baseTypea = "0";
	private String upGroupType = "0";
	
	/**
	 * Order matters. requestWindowFeature must come before setContentView. initView must run
	 * before initRichEdit and initNowData, because both dereference the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		this.activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article_rich_add);
		this.activity = this;
		userService = new UserService();
		initView();
		initRichEdit();
		initNowData();
		// Clears the flag that lets MsgReceiver start an upload, so only a later
		// startSendArticleService can arm it.
		isSendArticle = false;
	}

	/**
	 * Reads the category extras passed by the caller, then applies the contact-section hiding rule
	 * for the resulting newsType.
	 */
	private void initNowData(){
		Intent intentBef = getIntent();
		newsType = intentBef.getStringExtra("newsType");
		baseType = intentBef.getStringExtra("baseType");
		baseTypea = intentBef.getStringExtra("baseTypea");
		noShowUserCon();		
	}
	
	/**
	 * For newsType "5", "0" or "9", hides the contact display and the whole contact section. Every
	 * visibility change elsewhere calls this afterwards, so these types stay hidden even right
	 * after a branch shows the section. A null newsType leaves visibility unchanged.
	 */
	private void noShowUserCon(){
		if(newsType!=null){
			if(newsType.equals("5")||newsType.equals("0")||newsType.equals("9")){
				mNxfsShowAllLayout2.setVisibility(View.GONE);
				mNxfsLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void initView() {
		
		// editText
		richText = (RichTextEditor) findViewById(R.id.et_article_richText);
		// 标题
		mTitleEditText = (EditText) findViewById(R.id.et_article_rich_title);
		mFmTv1 = (TextView)findViewById(R.id.tv_article_rich_fm);
		mFmTv1.setOnClickListener(this);
		mFmTv2 = (TextView)findViewById(R.id.tv_article_rich_fm2);
		mFmTv2.setOnClickListener(this);
		setEditTextHintColor(mTitleEditText);
		// 图片
		mPicButton = (ImageView) findViewById(R.id.tv_article_rich_pic);
		mPicButton.setOnClickListener(this);
		// 拍照
		mPhotoButton = (ImageView) findViewById(R.id.tv_article_rich_photo);
		mPhotoButton.setOnClickListener(this);
		// 联络方式
		mNxfsImg = (ImageView) findViewById(R.id.ll_iv_article_rich_nxff);
		mNxfsImg.setOnClickListener(this);
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("发布");
		rightTv = (TextView) findViewById(R.id.right_text);
		rightTv.setText("提交");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);
		//封面
		mFmLayout = (LinearLayout) findViewById(R.id.ll_article_rich_fm);
		
		mNxfsLayout = (LinearLayout) findViewById(R.id.ll_article_rich_nxfs);
		mNxfsLayout.setOnClickListener(this);
		line_intercept = (InterceptLinearLayout) findViewById(R.id.line_intercept);
		line_rootView = (RelativeLayout) findViewById(R.id.line_rootView);
		
		mNxfsRLayout = (RelativeLayout) findViewById(R.id.rl_article_rich_nxfs);

		// INVISIBLE rather than GONE keeps the toolbar's space in the layout while the buttons are
		// hidden.
		mPicButton.setVisibility(View.INVISIBLE);
		mPhotoButton.setVisibility(View.INVISIBLE);
		
		// 文件工具类
		mFileUtils = new FileUtils(myContext);
		if(getIntent()!=null){
			ROLE =getIntent().getStringExtra("role");
		}
		// Modify mode relabels the header and right button and locks both the editor and the
		// intercept layout until the user taps 修改.
		if("modify".equals(ROLE)){
			rightTv.setText("修改");
			titleTv.setText("查看详情");
			richText.setIntercept(true);
			line_intercept.setIntercept(true);
			getData();
		}else{
			rightTv.setText("提交");
			titleTv.setText("新增");
		}
		
		//显示联络方式中的自动值
		mConRealNameShow = (TextView) findViewById(R.id.tv_article_rich_nxff2_xm);
		mConTelShow = (TextView) findViewById(R.id.tv_article_rich_nxff2_tel);
		mConQQShow = (TextView) findViewById(R.id.tv_article_rich_nxff2_qq);
		mConAddressShow = (TextView) findViewById(R.id.tv_article_rich_nxff2_address);
		// The contact display is prefilled from the shared userInfo. These TextViews are read into
		// ArticleInfo at submit time, so popup edits reach the submission.
		mConRealNameShow.setText(BasePropertyUtil.userInfo.getUserRealName());
		mConTelShow.setText(BasePropertyUtil.userInfo.getUserConTel());
		mConQQShow.setText(BasePropertyUtil.userInfo.getUserConQQ());
		mConAddressShow.setText(BasePropertyUtil.userInfo.getUserConAddress());
		
		mNxfsShowAllLayout1 = (LinearLayout) findViewById(R.id.rl_article_rich_nxfs_show1);
		mNxfsShowAllLayout2 = (LinearLayout) findViewById(R.id.rl_article_rich_nxfs_show2);
		mTvNxfsZi = (TextView) findViewById(R.id.ll_tv_article_rich_nxff);
		mTvNxfsZi.setOnClickListener(this);
		mNxfsImgShow2 = (ImageView) findViewById(R.id.ll_iv_article_rich_nxff2);
		mNxfsImgShow2.setOnClickListener(this);
		// Queued rather than applied directly, so the initial switch to the contact display runs
		// on the main loop after onCreate has finished building the screen.
		Message msg = new Message();
		msg.what = USER_NXFS_SHOW1;
		handler.sendMessage(msg);
		
		mTvNxfsModify = (TextView) findViewById(R.id.ll_tv_article_rich_nxff2_modify);
		mTvNxfsModify.setOnClickListener(this);	
	}

	private void initRichEdit() {
		mTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus on the title hides the image buttons, since images can only go into the
				// body, and restores the contact section.
				if (hasFocus) {
					isEditTouch = false;
					mPicButton.setVisibility(View.INVISIBLE);
					mPhotoButton.setVisibility(View.INVISIBLE);
					mNxfsShowAllLayout2.setVisibility(View.GONE);
					mNxfsShowAllLayout1.setVisibility(View.VISIBLE);
					mNxfsLayout.setVisibility(View.VISIBLE);
					noShowUserCon();
				}
			}
		});
		// A tap in the body marks editing and shows the image buttons while hiding the contact
		// section, freeing space above the keyboard.
		richText.setLayoutClickListener(new RichTextEditor.LayoutClickListener() {
			@Override
			public void layoutClick() {
				isEditTouch = true;
				mPicButton.setVisibility(View.VISIBLE);
				mPhotoButton.setVisibility(View.VISIBLE);
				mNxfsShowAllLayout2.setVisibility(View.GONE);
				mNxfsShowAllLayout1.setVisibility(View.VISIBLE);
				mNxfsLayout.setVisibility(View.GONE);
				noShowUserCon();
			}
		});
		
		// 根据根布局高度差判断软键盘是否弹出
		line_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    public void onGlobalLayout() {
			    // Height of the window root minus the content root. For example, 1920 − 1100 =
			    // 820, which exceeds 500, so the keyboard counts as open. The check runs only
			    // while the body is being edited.
			    int heightDiff = line_rootView.getRootView().getHeight()-line_rootView.getHeight(); 
			    if(isEditTouch){
				    if (heightDiff > 500) { 
				    	 isKeyBoardUp = true;
						 mPicButton.setVisibility(View.VISIBLE);
						 mPhotoButton.setVisibility(View.VISIBLE);
						 mNxfsShowAllLayout2.setVisibility(View.GONE);
						 mNxfsShowAllLayout1.setVisibility(View.VISIBLE);
						 noShowUserCon();
					 }else{
						 // Acts only on an open-to-closed transition: it resets both flags and
						 // restores the title-editing layout.
						 if(isKeyBoardUp){
							 isKeyBoardUp=false;
							 isEditTouch = false;
							 mPicButton.setVisibility(View.INVISIBLE);
							 mPhotoButton.setVisibility(View.INVISIBLE);
							 mNxfsShowAllLayout2.setVisibility(View.GONE);
							 mNxfsShowAllLayout1.setVisibility(View.VISIBLE);
							 mNxfsLayout.setVisibility(View.VISIBLE);
							 noShowUserCon();
						 }
					 }
				 }
			    } 
		});
	}
	
	private void getData(){
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_article_rich_fm:
			selFmPic();
			break;
		case R.id.tv_article_rich_fm:
			selFmPic();
			break;
		case R.id.tv_article_rich_fm2:
			selFmPic();
			break;
		case R.id.tv_article_rich_pic:
			picSelMore();
			break;
		case R.id.tv_article_rich_photo:
			openCamera();
			break;
		// These three contact views all post USER_NXFS_SHOW1, so tapping any of them switches to
		// the filled-in contact display.
		case R.id.ll_article_rich_nxfs:
			Message msg = new Message();
			msg.what = USER_NXFS_SHOW1;
			handler.sendMessage(msg);
			break;
		case R.id.ll_tv_article_rich_nxff:
			Message msg2 = new Message();
			msg2.what = USER_NXFS_SHOW1;
			handler.sendMessage(msg2);
			break;
		case R.id.ll_iv_article_rich_nxff:
			Message msg3 = new Message();
			msg3.what = USER_NXFS_SHOW1;
			handler.sendMessage(msg3);
			break;
		case R.id.ll_tv_article_rich_nxff2_modify:
			showPopMenu();
			break;
		case R.id.ll_iv_article_rich_nxff2:
			Message msg4 = new Message();
			msg4.what = USER_NXFS_SHOW2;
			handler.sendMessage(msg4);
			break;
		case R.id.back:
			backActivity();
			break;
		// The label decides the action. In modify mode the first tap relabels to 提交 and unlocks
		// editing, and only a later tap posts the submit message.
		case R.id.right_text:
			if("修改".equals(rightTv.getText())){
				rightTv.setText("提交");
				richText.setIntercept(false);
				line_intercept.setIntercept(false);
			}else{
				Message submitMsg = new Message();
				submitMsg.what = RICH_INFO_SUBMIT;
				handler.sendMessage(submitMsg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On API 23 and above, storage permission is checked or requested first; below that,
	 * permissions are granted at install and the picker opens directly.
	 */
	private void selFmPic(){
		if (Build.VERSION.SDK_INT >= 23) {
			requestStoragePermissionSelFmPic();
        }else{
        	selFmPic2();
        }
	}
	
	/**
	 * Opens any app that can pick an image; the chosen Uri returns under REQUEST_CODE_FM_IMAGE.
	 */
	private void selFmPic2(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_FM_IMAGE);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	private boolean submitArticle() {
		if(Build.VERSION.SDK_INT<=17){
			startSubmitArticleVer();
		}else{
			startSendArticleService();
			finish();
		}
		return true;
	}

	private void startSubmitArticleVer(){
		// The cover is added as an extra entry shaped like a body image item (itemIndex 1,
		// itemType imgUrls, itemContent as the local path) under its own key "appBlogFaceImg".
		// When no cover was chosen the key is absent. startSendArticleService builds the same
		// payload.
		HashMap<String, Object> hm = richText.getRichEditData();
		if (fmImgPath != null) {
			Map<String,Object> aFaceImgMap = new LinkedHashMap<String,Object>();
			aFaceImgMap.put("itemIndex", 1);
			aFaceImgMap.put("itemType", "imgUrls");
			aFaceImgMap.put("itemContent", fmImgPath);
			hm.put("appBlogFaceImg", aFaceImgMap);
		}
		ArticleInfo articleInfo = new ArticleInfo();
		articleInfo.setBdType(newsType);
		articleInfo.setBdBaseType(baseType);
		articleInfo.setBdBaseTypea(baseTypea);
		articleInfo.setTitle(mTitleEditText.getText().toString());
		// Contact data is taken from the display views, so values edited in the popup are what get
		// sent.
		articleInfo.setContactUser(mConRealNameShow.getText().toString());
		articleInfo.setContactTel(mConTelShow.getText().toString());
		articleInfo.setContactAddress(mConAddressShow.getText().toString());
		articleInfo.setContactQQ(mConQQShow.getText().toString());
		sendArticleVer(hm,articleInfo);
	}
	
	private void sendArticleVer(HashMap<String, Object> hm,ArticleInfo articleInfo) {
		Log.d(TAG,"开始操作");		
		UserService userService = new UserService();
		//上传图片
		String appContentList = userService.uploadArticlePicsNew(hm,articleInfo);
		
		if (appContentList == null || appContentList.equals("")) {
			Log.d(TAG,"失败2");
		} else {
			articleInfo.setContent(appContentList);
			Map<String,String> regMap = userService.addSendPsArticleInfo(BasePropertyUtil.USER_TOKEN_STR,BasePropertyUtil.userInfo.getId(),articleInfo);
			// 增加文本
			if (regMap != null && regMap.get("oprateType")!=null && regMap.get("oprateType").equals("0")) {
				showMyMsgToast(0, regMap.get("oprateMsg"));
				finish();
				Log.d(TAG,regMap.get("oprateMsg"));
				//通知更新界面
				toUpdateMyAccountNewsList();
			} else {
				// Falls back to a generic failure text when the reply is null or carries no
				// oprateMsg.
				String errorStr = "操作失败";
				if(regMap !=null && regMap.get("oprateMsg")!=null){
					errorStr = regMap.get("oprateMsg");
				}
				showMyMsgToast(0, errorStr);				
				if(regMap !=null && regMap.get("oprateMsg")!=null){
					Log.d(TAG,regMap.get("oprateMsg"));
				}else{
					Log.d(TAG,"失败1");
				}
			}
		}
	}

	
	/**
	 * 广播通知更新文章列表
	 */
	@SuppressLint("NewApi") private void toUpdateMyAccountNewsList() {
		// Uses the same action that the MsgReceiver registered in startSendArticleService filters
		// on. It is marked sendType "1", while the receiver starts an upload only for "0".
		Intent intent = new Intent("com.obdemex.meila.articleMsgReceiver");
		Bundle bundle = new Bundle();
		bundle.putString("sendType", "1");
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * 上传富文本图片
	 */
	private String uploadArticlePics() {

		String resultStr = "";
		Map<String, String> upLoadPicMap = new HashMap<String, String>();
		boolean result = true;
		try {
			HashMap<String, Object> hm = richText.getRichEditData();
			List<Map<String, Object>> dataContentList = (List<Map<String, Object>>) hm.get("appContentList");
			for (Map<String, Object> itemMap : dataContentList) {
				if (itemMap.get("itemType").equals("imgUrls")) {
					String picPath = String.valueOf(itemMap.get("itemContent"));
					if (upLoadPicMap.get(picPath) == null) {
						String json = UploadPicUtil.uploadFile(new File(
								picPath), BasePropertyUtil.USER_TOKEN_STR,
								BasePropertyUtil.userInfo.getId(), newsType,
								baseType, baseTypea, upGroupType, "0");
						try {
							Map backMap = userService
									.analysisUpPisBack(json);
							if (backMap != null) {

								String upId, upPath;
								upId = String.valueOf(backMap.get("upId"));
								upPath = String.valueOf(backMap.get("upPath"));

								itemMap.put("upId", upId);
								itemMap.put("upPath", upPath);
								itemMap.put("itemContent", upPath);
								upLoadPicMap.put(picPath, upId);
								upLoadPicMap.put(picPath + "_" + upId, upPath);

							} else {
								result = false;
							}
						} catch (JSONException e) {
							result = false;
							e.printStackTrace();
						}
					} else {
						itemMap.put("upId", upLoadPicMap.get(picPath));
						itemMap.put("upPath", upLoadPicMap.get(picPath) + "_"
								+ upLoadPicMap.get(picPath));
					}
				}
			}
			if (result) {
				resultStr = richText.getRichEditDataJson(hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	private void openCamera() {
		if (Build.VERSION.SDK_INT >= 23) {
			requestCameraPermission();
		} else {
			openCamera2();
		}
	}

	private void openCamera2(){
		try {
			// Creates the storage directory on first use. EXTRA_OUTPUT makes the camera write the
			// full-size image to mCameraImageFile, which onActivityResult then reads. If no app
			// can handle the capture, the exception is caught and nothing is started.
			File PHOTO_DIR = new File(mFileUtils.getStorageDirectory());
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			mCameraImageFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCameraImageFile);
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
		} catch (ActivityNotFoundException e) {

		}
	}
	
	private Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 用当前时间给取得的图片命名
	 * 
	 */
	private String getPhotoFileName() {
		// The quoted 'IMG' is a literal prefix and the pattern has one-second resolution, so
		// captures within the same second receive the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 选择图片后，获取图片的路径
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The multi-select request passes even when cancelled. In that case Bimp.drr holds the
		// empty list set in picSelMore2, and nothing is inserted.
		if (resultCode == RESULT_OK||requestCode==RICH_SEL_ADD_MOREPIC_BACK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// A captured photo goes into the body and also becomes the cover when no cover
				// exists yet.
				richText.insertImage(mCameraImageFile.getAbsolutePath());
				if (fmImgPath == null) {
					fmImgPath = mCameraImageFile.getAbsolutePath();
					insertFmImage(fmImgPath);
				}
			}else if (requestCode == REQUEST_CODE_FM_IMAGE) {
				// A cover picked explicitly replaces any current cover, because insertFmImage
				// overwrites fmImgPath.
				Uri uri = data.getData();
				insertFmImage(mFileUtils.getFilePathFromUri(uri));
			}else if(requestCode==RICH_SEL_ADD_MOREPIC_BACK){
				System.out.println("RICH_SEL_ADD_MOREPIC_BACK....");
				// The picker leaves its selection in the shared static Bimp.drr; loadingSelMoreOK
				// forwards it to the handler.
				ArrayList<String> list =(ArrayList<String>) Bimp.drr;
				loadingSelMoreOK(list);
			}
		}
	}
	
	/**
	 * 按封面区域的宽高比裁剪图片并设为封面背景
	 * 
	 * @param imagePath
	 */
	@SuppressLint("UseValueOf") public void insertFmImage(String imagePath) {
		// Crops the decoded image to the cover's aspect ratio around its vertical centre. Example:
		// layout 600×300, image 2000×1500. The sample size is 2000/600+1 = 4, giving a 500×375
		// bitmap. The target height is 500×300/600 = 250, and the start row is (375−250)/2 = 62.5,
		// truncated to 62. The crop is therefore 500×250. An image no taller than the target is
		// used whole. The layout must already be measured, because its width and height are used
		// as divisors.
		fmImgPath = imagePath;
		Bitmap bmp = getScaledBitmap(imagePath, mFmLayout.getWidth());
		// 等比缩放图片
		float nowPicHeightFloat =bmp.getWidth()*((float)mFmLayout.getHeight()/(float)mFmLayout.getWidth());
		int nowPicHeight = Float.valueOf(nowPicHeightFloat).intValue();
		float startImgFloat = ((float)bmp.getHeight()-nowPicHeight)/2.0F;
		int startImg = Float.valueOf(startImgFloat).intValue();
		Drawable drawable;
		if (bmp.getHeight()>nowPicHeight) {
			drawable = new BitmapDrawable(Bitmap.createBitmap( 
					bmp, 0, startImg, bmp.getWidth(), nowPicHeight));
		}else {
			drawable = new BitmapDrawable(bmp);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		}
		
		mFmLayout.setBackgroundDrawable(drawable);
	}
	
	/**
	 * 根据View(主要是ImageView)的宽度来等比例显示图片
	 * 
	 * @param filePath
	 * @param width
	 * @return
	 */
	private Bitmap getScaledBitmap(String filePath, int width) {
		
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Smallest whole divisor plus one. For example, 1800/600+1 = 4. This reduces memory when a
		// wide photo is decoded for a narrow view.
		if (options.outWidth > width) {
			sampleSize = options.outWidth / width + 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除掉SD卡中的临时文件
		mFileUtils.deleteRichTextImage();
	}

	private void showPopMenu() {
		View view = View.inflate(myContext, R.layout.popup_user_con_modify, null);
		final EditText con_realName_editText,con_tel_editText,con_qq_editText,con_address_editText;
		con_realName_editText =(EditText)view.findViewById(R.id.con_realName_editText);
		con_tel_editText = (EditText)view.findViewById(R.id.con_tel_editText);
		con_qq_editText = (EditText)view.findViewById(R.id.con_qq_editText);
		con_address_editText = (EditText)view.findViewById(R.id.con_address_editText);
		Button button_submit = (Button) view.findViewById(R.id.pop_button_submit);
		Button button_cancel = (Button) view.findViewById(R.id.pop_button_cancel);
		con_realName_editText.setText(mConRealNameShow.getText());
		con_tel_editText.setText(mConTelShow.getText());
		con_qq_editText.setText(mConQQShow.getText());
		con_address_editText.setText(mConAddressShow.getText());
		
		
		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure. Name, QQ and address must be
				// non-empty. The name must be 1–8 characters, the phone at most 11 and may be
				// empty, QQ 1–14, and the address 2–40. For example, the address "A" passes the
				// empty check but fails the 2–40 range. Only a full pass copies the values into
				// the display views and dismisses the popup.
				if("".equals(con_realName_editText.getText().toString())||"".equals(con_qq_editText.getText().toString())||"".equals(con_address_editText.getText().toString())){
					showMyMsgToast(0, "姓名、QQ、地址,不能为空！");
				}else{
					if(con_realName_editText.getText().length()<1||con_realName_editText.getText().length()>8){
						showMyMsgToast(0, "姓名 ：不超过8位");
					}else{
						if(con_tel_editText.getText().length()>11){
							showMyMsgToast(0, "电话 ：不超过11位");
						}else{
							if(con_qq_editText.getText().length()<1||con_qq_editText.getText().length()>14){
								showMyMsgToast(0, "QQ：长度不符合要求,数字过长");						
							}else{
								if(con_address_editText.getText().length()<2||con_address_editText.getText().length()>40){
									showMyMsgToast(0, "地址：长度不符合要求,长度过长。");
								}else{
									mConRealNameShow.setText(con_realName_editText.getText());
									mConTelShow.setText(con_tel_editText.getText());
									mConQQShow.setText(con_qq_editText.getText());
									mConAddressShow.setText(con_address_editText.getText());
									mpopupWindow.dismiss();
								}
							}
						}
					}
				}
			}
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_photo_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_photo_push_bottom_in));

		// The window is configured once. The content view is set on every call so the buttons'
		// listeners act on the edit texts just inflated.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		// The window appears at the bottom of the window that holds mTvNxfsModify and fills the
		// screen.
		mpopupWindow.showAtLocation(mTvNxfsModify, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	/**
	 * Confirmation dialog: 确定 closes the screen, and 取消 only dismisses the dialog.
	 */
	private void sysShowDialogMsgYesOrNo(String msg) {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle("我爱每一天，提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alert.show();
	}

	/**
	 *
	 * <p>
	 * 退出
	 */
	private void backActivity() {
		sysShowDialogMsgYesOrNo("确定退出编辑？");
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Consumes the back key's press so the confirmation dialog appears instead of the screen
		// closing straight away; all other key events pass to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	

	/*
	 * 相册多选
	 */
	public void picSelMore() { 
		// Same gating as selFmPic, but on a granted permission it leads to the multi-select album
		// picker.
		if (Build.VERSION.SDK_INT >= 23) {
			requestStoragePermission();
        }else{
        	picSelMore2();
        }
	}
	
	@SuppressLint("NewApi") 
	public void picSelMore3() {
		// When no rationale is due (first request or "don't ask again"), it shows an explanation
		// dialog and requests only on OK. When a rationale is due, it requests directly.
		if (Build.VERSION.SDK_INT >= 23) {
			int hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			      if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			    	  showMessageOKCancel(activity, "上传图片需要选择相册权限",
			          new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						requestStoragePermission();
					}
			          });
			        return;
			      }
			      requestStoragePermission();
			      return;
			    }
			picSelMore2();
        }else{
        	picSelMore2();
        }
	}
	
	public void picSelMore2(){  
    	//选择图片
		Bimp.drr = new ArrayList<String>();
		Intent picSelIntent = new Intent(activity, PicGroupSelActivity.class);
		picSelIntent.putExtra("activityTitile", "相册");
		picSelIntent.putExtra("selPicType", "1");
		startActivityForResult(picSelIntent,RICH_SEL_ADD_MOREPIC_BACK);
    }
	
	/*		
	 * 申请存储权限后选择封面图片
	 *		
	 */
	@SuppressLint("NewApi") 
	private void requestStoragePermissionSelFmPic() {
		// Once storage permission is granted, it goes straight to the cover picker; otherwise the
		// flow resumes in handleGrantResults under REQUEST_CODE_WRITE_EXTERNAL_STORAGE_SELFM.
		int hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					ArticleRichAddActivity.this,
					new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_CODE_WRITE_EXTERNAL_STORAGE_SELFM);
		} else {
			selFmPic2();
		}
	}

	@SuppressLint("NewApi") 
	private void requestCameraPermission() {
		// Only CAMERA is checked, but the request asks for both camera and storage, so the result
		// handler requires two grants.
		int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					ArticleRichAddActivity.this,
					new String[] { android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_CODE_CAMERA);
		} else {
			openCamera2();
		}
	}
	
	/*		
	 * 申请存储权限后进行相册多选
	 *		
	 */
	@SuppressLint("NewApi") 
	private void requestStoragePermission() {
		int hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					ArticleRichAddActivity.this,
					new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
		} else {
			picSelMore2();
		}
	}
	
	private void requestContactPermission2() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.WRITE_CONTACTS)) {
				Log.d("my...",
						"we should explain why we need this permission!");
			} else {
				// No explanation needed, we can request the permission.
				Log.d("my...", "we WRITE_CONTACTS permission!");
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.WRITE_CONTACTS },
						REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// The permission names are not consulted; the request code alone selects what to do next.
		handleGrantResults(requestCode, grantResults);
	}
	private void handleGrantResults(int requestCode, int[] grantResults) {
		if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
			// grantResults is indexed by the order of the requested permissions, and is empty when
			// the request was cancelled. The camera request asks for camera and storage, and both
			// must be granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission Granted
				picSelMore2();
			} else {
				// Permission Denied
				showMyMsgToast(0, "未能同意权限，将不能进行图片相关操作。");
			}
		}else if(requestCode == REQUEST_CODE_CAMERA){
			// Both entries must be granted: index 0 is CAMERA and index 1 is storage, in the order
			// requested.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				openCamera2();
			}else {
				// Permission Denied
				showMyMsgToast(0, "未能同意权限，将不能进行拍照相关操作。");				
			}
		}else if(requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_SELFM){
			// A granted storage permission resumes the cover pick that was waiting; a denial only
			// shows a toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				selFmPic2();
			}else {
				showMyMsgToast(0, "未能同意权限，将不能进行图片相关操作。");				
			}
		}
	}

	/**
	 * Cancel has no listener, so it just closes the dialog.
	 */
	private static void showMessageOKCancel(Activity context, String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * 异步加载数据
	 */
	public void loading() {
		// Walks Bimp.drr from index Bimp.max until the two are equal, processing one path per loop
		// pass.
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = USER_NXFS_SHOW2;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Bitmap bm = Bimp.revitionImageSize(path);
							Bimp.bmp.add(bm);
							
							// Keeps the file's base name without its directory or extension. For
							// example, "/a/b/photo1.jpg" gives "photo1", which is used to save the
							// resized bitmap.
							String newStr = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							FileUtilsSelPic.saveBitmap(bm, "" + newStr);
							
							Bimp.max += 1;
							Message message = new Message();
							message.what = RICH_SEL_ADD_MOREPIC;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	
	/**
	 * The thread only packs the list under "selpiclist", the key the RICH_SEL_ADD_MOREPIC case
	 * reads, and posts it to the handler.
	 */
	public void loadingSelMoreOK(final ArrayList<String> selpiclist) {
		new Thread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selpiclist", selpiclist);
				Message msg = new Message();
				msg.what = RICH_SEL_ADD_MOREPIC;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 * Built on the main thread as a field initializer, so it runs on the main looper. The worker
	 * threads in this class post their results here to touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case USER_NXFS_SHOW1:
				mNxfsShowAllLayout2.setVisibility(View.VISIBLE);
				mNxfsShowAllLayout1.setVisibility(View.GONE);
				noShowUserCon();
				break;
			case USER_NXFS_SHOW2:
				
				mNxfsShowAllLayout2.setVisibility(View.GONE);
				mNxfsShowAllLayout1.setVisibility(View.VISIBLE);
				mNxfsLayout.setVisibility(View.VISIBLE);
				noShowUserCon();
				break;
			// Shows a progress dialog and validates on a worker thread in this order: empty title,
			// empty body, then title length 2–30. For example, the title "A" passes the first two
			// checks and fails on length. The dialog is cancelled on every branch.
			case RICH_INFO_SUBMIT:
				final CustomProgressDialog dialog = new CustomProgressDialog(
						activity, "正在加载中", R.anim.frame);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						if ("".equals(mTitleEditText.getText().toString())) {
							showMyMsgToast(0, "标题不能为空！");
							dialog.cancel();
						} else if (richText == null
								|| richText.isRichEditDataEmpty()) {
							showMyMsgToast(0, "内容不能为空！");
							dialog.cancel();
						} else if (mTitleEditText.getText().toString()
								.length() < 2
								|| mTitleEditText.getText().toString()
										.length() > 30) {
							showMyMsgToast(0, "标题长度不合要求！");
							dialog.cancel();
						} else {
							showMyMsgToast(0, "正在发布，请等待...");
							// Because submitArticle runs on this worker, the synchronous upload
							// path keeps its network calls off the main thread.
							submitArticle();
							dialog.cancel();
						}
					}
				}).start();
				break;
			case RICH_SEL_ADD_MOREPIC:
					
					ArrayList<String> selpiclist = bundle
							.getStringArrayList("selpiclist");
					// Only the first path can become the cover, because insertFmImage sets
					// fmImgPath and the check fails for the rest. All paths are then inserted into
					// the body together.
					for( String picPath : selpiclist){
						//set fm img
						if (fmImgPath == null) {
							insertFmImage(picPath);
						}
					}
					richText.insertImageMore(selpiclist);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The receiver must be registered before startService. The service's reply broadcast carries
	 * the binder, and that reply is what triggers the upload. hmNow and articleInfoNow hold the
	 * payload until the receiver uses it. This screen finishes at once, so the receiver is kept by
	 * the application and unregisters itself once it has started the upload.
	 */
	private	void	startSendArticleService(){
		// Arms the receiver's one-shot guard before the service is started. The payload is built
		// exactly as in startSubmitArticleVer and travels both as intent extras and in the fields
		// the receiver reads.
		isSendArticle = true;
		msgReceiver = new MsgReceiver();  
        IntentFilter intentFilter=new IntentFilter();  
        intentFilter.addAction("com.obdemex.meila.articleMsgReceiver");  
        getApplicationContext().registerReceiver(msgReceiver, intentFilter); 
		Intent service = new Intent(myContext, MxArticleService.class);// 创建意图对象
		
		HashMap<String, Object> hm = richText.getRichEditData();
		if (fmImgPath != null) {
			Map<String,Object> aFaceImgMap = new LinkedHashMap<String,Object>();
			aFaceImgMap.put("itemIndex", 1);
			aFaceImgMap.put("itemType", "imgUrls");
			aFaceImgMap.put("itemContent", fmImgPath);
			hm.put("appBlogFaceImg", aFaceImgMap);
		}
		ArticleInfo articleInfo = new ArticleInfo();
		articleInfo.setBdType(newsType);
		articleInfo.setBdBaseType(baseType);
		articleInfo.setBdBaseTypea(baseTypea);
		articleInfo.setTitle(mTitleEditText.getText().toString());
		articleInfo.setContactUser(mConRealNameShow.getText().toString());
		articleInfo.setContactTel(mConTelShow.getText().toString());
		articleInfo.setContactAddress(mConAddressShow.getText().toString());
		articleInfo.setContactQQ(mConQQShow.getText().toString());
		service.putExtra("richContentMap", hm);
		service.putExtra("articleInfo", articleInfo);
		startService(service);
		// The receiver acts only after this marker is set.
		ServiceSwitch = "startService";
		hmNow = hm;
		articleInfoNow = articleInfo;
	}
	
	
	private	HashMap<String ,Object> hmNow;
	private	ArticleInfo articleInfoNow;
	private String ServiceSwitch = "";
    private MxArticleService media_service=null;
    
	private MsgReceiver msgReceiver;
	
	
	private  class MsgReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi") 
        @Override  
        public void onReceive(Context context, Intent intent) {
			// It needs three conditions: the marker, sendType "0" and the armed flag with a
			// payload present. Clearing isSendArticle before the thread starts stops a repeated
			// broadcast from starting a second upload. The payload fields are released once
			// startUpArticle returns.
			if(ServiceSwitch.equals("startService")){
				String sendType = intent.getExtras().getString("sendType");
				MxArticleService.MyBInder binder = (MxArticleService.MyBInder)intent.getExtras().getBinder("iBinder");
				media_service =  (MxArticleService) binder.getService();
				mBound = true;
				if(sendType.equals("0")){
					if(isSendArticle&&mBound&&hmNow!=null&&articleInfoNow!=null){
						isSendArticle = false;
						new Thread(new Runnable() {
							@Override
							public void run() {
								media_service.startUpArticle(hmNow,articleInfoNow);
								hmNow = null;
								articleInfoNow = null;
							}
						}).start();
						getApplicationContext().unregisterReceiver(this);
					}
				}
			}
        }  
	}
	
	
	private Boolean isSendArticle = false;
	   
	    private MThread mThread = null;
	    
	    /**
	     * Set when the receiver obtains the service from the broadcast binder, and checked
	     * together with isSendArticle before the upload starts.
	     */
	    private Boolean mBound=false;
	    private Boolean isPlayStatus = true;
	 
	    
	    
	    private class MThread implements Runnable{
            double progress;
            Thread t;
            Bundle data = new Bundle();
            int milliseconds = 100;
            boolean isPause = false;
            
            @Override
            public void run() {
                try {
                      synchronized (this) {
                          while (isPlayStatus) {
                              if (isPause) {//当前是否是暂停状态
                            	  Log.d("子线程","暂停");
                                  wait();
                              }
                              if (mBound) {//如果服务绑定成功
                            	  Log.d("子线程","进度");
                              }
                          }
                    }
                    Thread.sleep(milliseconds);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            public void start(){
                if (t == null) {
                    t = new Thread(this);
                    t.start();
                }
            }
            
            public void suspend(){
                isPause = true;
            }
            
            synchronized void resume(){
                isPause = false;
                notify();
            }
        }

}
