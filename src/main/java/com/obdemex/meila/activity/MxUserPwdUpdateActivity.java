/*
 * Password-change screen: it checks two new-password entries, sends the change to UserService off
 * the main thread, and on success logs the user out and opens the login screen. A tap on the
 * submit text posts a SUBMIT message to handler, whose case shows a progress dialog and starts a
 * worker thread. A successful reply makes the worker post a LOGIN message back to the same
 * handler, which opens the confirm dialog. The ruThiType intent extra decides whether email and
 * user name are editable and whether the old-password row is shown. Each password field gets an
 * eye icon that toggles masking when tapped.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.util.RoundImageView;
import com.obdemex.meila.view.WorkPickerView;

import java.util.List;
import java.util.Map;

public class MxUserPwdUpdateActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message codes for handler: SUBMIT starts the worker, LOGIN shows the re-login dialog once
	 * the change has succeeded.
	 */
	public static final int USER_USER_PWD_UPDATE_SUBMIT = 1;
	public static final int USER_USER_PWD_UPDATE_LOGIN = 2;

	private EditText oldpwd_editText;
	private EditText newpwd_editText;
	private EditText newpwd2_editText;

	private TextView backTv;
	private TextView titleTv;
	private TextView rightTv;

	private LinearLayout firsttisi_llayout;
	private EditText email_editText;
	private EditText username_editText;
	private Context myContext;
	private View oldpwd_line_view;
	private RelativeLayout oldpwd_rlayout;
	private UserInfo userInfo;

	/**
	 * Read from the intent in initView; 1 selects the third-party-login layout, and any other
	 * value, including the default 0, selects the normal one.
	 */
	private Integer ruThiType;

	// 定义WorkPickerView对象
	private WorkPickerView pickerView;

	public List<String> workListLable;
	public List<String> workListValue;

	public Spinner spinner;

	private String workSelLable;
	private String workSelValue;
	private View selGsLine;
	private View selGrLine;
	private RelativeLayout sex_rlayout;
	private TextView sex_show_tv;
	private RelativeLayout age_rlayout;
	private TextView age_show_tv;
	private TextView age_tv;
	private RelativeLayout grjs_rlayout;
	private TextView grjs_show_tv;
	private RelativeLayout realname_rlayout;
	private TextView realname_show_tv;
	private RelativeLayout tel_rlayout;
	private TextView tel_show_tv;
	private RelativeLayout qq_rlayout;
	private TextView qq_show_tv;
	private RelativeLayout address_rlayout;
	private TextView address_show_tv;
	private TextView grTv;
	private TextView gsTv;
	private RoundImageView headImageView;
	private RelativeLayout zy_rlayout;
	private TextView zy_show_tv;
	private TextView zy_tv;
	private TextView username_show_tv;

	public UserService userService;
	private String sexSelLable;
	private String sexSelValue;

	private int mYear;
	private int mMonth;
	private int mDay;

	private static final int DATE_DIALOG_ID = 1;

	private static final int SHOW_DATAPICK = 0;

	private EditText showDate = null;

	public Handler mMainHandler;

	private Integer regType = 0;

	/**
	 * Recomputed from the tapped field's current transformation on every eye tap, so sharing it
	 * across the three fields does not mix their states.
	 */
	private boolean isHidePwd = true;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this instance in the shared activity list held by BasePropertyUtil, which
		// closeAllActivity is later called on.
		BasePropertyUtil.activityList.add(this);

		myContext = this;

		// The no-title feature must be requested before setContentView; Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userpwdupdate);
		// The inherited activity field is the context later used for the progress dialog and the
		// alert builder.
		activity = this;

		userService = new UserService();
		initView();
	}

	// 初始化数据
	public void initView() {

		// Falls back to 0 when the extra is absent, which selects the normal branch below.
		ruThiType = getIntent().getIntExtra("ruThiType", 0);

		firsttisi_llayout = (LinearLayout) findViewById(R.id.firsttisi_llayout);

		oldpwd_line_view = findViewById(R.id.oldpwd_line_view);
		oldpwd_rlayout = (RelativeLayout) findViewById(R.id.oldpwd_rlayout);

		email_editText = (EditText) findViewById(R.id.email_editText);
		username_editText = (EditText) findViewById(R.id.username_editText);

		// In the third-party case only the hint block is made visible; email and user name stay
		// editable, and the old-password row's visibility is not changed here.
		if (ruThiType == 1)// 第3方登陆来的
		{
			firsttisi_llayout.setVisibility(View.VISIBLE);
		} else {
			// TYPE_NULL plus grey text makes these fields read-only in the normal case.
			email_editText.setInputType(InputType.TYPE_NULL);
			email_editText.setTextColor(Color.GRAY);

			username_editText.setInputType(InputType.TYPE_NULL);
			username_editText.setTextColor(Color.GRAY);

			oldpwd_line_view.setVisibility(View.VISIBLE);
			oldpwd_rlayout.setVisibility(View.VISIBLE);

			// initData reads BasePropertyUtil.userInfo without a null check, so a logged-in user
			// must already be stored when this branch runs.
			initData();
		}

		oldpwd_editText = (EditText) findViewById(R.id.oldpwd_editText);
		newpwd_editText = (EditText) findViewById(R.id.newpwd_editText);
		newpwd2_editText = (EditText) findViewById(R.id.newpwd2_editText);

		// showEyePwd reads each field's right compound drawable, so every one of these fields
		// needs one set in the layout.
		showEyePwd(oldpwd_editText);
		showEyePwd(newpwd_editText);
		showEyePwd(newpwd2_editText);

		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("修改密码");

		rightTv = (TextView) findViewById(R.id.right_text);
		rightTv.setOnClickListener(this);
		rightTv.setText("提交");
		rightTv.setVisibility(View.VISIBLE);

	}

	private void initData() {

		// Only this path fills the userInfo field; the submit worker reads
		// BasePropertyUtil.userInfo directly instead.
		userInfo = BasePropertyUtil.userInfo;

		email_editText.setText(userInfo.getEmail());

		username_editText.setText(userInfo.getUserName());

	}

	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			backActivity();
			break;
		case R.id.right_text:
			submitUpdatePwd();
			break;
		}
	}

	private void submitUpdatePwd() {

		// Submission goes through handler so the dialog and thread start from handleMessage on the
		// thread the handler was created on.
		Message msg = new Message();
		msg.what = USER_USER_PWD_UPDATE_SUBMIT;
		handler.sendMessage(msg);

	}

	/*
	 * 提交修改密码及重新登录提示
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) { // 消息类型
			case USER_USER_PWD_UPDATE_SUBMIT:

				// Shown on the handler's thread before the worker starts; each branch in the
				// worker cancels it.
				final CustomProgressDialog dialog = new CustomProgressDialog(activity, "正在加载中",
						R.anim.frame);
				dialog.show();

				new Thread(new Runnable() {
					public void run() {

						String newpwdStr = newpwd_editText.getText().toString();
						String newpwdStr2 = newpwd2_editText.getText()
								.toString();

						// Only the length is tested: "abc12" (5) fails, "abc123" (6) passes, and
						// 17 characters fail. The content is sent as typed.
						if (newpwdStr.length() >= 6 && newpwdStr.length() <= 16) {
							if (!newpwdStr.equals(newpwdStr2)) {
								showMyMsgToast(COMPLETED, "密码和确认密码不一致！");
								dialog.cancel();
							} else {

								// When no user is stored, nothing is sent and no toast appears;
								// the dialog is still cancelled below.
								if (BasePropertyUtil.userInfo != null) {

									String tokenStr = BasePropertyUtil.USER_TOKEN_STR;
									String userId = BasePropertyUtil.userInfo
											.getId();
									String userType = BasePropertyUtil.userInfo
											.getUserType();
									// Concatenating an empty string turns the value into text, and
									// a null reference becomes the string "null".
									String thiLoginType = BasePropertyUtil.userInfo
											.getThiLoginType() + "";
									String thiOpenId = BasePropertyUtil.userInfo
											.getThiOpenId();

									Map<String, String> regMap = userService
											.updateAppPwdAndName(
													tokenStr,
													userId,
													userType,
													username_editText
															.getText()
															.toString(),
													email_editText.getText()
															.toString(),
													oldpwd_editText.getText()
															.toString(),
													newpwd_editText.getText()
															.toString(),
													thiLoginType,
													thiOpenId);

									// A new Message is built here; it shadows handleMessage's own
									// parameter, which is still being dispatched.
									Message msg = new Message();

									// Success means the key oprateType is exactly "0". A missing
									// key or any other value takes the failure branch, and both
									// branches toast the server's oprateMsg.
									if (regMap.get("oprateType") != null
											&& regMap.get("oprateType").equals(
													"0")) {

										showMyMsgToast(COMPLETED,
												regMap.get("oprateMsg"));

										// Shows the re-login dialog on the main thread after a
										// successful change.
										msg.what = USER_USER_PWD_UPDATE_LOGIN;
										handler.sendMessage(msg);

									} else {
										showMyMsgToast(COMPLETED,
												regMap.get("oprateMsg"));
									}

								}

								dialog.cancel();
							}
						} else {
							showMyMsgToast(COMPLETED, "密码：数字、字母，区分大小写6 ~ 16个字符");
							dialog.cancel();
						}
					}
				}).start();

				break;
			case USER_USER_PWD_UPDATE_LOGIN:

				// The dialog's confirm button ends the session, so this case is reached only after
				// a successful change.
				sysShowDialogMsg("需要重新登录");

				break;

			}
			super.handleMessage(msg);
		}
	};

	private void backActivity() {
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of BACK is consumed and finishes the screen; every other key event
		// goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				backActivity();
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/*
	 * 系统提示框
	 */
	private void sysShowDialogMsg(String msg) {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle("我爱每一天，提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The stored login is cleared before anything is closed, so the login
						// screen opens with no saved session.
						MeiLaSharedPreferencesUtil.userExit(myContext);

						// 关闭所有activity
						Activity activity = (Activity) myContext;

						activity.finish();

						dialog.cancel();

						// The login activity is started from this activity before closeAllActivity
						// is called.
						activity.startActivity(new Intent(activity,
								UserLoginActivity.class));

						BasePropertyUtil.closeAllActivity();

					}
				}).create();

		alert.show();
	}

	private void showEyePwd(final EditText mLogPassEdit) {

		// getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
		// the closed-eye icon at the right edge.
		final Drawable[] drawables = mLogPassEdit.getCompoundDrawables();

		final int eyeWidth = drawables[2].getBounds().width();

		final Drawable drawableEyeOpen = getResources().getDrawable(
				R.drawable.load_btn_eye_pre);
		// setCompoundDrawables draws each drawable at its own bounds, so the open-eye icon copies
		// the closed one's bounds to keep the same size and place.
		drawableEyeOpen.setBounds(drawables[2].getBounds());

		mLogPassEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The hit zone is the icon's strip at the right. For example, width 600,
					// eyeWidth 48 and paddingRight 20 give x between 532 and 600 over the full
					// height.
					float et_pwdMinX = v.getWidth() - eyeWidth
							- mLogPassEdit.getPaddingRight();
					float et_pwdMaxX = v.getWidth();
					float et_pwdMinY = 0;
					float et_pwdMaxY = v.getHeight();
					float x = event.getX();
					float y = event.getY();
					if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY
							&& y < et_pwdMaxY) {

						// Each field flips its own state: it is hidden next if it is shown now.
						isHidePwd = !(mLogPassEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
						if (isHidePwd) { // 密码不可见状态

							mLogPassEdit.setCompoundDrawables(drawables[0],
									drawables[1], drawables[2], drawables[3]);
							mLogPassEdit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());

						} else { // 密码可见状态

							mLogPassEdit.setCompoundDrawables(drawables[0],
									drawables[1], drawableEyeOpen, drawables[3]);
							mLogPassEdit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());

						}
					}
				}
				// Returning false lets the EditText still handle the same touch for focus and
				// cursor placement.
				return false;
			}

		});

	}
}
