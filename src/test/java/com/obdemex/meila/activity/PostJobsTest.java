/*
 * Drives the app's post screens under Robolectric, with TestServer started before each test.
 * Helpers register and log in users through UserService, publish an article, find its list row,
 * and open the detail screen the way a list row does. Tests then click the screen's buttons, popup
 * and dialogs. They check toasts, loaded WebView URLs, the share requests that were sent, and what
 * the server holds afterwards, read back through UserService. logIn writes the static
 * BasePropertyUtil fields, so the screens act as whichever user logged in last; post leaves its
 * author logged in, so tests log in a reader after it.
 */
package com.obdemex.meila.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.TestServer;
import com.obdemex.meila.adapter.NewsRadioAdapter;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.Constants;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading, collecting, liking, sharing and commenting on a post, from where the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

	/**
	 * Used both to build each test's data and to read back what the screens changed on the server.
	 */
	private final UserService service = new UserService();

	@Before
	public void setUp() {
		TestServer.start();
	}

	/**
	 * Every user gets the password "secret1" and an email built from the name, so later re-reads
	 * with getLoginUser2(name, "secret1") find the same account.
	 */
	private UserInfo logIn(String name) {
		service.regUserInfo(name, "secret1", name + "@mail.cn", "1990-01-01", "", "", "", "0", "3", "", "", "", "", "");
		UserInfo user = service.getLoginUser2(name, "secret1");
		// The activities take the current user from these statics, so this assignment is what logs
		// the screens in.
		BasePropertyUtil.userInfo = user;
		BasePropertyUtil.USER_TOKEN_STR = user.getTokenStr();
		return user;
	}

	/** A post by a new user, then the list row the app shows for it (the caller is logged in after). */
	private NewsEntity post(String author, String title, String type, String bType, String content) {
		UserInfo a = logIn(author);
		ArticleInfo article = new ArticleInfo();
		article.setTitle(title);
		article.setContent(content);
		article.setBdType(type);
		article.setBdBaseType(bType);
		// The "-1" here matches the third filter passed to getNewsListByType below; without the
		// match the new post would not be listed.
		article.setBdBaseTypea("-1");
		article.setContactUser("Wang");
		article.setContactTel("13800000000");
		service.addSendPsArticleInfo(a.getTokenStr(), a.getId(), article);
		// Only page 1 of the type/bType listing is searched, and rows are matched by title, so
		// each test uses a unique title; a post listed past page 1 ends in the AssertionError
		// below.
		for (NewsEntity row : service.getNewsListByType(a.getTokenStr(), a.getId(), type, bType, "-1", 1)) {
			if (row.getTitle().equals(title)) {
				return row;
			}
		}
		throw new AssertionError("post not listed: " + title);
	}

	/** Opens the post as Constants.showDetailAction does from a list row. */
	private ArticleDetailWebActivity open(NewsEntity row) {
		// A bare Activity acts as the caller, so its shadow records the intent showDetailAction
		// starts.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// For a post id of 42 the URL is WEB_URL_HTML + "/html/blog42.html", the same link
		// sharesPost expects to see shared.
		Constants.showDetailAction(list, HttpUrlConnectionUtil.WEB_URL_HTML + "/html/blog" + row.getNewsIdStr() + ".html", row);
		// Building from the recorded intent gives the detail screen exactly the extras
		// showDetailAction put in.
		return Robolectric.buildActivity(ArticleDetailWebActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static void waitToast(final String text) throws Exception {
		// Only the latest toast is compared, so a toast with the same text left over from an
		// earlier click also satisfies it; sharesPost resets the toasts for that reason.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String loaded(View root) {
		// root may be a decor view or a tab container; findViewById searches below it for
		// webView1.
		return shadowOf((WebView) root.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** Starts the screen the click started, with the intent the app built. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the recorded intent off the shadow; if the click started nothing the intent is
		// null and the next line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The rating is set before the text and the click because the add screen refuses an unrated
	 * comment, as refusalsAreShown checks.
	 */
	private static void comment(ArticleCommentAddActivity add, String text) {
		((RatingBar) add.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) add.findViewById(R.id.addcomment_editText)).setText(text);
		add.findViewById(R.id.addcomment_button).performClick();
	}

	@Test
	public void readsPostFromListRow() throws Exception {
		logIn("i7_read_author");
		// A real 8×8 PNG on disk gives uploadArticlePicsNew an image path it can read.
		File pic = File.createTempFile("i7pic", ".png");
		pic.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each content item is a map with an itemType ("text" or "imgUrls") and an itemContent;
		// the list goes in under "appContentList", and the returned string becomes the post body.
		List<Map<String, Object>> items = new ArrayList<>();
		items.add(new HashMap<>(Map.of("itemType", "text", "itemContent", "Soft light at dusk")));
		items.add(new HashMap<>(Map.of("itemType", "imgUrls", "itemContent", pic.getPath())));
		HashMap<String, Object> hm = new HashMap<>(Map.of("appContentList", items));
		ArticleInfo article = new ArticleInfo();
		article.setBdType("19");
		article.setBdBaseType("-1");
		article.setBdBaseTypea("-1");
		String content = service.uploadArticlePicsNew(hm, article);
		NewsEntity row = post("i7_read_author", "i7 Dusk portraits", "19", "-1", content);
		// post left the author logged in; the row is read as a different user.
		logIn("i7_reader");

		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		List<NewsEntity> rows = new ArrayList<>(List.of(row));
		// The adapter's own row view is used, so the click goes through the same handler a real
		// list row has.
		View rowView = new NewsRadioAdapter(list, rows).getView(0, null, new FrameLayout(list));
		rowView.findViewById(R.id.news_title_text).performClick();
		ArticleDetailWebActivity detail = next(list, ArticleDetailWebActivity.class);

		String url = loaded(detail.getWindow().getDecorView());
		// The detail screen loads the server's detail page at page 0, not the static blog link
		// passed in the intent.
		assertEquals(HttpUrlConnectionUtil.WEB_URL + "/appNews/newsDetailPage.do?id=" + row.getNewsIdStr() + "&pageNo=0", url);
		String page = HttpUrlConnectionUtil.readParse(url);
		assertTrue(page, page.contains("i7 Dusk portraits") && page.contains("Soft light at dusk"));
		// The uploaded picture must come back as an <img> pointing under /upload/ on the HTML
		// host.
		assertTrue(page, page.contains("<img src=\"" + HttpUrlConnectionUtil.WEB_URL_HTML + "/upload/"));
	}

	@Test
	public void articleScreensShowTheTextAsWritten() throws Exception {
		// The body holds literal percent escapes, which must reach each screen unchanged.
		String text = "Album link meila.cn?q=%E5%A9%9A%E7%BA%B1";
		NewsEntity row = post("i17_text_author", "i17 Album link", "19", "-1", text);
		// Only the post id is passed; the screens fetch the article themselves.
		Intent intent = new Intent().putExtra("com.obdemex.meila.detailId", row.getNewsIdStr());
		ArticleDetailActivity plain = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		TextView body = (TextView) plain.findViewById(R.id.tv_article_detail_content);
		// The plain screen shows the body in a TextView, where the escapes must appear as typed.
		TestServer.waitFor(() -> body.getText().toString().equals(text));

		// the page asks for the article through androidjs; a WebView percent-decodes a javascript: URL
		ArticleDetailWebActivityBakb bakb = Robolectric.buildActivity(ArticleDetailWebActivityBakb.class, intent).setup().get();
		WebView bakbView = (WebView) bakb.findViewById(R.id.webView1);
		((ArticleDetailWebActivityBakb.ArticleJs) shadowOf(bakbView).getJavascriptInterface("androidjs")).clickOnAndroid();
		ArticleCommentWebActivity cm = Robolectric.buildActivity(ArticleCommentWebActivity.class, intent).setup().get();
		WebView cmView = (WebView) cm.findViewById(R.id.webView1);
		((ArticleCommentWebActivity.ArticleJs) shadowOf(cmView).getJavascriptInterface("androidjs")).clickOnAndroid();
		ArticleDetailWebActivityBak bak = Robolectric.buildActivity(ArticleDetailWebActivityBak.class, intent).setup().get();
		// All three screens push the article into the page as a javascript: URL, which the WebView
		// percent-decodes once.
		for (Activity screen : List.of(bakb, cm, bak)) {
			TestServer.waitFor(() -> loaded(screen.getWindow().getDecorView()).startsWith("javascript:"));
			// After one Uri.decode the script still holds the literal escapes only if the app
			// encoded the text before building the URL; raw text would lose them here.
			String script = Uri.decode(loaded(screen.getWindow().getDecorView()));
			assertTrue(script, script.contains(text));
		}
	}

	@Test
	public void opensARetouchPostWithoutItsSubKind() throws Exception {
		// A post of type "8" with sub-kind "2".
		NewsEntity row = post("i17_kind_author", "i17 Retouch", "8", "2", "Twenty portraits");
		// The intent carries the type but no sub-kind extra; the screen must still set up its
		// bottom buttons and show the collect button.
		Intent intent = new Intent().putExtra("com.obdemex.meila.detailId", row.getNewsIdStr())
				.putExtra("com.obdemex.meila.detailBdType", "8");
		ArticleDetailWebActivity detail = Robolectric.buildActivity(ArticleDetailWebActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.radio_allpage_detail).getVisibility());
	}

	@Test
	public void collectsAndLikesPost() throws Exception {
		NewsEntity row = post("i7_fav_author", "i7 Studio tour", "19", "-1", "A walk through the studio");
		UserInfo me = logIn("i7_fav_reader");
		ArticleDetailWebActivity detail = open(row);

		// The first click on this button collects the post and the second reports it already
		// collected; the like button is a separate button.
		detail.findViewById(R.id.radio_allpage_detail).performClick();
		waitToast("收藏成功");
		detail.findViewById(R.id.radio_allpage_detail).performClick();
		waitToast("已收藏");
		detail.findViewById(R.id.radio_prepage_detail).performClick();
		waitToast("点赞成功");

		// The reader's collection list holds exactly this post, once, even after the second click.
		List<NewsEntity> collected = service.showMyNewsCollectList(me.getTokenStr(), me.getId(), 1);
		assertEquals(1, collected.size());
		assertEquals(row.getNewsIdStr(), collected.get(0).getNewsIdStr());
	}

	@Test
	public void sharesPost() throws Exception {
		NewsEntity row = post("i7_share_author", "i7 Wedding set", "19", "-1", "Our wedding set");
		logIn("i7_share_reader");
		ArticleDetailWebActivity detail = open(row);
		// Built the same way open builds its link, so every share target is checked against the
		// URL the screen was given.
		String link = HttpUrlConnectionUtil.WEB_URL_HTML + "/html/blog" + row.getNewsIdStr() + ".html";

		detail.findViewById(R.id.radio_nextpage_detail).performClick();
		// The share panel is the latest popup window the application recorded.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.iv_weixin).performClick();
		// The request WeChat would receive is read from WXAPIFactory.lastReq; the friend icon uses
		// the session scene and the moments icon the timeline scene.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("i7 Wedding set", req.message.title);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertNotNull(req.message.thumbData);
		popup.findViewById(R.id.iv_pyquan).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		popup.findViewById(R.id.iv_qq).performClick();
		waitToast("分享完成");
		assertEquals("qq", Tencent.lastShareTo);
		assertEquals(link, Tencent.lastShared.getString("targetUrl"));
		// Both QQ targets show the same "分享完成" toast; without this reset the second wait would
		// pass on the first toast.
		ShadowToast.reset();
		popup.findViewById(R.id.iv_qqzone).performClick();
		waitToast("分享完成");
		assertEquals("qzone", Tencent.lastShareTo);

		// The "more" icon copies the link to the clipboard instead of sending it anywhere.
		popup.findViewById(R.id.iv_more).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void wechatResultScreenReportsAndCloses() throws Exception {
		// Each result code is paired by index with the toast the entry screen must show for it;
		// after each one the screen must finish itself.
		int[] codes = { 0, -2, -4 };
		String[] shown = { "分享成功", "分享取消", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			// The code and message travel as extras under the _wxapi_baseresp_ keys.
			Intent fromWeChat = new Intent().setComponent(new ComponentName("com.obdemex.meila", WXEntryActivity.class.getName()))
					.putExtra("_wxapi_baseresp_errcode", codes[i]).putExtra("_wxapi_baseresp_errstr", "");
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
			waitToast(shown[i]);
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void viewsContactForTwoPoints() throws Exception {
		// A type "8" post makes the detail screen's fourth button offer the contact details
		// instead of a comment.
		NewsEntity row = post("i7_con_author", "i7 Retouch wanted", "8", "2", "Need a retoucher");
		UserInfo me = logIn("i7_con_viewer");
		// The viewer signs in for the day first; refusalsAreShown opens a type "8" post without
		// signing in and gets "积分不足" instead.
		service.userSignNow(me.getTokenStr(), me.getId());
		ArticleDetailWebActivity detail = open(row);
		RadioButton button = (RadioButton) detail.findViewById(R.id.radio_addcomment_detail);
		assertEquals("查看联系方式", button.getText().toString());

		button.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要查看联系方式？需要扣除两个积分。", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a new dialog replaces the confirmation; that dialog carries the contact name
		// and phone set in post.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains("Wang") && shown.contains("13800000000"));
		// The score is read fresh from the server after the sign-in and the two-point charge.
		assertEquals("3", service.getLoginUser2("i7_con_viewer", "secret1").getUserScore());
	}

	@Test
	public void joinsBooking() throws Exception {
		// A type "4" post turns the same button into a join-booking button.
		NewsEntity row = post("i7_book_author", "i7 Need a photographer", "4", "0", "Saturday shoot");
		UserInfo me = logIn("i7_book_joiner");
		ArticleDetailWebActivity detail = open(row);
		RadioButton button = (RadioButton) detail.findViewById(R.id.radio_addcomment_detail);
		assertEquals("参与预约", button.getText().toString());

		button.performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("加入成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The post's applicant list holds exactly the joiner.
		List<UserInfo> applicants = service.getApponinUserList(me.getTokenStr(), me.getId(), "4", "0", "-1", 1, row.getNewsIdStr());
		assertEquals(1, applicants.size());
		assertEquals(me.getId(), applicants.get(0).getId());
	}

	@Test
	public void commentsOnPost() throws Exception {
		NewsEntity row = post("i7_cm_author", "i7 Bridal make-up", "19", "-1", "Soft bridal look");
		logIn("i7_cm_reader");
		ArticleDetailWebActivity detail = open(row);

		// The show-comments button opens a separate comment screen that loads the server's comment
		// page for this post.
		detail.findViewById(R.id.radio_showcomment_detail).performClick();
		ArticleCommentWebActivity comments = next(detail, ArticleCommentWebActivity.class);
		String page = HttpUrlConnectionUtil.WEB_URL + "/appNews/newsDetailCommentPage.do?id=" + row.getNewsIdStr();
		assertEquals(page, loaded(comments.getWindow().getDecorView()));

		// On a type "19" post the fourth button opens the add-comment screen.
		detail.findViewById(R.id.radio_addcomment_detail).performClick();
		ArticleCommentAddActivity add = next(detail, ArticleCommentAddActivity.class);
		comment(add, "Lovely soft colours");
		waitToast("评论成功");
		TestServer.waitFor(add::isFinishing); // finish() follows the toast on the worker thread
		// The comment must appear on the same page together with the commenter's user name.
		String html = HttpUrlConnectionUtil.readParse(page);
		assertTrue(html, html.contains("Lovely soft colours") && html.contains("i7_cm_reader"));
	}

	@Test
	public void commentsFromMyCommentTab() throws Exception {
		UserInfo me = logIn("i7_tab_user");
		UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.mx_myuser_button_msg)).setChecked(true);
		// Checking the tab button only posts the tab switch; idling the main looper lets the tab
		// content be created before it is searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View tab = main.findViewById(android.R.id.tabcontent);
		// The tab loads the user's own comment list, keyed by user id.
		String page = HttpUrlConnectionUtil.WEB_URL + "/appNews/showMyComments.do?id=" + me.getId();
		assertEquals(page, loaded(tab));

		// The add-comment button is found inside the tab content, not on the main screen.
		tab.findViewById(R.id.radio_addcomment_detail).performClick();
		ArticleCommentAddActivity add = next(main, ArticleCommentAddActivity.class);
		comment(add, "Great to work with");
		waitToast("评论成功");
		String html = HttpUrlConnectionUtil.readParse(page);
		assertTrue(html, html.contains("Great to work with"));
	}

	@Test
	public void refusalsAreShown() throws Exception {
		// The reader of this type "8" post never signs in, so confirming the contact view is
		// refused with "积分不足".
		NewsEntity row = post("i7_ref_author", "i7 Retouch batch", "8", "4", "Forty photos");
		logIn("i7_ref_poor");
		ArticleDetailWebActivity detail = open(row);
		detail.findViewById(R.id.radio_addcomment_detail).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("积分不足");

		ArticleCommentAddActivity add = Robolectric.buildActivity(ArticleCommentAddActivity.class,
				new Intent().putExtra("com.obdemex.meila.detailId", row.getNewsIdStr())).setup().get();
		((EditText) add.findViewById(R.id.addcomment_editText)).setText("Nice work here");
		// No rating has been set yet, so the rating check fires before any other.
		add.findViewById(R.id.addcomment_button).performClick();
		assertEquals("需先给评论打分，再提交", ShadowToast.getTextOfLatestToast());
		// "Nice" has 4 characters, one short of the 5 to 150 the length check allows.
		comment(add, "Nice");
		assertEquals("评论长度需在5到150个字符", ShadowToast.getTextOfLatestToast());
		// With no current user, a valid rated comment is still refused, so the login check comes
		// after both input checks.
		BasePropertyUtil.userInfo = null;
		comment(add, "Nice work here");
		assertEquals("欢迎评论，评论需先登录", ShadowToast.getTextOfLatestToast());
		// None of the refused comments reached the server; the post's comment page still shows
		// "暂无评论".
		assertTrue(HttpUrlConnectionUtil.readParse(HttpUrlConnectionUtil.WEB_URL
				+ "/appNews/newsDetailCommentPage.do?id=" + row.getNewsIdStr()).contains("暂无评论"));
	}
}
