/*
 * Runs the logged-in user's main screen: a sliding side menu, two radio tab groups that swap
 * fragments into android.R.id.tabcontent, and a full-screen popup for publishing and signing in.
 * Tab listeners create each list fragment once, give it a Bundle of string type codes, and pass
 * the cached instance to replaceFragment on later selections. The popup content is inflated anew
 * on each open but hosted in one reused PopupWindow. Signing in calls UserService on a worker
 * thread, and an oprateType of "0" is passed back through msgHandleSign, which updates the shared
 * UserInfo and the popup's sign label on the main thread.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.fragment.MxAccountfragment;
import com.obdemex.meila.fragment.MyCommentWebFragment;
import com.obdemex.meila.fragment.NewsFindJobListFragment;
import com.obdemex.meila.fragment.NewsMyCollectListFragment;
import com.obdemex.meila.fragment.NewsPsSendListFragment;
import com.obdemex.meila.fragment.NewsRadioListFragment;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.view.DrawerView;

import java.util.Map;

/**
 * 用户主界面
 * 
 */
public class UserMainActivity extends BaseActivity {

	/**
	 * Null before the first onCreate and after onDestroy, so any code posting to it has to check
	 * for null first.
	 */
	public static Handler mMainHandler;

	private MyCommentWebFragment myCommentWebFragment;

	private NewsFindJobListFragment newsFindJobListFragment;

	/**
	 * Shared by the radio_service tab and the mx_myuser_button_read tab; whichever runs first
	 * builds it, and both build the same arguments (bdType "4", fType "2").
	 */
	private NewsRadioListFragment newsRadioListFragment;

	/**
	 * A second NewsRadioListFragment kept apart from newsRadioListFragment, so the radio_ask tab
	 * gets its own arguments (bdType "19") and its own instance.
	 */
	private NewsRadioListFragment newsAskListFragment;

	private NewsPsSendListFragment newsPsSendListFragment;

	private NewsMyCollectListFragment newsMyCollectListFragment;

	public View mMainView;
	private RadioGroup mMainRadioGroup;
	private RadioGroup mMXUserHomeRadioGroup;

	/**
	 * Overwritten on every begin, so it only ever holds the most recent transaction.
	 */
	private FragmentTransaction transaction;

	/**
	 * Assigned in onCreate only on a fresh start; the tab listeners and the UPDATE_MAIN_PAGE
	 * handler create it whenever it is still null.
	 */
	private MxAccountfragment mAccountFragment;

	/**
	 * Created on the first showPopMenu and reused afterwards; the listeners dismiss it, so they
	 * rely on showPopMenu having run at least once.
	 */
	private PopupWindow mpopupWindow;

	private Context myContext;


	private SharedPreferences mPreferences;

	private RadioButton addArtivleRb;

	private ImageButton ibAddArticle;

	// 签到按钮
	private LinearLayout ll_qd;

	// 签到
	private TextView tv_qd;

	/**
	 * The what code that msgHandleSign handles; showMyMsgToastSign sends it for the oprateType "0"
	 * sign outcome.
	 */
	private static final int COMPLETED_TODAY_SIGN = 5;

	/*
	 * 记录退出时间
	 */
	private long exitTime = 0;

	/**
	 * setContentView must come before every findViewById below, and updatePage assigns
	 * mMainHandler before the initial fragment transaction is committed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

		// 左侧菜单
		new DrawerView(this).initSlidingMenu();

		// Kept so the anonymous listeners and handlers can build Intents, dialogs and toasts with
		// this activity as context.
		myContext = this;

		activity = this;

		// 弹出菜单的定位视图
		mMainView = new View(this);

		// 创建主页面消息处理器
		updatePage();

		// 添加默认fragment (a recreated activity keeps the restored one)
		if (savedInstanceState == null) {
			transaction = getFragmentManager().beginTransaction();
			mAccountFragment = new MxAccountfragment();
			transaction.add(android.R.id.tabcontent, mAccountFragment);
			transaction.commit();
		}

		mPreferences = getSharedPreferences("userInfo",
				MODE_APPEND);

		// 获取标签组
		mMainRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// 设置切换卡选择事件
		mMainRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

		// 获取发布按钮
		addArtivleRb = (RadioButton) findViewById(R.id.radio_add_article);
		// 设置发布按钮点击事件
		addArtivleRb.setOnClickListener(fbMenuOnClickListener);

		ibAddArticle = (ImageButton) findViewById(R.id.mx_myuser_button_add);
		ibAddArticle.setOnClickListener(fbMenuOnClickListener);

		// 获取我的美拉标签组
		mMXUserHomeRadioGroup = (RadioGroup) findViewById(R.id.rg_mx_myuser_button_home);
		mMXUserHomeRadioGroup.setOnCheckedChangeListener(mxUserCheckedChangeListener);

	}

	/**
	 * 创建主页面消息处理器，收到291时确保首页fragment存在
	 */

