/*
 * Builds a SlidingMenu for the host activity: a left drawer with settings entries, plus a
 * right-hand login panel only when no user is logged in when the menu is built. Clicks from both
 * panels go to one onClick switch. Network work (login, avatar download) runs on plain threads,
 * and its results come back as Message codes posted to two Handlers. Those Handlers touch views
 * and dialogs on the thread that created this object. The static BasePropertyUtil.userInfo is the
 * shared login state that every step checks or sets.
 */
package com.obdemex.meila.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obdemex.meila.R;
import com.obdemex.meila.activity.ArticleDetailWebActivity;
import com.obdemex.meila.activity.ArticleMyCollectListActivity;
import com.obdemex.meila.activity.CustomProgressDialog;
import com.obdemex.meila.activity.SoftBzInfoActivity;
import com.obdemex.meila.activity.UserMainActivity;
import com.obdemex.meila.activity.UserRegisterActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.util.MxJsonUtil;
import com.obdemex.meila.util.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DrawerView implements View.OnClickListener {
	
	private RoundImageView headImageView;
	private TextView tv_userbrowse;
	private TextView tv_userscore;
	private Button mLogButton; 
	private Button mLogToRegButton;
	private EditText mLogPassEdit;
	private EditText mLogUserNameEdit;
	private String mLogUserName ;
	private String mLogPassWord ;
	private TextView tv_username;
	private SwitchButton night_mode_btn;
	private TextView night_mode_text;
	private RelativeLayout bz_btn;
	private RelativeLayout setting_btn;
	private RelativeLayout apphelp_btn;
	private RelativeLayout shareApp_btn;
	private RelativeLayout tixingSet_btn;
	private Intent mIntent;
	/**
	 * Written by the avatar download thread just before it posts COMPLETED_HEAD_PIC_UPDATE_UPDATE;
	 * the headPicHandle reads it when that message arrives.
	 */
	private Bitmap myHeadBitmap;
	private final Activity activity;
	
	/**
	 * Codes only mean something with their own Handler. The values 1 and 2 appear twice but never
	 * clash, because the head-picture codes go to headPicHandle and the rest go to msgHandle
	 * through showMyMsgToast.
	 */
	private static final int COMPLETED = 0;
	private static final int COMPLETED_HEAD_PIC_UPDATE_START = 1;
	private static final int COMPLETED_HEAD_PIC_UPDATE_UPDATE = 2;
	private static final int SYSALERT = 3;
	private static final int SETTINGXINGTIME = 2;
	private static final int CLOSELOGINVIEW = 1;
	private static final int SETLOGINPUSHTAG = 4;
	SlidingMenu slidingMenu;

	/**
	 * The Handler fields are built during construction with no Looper argument, so this must run
	 * on a thread with a Looper, normally the UI thread.
	 */
	public DrawerView(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * @return SlidingMenu对象
	 */
	public SlidingMenu initSlidingMenu() {
		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(activity);
		//判断是否已登陆
		if(BasePropertyUtil.userInfo != null){
			// Logged-in users get only the left drawer; the right login panel is never attached.
			slidingMenu.setMode(SlidingMenu.LEFT);
		}else{
			slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		}
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// setMenu and setSecondaryMenu must come before initView and initViewLog, whose
		// findViewById calls search the inflated menu layouts.
		slidingMenu.setMenu(R.layout.left_drawer_fragment);
		//未登陆状态
		if (BasePropertyUtil.userInfo == null) {
			slidingMenu.setSecondaryMenu(R.layout.profile_login_right);
			slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
			//未登陆状态下点击打开右侧个人中心页面
			slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				public void onOpened() {
					// Registered only when logged out at build time. It acts after a later login,
					// when the right panel is opened again with a non-empty saved token; it then
					// closes the menu and moves to UserMainActivity.
					if (slidingMenu.isSecondaryMenuShowing()) {
						if(BasePropertyUtil.userInfo != null){
							if(MeiLaSharedPreferencesUtil.readUserInfoTokenStr(activity) != null && !MeiLaSharedPreferencesUtil.readUserInfoTokenStr(activity).equals("")) {
								slidingMenu.showContent();
								activity.startActivity(new Intent(activity,UserMainActivity.class));
								activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} 
						}
					}
				}
			});
		}
		initView();
		// The login widgets exist only in the secondary layout, so they are looked up only in the
		// logged-out case. When logged in, mLogUserNameEdit and mLogPassEdit stay null, which is
		// why CLOSELOGINVIEW checks them.
		if(BasePropertyUtil.userInfo == null){
			initViewLog();
		}
		return slidingMenu;
	}
	
	/**
	 * @SlidingMenu页面构造
	 */
	private void initView() {
		//夜间模式
		night_mode_btn =  (SwitchButton)slidingMenu.findViewById(R.id.night_mode_btn);
		night_mode_text = (TextView)slidingMenu.findViewById(R.id.night_mode_text);
		
		// The listener is set before setChecked(false). setChecked only fires it on a real change,
		// so the explicit text set just below covers the case where the switch was already off.
		night_mode_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					night_mode_text.setText(activity.getResources().getString(R.string.action_night_mode));
				}else {
					night_mode_text.setText(activity.getResources().getString(R.string.action_day_mode));
				}
			}
		});
		//configure the SwitchButton  
		night_mode_btn.setChecked(false);
		if(night_mode_btn.isChecked()){
			night_mode_text.setText(activity.getResources().getString(R.string.action_night_mode));
		} else {
			night_mode_text.setText(activity.getResources().getString(R.string.action_day_mode));
		}
		
		bz_btn = (RelativeLayout)slidingMenu.findViewById(R.id.aboutmeixiu_btn);
		bz_btn.setOnClickListener(this);
		
		tixingSet_btn = (RelativeLayout)slidingMenu.findViewById(R.id.tixingset_btn);
		tixingSet_btn.setOnClickListener(this);
		
		shareApp_btn = (RelativeLayout)slidingMenu.findViewById(R.id.shareapp_btn);
		shareApp_btn.setOnClickListener(this);
		
		tv_username = (TextView)slidingMenu.findViewById(R.id.tv_username);
		tv_userbrowse = (TextView)slidingMenu.findViewById(R.id.tv_userbrowse);
		tv_userscore = (TextView)slidingMenu.findViewById(R.id.tv_userscore);
		//读取用户信息
		UserInfo userInfo = BasePropertyUtil.userInfo;
		//判断是否已登陆
		if(userInfo != null){
			// With no user the three text views keep whatever text the layout gives them.
			tv_username.setText(userInfo.getUserName());
			tv_userbrowse.setText("ID："+userInfo.getUserNo());
			tv_userscore.setText("人气："+userInfo.getBrowse());
		}
		
		// The default image shows until the background download in setTopHeadPic finishes, and it
		// stays if that download fails.
		headImageView = (RoundImageView)slidingMenu.findViewById(R.id.touxiang_roundimage);
		//默认头像
		headImageView.setImageResource(R.drawable.default_round_head);
		//设置头像图片
		setTopHeadPic();
		
		apphelp_btn = (RelativeLayout)slidingMenu.findViewById(R.id.apphelp_btn);
		apphelp_btn.setOnClickListener(this);
	}
	
	/**
	 * @更新头像
	 */
	public void setTopHeadPic () {
		// Downloads the avatar off the UI thread. Any exception, including a null picture name, is
		// printed and the default image stays.
		new Thread(new Runnable() {
			    public void run() {
				    try{
					if(BasePropertyUtil.userInfo != null){
						//获取头像图片名
						String spic = BasePropertyUtil.userInfo.getUserSPic();
						// The stored picture value is turned into a path by findPicUrlPath, then
						// joined to WEB_URL_HTML with a single slash.
						spic = MxJsonUtil.findPicUrlPath(spic);
						//生成图片链接
						String imageUrl = HttpUrlConnectionUtil.WEB_URL_HTML+"/"+spic;
						//调用下载方法
						returnBitMap(imageUrl);     
					}
				    }catch(Exception e){
					e.printStackTrace();   
				    }
			    }
		    }).start();
	}
	
	/**
	 * 根据图片url获取图片
	 */ 
	public Bitmap returnBitMap(ImageView headPicIv,String picUrl){
	     // Used by the COMPLETED_HEAD_PIC_UPDATE_START branch from its own thread. It sets the
	     // image directly on the given view instead of going through a Handler, and returns null
	     // when the stream cannot be decoded or an IOException occurs.
	     Bitmap bitmap = null;
	     try {
	         URL myFileUrl = new URL(picUrl);
	         HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
	         conn.setDoInput(true);
	         conn.connect();
	         InputStream is = conn.getInputStream();
	         bitmap = BitmapFactory.decodeStream(is);
	         is.close();
		 if(bitmap != null){
			 headPicIv.setImageBitmap(bitmap);
		 }
	     } catch (IOException e) {
	         e.printStackTrace();
	     }
	     return bitmap;
	}

	/**
	 * 根据图片url获取图片
	 */ 
	public Bitmap returnBitMap(String picUrl){
	     Bitmap bitmap = null;
	     try {
	         URL myFileUrl = new URL(picUrl);
	         HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
	         conn.setDoInput(true);
	         conn.connect();
	         InputStream is = conn.getInputStream();
	         bitmap = BitmapFactory.decodeStream(is);
	         is.close();
		 if(bitmap != null){
			 // decodeStream returns null for data it cannot decode; then no message is sent and
			 // the current image is kept. The bitmap is kept in a field because the Message
			 // carries only an empty Bundle.
			 myHeadBitmap = bitmap;
			 Bundle bundle = new Bundle();
			 Message message = new Message();
			 message.setData(bundle);
			 message.what = COMPLETED_HEAD_PIC_UPDATE_UPDATE;
			 headPicHandle.sendMessage(message);
		 }
	     } catch (IOException e) {
	         e.printStackTrace();
	     }
	     return bitmap;
	}
	
	/**
	 * @初始化登陆页面数据
	 */
	private void initViewLog() {
		// Only these two buttons are bound here; the left-drawer buttons were bound in initView.
		mIntent = new Intent();
		mLogPassEdit = (EditText) slidingMenu.findViewById(R.id.logpassword_editText);
		mLogUserNameEdit = (EditText) slidingMenu.findViewById(R.id.logUsername_editText);
		mLogButton = (Button) slidingMenu.findViewById(R.id.log_button);
		mLogButton.setOnClickListener(this);
		mLogToRegButton = (Button) slidingMenu.findViewById(R.id.log_reg_button);
		mLogToRegButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.log_button:{
			//开启进度条
			final CustomProgressDialog dialog = new CustomProgressDialog(activity, "正在加载中", R.anim.frame);
			dialog.show();
			new Thread(new Runnable() {			
				@Override
				public void run() {
					// Field values are copied to mLogUserName and mLogPassWord on the worker
					// thread, so the later writeUserInfo call saves exactly what was submitted.
					mLogUserName = mLogUserNameEdit.getText().toString();
					mLogPassWord = mLogPassEdit.getText().toString();
					// TextUtils.isEmpty treats null and "" alike. An empty name is rejected before
					// the password is checked, so the next branch only handles the case of a name
					// with no password.
					if (TextUtils.isEmpty(mLogUserName)) {
						showMyMsgToast(COMPLETED, "用户名不能为空");
						//关闭进度条
						dialog.cancel();
					} else if(!mLogUserName.equals("")&&mLogPassWord.equals("")){
						showMyMsgToast(COMPLETED, "请输入用户名密码");
						//关闭进度条
						dialog.cancel();
					} else {
						//登陆请求
						UserService userService = new UserService();
						// getLoginUser2 runs on this worker thread; the dialog is cancelled only
						// after it returns, whatever the result.
						UserInfo user = userService.getLoginUser2(mLogUserName, mLogPassWord);
						//关闭进度条
						dialog.cancel();
						if (user == null) {
							showMyMsgToast(COMPLETED, "用户名或密码有误，请重新输入");
						} else {
							// userInfo must be set before the SETLOGINPUSHTAG message is posted,
							// because msgHandle reads the occupation value and user number from
							// it.
							BasePropertyUtil.userInfo = user;
							showMyMsgToast(COMPLETED, "登陆成功！为您跳转");
							//更新tokenstr
							BasePropertyUtil.USER_TOKEN_STR = user.getTokenStr();
							//写入用户信息到本地文件
							MeiLaSharedPreferencesUtil.writeUserInfo(activity, mLogUserName,mLogPassWord, user.getTokenStr());
							// Clears both login fields through msgHandle so the next visit to the
							// panel starts empty.
							showMyMsgToast(CLOSELOGINVIEW, "登陆成功！为您跳转");
							//注册tag到百度推送总线
							showMyMsgToast(SETLOGINPUSHTAG, "登陆成功！");
							activity.startActivity(new Intent(activity,UserMainActivity.class));
							activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
				}
			}).start();
			break;
		}
		case R.id.tixingset_btn: {
			// 设置离线免打扰时间
			showMyMsgToast(SETTINGXINGTIME, "");
			break;
		}
		case R.id.shareapp_btn: {
			// 分享应用下载页
			Intent intent = new Intent(activity, ArticleDetailWebActivity.class);
			// The same download page is sent as both the share URL and the detail URL, together
			// with a title for the web page screen.
			intent.putExtra("com.obdemex.meila.mxAppShareUrl", "http://app-download.example/help/appdown.html");
			intent.putExtra("com.obdemex.meila.detailUrl", "http://app-download.example/help/appdown.html");
			intent.putExtra("com.obdemex.meila.detailTitle", "美修-手机客户端APP下载");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
		case R.id.apphelp_btn: {
			// 美修助手
			Intent intent_apphelp_btn = new Intent(activity, ArticleMyCollectListActivity.class);
			// The list screen is opened with requestType "1".
			intent_apphelp_btn.putExtra("com.obdemex.meila.requestType", "1");
			activity.startActivity(intent_apphelp_btn);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
		case R.id.aboutmeixiu_btn: {
			// 软件信息
			activity.startActivity(new Intent(activity, SoftBzInfoActivity.class));
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
		case R.id.log_reg_button:{
			//注册
			activity.startActivity(new Intent(activity, UserRegisterActivity.class));
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
		}
	}

	/** 接受子线程发送的数据,更新头像 */
	final Handler headPicHandle = new Handler() {
		public void handleMessage(Message msg) {
			// Only the what code is used here; the Bundle is not read.
			Bundle data = msg.getData();
			switch (msg.what) {
			case COMPLETED_HEAD_PIC_UPDATE_START: {
				try {// 启动图片下载的线程
					// This branch fetches with the raw picture name, without the findPicUrlPath
					// step used in setTopHeadPic, and hands the view to the two-argument
					// returnBitMap.
					new Thread(new Runnable() {
						public void run() {
							//读取用户信息
							if(BasePropertyUtil.userInfo != null){
								//获取头像图片名
								String spic = BasePropertyUtil.userInfo.getUserSPic();
								//生成图片链接
								String imageUrl = HttpUrlConnectionUtil.WEB_URL_HTML+"/"+spic;
								//调用下载方法
								returnBitMap(headImageView,imageUrl);     
							}
						}
					}).start();
				} catch (Exception e) {
				}
				break;
			}
			case COMPLETED_HEAD_PIC_UPDATE_UPDATE: {
				// Shows the bitmap saved by returnBitMap(String); the null check keeps the default
				// head image if nothing was stored.
				if(myHeadBitmap != null){
					headImageView.setImageBitmap(myHeadBitmap);
				}
				break;
			}
			}
		}
	};

	/* 更新UI */
	final Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Every code arrives with a "myMsg" string from showMyMsgToast, but only SYSALERT and
			// COMPLETED show it.
			String myMsg = data.getString("myMsg");
			switch (msg.what) {
			case SYSALERT: {
				AlertDialog ad = new AlertDialog.Builder(activity).setTitle("系统提示").setMessage(myMsg).setPositiveButton("确定", null).show();
				break;
			}
			case COMPLETED: {
				Toast.makeText(activity, myMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			case SETLOGINPUSHTAG: {
				// Four push tags are registered: the user's occupation value, two fixed strings
				// and the user number.
				List<String> tags = new ArrayList<String>();
				tags.add(BasePropertyUtil.userInfo.getOccuValue());
				tags.add("111");
				tags.add("-1");
				tags.add(BasePropertyUtil.userInfo.getUserNo());
				PushManager.setTags(activity.getApplicationContext(), tags);
				break;
			}
			case CLOSELOGINVIEW: {
				// 删除登陆页面内容，防止下次登陆时缓存出现
				if(mLogUserNameEdit != null){
					// Called after a successful login; the fields are null when the menu was built
					// while already logged in.
					mLogUserNameEdit.setText("");
				}
				if(mLogPassEdit != null){
					mLogPassEdit.setText("");
				}
				break;
			}
			case SETTINGXINGTIME: {
				// Runs on the Handler's thread, which the AlertDialog in setunDistur needs.
				setunDistur();
				break;
			}
			}
		}
	};

	/* 通过消息发送正文内容 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		// Lets worker threads ask for toasts, dialogs and view changes; the msgInt code picks the
		// msgHandle branch.
		Bundle dataBundle = new Bundle();
		dataBundle.putString("myMsg", myMsg);
		Message tempMsg = new Message();
		tempMsg.setData(dataBundle);
		tempMsg.what = msgInt;
		msgHandle.sendMessage(tempMsg);
	}

	/** 设置离线免打扰时段 */
	private void setunDistur() {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// show() is called first because the dialog's window content can only be replaced once it
		// exists; setContentView then swaps in the custom picker layout.
		window.setContentView(R.layout.bpush_setundistur_time);	
		final TimePicker start_picker =(TimePicker)window.findViewById(R.id.start_time_picker);
		final TimePicker end_picker =(TimePicker)window.findViewById(R.id.end_time_picker);
		start_picker.setIs24HourView(true);
		end_picker.setIs24HourView(true);
		
		//防止软键盘弹出
		start_picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// Blocking focus on the pickers' inner fields stops the soft keyboard from opening when
		// the dialog appears.
		end_picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		
		//set onclick listener to these button
		Button set = (Button)window.findViewById(R.id.btn_set);
		set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick (View v) {
				
				int startHour = start_picker.getCurrentHour();
				int startMinute = start_picker.getCurrentMinute();
				int endHour = end_picker.getCurrentHour();
				int endMinute = end_picker.getCurrentMinute();
				
				// All four values zero is read as turning the feature off. setNoDisturbMode below
				// still gets those zeros.
				if (startHour==0 && startMinute==0 && endHour==0 && endMinute==0) {
					showMyMsgToast(COMPLETED, "已取消 免打扰时段功能");
				} else if (startHour>endHour || (startHour==endHour && startMinute >endMinute) ) {
					// A start later than the end wraps past midnight. For example, 23:00 to 7:00
					// gives 23 > 7 and the message shows 23:0 and 7:0, since minutes are not
					// zero-padded. Equal start and end times fall to the same-day branch.
					showMyMsgToast(COMPLETED, "第一天的" + startHour +":"+startMinute +",第二天的" + endHour + ":" + endMinute);
				} else {
					showMyMsgToast(COMPLETED, startHour+":"+startMinute +"," + endHour + ":" + endMinute);
				}				
				// Called for every branch, so the chosen times, or the all-zero values, are always
				// passed to the push service before the dialog closes.
				PushManager.setNoDisturbMode(activity.getApplicationContext(), startHour, startMinute, endHour, endMinute);
				alertDialog.cancel();
			}
		});
		
		Button guide = (Button)window.findViewById(R.id.btn_guide);
		guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guide text goes through msgHandle as a SYSALERT, so it opens in a second
				// dialog over this one.
				String bpush_tisp = "设置免打扰时段。在免打扰时段内,没有消息提示。免打扰时段默认为第一天的23:00到第二天的7:00.\n";
				showMyMsgToast(SYSALERT, bpush_tisp);
			}
		});
		
		Button cancel = (Button)window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no quiet-hours setting is sent.
				alertDialog.cancel();
			}
		});
	}
}
