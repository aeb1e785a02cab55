/*
 * Settings screen that shows whether the signed-in account is linked to QQ and lets the user link
 * it, edit their profile, change their password or log out. On start, initData posts message 0 to
 * handler, which asks UserService for the link status on a worker thread and posts 1 or 2 back to
 * set the status label. Tapping the QQ row while unlinked starts Tencent login; loginListener
 * stores the token and openid, then fetches the QQ user info. thiLoginHandle then calls
 * addAppConnQQ on a worker thread and re-posts message 1 to refresh the label. isJoinQQ and
 * ruThiType are written by worker threads and read by click and handler code.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONObject;

// 设置
public class MxUserInfoSetActivity extends BaseActivity implements
		View.OnClickListener {


	private Context myContext;
	public static final int USER_REG_ZYSEL = 0;
	public static final int USER_ZYSEL_UPDATE = 1;
	public static final int USER_ZYSEL_UPDATE_AGAIN = 2;

	// 返回
	private TextView backTv;
	// 标题说明
	private TextView titleTv;

	private RelativeLayout grzlxg_rlayout;
	private RelativeLayout bdqq_rlayout;
	private TextView bdqq_show_tv;
	
	private RelativeLayout xgmm_rlayout;
	private RelativeLayout exit_rlayout;
	
	public UserService userService;
	private com.obdemex.meila.bean.UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the shared list of open activities; logout later calls
		// closeAllActivity.
		BasePropertyUtil.activityList.add(this);
		myContext = this;
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_userset);
		// activity comes from BaseActivity and is the context used by the click handlers and
		// thiLoginHandle.
		activity = this;
		userService = new UserService();
		initView();
	}

	public void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("设置");
		bdqq_show_tv = (TextView) findViewById(R.id.bdqq_show_tv);
		
		// Placeholder label until the status query in handler answers with 已关联, 未关联 or 请重试.
		bdqq_show_tv.setText("请稍等");
		bdqq_show_tv.setOnClickListener(this);
		grzlxg_rlayout = (RelativeLayout) findViewById(R.id.grzlxg_rlayout);
		grzlxg_rlayout.setOnClickListener(this);
		
		bdqq_rlayout = (RelativeLayout) findViewById(R.id.bdqq_rlayout);
		bdqq_rlayout.setOnClickListener(this);
		
		xgmm_rlayout = (RelativeLayout) findViewById(R.id.xgmm_rlayout);
		xgmm_rlayout.setOnClickListener(this);
		
		exit_rlayout = (RelativeLayout) findViewById(R.id.exit_rlayout);
		exit_rlayout.setOnClickListener(this);
		initData();
	}

	
	/**
	 * -1 means status not yet known, 1 linked, 2 not linked; only 2 lets a tap start QQ login.
	 */
	private Integer isJoinQQ = -1;
	
	private void initData() {
		userInfo = BasePropertyUtil.userInfo;
		
		// Accounts whose user type is "1" get no QQ row or divider, so they cannot start linking
		// from here.
		if (userInfo.getUserType() != null && userInfo.getUserType().equals("1")) {
			bdqq_rlayout.setVisibility(View.GONE);
			findViewById(R.id.bdqq_line_view).setVisibility(View.GONE);
		}
		// The status query is started through handler message 0 instead of calling the service
		// directly.
		final Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	/**
	 * Stays -1 until the status query parses it; the password row refuses to open while it is -1.
	 */
	private Integer ruThiType = -1;
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The service call blocks, so it runs off the main thread; only the label update
				// happens back on the handler.
				new Thread(new Runnable() {
					public void run() {
						userInfo = BasePropertyUtil.userInfo;
						Map<String, String> joinMap = userService
								.isJoinThiQQ(BasePropertyUtil.USER_TOKEN_STR,
										userInfo.getId());
						Message msg = new Message();
						// Success needs oprateType "0" and a non-null isJoinQQ, e.g. {oprateType
						// "0", isJoinQQ "0"} sets isJoinQQ to 2 and posts 1, so the label shows
						// 未关联.
						if (joinMap.get("oprateType") != null
								&& joinMap.get("oprateType").equals("0")) {
							if (joinMap.get("isJoinQQ") != null) {
								if (joinMap.get("isJoinQQ").equals("0")) {
									isJoinQQ = 2;
								} else if (joinMap.get("isJoinQQ").equals("1")) {
									isJoinQQ = 1;
								}
								// A missing or non-numeric ruThiType makes Integer.valueOf throw;
								// the exception is caught and ruThiType keeps its old value.
								try {
									ruThiType = Integer.valueOf(joinMap.get("ruThiType"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								msg.what = 1;
							} else {
								msg.what = 2;
							}
						} else {
							msg.what = 2;
						}
						handler.sendMessage(msg);
					};
				}).start();
				break;
			case 1:
				// An isJoinQQ value other than "0" or "1" leaves isJoinQQ unchanged, so the label
				// keeps its current text.
				if (isJoinQQ == 2) {
					bdqq_show_tv.setText("未关联");
				} else if(isJoinQQ == 1){
					bdqq_show_tv.setText("已关联");
				}
				break;
			case 2:
				bdqq_show_tv.setText("请重试");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@SuppressLint("ResourceAsColor") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzlxg_rlayout:
			activity.startActivity(new Intent(activity, MxUserInfoUpdateActivity.class));
			break;
		case R.id.bdqq_show_tv:
		// Label and row share one action, which does nothing once the account is linked or the
		// status is unknown.
		case R.id.bdqq_rlayout:
			if (isJoinQQ == 2) {
				thiIntoLoginQQ();
			}
			break;
		case R.id.xgmm_rlayout:
			if (ruThiType == -1) {
				showMyMsgToast(COMPLETED,"稍后再试");
				return;
			}
			// The password screen gets ruThiType as an Integer extra.
			Intent intent = new Intent(activity, MxUserPwdUpdateActivity.class);
			intent.putExtra("ruThiType", ruThiType);
			activity.startActivity(intent);
			break;
		case R.id.exit_rlayout:
			sysShowDialogMsgExit("确定是否退出用户？");
			break;
		case R.id.back:
			backActivity();
			break;
		}
	}
	
	private void sysShowDialogMsgExit(String msg) {
		AlertDialog alert = new AlertDialog.Builder(myContext)
				.setTitle("我爱每一天，提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the stored login, finishes this screen, opens the login screen,
						// then closes every registered activity.
						MeiLaSharedPreferencesUtil.userExit(myContext);
						
						Activity activity = (Activity)myContext;
						activity.finish();
						dialog.cancel();
						activity.startActivity(new Intent(activity, UserLoginActivity.class));
						BasePropertyUtil.closeAllActivity();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alert.show();
	}

	private void backActivity() {
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on ACTION_DOWN and finishes the screen; every other event goes
		// to the default dispatch.
		boolean myback = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			backActivity();
			myback = true;
		} else {
			myback = super.dispatchKeyEvent(event);
		}
		return myback;
	}

	
	
	/**
	 * Gets the QQ login result; BaseUiListener drops null or empty responses before doComplete
	 * runs.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	
	/**
	 * Static, so one Tencent instance is created on the first link attempt and reused by later
	 * screens.
	 */
	private static Tencent mTencent;
	private static final String mAppid = "YOUR_QQ_APP_ID";
	private UserInfo mInfo;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
				}
			} else if(msg.what == 1){
				Bitmap bitmap = (Bitmap)msg.obj;
			}
		}

	};
	
	/**
	 * getString throws on a missing key; the exception is swallowed, so no token is set and
	 * updateUserInfo then skips the info request.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	private void thiIntoLoginQQ() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid,  
					getApplicationContext());
		}
		// Requests the "all" scope and reports the outcome to loginListener.
		mTencent.login(this, "all", loginListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login activity result to the Tencent SDK so loginListener is called.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		// For this request code and these result codes, the data is also passed to
		// handleResultData.
		if (requestCode == 10100) {
			if (resultCode == 10103
					|| resultCode == 10104
					|| resultCode == 11103) {
				Tencent.handleResultData(data, loginListener);
			}
		}
	}

	private void updateUserInfo() {
		// Runs only once initOpenidAndToken has set a valid session.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					// The QQ user info response is passed on with message code 1 and login type
					// "1".
					String openId = mTencent.getOpenId();
					thiLoginOk(1, openId,"1",response);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	
	
	/**
	 * Packs the openid and login type into a Bundle and the raw response into obj, so
	 * thiLoginHandle receives them on the main thread.
	 */
	private void thiLoginOk(int msgInt, String myMsgOpenId, String myMsgLogtinType,
			Object response) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsgOpenId", myMsgOpenId);
		bundle.putString("myMsgLogtinType", myMsgLogtinType);
		Message m = new Message();
		m.obj = response;
		m.setData(bundle);
		m.what = msgInt;
		thiLoginHandle.sendMessage(m);
	}
	
	
	/**
	 * Code 1 shows a progress dialog and links the QQ openid to the current user on a worker
	 * thread; code 2 is ignored.
	 */
	final Handler thiLoginHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			final String myMsgOpenId = bundle.getString("myMsgOpenId");
			
			final String myMsgLogtinType = bundle.getString("myMsgLogtinType");
			switch (msg.what) {
			case 1:
				final JSONObject jb = (JSONObject) msg.obj;
				final CustomProgressDialog dialog=new CustomProgressDialog(activity, "正在加载中", R.anim.frame);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						String tokenStr = BasePropertyUtil.USER_TOKEN_STR;
						String userId = BasePropertyUtil.userInfo.getId();
						final String userType = BasePropertyUtil.userInfo.getUserType();
						Map<String, String> regMap = userService.addAppConnQQ(tokenStr,userId,userType,myMsgLogtinType,myMsgOpenId);
						Message msg = new Message();
						if (regMap.get("oprateType") != null
								&& regMap.get("oprateType").equals("0")) {
							// 关联成功
							showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
							// Marks the account linked before posting 1, so handler sets the label
							// to 已关联 and further taps stop starting QQ login.
							isJoinQQ = 1;
							
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
						}
						// The progress dialog is cancelled whether the link succeeded or failed.
						dialog.cancel();
					};
				}).start();
				break;
			case 2:
				break;
			}
		}
	};
	
	
	/**
	 * Base listener that logs every callback; subclasses override doComplete to act on a non-empty
	 * JSON response.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Log.d("SDKQQAgentPref", "onComplete:");
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "doComplete:");
		}

		@Override
		public void onError(UiError e) {
			Log.d("SDKQQAgentPref", "onError:");
		}

		@Override
		public void onCancel() {
			Log.d("SDKQQAgentPref", "onCancel:");
		}
	}

}
