/*
 * Splash screen that fades its layout in and, while the fade runs, starts two background loads.
 * One fetches the picture paths into a shared static list, once per process. The other starts the
 * push service, silently logs in again from stored credentials into the shared user fields, and
 * sets push tags. When the fade ends, a helper thread waits for the login thread and then, on the
 * UI thread, routes to login, institution setup or the main screen and closes the splash. The
 * login thread field is the shared state that ties the end of the fade to the end of the login.
 */
package com.obdemex.meila;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdemex.meila.activity.MxUserRegInstNextActivity;
import com.obdemex.meila.activity.UserMainActivity;
import com.obdemex.meila.activity.UserLoginActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.util.MlPushUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity {

	private Context myContext;
	private AlphaAnimation start_anima;
	/**
	 * Set in initMyPhoneUser, which onAnimationStart calls; onAnimationEnd joins it, so it must
	 * already be started when the fade ends.
	 */
	private Thread loadMyPhoneUserThread;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		// 图片加载器只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		initView();
		initData();
	}

	/**
	 * The 2000 ms fade from 0.3 to 1.0 alpha sets how long the splash stays up. Redirection
	 * happens when it has ended and the background login has finished.
	 */
	private void initData() {
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(2000);
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Both loads run on their own threads, so the fade is not blocked. redirectTo waits
				// for the login, not for the pictures.
				initMyPicsData();
				initMyPhoneUser();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Joining on the UI thread would freeze it, so a short-lived thread waits for the
				// login and then posts redirectTo back to the UI thread, where startActivity and
				// finish are called.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							loadMyPhoneUserThread.join();
						} catch (InterruptedException e) {
						}
						// An interrupt only cuts the wait short; redirection still happens,
						// possibly before the user fields are loaded.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								redirectTo();
							}
						});
					}
				}).start();
			}
		});
	}

	private void initView() {
	}

	/**
	 * Routing rules. Missing userInfo or an empty or null stored token goes to login. userType "1"
	 * with instCheckType other than "1" goes to institution setup. Every other logged-in case goes
	 * to UserMainActivity.
	 */
	private void redirectTo() {
		// 是否已登录
		if (BasePropertyUtil.userInfo == null
				|| MeiLaSharedPreferencesUtil.readUserInfoTokenStr(myContext) == null
				|| MeiLaSharedPreferencesUtil
						.readUserInfoTokenStr(myContext).equals("")) {
			startActivity(new Intent(getApplicationContext(),
					UserLoginActivity.class));
		} else {

			if (BasePropertyUtil.userInfo.getUserType() != null
					&& BasePropertyUtil.userInfo.getUserType().equals("1")) {
				if (BasePropertyUtil.userInfo.getInstCheckType() != null
						&& BasePropertyUtil.userInfo.getInstCheckType().equals(
								"1")) {
					startActivity(new Intent(getApplicationContext(),
							UserMainActivity.class));
				} else {
					// 去填写机构
					startActivity(new Intent(getApplicationContext(),
							MxUserRegInstNextActivity.class));
				}
			} else {
				startActivity(new Intent(getApplicationContext(),
						UserMainActivity.class));
			}

		}

		// Finishing removes the splash in every branch, so Back from the next screen does not
		// return to it.
		finish();
	}

	// 加载精品图片
	private void initMyPicsData() {
		Thread myPicsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化数据
				if (BasePropertyUtil.goodPicsList == null) {
					String jsonUrl_goodpics = HttpUrlConnectionUtil.WEB_URL
							+ "/appNews/showPisGoodList.do";
					BasePropertyUtil.goodPicsList = resultJsonForGoodPics(jsonUrl_goodpics);
				}
			}
		});
		myPicsThread.start();

	}

	// 加载用户信息
	private void initMyPhoneUser() {
		loadMyPhoneUserThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化百度push
				PushManager.startWork(getApplicationContext(),
						0,
						MlPushUtil.getMetaValue(Welcome.this, "api_key"));
				// 重新设置推送标签
				List<String> tags = new ArrayList<String>();

				// With no stored token the re-login is skipped and only the two fixed tags are
				// set.
				if (MeiLaSharedPreferencesUtil
						.readUserInfoTokenStr(myContext) != null
						&& !MeiLaSharedPreferencesUtil.readUserInfoTokenStr(
								myContext).equals("")) {
					// 登录
					UserService userService = new UserService();
					UserInfo userLoadInfo = null;
					// A stored third-party login type other than "0" selects the QQ route, which
					// is passed that type and the stored password; a null or "0" type uses the
					// username and password route.
					if (MeiLaSharedPreferencesUtil
							.readUserInfoThiLoginType(myContext) != null
							&& !MeiLaSharedPreferencesUtil
									.readUserInfoThiLoginType(myContext).equals(
											"0")) {
						// QQ登录
						userLoadInfo = userService
								.userLoginThiQQ(
										MeiLaSharedPreferencesUtil
												.readUserInfoThiLoginType(myContext),
										MeiLaSharedPreferencesUtil
												.readUserInfoPassWord(myContext));
					} else {
						// 普通登录
						userLoadInfo = userService
								.getLoginUser2(
										MeiLaSharedPreferencesUtil
												.readUserInfoUserName(myContext),
										MeiLaSharedPreferencesUtil
												.readUserInfoPassWord(myContext));
					}
					// On a failed login the shared user fields keep their earlier values and no
					// user tags are added, so redirectTo judges by whatever userInfo already held.
					if (userLoadInfo != null) {
						BasePropertyUtil.userInfo = userLoadInfo;
						if (userLoadInfo != null)
							BasePropertyUtil.USER_TOKEN_STR = userLoadInfo
									.getTokenStr();
						tags.add(BasePropertyUtil.userInfo.getOccuValue());
						tags.add(BasePropertyUtil.userInfo.getUserNo());

					}

				}
				// These two fixed tags are added in every case, after the occupation and
				// user-number tags when login succeeded, so setTags receives either two or four
				// entries.
				tags.add("111");
				tags.add("-1");
				PushManager.setTags(getApplicationContext(), tags);

			}
		});
		loadMyPhoneUserThread.start();

	}

	/**
	 * Any failure to read or parse is printed and the empty list is returned, so callers never get
	 * null.
	 */
	private static List<String> resultJsonForGoodPics(String url) {
		// 查询精品图片数据
		List<String> listpics = new ArrayList<String>();
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(url);

			listpics = AnalysisForGoodPics(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listpics;
	}

	/**
	 * The response is wrapped in brackets so that it parses as a one-element array whose first
	 * object holds appNewsTitleList, and each element is stored in its string form. For example,
	 * an appNewsTitleList with three paths gives a three-entry list. A missing key throws
	 * JSONException back to the caller before the loop is reached.
	 */
	private static List<String> AnalysisForGoodPics(String jsonStr)
			throws JSONException {
		List<String> sudokuList = new ArrayList<String>();
		jsonStr = "[" + jsonStr + "]";
		JSONArray sudokuArray = new JSONArray(jsonStr);
		JSONObject object = sudokuArray.getJSONObject(0);
		JSONArray picsArray = object.getJSONArray("appNewsTitleList");
		List<String> picList = new ArrayList<String>();
		String picStrPath = "upload/20150903/54e9ebec8fc7_face.jpg";

		try {
			if (picsArray != null && picsArray.length() > 0) {
				for (int j = 0; j < picsArray.length(); j++) {

					picList.add(String.valueOf(picsArray.get(j)));
				}
				return picList;
			}
		} catch (Exception e) {
			// If reading an element fails, the default path is added 50 times after any entries
			// that were already added.
			for (int i = 0; i < 50; i++) {
				picList.add(picStrPath);
			}
		}

		return picList;

	}

}
