package com.obdemex.meila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.meila.activity.ArticleDetailWebActivity;
import com.obdemex.meila.activity.MxUserInfoSetActivity;
import com.obdemex.meila.activity.UserMainActivity;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.fragment.MxAccountfragment;
import com.obdemex.meila.fragment.NewsRadioListFragment;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.util.BaseStrImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final UserService service = new UserService();

	/** Logs a new person in as the login screen does and opens the main screen with Welcome's intent. */
	private UserMainActivity openMain(String name) {
		TestServer.start();
		WelcomeTest.logIn(name, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class);
		return Robolectric.buildActivity(UserMainActivity.class, intent).setup().get();
	}

	/** Posts as the logged-in user. */
	private String post(String title, String type, String bType) {
		UserInfo u = BasePropertyUtil.userInfo;
		ArticleInfo a = new ArticleInfo();
		a.setTitle(title);
		a.setContent(title + " text");
		a.setBdType(type);
		a.setBdBaseType(bType);
		a.setBdBaseTypea("0");
		a.setBdBaseTypec("0");
		assertEquals("0", service.addSendPsArticleInfo(u.getTokenStr(), u.getId(), a).get("oprateType"));
		return title;
	}

	private static Fragment shown(Activity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** The text of each row of the list, as drawn by its adapter. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof NewsEntity) {
				out.add(texts(a.getView(i, null, list)));
			}
		}
		return out;
	}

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
		TestServer.waitFor(() -> {
			List<String> r = rows(list(f));
			return !r.isEmpty() && r.get(0).contains(text);
		});
		return list(f);
	}


	/** A view of a popup window the app has shown (the newest window that has it). */
	private static View popupView(Activity a, int id) {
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
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the finger over the list from y0 to y1. */
	private static void drag(ListView list, float y0, float y1) {
		touch(list, MotionEvent.ACTION_DOWN, y0);
		for (int i = 1; i <= 10; i++) {
			touch(list, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10);
		}
		touch(list, MotionEvent.ACTION_UP, y1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Pull-to-refresh: a drag down from the top of the list. */
	private static void pullDown(ListView list) {
		drag(list, 5, list.getHeight() - 5);
	}

	/** Scrolls up until the list has reached its last row. */
	private static void scrollToEnd(ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getHeight() - 5, 5);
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
		String job = post("i5 job", "16", "1");
		String appoint = post("i5 appoint", "4", "0");
		String ps = post("i5 ps", "8", "4");
		String ask = post("i5 ask", "19", "0");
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
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals(u.getId(), comments.getStringExtra("com.obdemex.meila.fuserId"));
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
		assertEquals(24, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		ListView list = waitForFirstRow(f, "i5 acc 11");
		assertEquals(10, rows(list).size());
		scrollToEnd(list);
		TestServer.waitFor(() -> rows(list).size() == 11);
		assertTrue(rows(list).get(10).contains("i5 acc 1|"));

		post("i5 acc 12", "3", "0");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(list);
		waitForFirstRow(f, "i5 acc 12");
		assertEquals(10, rows(list).size());

		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("i5 acc 12", detail.getStringExtra("com.obdemex.meila.detailTitle"));
		assertTrue(detail.getStringExtra("com.obdemex.meila.detailUrl").endsWith(
				"/html/blog" + detail.getStringExtra("com.obdemex.meila.detailId") + ".html"));

		page.findViewById(R.id.right_img).performClick();
		assertEquals(MxUserInfoSetActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
