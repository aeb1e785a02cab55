/*
 * Runs a login screen with two routes: username/password and QQ sign-in through the Tencent SDK.
 * On success, both routes put the returned user and token into BasePropertyUtil's static fields,
 * save them with MeiLaSharedPreferencesUtil, open UserMainActivity and finish. Password login
 * calls UserService on a worker thread behind a progress dialog. The QQ route runs login, then
 * loginListener, then initOpenidAndToken, then updateUserInfo, then thiLoginOk, then
 * thiLoginHandle, which starts a worker that registers or logs in the QQ account and may upload
 * its avatar. onActivityResult must pass the SDK result on, or loginListener never fires.
 */
package com.obdemex.meila.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HtmlJsonContentUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.tool.NetWorkUtils;
import com.obdemex.meila.util.BaseStrImageUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message code that thiLoginOk puts in Message.what and that thiLoginHandle matches; it is the
	 * only case that handler acts on.
	 */
	private static final int COMPLETED_QQ = 1; 
	private TextView backTv;
	private TextView titleTv;
	private TextView regTv;
	private EditText mLogUserNameEdit;
	private EditText mLogPassEdit;
	private Button mLoginButton;
	private ImageButton thiImageBtnQQ;
	private TextView thiTvQQ;
	private String mLogUserName;
	private String mLogPassWord;

	/**
	 * Starts true because the field first shows a masked password; each tap on the eye icon flips
	 * it.
	 */
	private boolean isHidePwd = true; // 是否隐藏密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// activity is inherited and set before initView, because the click handlers and worker
		// threads use it for dialogs, navigation and finish.
		activity = this;

		// mTencent is static, so all instances of this screen share it; thiIntoLoginQQ recreates
		// it only if it is null.
		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
		initView();

	}

	private void initView() {
		backTv = (TextView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.title);
		regTv = (TextView) findViewById(R.id.login_tv_zc);
		regTv.setOnClickListener(this);

		backTv.setVisibility(View.GONE);
		titleTv.setText("我爱每一天");

		mLogUserNameEdit = (EditText) findViewById(R.id.logUsername_editText);
		mLogPassEdit = (EditText) findViewById(R.id.logpassword_editText);

		// Compound drawables come in left, top, right, bottom order, so index 2 is the closed-eye
		// icon; the layout must give the field a right drawable.
		final Drawable[] drawables = mLogPassEdit.getCompoundDrawables();
		final int eyeWidth = drawables[2].getBounds().width();
		final Drawable drawableEyeOpen = getResources().getDrawable(
				R.drawable.load_btn_eye_pre);
		// setCompoundDrawables uses each drawable's own bounds, so the open-eye icon copies the
		// closed icon's bounds to keep the same size and place.
		drawableEyeOpen.setBounds(drawables[2].getBounds());

		mLogPassEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The hit area is the strip from width minus icon width minus right padding up
					// to the right edge. For example, width 600, icon 48 and padding 20 give x
					// between 532 and 600.
					float et_pwdMinX = v.getWidth() - eyeWidth
							- mLogPassEdit.getPaddingRight();
					float et_pwdMaxX = v.getWidth();
					float et_pwdMinY = 0;
					float et_pwdMaxY = v.getHeight();
					float x = event.getX();
					float y = event.getY();
					if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY
							&& y < et_pwdMaxY) {
						isHidePwd = !isHidePwd;

						if (isHidePwd) { // hide
							mLogPassEdit.setCompoundDrawables(drawables[0],
									drawables[1], drawables[2], drawables[3]);
							mLogPassEdit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						} else { // show
							mLogPassEdit.setCompoundDrawables(drawables[0],
									drawables[1], drawableEyeOpen, drawables[3]);
							mLogPassEdit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						}
					}
				}

				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement keep working.
				return false;
			}
		});
		setEditTextHintColor(mLogUserNameEdit);
		setEditTextHintColor(mLogPassEdit);

		mLoginButton = (Button) findViewById(R.id.log_button);
		mLoginButton.setOnClickListener(this);
		findViewById(R.id.log_reg_button).setOnClickListener(this);
		thiImageBtnQQ = (ImageButton) this.findViewById(R.id.login_ib_qq);
		thiImageBtnQQ.setOnClickListener(this);
		thiTvQQ = (TextView) this.findViewById(R.id.login_tv_qq);
		thiTvQQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.log_button:
			// The dialog is shown on the UI thread, and the blocking network login runs on the new
			// thread below.
			final CustomProgressDialog dialog = new CustomProgressDialog(
					activity, "正在加载中", R.anim.frame);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					mLogUserName = mLogUserNameEdit.getText().toString();
					mLogPassWord = mLogPassEdit.getText().toString();
					// Checks run in order: an empty username gives the first message, and a
					// non-empty username with an empty password gives the second; only when both
					// are filled is the server called.
					if (TextUtils.isEmpty(mLogUserName)) {
						showMyMsgToast(COMPLETED, "用户名不能为空");
						dialog.cancel();
					} else if (!mLogUserName.equals("")
							&& mLogPassWord.equals("")) {
						showMyMsgToast(COMPLETED, "请输入用户名密码");
						dialog.cancel();
					} else {
						// A null user from getLoginUser2 is treated as a wrong username or
						// password.
						UserService userService = new UserService();
						UserInfo user = userService.getLoginUser2(mLogUserName,
								mLogPassWord);

						dialog.cancel();

						if (user == null) {
							showMyMsgToast(COMPLETED, "用户名或密码有误，请重新输入");
						} else {
							// The global user is set first, then the token, then saved
							// preferences, so the next screen can read all three.
							BasePropertyUtil.userInfo = user;

							showMyMsgToast(COMPLETED, "登陆成功！为您跳转");
							BasePropertyUtil.USER_TOKEN_STR = user
									.getTokenStr();
							MeiLaSharedPreferencesUtil
									.writeUserInfo(activity, mLogUserName,
											mLogPassWord, user.getTokenStr());
							// This path sends CLOSELOGINVIEW as well as SETLOGINPUSHTAG; the QQ
							// path sends only SETLOGINPUSHTAG.
							showMyMsgToast(CLOSELOGINVIEW, "登陆成功！为您跳转");
							showMyMsgToast(SETLOGINPUSHTAG, "登陆成功！");
							activity.startActivity(new Intent(activity,
									UserMainActivity.class));
							activity.finish();
						}
					}
				}
			}).start();
			break;
		case R.id.tixingset_btn:
			showMyMsgToast(SETTINGXINGTIME, "");
			break;
		// Opens registration but keeps the login screen on the back stack, unlike login_tv_zc
		// below, which finishes this screen.
		case R.id.log_reg_button:
			activity.startActivity(new Intent(activity,
					UserRegisterActivity.class));
			break;
		case R.id.login_tv_zc:
			activity.startActivity(new Intent(activity,
					MxUserRegActivity.class));
			this.finish();
			break;
		// The QQ icon and the QQ text label start the same login.
		case R.id.login_ib_qq:
			thiIntoLoginQQ();
			break;
		case R.id.login_tv_qq:
			thiIntoLoginQQ();
			break;
		}
	}

	// qq 登陆
	private static Tencent mTencent;
	private static final String mAppid = "YOUR_QQ_APP_ID"; // app_id
	private com.tencent.connect.UserInfo mInfo;

	private void thiIntoLoginQQ() {

		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid,
					this.getApplicationContext());
		}
		// Asks for the "all" scope; the SDK reports the outcome to loginListener, reached through
		// onActivityResult.
		mTencent.login(this, "all", loginListener);
	}

	/**
	 * Overrides only doComplete, so BaseUiListener has already dropped null and empty responses
	 * before this runs.
	 */
	IUiListener loginListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref",
					"AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the SDK so that loginListener's callbacks fire.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);

		// For this request code and the three listed result codes, the data goes to the SDK a
		// second time through handleResultData, with the same listener.
		if (requestCode == 10100) {
			if (resultCode == 10103 || resultCode == 10104
					|| resultCode == 11103) {
				Tencent.handleResultData(data, loginListener);
			}
		}
		return;
	}

	/**
	 * getString throws if a key is missing; the catch then swallows it, and no token or openid is
	 * set from this response.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) { // 登陆成功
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

	private void updateUserInfo() { // 获取用户昵称，头像
		// Runs only once initOpenidAndToken has made the session valid; otherwise the QQ route
		// stops here with no message.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					String openId = mTencent.getOpenId();
					// The login type "1" and the openid go forward to thiLoginOk, and the raw
					// profile response goes as the message object.
					thiLoginOk(COMPLETED_QQ, openId, "1", response);
				}

				@Override
				public void onCancel() {

				}

			};
			// The profile request uses the session's QQ token, and its result arrives in
			// onComplete above.
			mInfo = new com.tencent.connect.UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
				}
			} else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
			}
		}

	};

	/**
	 * Packs the openid and login type into the message bundle and the profile into obj, then hands
	 * off to thiLoginHandle, so the dialog is created on the handler's thread.
	 */
	private void thiLoginOk(int msgInt, String myMsgOpenId,
			String myMsgLogtinType, Object response) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsgOpenId", myMsgOpenId);
		bundle.putString("myMsgLogtinType", myMsgLogtinType);
		Message m = new Message();
		m.obj = response;
		m.setData(bundle);
		m.what = msgInt;
		thiLoginHandle.sendMessage(m);
	}

	final Handler thiLoginHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			final String myMsgOpenId = bundle.getString("myMsgOpenId");
			final String myMsgLogtinType = bundle.getString("myMsgLogtinType");

			switch (msg.what) {
			case COMPLETED_QQ:
				// The profile is cast to JSONObject and read later by the worker thread.
				final JSONObject response = (JSONObject) msg.obj;

				final CustomProgressDialog dialog = new CustomProgressDialog(
						activity, "正在加载中", R.anim.frame);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						// The nickname stays empty if the profile has none or reading it fails.
						String mUserName = "";
						try {
							// 获取QQ用户信息昵称
							if (response.has("nickname")) {
								mUserName = response.getString("nickname");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						UserService userService = new UserService();
						// Fixed values for a new account. sexStr changes to "0" only when gender
						// is exactly "男".
						String mBornDate = "1990-01-01";
						String regHight = "0";
						String sexStr = "1";
						String workSelId = "0";

						try {
							if (response.has("gender")
									&& response.getString("gender") != null
									&& response.getString("gender").equals(
											"男")) {
								sexStr = "0";
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						boolean isConnect = NetWorkUtils
								.checkEnable(UserLoginActivity.this.activity);
						String ipMsg = isConnect ? "有网" : "无网";
						ipMsg += " IP:" + NetWorkUtils.getIpAddress();
						ipMsg += " IP:"
								+ NetWorkUtils
										.getLocalIpAddress(UserLoginActivity.this.activity);
						ipMsg += " MAC:"
								+ NetWorkUtils
										.getLocalMac(UserLoginActivity.this.activity);
						ipMsg += " ID:"
								+ NetWorkUtils
										.findMyAndroidID(UserLoginActivity.this.activity);
						ipMsg += " MODEL:"
								+ NetWorkUtils
										.findMyAndroidModle(UserLoginActivity.this.activity);
						ipMsg += " VERSION:"
								+ NetWorkUtils
										.findMyAndroidVersion(UserLoginActivity.this.activity);

						// The province and city from this IP lookup feed the registration call
						// below.
						String IP = userService.getLoginUserIP();
						ipMsg += " IP:" + IP;
						Map<String, String> areaMap = userService
								.getLoginUserAreaName(IP);
						ipMsg += " area:" + areaMap;

						String mac = NetWorkUtils
								.getLocalMac(UserLoginActivity.this.activity);
						String mobileId = NetWorkUtils
								.findMyAndroidID(UserLoginActivity.this.activity);
						String modle = NetWorkUtils
								.findMyAndroidModle(UserLoginActivity.this.activity);
						String version = NetWorkUtils
								.findMyAndroidVersion(UserLoginActivity.this.activity);
						String mobileImei = NetWorkUtils
								.findMyAndroidIMEI(UserLoginActivity.this.activity);
						String mEmailNum = "";

						// The openid goes in both the second and the fourth argument, with an
						// empty email and the defaults above.
						UserInfo user = userService.thiRegAndLoginUser(
								myMsgLogtinType, myMsgOpenId, mUserName,
								myMsgOpenId, mEmailNum, mBornDate, regHight,
								areaMap.get("province"), areaMap.get("city"),
								sexStr, workSelId, mac, mobileId, modle,
								version, mobileImei);

						dialog.cancel();
						if (user == null) {
							showMyMsgToast(COMPLETED, "操作失败，请重新尝试或使用其它方式登录或注册");
						} else {
							BasePropertyUtil.userInfo = user;

							showMyMsgToast(COMPLETED, "登陆成功！为您跳转");
							BasePropertyUtil.USER_TOKEN_STR = user
									.getTokenStr();
							// Uses the five-argument writeUserInfo, saving the openid where
							// password login saves the password, plus the login type.
							MeiLaSharedPreferencesUtil.writeUserInfo(activity,
									user.getUserName(), myMsgOpenId,
									user.getTokenStr(), myMsgLogtinType);
							showMyMsgToast(SETLOGINPUSHTAG, "登陆成功！");
							activity.startActivity(new Intent(activity,
									UserMainActivity.class));
							activity.finish();
							// The null check comes before comparing with 0 so a null Integer is
							// never unboxed. The avatar upload then runs on this worker after the
							// screen has finished.
							if (user.getBrowse() != null
									&& user.getBrowse() == 0) {
								try {
									// get head pic
									String headpicstr = BaseStrImageUtil
											.encode(HtmlJsonContentUtil
													.getHttpPicBitmap(response
															.getString("figureurl_qq_2")));

									if (headpicstr != null
											&& headpicstr.length() > 100) {

										String tokenStr = BasePropertyUtil.USER_TOKEN_STR;
										String userId = BasePropertyUtil.userInfo
												.getId();
										Map<String, String> regMap = userService
												.appUpdateUserHeadPic(tokenStr,
														userId, headpicstr);

										// The cached user's picture fields change only when the
										// server returns both userSPic and userBPic.
										if (regMap.get("userSPic") != null
												&& regMap.get("userBPic") != null) {
											BasePropertyUtil.userInfo
													.setUserSPic(regMap
															.get("userSPic"));
											BasePropertyUtil.userInfo
													.setUserBPic(regMap
															.get("userBPic"));
										}
									}
								} catch (JSONException e) {
								}
							}

						}
					}
				}).start();
				break;
			}
		}
	};

	/**
	 * Logs every callback. onComplete filters out null and empty responses before calling
	 * doComplete, which subclasses override; errors and cancels are only logged.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Log.d("SDKQQAgentPref", "onComplete:");
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object, with length 0, counts as no result and does not reach
			// doComplete.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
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
