/*
 * Drives the app's publishing screens end to end under Robolectric against the StubServer that
 * setUp starts through TestServer. Each test logs in with WelcomeTest.logIn, which registers a
 * user on the server and fills the static BasePropertyUtil login. It then opens a screen, types
 * into its fields and clicks. Robolectric only records the activities a screen starts, so the test
 * starts each next screen itself from the recorded intent. Work on background threads and delayed
 * main-looper messages is awaited with waitFor. Results are checked through toasts, started
 * intents, a notification, the Album provider's picture rows and fresh queries to the server.
 */
package com.obdemex.meila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdemex.meila.activity.AppointCameraAddActivity;
import com.obdemex.meila.activity.ArticlePsPhotoSendAddActivity;
import com.obdemex.meila.activity.ArticleQuestionAddActivity;
import com.obdemex.meila.activity.ArticleRichAddActivity;
import com.obdemex.meila.activity.ArticleTypeSelListActivity;
import com.obdemex.meila.activity.MxUserConAddActivity;
import com.obdemex.meila.activity.PicGroupSelActivity;
import com.obdemex.meila.adapter.Bimp;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.MxArticleService;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.util.RichTextEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Publishing: choosing a kind from the main screen's popup, the rich editor and its service, and
 * the account page's own publish forms.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	/**
	 * Runs before every test, so each test points the app at the running server no matter which
	 * test ran before it.
	 */
	@Before
	public void setUp() {
		// Starts the server only on the first call; every call sets HttpUrlConnectionUtil's base
		// URLs to its port.
		TestServer.start();
	}

	/** Idles the main looper, letting its clock run, until the app has made the condition true. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls on a 10-second real-time deadline. Each round sleeps 20 ms so worker threads can
		// progress, then advances the main looper's clock by 20 ms, which runs any delayed message
		// that falls due in that window. TestServer.waitFor only idles without moving the clock,
		// so delayed posts run here but not there. A message posted with a 500 ms delay runs after
		// about 25 rounds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible, so its
	 * views are laid out and its listeners are live.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The peek waits without consuming anything. get then removes the intent from the queue, so
	 * the next call returns the activity started after it.
	 */
	private static Intent next(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The adapter may be set by a background load, so the method waits for it first. A ListView
	 * builds child views only after it is measured and laid out, so a 480×800 pass is forced here.
	 * Only rows that fit in those 800 pixels become children, so a row further down is never
	 * found. The method returns the row's title TextView, not the whole row.
	 */
	private static View row(ListView list, String text) throws Exception {
		waitFor(() -> list.getAdapter() != null);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.news_title_text);
			if (name != null && text.equals(name.getText().toString())) {
				return name;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The editor as the kind list opens it for 外发修片需求 / 人像精修. */
	private static ArticleRichAddActivity richEditor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleRichAddActivity.class);
		// The kind values go in as strings, matching the getStringExtra checks made on the intent
		// that the kind list produces.
		intent.putExtra("newsType", "8");
		intent.putExtra("baseType", "2");
		intent.putExtra("baseTypea", "1");
		return start(ArticleRichAddActivity.class, intent);
	}

	/**
	 * Depends on the editor's layout: its first child is a container whose first child is the
	 * initial text field.
	 */
	private static EditText firstText(ArticleRichAddActivity rich) {
		RichTextEditor editor = rich.findViewById(R.id.et_article_richText);
		return (EditText) ((ViewGroup) editor.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Scans the adapter's items rather than the visible children, so rows that are off screen
	 * still count. Items that are not NewsEntity are skipped. Returns null when no title matches.
	 */
	private static NewsEntity listed(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NewsEntity && title.equals(((NewsEntity) item).getTitle())) {
				return (NewsEntity) item;
			}
		}
		return null;
	}

	/** The posts of one kind on the server, newest first, as the app's lists ask for them. */
	private static List<NewsEntity> posts(String type, String bType, String bTypea) {
		// Uses the static token and user id that logIn installed, and asks for page 1. Callers
		// rely on index 0 being the post just published.
		return new UserService().getNewsListByType(BasePropertyUtil.USER_TOKEN_STR,
				BasePropertyUtil.userInfo.getId(), type, bType, bTypea, 1);
	}

	/**
	 * Shared by the retouching form and by AppointCameraAddActivity in both its booking and job
	 * forms, since all three use the same field ids. The content text is built from the title, so
	 * the content is never empty.
	 */
	private static void publishForm(Activity form, String title) throws Exception {
		type(form, R.id.psphoto_send_title_editText, title);
		type(form, R.id.psphoto_send_user_editText, "赵六");
		type(form, R.id.psphoto_send_tel_editText, "13700000000");
		type(form, R.id.psphoto_send_address_editText, "广州天河");
		type(form, R.id.psphoto_send_qq_editText, "67890");
		type(form, R.id.psphoto_send_content_editText, title + "，详情请联系");
		form.findViewById(R.id.addsendps_button).performClick();
		// Finishing is the sign that the background submit returned successfully.
		waitFor(form::isFinishing);
		shadowOf(Looper.getMainLooper()).idle(); // the toast was posted before finish()
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}

	/** A field of a post as the server stand-in keeps it. */
	private static String stored(String title, String field) throws Exception {
		// Reads the server's private posts list by reflection. TestServer.start() returns the same
		// server object the app talks to.
		Field posts = StubServer.class.getDeclaredField("posts");
		posts.setAccessible(true);
		for (Object post : (List<?>) posts.get(TestServer.start())) {
			// Each stored post must have a title field and the named field. The value is cast to
			// String, so the named field must hold a String.
			Field t = post.getClass().getDeclaredField("title"), f = post.getClass().getDeclaredField(field);
			t.setAccessible(true);
			f.setAccessible(true);
			// Returns the field of the first post with this title, or null if no post has it.
			if (title.equals(t.get(post))) {
				return (String) f.get(post);
			}
		}
		return null;
	}

	/** The device's album: image rows of MediaStore, each with its file path and folder. */
	public static class Album extends ContentProvider {
		/**
		 * The cursor is static, so rows added by one test stay for later tests in the same JVM.
		 * Every query returns this single cursor.
		 */
		static final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rewinds the shared cursor so each reader starts before the first row, even after an
			// earlier query has read it to the end.
			rows.moveToPosition(-1);
			return rows;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle(); // scanFile of the camera's output file: where the camera writes
			// Answers with a file Uri for the path given in arg.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports the same image type.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a 400×300 picture of one solid colour as a PNG. PNG is lossless, so the quality value
	 * of 100 has no effect. The parent directories are created first because the cache subfolder
	 * may not exist yet.
	 */
	private static File picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void choosesAKindAndFillsInTheContactFirst() throws Exception {
		// logIn registers a person with no contact details, so the kind list must route through
		// the contact form.
		WelcomeTest.logIn("i6_kind", false);
		Activity main = WelcomeTest.launch();
		main.findViewById(R.id.radio_add_article).performClick();
		// The publish button opens a popup rather than an activity, so its content view is taken
		// from the latest popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.ll_fxq).performClick();
		Intent kinds = next(main);
		// The ll_fxq choice opens the kind list with kind number 2.
		assertEquals(2, kinds.getIntExtra("com.obdemex.meila.createTypeNo", 0));

		ArticleTypeSelListActivity sel = start(ArticleTypeSelListActivity.class, kinds);
		// The first list is only checked for this group name; the sub-kind click happens in the
		// second list.
		row((ListView) sel.findViewById(R.id.lv_fb_type1), "外发修片需求");
		row((ListView) sel.findViewById(R.id.lv_fb_type2), "人像精修").performClick();
		Intent con = next(sel);
		assertEquals(MxUserConAddActivity.class.getName(), con.getComponent().getClassName());

		MxUserConAddActivity form = start(MxUserConAddActivity.class, con);
		type(form, R.id.con_realName_editText, "王小明");
		type(form, R.id.con_tel_editText, "13800000000");
		type(form, R.id.con_qq_editText, "12345");
		type(form, R.id.con_address_editText, "北京朝阳");
		form.findViewById(R.id.button_next).performClick();
		Intent rich = next(form);
		assertEquals(ArticleRichAddActivity.class.getName(), rich.getComponent().getClassName());
		assertEquals("8", rich.getStringExtra("newsType"));
		assertEquals("2", rich.getStringExtra("baseType"));
		assertEquals("1", rich.getStringExtra("baseTypea"));
		// Logs in again directly on the server to prove the contact form saved the address and QQ
		// there, not only in the app.
		UserInfo saved = new UserService().getLoginUser2("i6_kind", "secret1");
		assertEquals("北京朝阳", saved.getUserConAddress());
		assertEquals("12345", saved.getUserConQQ());
	}

	@Test
	public void writesAndPublishesARichPost() throws Exception {
		UserInfo user = WelcomeTest.logIn("i6_rich", false);
		UserInfo con = new UserInfo();
		con.setUserRealName("李四");
		con.setUserConQQ("54321");
		con.setUserConAddress("上海徐汇");
		// Gives the user contact details on the server so the editor can show a contact summary.
		new UserService().updateUserConInfo(user.getTokenStr(), user.getId(), user.getUserType(), con);
		WelcomeTest.logIn("i6_rich", false); // now with a contact
		Activity main = WelcomeTest.launch();
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the editor's album and camera actions are not blocked by permission checks.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

		ArticleRichAddActivity rich = richEditor();
		type(rich, R.id.et_article_rich_title, "婚纱照精修");
		firstText(rich).setText("请把这两张照片修得自然些");
		RichTextEditor editor = rich.findViewById(R.id.et_article_richText);
		// A touch inside the editor reveals its picture toolbar, which the visibility check
		// confirms.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, rich.findViewById(R.id.tv_article_rich_pic).getVisibility());

		// two pictures from the album
		File dir = new File(app.getCacheDir(), "DCIM");
		File a = picture(new File(dir, "a.png"), Color.RED);
		File b = picture(new File(dir, "b.png"), Color.BLUE);
		// Both rows share the bucket "Camera", so the picker shows a single bucket at position 0.
		Album.rows.addRow(new Object[] { 1, a.getAbsolutePath(), "Camera" });
		Album.rows.addRow(new Object[] { 2, b.getAbsolutePath(), "Camera" });
		// Registers Album under the "media" authority, so MediaStore image queries made by the
		// picker reach its rows.
		ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Album.class, "media"));
		rich.findViewById(R.id.tv_article_rich_pic).performClick();
		// The click starts the picker for a result. The test starts PicGroupSelActivity itself
		// from that intent and later feeds the result back.
		ShadowActivity.IntentForResult album = shadowOf(rich).getNextStartedActivityForResult();
		PicGroupSelActivity picker = start(PicGroupSelActivity.class, album.intent);
		ListView buckets = picker.findViewById(R.id.pic_group_bucket_lv);
		buckets.performItemClick(null, 0, 0);
		GridView grid = picker.findViewById(R.id.pic_group_image_gv);
		// Grid positions 0 and 1 pick a.png and b.png in the order they were added.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		picker.findViewById(R.id.right_text).performClick();
		// Bimp.drr is a static list, so the selection is read directly from it before the result
		// goes back to the editor.
		assertEquals(2, Bimp.drr.size());
		shadowOf(rich).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Pictures are inserted asynchronously; the path of a.png appearing in the editor data
		// shows the insert has finished.
		waitFor(() -> editor.getRichEditData().toString().contains(a.getAbsolutePath()));
		// The first picture also becomes the cover background.
		assertTrue(rich.findViewById(R.id.ll_article_rich_fm).getBackground() instanceof BitmapDrawable);

		// one from the camera
		rich.findViewById(R.id.tv_article_rich_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(rich).getNextStartedActivityForResult();
		// The camera intent names where the picture must be written. The test writes a green PNG
		// there, then reports RESULT_OK with no data intent, as a camera does when it is given
		// EXTRA_OUTPUT.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), Color.GREEN);
		shadowOf(rich).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the contact summary, changed through its popup
		rich.findViewById(R.id.ll_tv_article_rich_nxff).performClick();
		// The contact summary appears only after the click, once its visibility has changed.
		waitFor(() -> rich.findViewById(R.id.rl_article_rich_nxfs_show2).getVisibility() == View.VISIBLE);
		assertEquals("李四", ((TextView) rich.findViewById(R.id.tv_article_rich_nxff2_xm)).getText().toString());
		rich.findViewById(R.id.ll_tv_article_rich_nxff2_modify).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.con_tel_editText)).setText("13911112222");
		pop.findViewById(R.id.pop_button_submit).performClick();
		// Submitting the popup updates the summary's phone text straight away.
		assertEquals("13911112222", ((TextView) rich.findViewById(R.id.tv_article_rich_nxff2_tel)).getText().toString());

		rich.findViewById(R.id.right_text).performClick();
		waitFor(rich::isFinishing); // the post is handed on and the receiver waits for the service
		// Robolectric does not run a started service, so the recorded intent is delivered by
		// building MxArticleService with it and calling startCommand with flags 0 and start id 1.
		Robolectric.buildService(MxArticleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service reports the upload result through a notification, and the test waits for the
		// first one to be posted.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("发布成功", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream() // the editor's receiver is let go
				.noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == ArticleRichAddActivity.class));
		Robolectric.buildService(MxArticleService.class).create().get().onStartCommand(null, 0, 2); // a sticky restart

		// the account page reloads and lists the post; its detail page shows text and pictures
		ListView list = main.findViewById(R.id.newslist_listview);
		// The main screen's list picks up the post once it has reloaded, which the wait allows
		// for.
		waitFor(() -> listed(list, "婚纱照精修") != null);
		NewsEntity post = listed(list, "婚纱照精修");
		// Fetches the server's detail page as plain HTML for the post's id.
		String page = HttpUrlConnectionUtil.readParse(HttpUrlConnectionUtil.WEB_URL
				+ "/appNews/newsDetailPage.do?id=" + post.getNewsIdStr() + "&pageNo=1");
		assertTrue(page.contains("请把这两张照片修得自然些"));
		// Collects every img source in page order. The LinkedHashSet drops repeats but keeps that
		// order, so the count is of distinct pictures and the first element is the first picture
		// shown.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		Set<String> pics = new LinkedHashSet<>();
		while (img.find()) {
			pics.add(img.group(1));
		}
		assertEquals(3, pics.size()); // two album pictures and the camera's, each uploaded once
		// The first picture shown is the post's cover, stored as a path relative to WEB_URL_HTML.
		assertEquals(HttpUrlConnectionUtil.WEB_URL_HTML + "/" + post.getBdSHeadPic(), pics.iterator().next());
	}

	@Test
	public void postsAPhotoEditingRequest() throws Exception {
		WelcomeTest.logIn("i6_ps", false);
		Activity main = WelcomeTest.launch();
		// all_indent_button on the main screen opens the retouching request form.
		main.findViewById(R.id.all_indent_button).performClick();
		Activity form = start(ArticlePsPhotoSendAddActivity.class, next(main));
		publishForm(form, "证件照换底色");
		// Kind values "8", "4", "2" are the list this form's posts appear in.
		assertEquals("证件照换底色", posts("8", "4", "2").get(0).getTitle());
	}

	@Test
	public void asksAQuestion() throws Exception {
		WelcomeTest.logIn("i6_ask", false);
		Activity main = WelcomeTest.launch();
		main.findViewById(R.id.Collect_baby_button).performClick();
		Activity form = start(ArticleQuestionAddActivity.class, next(main));
		Spinner kinds = form.findViewById(R.id.spinner_question_sel);
		// The spinner's third entry is the equipment-buying category.
		assertEquals("分类：器材选购", kinds.getItemAtPosition(2));
		kinds.setSelection(2);
		type(form, R.id.question_add_title_editText, "入门相机怎么选");
		type(form, R.id.question_add_content_editText, "预算五千元左右");
		form.findViewById(R.id.addsendps_button).performClick();
		waitFor(form::isFinishing);
		shadowOf(Looper.getMainLooper()).idle(); // the toast was posted before finish()
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Questions are listed under kind "19", "3", "-1".
		assertEquals("入门相机怎么选", posts("19", "3", "-1").get(0).getTitle());
	}

	@Test
	public void postsABookingAndAJob() throws Exception {
		UserInfo user = WelcomeTest.logIn("i6_book", false);
		// Sets the user's work field on the server, then logs in again so the app's static user
		// reflects the change.
		new UserService().updateUserInfoSetOne(user.getTokenStr(), user.getId(), "work", "1", "0"); // a model
		WelcomeTest.logIn("i6_book", false);
		Activity main = WelcomeTest.launch();
		main.findViewById(R.id.yuyue_sys_button).performClick();
		Activity booking = start(AppointCameraAddActivity.class, next(main));
		// The booking form's heading confirms which form AppointCameraAddActivity opened for this
		// button.
		assertEquals("发布预约摄影师信息", ((TextView) booking.findViewById(R.id.send_title_textView)).getText().toString());
		publishForm(booking, "周末外景约拍");
		assertEquals("周末外景约拍", posts("4", "0", "3").get(0).getTitle());

		// job_button_a opens the same activity as the booking button, this time with the job
		// spinner shown.
		main.findViewById(R.id.job_button_a).performClick();
		Activity job = start(AppointCameraAddActivity.class, next(main));
		Spinner jobs = job.findViewById(R.id.spinnerZyJob);
		assertEquals(View.VISIBLE, jobs.getVisibility());
		assertEquals("职业：化妆师", jobs.getItemAtPosition(3));
		jobs.setSelection(3);
		publishForm(job, "影楼招化妆师");
		assertEquals("影楼招化妆师", posts("16", "1", "-1").get(0).getTitle());
		// Spinner position 3 is stored as "4". The same offset of one shows up in AccountJobsTest,
		// where position 3 gives occupation "4".
		assertEquals("4", stored("影楼招化妆师", "bdBTypec")); // the chosen job, which no call answers with
	}

	@Test
	public void personalKindsSkipTheContactFormWhichChecksItsFields() throws Exception {
		WelcomeTest.logIn("i6_skip", false);
		Intent life = new Intent(RuntimeEnvironment.getApplication(), ArticleTypeSelListActivity.class);
		// Kind number 3 lists personal kinds such as 生活随记, which open the editor directly with
		// newsType "0".
		life.putExtra("com.obdemex.meila.createTypeNo", 3);
		ArticleTypeSelListActivity sel = start(ArticleTypeSelListActivity.class, life);
		row((ListView) sel.findViewById(R.id.lv_fb_type1), "生活随记").performClick();
		Intent rich = next(sel);
		assertEquals(ArticleRichAddActivity.class.getName(), rich.getComponent().getClassName());
		assertEquals("0", rich.getStringExtra("newsType"));

		Intent booking = new Intent(RuntimeEnvironment.getApplication(), ArticleTypeSelListActivity.class);
		// With no createTypeNo extra, the list falls back to its first group.
		sel = start(ArticleTypeSelListActivity.class, booking); // no kind given: the first group
		row((ListView) sel.findViewById(R.id.lv_fb_type1), "预约摄影师").performClick();
		MxUserConAddActivity form = start(MxUserConAddActivity.class, next(sel));
		type(form, R.id.con_realName_editText, "钱七");
		form.findViewById(R.id.button_next).performClick();
		// Only the name is filled in, so the form refuses and shows its toast instead of moving
		// on.
		waitFor(() -> "姓名、QQ、地址,不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		type(form, R.id.con_qq_editText, "13579");
		type(form, R.id.con_address_editText, "杭州西湖");
		// The phone field is still empty here, yet the submit goes through, so only name, QQ and
		// address are required.
		form.findViewById(R.id.right_text).performClick(); // the title bar's 提交
		Intent edit = next(form);
		// "4", "0", "3" are the same values the booking posts are listed under in
		// postsABookingAndAJob.
		assertEquals("4", edit.getStringExtra("newsType"));
		assertEquals("0", edit.getStringExtra("baseType"));
		assertEquals("3", edit.getStringExtra("baseTypea"));
	}

	@Test
	public void anUnknownKindNumberShowsTheFirstGroup() throws Exception {
		Intent other = new Intent(RuntimeEnvironment.getApplication(), ArticleTypeSelListActivity.class);
		// 7 is not a known kind number, and the list shows the same group as kind 2.
		other.putExtra("com.obdemex.meila.createTypeNo", 7);
		ArticleTypeSelListActivity sel = start(ArticleTypeSelListActivity.class, other);
		row((ListView) sel.findViewById(R.id.lv_fb_type1), "外发修片需求");
		row((ListView) sel.findViewById(R.id.lv_fb_type2), "人像精修");
	}

	@Test
	public void richEditorChecksTitleContentAndContact() throws Exception {
		WelcomeTest.logIn("i6_check", false);
		ArticleRichAddActivity rich = richEditor();
		View submit = rich.findViewById(R.id.right_text);
		submit.performClick();
		// The checks run in this order: empty title, empty content, then title length. Each click
		// stops at the first failing check.
		waitFor(() -> "标题不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		type(rich, R.id.et_article_rich_title, "修");
		submit.performClick();
		waitFor(() -> "内容不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		firstText(rich).setText("内容");
		submit.performClick();
		// A one-character title passes the empty check but fails the length check.
		waitFor(() -> "标题长度不合要求！".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three failed checks starts the upload service.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		rich.findViewById(R.id.ll_tv_article_rich_nxff2_modify).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.con_realName_editText)).setText("一个很长很长的名字啊");
		((EditText) pop.findViewById(R.id.con_qq_editText)).setText("1");
		((EditText) pop.findViewById(R.id.con_address_editText)).setText("南京");
		pop.findViewById(R.id.pop_button_submit).performClick();
		// The name has 10 characters and the limit is 8, so the popup refuses the change.
		waitFor(() -> "姓名 ：不超过8位".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change leaves the summary's name empty.
		assertEquals("", ((TextView) rich.findViewById(R.id.tv_article_rich_nxff2_xm)).getText().toString());
	}

	@Test
	public void formsRefuseAMissingField() throws Exception {
		WelcomeTest.logIn("i6_missing", false);
		// The phone number is also left empty, yet the QQ message is the one shown. The assertion
		// runs without waiting, so the check happens inside the click itself.
		Activity ps = start(ArticlePsPhotoSendAddActivity.class, new Intent());
		type(ps, R.id.psphoto_send_title_editText, "老照片修复");
		type(ps, R.id.psphoto_send_user_editText, "孙八");
		type(ps, R.id.psphoto_send_address_editText, "成都");
		ps.findViewById(R.id.addsendps_button).performClick();
		assertEquals("QQ不能为空", ShadowToast.getTextOfLatestToast());

		Activity ask = start(ArticleQuestionAddActivity.class, new Intent());
		type(ask, R.id.question_add_title_editText, "怎么布光");
		ask.findViewById(R.id.addsendps_button).performClick();
		assertEquals("具体内容不能为空", ShadowToast.getTextOfLatestToast());
		// Uses "-1" for all three kind arguments and checks that neither refused title reached the
		// server.
		assertTrue(posts("-1", "-1", "-1").stream().noneMatch(n -> n.getTitle().equals("老照片修复") || n.getTitle().equals("怎么布光")));
	}
}