	public void updatePage() {
		// Static, so any class can post to the current activity's handler. Each onCreate replaces
		// it and onDestroy clears it.
		mMainHandler = new Handler() {
			// For UPDATE_MAIN_PAGE this only makes sure the instance exists; nothing is committed,
			// so the fragment is shown only when a home tab later calls replaceFragment. Any other
			// what code is ignored.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BasePropertyUtil.UPDATE_MAIN_PAGE:
					if (mAccountFragment == null) {
						mAccountFragment = new MxAccountfragment();
					}
					break;
				}
			}
		};
	}

	/**
	 * Swaps out whatever occupies tabcontent without adding a back stack entry, so Back does not
	 * return to the previous tab. A cached instance passed here keeps the arguments it got on
	 * first creation.
	 */
	public void replaceFragment(Fragment fragment) {
		transaction = getFragmentManager().beginTransaction();
		transaction.replace(android.R.id.tabcontent, fragment);
		transaction.commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the static field from pointing at the handler of this destroyed activity.
		mMainHandler = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Each fragment case builds its Bundle only when the cached field is null; later selections of
	 * the same tab reuse the instance and its arguments unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// 切换到首页
			case R.id.radio_home:
				if (mAccountFragment == null) {
					mAccountFragment = new MxAccountfragment();
				}

				replaceFragment(mAccountFragment);

				break;
			case R.id.radio_mintao:
				// 切换到找工作
				if (newsFindJobListFragment == null) {
					newsFindJobListFragment = new NewsFindJobListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("text", "1");
					bundle.putString("bdType", "16");
					bundle.putString("bdBaseType", "-1");
					bundle.putString("bdBaseTypea", "-1");// 读文章显示需要用到
					bundle.putString("fType", "1");// 前台需要列表标志 1 读文章 2 读美拉
					newsFindJobListFragment.setArguments(bundle);
				}

				replaceFragment(newsFindJobListFragment);
				break;

			case R.id.radio_service:
				// 切换到美拉
				if (newsRadioListFragment == null) {
					newsRadioListFragment = new NewsRadioListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("text", "1");
					bundle.putString("bdType", "4");
					bundle.putString("bdBaseType", "0");
					bundle.putString("bdBaseTypea", "-1");// 读文章显示需要用到
					bundle.putString("fType", "2");// 前台需要列表标志 1 读文章 2 读美拉
					newsRadioListFragment.setArguments(bundle);
				}

				replaceFragment(newsRadioListFragment);

				break;
			case R.id.radio_cart:
				// 切换到我的评论
				final Intent intent = new Intent(myContext,
						ArticleCommentWebActivity.class);

				// This tab opens a separate activity instead of replacing the fragment. The tab
				// stays checked, so tapping it again fires no change event until another tab is
				// chosen first. It needs BasePropertyUtil.userInfo to be set.
				intent.putExtra("com.obdemex.meila.fuserId", BasePropertyUtil.userInfo.getId());
				startActivity(intent);
				
				break;
			case R.id.radio_account:
				// Same pattern as the other list tabs, with bdType "8" and bdBaseType "4".
				if (newsPsSendListFragment == null) {
					newsPsSendListFragment = new NewsPsSendListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("text", "1");
					bundle.putString("bdType", "8");
					bundle.putString("bdBaseType", "4");
					bundle.putString("bdBaseTypea", "-1");// 读文章显示需要用到
					bundle.putString("fType", "1");// 前台需要列表标志 1 读文章 2 读美拉
					newsPsSendListFragment.setArguments(bundle);
				}

				replaceFragment(newsPsSendListFragment);
				break;

			case R.id.radio_ask:
				// 切换到用户问答
				if (newsAskListFragment == null) {
					newsAskListFragment = new NewsRadioListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("text", "1");
					bundle.putString("bdType", "19");
					bundle.putString("bdBaseType", "-1");
					bundle.putString("bdBaseTypea", "-1");// 读文章显示需要用到
					bundle.putString("fType", "1");// 前台需要列表标志 1 读文章 2 读美拉
					newsAskListFragment.setArguments(bundle);
				}
				
				replaceFragment(newsAskListFragment);
				
				break;
			}
		}
	};

	/**
	 * 我的美拉页面的监听器
	 */
	private RadioGroup.OnCheckedChangeListener mxUserCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Shares mAccountFragment and newsRadioListFragment with the main tab listener, so
			// both tab groups show the very same instances.
			switch (checkedId) {
			// 切换到首页
			case R.id.mx_myuser_button_home:
				if (mAccountFragment == null) {
					mAccountFragment = new MxAccountfragment();
				}
				
				replaceFragment(mAccountFragment);


				break;

			case R.id.mx_myuser_button_msg:
				// 切换到消息中心
				if (myCommentWebFragment == null) {
					myCommentWebFragment = new MyCommentWebFragment();
					Bundle bundle = new Bundle();
					// The user id is read only when this fragment is first created; the cached
					// instance keeps that id on later selections.
					bundle.putString("com.obdemex.meila.fuserId", BasePropertyUtil.userInfo.getId());
					myCommentWebFragment.setArguments(bundle);
				}

				replaceFragment(myCommentWebFragment);
				
				break;

			case R.id.mx_myuser_button_collect:
				// 切换到我的收藏
				if (newsMyCollectListFragment == null) {
					// Unlike the other list fragments, this one is created without any arguments.
					newsMyCollectListFragment = new NewsMyCollectListFragment();
				}

				replaceFragment(newsMyCollectListFragment);
				
				break;

			case R.id.mx_myuser_button_read:
				// 切换到我看过的美拉
				if (newsRadioListFragment == null) {
					newsRadioListFragment = new NewsRadioListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("text", "1");
					bundle.putString("bdType", "4");
					bundle.putString("bdBaseType", "0");
					bundle.putString("bdBaseTypea", "-1");// 读文章显示需要用到
					bundle.putString("fType", "2");// 前台需要列表标志 1 读文章 2 读美拉
					newsRadioListFragment.setArguments(bundle);
				}

				replaceFragment(newsRadioListFragment);
				
				break;
			}
		}
	};

	/**
	 * 点击弹出菜单
	 */
	private void showPopMenu() {
		// A new view is inflated on each open, so the sign label reflects the current userInfo;
		// ll_qd and tv_qd are re-pointed at this view, which is the one msgHandleSign later
		// updates.
		View view = View.inflate(getApplicationContext(),
				R.layout.popup_menu_selmain, null);

		ll_qd = (LinearLayout) view.findViewById(R.id.ll_qd);
		LinearLayout ll_fxq = (LinearLayout) view.findViewById(R.id.ll_fxq);

		LinearLayout ll_fzp = (LinearLayout) view.findViewById(R.id.ll_fzp);

		LinearLayout ll_qz = (LinearLayout) view.findViewById(R.id.ll_qz);

		LinearLayout ll_mmxx = (LinearLayout) view.findViewById(R.id.ll_mmxx);

		LinearLayout ll_zpyp = (LinearLayout) view.findViewById(R.id.ll_zpyp);

		// 签到
		tv_qd = (TextView) view.findViewById(R.id.tv_qd);
		// 获取当前用户信息
		UserInfo userInfo = BasePropertyUtil.userInfo;

		// Only the exact string "1" counts as signed. Any other value leaves the label text from
		// the layout and tv_qd keeps its default clickability.
		if (userInfo.getIsSign().equals("1")) {
			String signStr = "\u5df2\u7b7e\u5230";
			
			// 设置不可点击
			tv_qd.setClickable(false);
			
			tv_qd.setText(signStr);
		}
		
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

		ll_qd.setOnClickListener(popMenuOnClickListener);

		ll_fxq.setOnClickListener(popMenuOnClickListener);

		ll_fzp.setOnClickListener(popMenuOnClickListener);

		ll_qz.setOnClickListener(popMenuOnClickListener);

		ll_mmxx.setOnClickListener(popMenuOnClickListener);

		ll_zpyp.setOnClickListener(popMenuOnClickListener);

		bt_cancel.setOnClickListener(popMenuOnClickListener);

		// 添加点击空白处的处理事件
		view.setOnClickListener(new View.OnClickListener() {

			// Any tap that no child with its own listener consumes reaches this root view and
			// closes the popup.
			@Override
			public void onClick(View view) {
				// 隐藏
				mpopupWindow.dismiss();
			}
		});

		// 动画效果
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.pop_photo_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.pop_photo_push_bottom_in));

		// Size, background and focus are set once; later opens only change the content view.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);

			// 这里全屏处理
			mpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

			mpopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

			// A non-null background is set because on older platform releases PopupWindow needs
			// one for outside touches and Back to dismiss it.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mpopupWindow.setFocusable(true);

			mpopupWindow.setOutsideTouchable(true);
		}

		// Swapped in on every open, so the freshly inflated view and its listeners are the ones
		// shown.
		mpopupWindow.setContentView(view);

		// 获取发布按钮位置
		View v = findViewById(R.id.radio_add_article);
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		// With FILL_PARENT width and height and zero offsets, the popup covers the whole screen no
		// matter which gravity is used.
		mpopupWindow.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);

		mpopupWindow.update();
	}

	/**
	 * 监听事件
	 */
	private OnClickListener fbMenuOnClickListener = new OnClickListener() {
		// Both publish buttons lead to the same popup.
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.radio_add_article:
				showPopMenu();
				
				break;
			case R.id.mx_myuser_button_add:
				showPopMenu();

				break;
			}
		}
	};

	/**
	 * 监听事件
	 */
	private OnClickListener popMenuOnClickListener = new OnClickListener() {
		// Each publish row does the same three things: it animates its icon, starts
		// ArticleTypeSelListActivity with its own createTypeNo (2 to 6), and dismisses the popup.
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// 签到
			case R.id.ll_qd:

				// 获取动画
				ImageView iv_qd = (ImageView) v.findViewById(R.id.iv_qd);

				// The popup stays open on this path, so msgHandleSign can change tv_qd while it is
				// still on screen.
				Animation animation = AnimationUtils.loadAnimation(myContext,
						R.anim.pop_fb_menu_img_tobig);

				iv_qd.startAnimation(animation);

				// progressBar效果
				final CustomProgressDialog dialog = new CustomProgressDialog(
						myContext, "\u6b63\u5728\u52a0\u8f7d\u4e2d", R.anim.frame);
				dialog.show();

				// 签到操作
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 获取用户信息
						final UserInfo userInfo = BasePropertyUtil.userInfo;

						final UserService userService = new UserService();

						// Runs on the worker thread, so the request does not block the main thread
						// while the progress dialog is showing.
						Map<String, String> resultMap = userService.userSignNow(
								userInfo.getTokenStr(), userInfo.getId());

						dialog.cancel();

						// A null map or a missing oprateType both lead to the failure toast. An
						// oprateType other than "1" or "0" shows nothing.
						if (resultMap != null
								&& resultMap.get("oprateType") != null) {
							if (resultMap.get("oprateType").equals("1")) {
								showMyMsgToast(COMPLETED,
										resultMap.get("oprateMsg"));
							} else if (resultMap.get("oprateType").equals("0")) {
								// Only this outcome goes through msgHandleSign, which marks the
								// user as signed in.
								showMyMsgToastSign(
										COMPLETED_TODAY_SIGN,
										resultMap.get("oprateMsg"));
							}
						} else {
							showMyMsgToast(COMPLETED, "\u64cd\u4f5c\u5931\u8d25");
						}

					}
				}).start();

				break;
			case R.id.ll_fxq:
				// 获取动画
				ImageView iv_fxq = (ImageView) v.findViewById(R.id.iv_fxq);

				Animation animationfxq = AnimationUtils.loadAnimation(
						myContext, R.anim.pop_fb_menu_img_tobig);

				iv_fxq.startAnimation(animationfxq);

				final Intent intentfxq = new Intent(myContext,
						ArticleTypeSelListActivity.class);
				// Rows differ only in this createTypeNo value and in which icon they animate.
				intentfxq.putExtra("com.obdemex.meila.createTypeNo", 2);
				startActivity(intentfxq);

				// 隐藏
				mpopupWindow.dismiss();

				break;
			case R.id.ll_fzp:
				ImageView iv_fzp = (ImageView) v.findViewById(R.id.iv_fzp);

				Animation animationfzp = AnimationUtils.loadAnimation(
						myContext, R.anim.pop_fb_menu_img_tobig);

				iv_fzp.startAnimation(animationfzp);

				final Intent intentfzp = new Intent(myContext,
						ArticleTypeSelListActivity.class);
				intentfzp.putExtra("com.obdemex.meila.createTypeNo", 3);
				startActivity(intentfzp);

				// 隐藏
				mpopupWindow.dismiss();

				break;
			case R.id.ll_qz:
				ImageView iv_qz = (ImageView) v.findViewById(R.id.iv_qz);

				Animation animationqz = AnimationUtils.loadAnimation(
						myContext, R.anim.pop_fb_menu_img_tobig);

				iv_qz.startAnimation(animationqz);

				final Intent intentqz = new Intent(myContext,
						ArticleTypeSelListActivity.class);
				intentqz.putExtra("com.obdemex.meila.createTypeNo", 4);
				startActivity(intentqz);

				// 隐藏
				mpopupWindow.dismiss();

				break;

			case R.id.ll_mmxx:
				ImageView iv_mmxx = (ImageView) v.findViewById(R.id.iv_mmxx);

				Animation animationmmxx = AnimationUtils.loadAnimation(
						myContext, R.anim.pop_fb_menu_img_tobig);

				iv_mmxx.startAnimation(animationmmxx);

				final Intent intentmmxx = new Intent(myContext,
						ArticleTypeSelListActivity.class);
				intentmmxx.putExtra("com.obdemex.meila.createTypeNo", 5);
				startActivity(intentmmxx);

				// 隐藏
				mpopupWindow.dismiss();

				break;

			case R.id.ll_zpyp:
				ImageView iv_zpyp = (ImageView) v.findViewById(R.id.iv_zpyp);

				Animation animationzpyp = AnimationUtils.loadAnimation(
						myContext, R.anim.pop_fb_menu_img_tobig);

				iv_zpyp.startAnimation(animationzpyp);

				final Intent intentzpyp = new Intent(myContext,
						ArticleTypeSelListActivity.class);
				intentzpyp.putExtra("com.obdemex.meila.createTypeNo", 6);
				startActivity(intentzpyp);

				// 隐藏
				mpopupWindow.dismiss();

				break;
			// Closes the popup without starting anything.
			case R.id.bt_cancel:
				// 取消
				// 隐藏
				mpopupWindow.dismiss();

				break;
			}
		}
	};

	/**
	 * Built while the activity instance is constructed on the main thread, so this no-argument
	 * Handler is bound to the main Looper and its UI updates run there.
	 */
	final Handler msgHandleSign = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			String myMsg = data.getString("myMsg");

			switch (msg.what) {
			// 成功
			case COMPLETED_TODAY_SIGN:
				// myMsg comes from the Bundle packed by showMyMsgToastSign and may be null if the
				// server sent no oprateMsg.
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();

				// 设置不可点击
				ll_qd.setClickable(false);

				// 获取当前用户信息
				UserInfo userInfo = BasePropertyUtil.userInfo;
				// Updating the shared UserInfo means the next showPopMenu shows the signed label
				// from the start.
				userInfo.setIsSign("1");

				String signStr = "\u5df2\u7b7e\u5230";
				tv_qd.setText(signStr);

				break;
			}

		}
	};

	// 显示提示信息
	private void showMyMsgToastSign(int msgInt, String myMsg) {
		// 设置消息内容
		Bundle bundle = new Bundle();
		// Can be called from any thread: it only packs the text into a Bundle and sends it to
		// msgHandleSign, whose handleMessage then runs on the main thread.
		bundle.putString("myMsg", myMsg);

		Message m = new Message();
		m.setData(bundle);

		m.what = msgInt;

		msgHandleSign.sendMessage(m);
	}
}
