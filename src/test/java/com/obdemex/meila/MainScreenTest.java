/*
 * Robolectric tests of the main screen's tabs, account page, collections list, side drawer,
 * head-picture flow, daily sign-in and logout, run against TestServer and, in one test, a separate
 * StubServer. onPhone wraps app steps in a ProxySelector that throws NetworkOnMainThreadException
 * for any HTTP connection opened on the main looper's thread, so those steps pass only if the app
 * does its network work on other threads. Test data is posted through UserService as
 * BasePropertyUtil.userInfo, which is the user of the latest WelcomeTest.logIn. rows and texts
 * flatten each adapter row into a string, and waitForFirstRow, drag, pullDown and scrollToEnd use
 * them to follow loading, refreshing and paging.
 */
package com.obdemex.meila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obdemex.meila.activity.AppointCameraAddActivity;
import com.obdemex.meila.activity.ArticleCommentWebActivity;
import com.obdemex.meila.activity.ArticleDetailWebActivity;
import com.obdemex.meila.activity.ArticleMyCollectListActivity;
import com.obdemex.meila.activity.ArticlePsPhotoSendAddActivity;
import com.obdemex.meila.activity.ArticleQuestionAddActivity;
import com.obdemex.meila.activity.MxUserInfoSetActivity;
import com.obdemex.meila.activity.NewsTargetListActivity;
import com.obdemex.meila.activity.SoftBzInfoActivity;
import com.obdemex.meila.activity.UserMainActivity;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.fragment.MxAccountfragment;
import com.obdemex.meila.fragment.NewsMyCollectListFragment;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.util.BaseStrImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Seeds posts, pictures and profile values on the server directly, using the token and id of a
	 * logged-in user.
	 */
	private final UserService service = new UserService();

	/** Logs a new person in as the login screen does and opens the main screen with Welcome's intent. */
	private UserMainActivity openMain(String name) throws Exception {
		// The server must be running before logIn, which calls it.
		TestServer.start();
		WelcomeTest.logIn(name, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class);
		// Building inside onPhone makes any network call made on the main thread during create,
		// start or resume throw.
		return onPhone(() -> Robolectric.buildActivity(UserMainActivity.class, intent).setup().get());
	}

	/** Runs an app step as a phone does: there, network use on the main thread throws. */
	private static <T> T onPhone(Callable<T> step) throws Exception {
		// The old selector is kept and restored in finally, so a failing step cannot leave the
		// throwing selector in place for later tests.
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// HttpURLConnection asks the default selector for each connection, so a call from
				// the main thread fails here and a call from a worker thread goes out directly.
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			return step.call();
		} finally {
			ProxySelector.setDefault(old);
		}
	}

	/** Posts as the logged-in user. */
	private String post(String title, String type, String bType) {
		// Posts as whoever logged in last, so callers must log in first.
		UserInfo u = BasePropertyUtil.userInfo;
		ArticleInfo a = new ArticleInfo();
		a.setTitle(title);
		a.setContent(title + " text");
		a.setBdType(type);
		a.setBdBaseType(bType);
		// The two remaining type fields are fixed at "0"; only bdType and bdBaseType vary between
		// callers.
		a.setBdBaseTypea("0");
		a.setBdBaseTypec("0");
		assertEquals("0", service.addSendPsArticleInfo(u.getTokenStr(), u.getId(), a).get("oprateType"));
		return title;
	}

	private static Fragment shown(Activity main) {
		// Runs pending fragment transactions so that the fragment now in tabcontent is the one
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** The text of each row of the list, as drawn by its adapter. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter yields an empty list. Items that are not NewsEntity are skipped, so the
		// count covers posts only.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof NewsEntity) {
				// A null convertView makes the adapter inflate a fresh view, so the text does not
				// depend on what is on screen.
				out.add(texts(a.getView(i, null, list)));
			}
		}
		return out;
	}

	/**
	 * Flattens a view tree depth first and puts '|' after each child: a group holding TextViews
	 * "a" and "b" gives "a|b|". Views that are neither text nor groups give "".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
			}
		}
		return b.toString();
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.newslist_listview);
	}

	/** Waits until the fragment's list shows a row with that text first. */
	private static ListView waitForFirstRow(final Fragment f, final String text) throws Exception {
		// Contains-matching on the flattened first row, so the title needs only to appear
		// somewhere in that row.
		TestServer.waitFor(() -> {
			List<String> r = rows(list(f));
			return !r.isEmpty() && r.get(0).contains(text);
		});
		return list(f);
	}

	/** A view of a popup window the app has shown (the newest window that has it). */
	private static View popupView(Activity a, int id) {
		// Lists the views of every window added through this activity's window manager. Searching
		// from the end finds the newest popup first.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			View v = views.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no popup view " + id);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// The touch goes to the view's horizontal centre at the given y, with no meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the finger over the list from y0 to y1. */
	private static void drag(ListView list, float y0, float y1) throws Exception {
		onPhone(() -> {
			touch(list, MotionEvent.ACTION_DOWN, y0);
			// Ten equal steps: a drag from 5 to 795 moves to 84, 163 and so on up to 795, so the
			// list sees a steady gesture and not a jump.
			for (int i = 1; i <= 10; i++) {
				touch(list, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10);
			}
			touch(list, MotionEvent.ACTION_UP, y1);
			// Advancing the clock by 500 ms runs delayed posts such as the refresh or load-more
			// that the gesture starts. Running inside onPhone keeps any network use on the main
			// thread an error.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return null;
		});
	}

	/** Pull-to-refresh: a drag down from the top of the list. */
	private static void pullDown(ListView list) throws Exception {
		// Starts and ends 5 px inside the list, so both touches land on it.
		drag(list, 5, list.getHeight() - 5);
	}

	/** Scrolls up until the list has reached its last row, each time waiting for the page it loads. */
	private static void scrollToEnd(ListView list) throws Exception {
		// A drag upward scrolls the list down. The loop stops at the last row or after 20 drags,
		// so an endless list cannot hang the test.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getHeight() - 5, 5);
			// the loading footer is hidden again once the page is in
			ListAdapter a = list.getAdapter();
			// The last adapter position is the loading footer; a height of 0 on its first child
			// means the page has arrived and the footer is hidden.
			View footer = ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
			TestServer.waitFor(() -> footer.getLayoutParams().height == 0);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsShowTheirLists() throws Exception {
		UserMainActivity main = openMain("i5_tabs");
		UserInfo u = BasePropertyUtil.userInfo;
		// One post of each kind, so that every tab below must show its own post as the first row.
		String job = post("i5 job", "16", "1");
		String appoint = post("i5 appoint", "4", "0");
		String ps = post("i5 ps", "8", "4");
		String ask = post("i5 ask", "19", "0");
		// The home tab's fragment is what the main screen shows before any click.
		assertTrue(shown(main) instanceof MxAccountfragment);

		click(main, R.id.radio_mintao);
		waitForFirstRow(shown(main), job);
		click(main, R.id.radio_service);
		waitForFirstRow(shown(main), appoint);
		click(main, R.id.radio_account);
		waitForFirstRow(shown(main), ps);
		click(main, R.id.radio_ask);
		waitForFirstRow(shown(main), ask);
		click(main, R.id.radio_home);
		assertTrue(shown(main) instanceof MxAccountfragment);

		click(main, R.id.radio_cart);
		// This tab starts a new activity instead of swapping the fragment, so the intent is taken
		// and the activity built by hand.
		Intent comments = shadowOf(main).getNextStartedActivity();
		Activity commentPage = Robolectric.buildActivity(ArticleCommentWebActivity.class, comments).setup().get();
		// The comment page is loaded with the current user's id.
		assertTrue(shadowOf((WebView) commentPage.findViewById(R.id.webView1)).getLastLoadedUrl()
				.endsWith("/appNews/showMyComments.do?id=" + u.getId()));

		// the account page's own tab group
		click(main, R.id.mx_myuser_button_msg);
		WebView messages = (WebView) shown(main).getView().findViewById(R.id.webView1);
		assertTrue(shadowOf(messages).getLastLoadedUrl().endsWith("/appNews/showMyComments.do?id=" + u.getId()));
		click(main, R.id.mx_myuser_button_collect);
		assertTrue(shown(main) instanceof NewsMyCollectListFragment);
		click(main, R.id.mx_myuser_button_read);
		waitForFirstRow(shown(main), appoint);
		click(main, R.id.mx_myuser_button_home);
		assertTrue(shown(main) instanceof MxAccountfragment);
	}

	@Test
	public void turningTheScreenKeepsOneHomePage() throws Exception {
		TestServer.start();
		WelcomeTest.logIn("i16_turn", false);
		// recreate() repeats what a rotation does; one fragment afterwards means the restored home
		// page is not added a second time.
		UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().recreate().get();
		assertTrue(shown(main) instanceof MxAccountfragment);
		assertEquals(1, main.getFragmentManager().getFragments().size());
	}

	private static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	@Test
	public void accountPageShowsUserAndPosts() throws Exception {
		TestServer.start();
		UserInfo u = WelcomeTest.logIn("i5_account", false);
		// The profile is changed before the main screen opens, so the page must show these values
		// straight after loading.
		service.updateUserInfoSetOne(u.getTokenStr(), u.getId(), "insay", "i5 hello", "0");
		service.appUpdateUserHeadPic(u.getTokenStr(), u.getId(), BaseStrImageUtil.encode(picture()));
		for (int i = 1; i <= 11; i++) {
			post("i5 acc " + i, "3", "0");
		}
		UserMainActivity main = openMain("i5_account");
		Fragment f = shown(main);
		View page = f.getView();
		assertEquals("i5_account", text(page, R.id.username_textveiw));
		assertEquals("积分：0", text(page, R.id.tv_account_user_score_count));
		assertEquals("人气：0", text(page, R.id.tv_account_user_brow_count));
		assertEquals("ID：" + u.getUserNo(), text(page, R.id.tv_account_user_article_count));
		assertEquals("i5 hello", text(page, R.id.tv_account_user_insay));
		assertEquals("男", text(page, R.id.tv_account_user_sex_textveiw));
		assertEquals(u.getAge() + " 岁", text(page, R.id.tv_account_user_age));
		assertEquals("摄影师", text(page, R.id.tv_account_user_zy));
		ImageView head = (ImageView) page.findViewById(R.id.touxiang_roundimage);
		// A width of 24 matches picture(), which proves the uploaded head picture was downloaded
		// and shown.
		TestServer.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 24);

		ListView list = waitForFirstRow(f, "i5 acc 11");
		assertEquals(10, rows(list).size());
		scrollToEnd(list);
		TestServer.waitFor(() -> rows(list).size() > 10);
		// a post published meanwhile reloads the first page, and paging goes on from there
		main.sendBroadcast(new Intent("com.obdemex.meila.articleMsgReceiver").putExtra("sendType", "1"));
		TestServer.waitFor(() -> rows(list).size() == 10);
		scrollToEnd(list);
		TestServer.waitFor(() -> rows(list).size() > 10);
		// Newest first, so row 10 is "i5 acc 1". The '|' from texts keeps "i5 acc 10" and "i5 acc
		// 11" from matching.
		assertTrue(rows(list).get(10).contains("i5 acc 1|"));

		post("i5 acc 12", "3", "0");
		// The list must be at its top for a downward drag to count as a pull-to-refresh.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(list);
		waitForFirstRow(f, "i5 acc 12");
		assertEquals(10, rows(list).size());

		// As the asserts show, position 2 is the newest post, "i5 acc 12", and position 1 is the
		// account header.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("i5 acc 12", detail.getStringExtra("com.obdemex.meila.detailTitle"));
		// The detail page URL is built from the post's detail id.
		assertTrue(detail.getStringExtra("com.obdemex.meila.detailUrl").endsWith(
				"/html/blog" + detail.getStringExtra("com.obdemex.meila.detailId") + ".html"));
		// a tap on the account header's empty space opens nothing
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertNull(shadowOf(main).getNextStartedActivity());

		page.findViewById(R.id.right_img).performClick();
		assertEquals(MxUserInfoSetActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the header's buttons (a photographer sees the demands under 约摄影师)
		int[] buttons = { R.id.all_indent_button, R.id.Collect_baby_button, R.id.yuyue_sys_button,
				R.id.yuyue_hzs_button, R.id.job_button_a, R.id.job_button_b };
		Class<?>[] opened = { ArticlePsPhotoSendAddActivity.class, ArticleQuestionAddActivity.class,
				NewsTargetListActivity.class, AppointCameraAddActivity.class, AppointCameraAddActivity.class,
				AppointCameraAddActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			page.findViewById(buttons[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void shortAccountListIsFilledWithHelpPosts() throws Exception {
		// a server of its own, so that the list is short
		StubServer own = StubServer.start(0);
		try {
			// Both base URLs point the app at that server. The finally block stops it and starts
			// TestServer again for the other tests.
			HttpUrlConnectionUtil.WEB_URL = HttpUrlConnectionUtil.WEB_URL_HTML = "http://localhost:" + own.port();
			WelcomeTest.logIn("i5_short", false);
			post("i5 short post", "3", "0");
			post("i5 help post", "21", "2");
			Fragment f = shown(Robolectric.buildActivity(UserMainActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class)).setup().get());
			ListView list = waitForFirstRow(f, "i5 help post");
			// Three rows: the help post is first and shows again at row 2, where it fills the
			// short list.
			assertEquals(3, rows(list).size());
			assertTrue(rows(list).get(2).contains("i5 help post"));
		} finally {
			own.stop();
			TestServer.start();
		}
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The answer the system's permission dialog gives back. */
	private static Intent permissionAnswer(String... granted) {
		// All results stay 0, which is PackageManager.PERMISSION_GRANTED; a result of -1 would
		// mean denied.
		int[] results = new int[granted.length];
		// These extras carry the names and results that the framework reads back from a permission
		// request.
		return new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", granted)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
	}

	@Test
	public void headPictureGoesFromGalleryThroughCropToTheServer() throws Exception {
		UserMainActivity main = openMain("i5_head");
		View page = shown(main).getView();
		page.findViewById(R.id.touxiang_roundimage).performClick();
		// The gallery choice first asks for storage permission, then opens the picker, then crop,
		// in that order.
		popupView(main, R.id.rl_weixin).performClick();

		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
		// The permission is granted in the shadow application as well, so the app's own permission
		// check also passes after the answer.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, permissionAnswer(Manifest.permission.WRITE_EXTERNAL_STORAGE));

		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/5");
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));

		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(chosen, crop.getData());
		// The crop result carries the bitmap in its "data" extra, and the app uploads it from
		// there.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));

		// The upload runs off the main thread; the stored user gets its picture path only once the
		// server has answered.
		TestServer.waitFor(() -> !BasePropertyUtil.userInfo.getUserSPic().isEmpty());
		// The user is fetched again from the server, so the path compared was really stored and
		// not only held in memory.
		UserInfo again = service.getLoginUser2("i5_head", "secret1");
		assertEquals(BasePropertyUtil.userInfo.getUserSPic(), again.getUserSPic());
		assertEquals(again.getUserSPic(), again.getUserBPic());
	}

	@Test
	public void signsInOnceADay() throws Exception {
		// first from the publish popup's 签到, then from the account page's button
		UserMainActivity main = openMain("i5_sign_a");
		click(main, R.id.radio_add_article);
		popupView(main, R.id.ll_qd).performClick();
		// The first sign-in of the day gives "签到成功" and relabels the popup entry.
		TestServer.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已签到", ((TextView) popupView(main, R.id.tv_qd)).getText().toString());
		View page = shown(main).getView();
		page.findViewById(R.id.sign_button).performClick();
		// The second try on the same day, from the other button, is refused with "今天已签到".
		TestServer.waitFor(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));

		// the other way round
		main = openMain("i5_sign_b");
		page = shown(main).getView();
		page.findViewById(R.id.sign_button).performClick();
		TestServer.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// After one sign-in the streak reads one day.
		assertEquals("今天你已签到，已连接签到1天", text(page, R.id.textViewSign));
		click(main, R.id.radio_add_article);
		popupView(main, R.id.ll_qd).performClick();
		TestServer.waitFor(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
		// The score rises from 0 to 5 after one sign-in; the refused second try adds nothing.
		assertEquals("5", service.getLoginUser2("i5_sign_b", "secret1").getUserScore());
	}

	@Test
	public void logsOutFromTheAccountPage() throws Exception {
		UserMainActivity main = openMain("i5_exit");
		shown(main).getView().findViewById(R.id.user_exit_ib).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定是否退出用户？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BasePropertyUtil.userInfo);
		// Logout also clears the stored token, so the next start has no user to log in again.
		assertEquals("", MeiLaSharedPreferencesUtil.readUserInfoTokenStr(main));
		assertTrue(main.isFinishing());
		// the main screen, opened again with no user (as Android restores it), closes as well
		assertTrue(Robolectric.buildActivity(UserMainActivity.class).setup().get().isFinishing());
	}

	/** Posts as the logged-in user, who collects it. */
	private void collected(String title) {
		post(title, "3", "0");
		UserInfo u = BasePropertyUtil.userInfo;
		// The page-1 list for "-1" is expected to start with the post just made; its id is what
		// gets collected.
		NewsEntity newest = service.getNewsListByType(u.getTokenStr(), u.getId(), "-1", "-1", "-1", 1).get(0);
		assertEquals(title, newest.getTitle());
		// The call's "3" argument is what collects the post for this user.
		assertEquals("0", service.appPraiseBlog(u.getTokenStr(), newest.getNewsIdStr(), u.getId(), "3").get("oprateType"));
	}

	@Test
	public void collectionsListRefreshLoadMoreAndRemove() throws Exception {
		UserMainActivity main = openMain("i5_collect");
		for (int i = 1; i <= 11; i++) {
			collected("i5 col " + i);
		}
		click(main, R.id.mx_myuser_button_collect);
		Fragment f = shown(main);
		ListView list = waitForFirstRow(f, "i5 col 11");
		assertEquals(10, rows(list).size());
		scrollToEnd(list);
		// Eleven rows after the second page: ten from page one and one more.
		TestServer.waitFor(() -> rows(list).size() == 11);

		collected("i5 col 12");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(list);
		waitForFirstRow(f, "i5 col 12");

		// the first row's 取消收藏
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.my_news_del_btn).performClick();
		TestServer.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Removing "i5 col 12" makes "i5 col 11" first, both in the list and on the server.
		waitForFirstRow(f, "i5 col 11");
		UserInfo u = BasePropertyUtil.userInfo;
		assertEquals("i5 col 11", service.showMyNewsCollectList(u.getTokenStr(), u.getId(), 1).get(0).getTitle());
	}

	@Test
	public void drawerLeftMenu() throws Exception {
		TestServer.start();
		UserInfo u = WelcomeTest.logIn("i5_drawer", false);
		service.appUpdateUserHeadPic(u.getTokenStr(), u.getId(), BaseStrImageUtil.encode(picture()));
		String help = post("i5 help", "21", "2");
		UserMainActivity main = openMain("i5_drawer");
		// The content view's first child is the SlidingMenu that wraps the screen's layout.
		SlidingMenu drawer = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		drawer.showMenu();
		assertEquals("i5_drawer", text(drawer, R.id.tv_username));
		assertEquals("ID：" + u.getUserNo(), text(drawer, R.id.tv_userbrowse));
		assertEquals("人气：0", text(drawer, R.id.tv_userscore));
		ImageView head = (ImageView) drawer.findViewById(R.id.touxiang_roundimage);
		TestServer.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 24);

		assertEquals("日间模式", text(drawer, R.id.night_mode_text));
		// Each tap switches the mode and its label.
		drawer.findViewById(R.id.night_mode_btn).performClick();
		assertEquals("夜间模式", text(drawer, R.id.night_mode_text));

		drawer.findViewById(R.id.aboutmeixiu_btn).performClick();
		assertEquals(SoftBzInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		drawer.findViewById(R.id.tixingset_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog quiet = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker start = (TimePicker) quiet.findViewById(R.id.start_time_picker);
		TimePicker end = (TimePicker) quiet.findViewById(R.id.end_time_picker);
		start.setHour(22);
		start.setMinute(30);
		end.setHour(7);
		end.setMinute(0);
		quiet.findViewById(R.id.btn_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen hours and minutes reach PushManager in start-then-end order. The toast prints
		// minutes unpadded, so 7:00 shows as "7:0".
		assertArrayEquals(new int[] { 22, 30, 7, 0 }, PushManager.noDisturb);
		assertEquals("第一天的22:30,第二天的7:0", ShadowToast.getTextOfLatestToast());

		drawer.findViewById(R.id.shareapp_btn).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetailWebActivity.class.getName(), share.getComponent().getClassName());
		// Sharing opens the detail screen on a fixed download page, not on a post.
		assertEquals("http://app-download.example/help/appdown.html", share.getStringExtra("com.obdemex.meila.detailUrl"));

		drawer.findViewById(R.id.apphelp_btn).performClick();
		Intent helpIntent = shadowOf(main).getNextStartedActivity();
		Activity helpList = Robolectric.buildActivity(ArticleMyCollectListActivity.class, helpIntent).setup().get();
		ListView list = (ListView) helpList.findViewById(R.id.newslist_listview);
		// The help screen lists the help post posted earlier.
		TestServer.waitFor(() -> !rows(list).isEmpty() && rows(list).get(0).contains(help));
	}

	@Test
	public void headPictureFromTheCameraNeedsBothPermissions() throws Exception {
		UserMainActivity main = openMain("i5_camera");
		View head = shown(main).getView().findViewById(R.id.touxiang_roundimage);
		head.performClick();
		popupView(main, R.id.rl_weibo).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		Intent refused = permissionAnswer(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { 0, -1 });
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, refused);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未能同意权限，将不能进行拍照相关操作。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		head.performClick();
		popupView(main, R.id.rl_weibo).performClick();
		ask = shadowOf(main).getNextStartedActivity();
		// With both granted the camera intent is started.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK,
				permissionAnswer(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled capture only shows "取消" and starts no crop.
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
