/*
 * Robolectric tests that drive the booking screens against the local TestServer. Each test first
 * builds its data over UserService: book posts a booking and looks up its id in the server's list,
 * and join adds an applicant. launch then opens the app through WelcomeTest as the last logged-in
 * user. From there row, pick and pressAndConfirm find a list row by its text, tick that row's
 * radio and confirm the dialog the button opens, and the test checks the resulting toast, dialog
 * or row title. Clicks only post work to the main looper, so the helpers call idle before they
 * read the views.
 */
package com.obdemex.meila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdemex.meila.activity.AppointUserListActivity;
import com.obdemex.meila.activity.NewsTargetListActivity;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookings: closing one, choosing among its applicants, and the bookings for my trade.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	/**
	 * Sets up data straight on the server, bypassing the UI; every call needs the token and id of
	 * a user returned by WelcomeTest.logIn.
	 */
	private final UserService service = new UserService();

	@Before
	public void setUp() {
		// Runs before each test, so that both this service and the app have a server to call.
		TestServer.start();
	}

	/** A booking by the author (bdType 4 / bdBaseType 0 / bdBaseTypea typea); returns its id. */
	private String book(UserInfo author, String title, String typea) {
		ArticleInfo a = new ArticleInfo();
		a.setTitle(title);
		a.setContent("booking");
		a.setContactUser("Boss");
		a.setContactTel("13800000008");
		a.setBdType("4");
		a.setBdBaseType("0");
		a.setBdBaseTypea(typea);
		// An oprateType of "0" is the success code that every service check in these tests
		// expects.
		assertEquals("0", service.addSendPsArticleInfo(author.getTokenStr(), author.getId(), a).get("oprateType"));
		// Only page 1 of the author's bdType 4 list for this typea is scanned, and the first title
		// that matches exactly wins. A booking that lands beyond page 1 ends in the AssertionError
		// below.
		for (NewsEntity n : service.getNewsListByType(author.getTokenStr(), author.getId(), "4", "0", typea, 1)) {
			if (n.getTitle().equals(title)) {
				return n.getNewsIdStr();
			}
		}
		throw new AssertionError("booking not listed");
	}

	private void join(UserInfo user, String bookingId) {
		// Fails the test unless the server accepts the application, so later counts of applicants
		// can be relied on.
		assertEquals("0", service.showJoinAppoint(user.getTokenStr(), bookingId, user.getId()).get("oprateType"));
	}

	/** Starts the app through Welcome and waits for its own new login of the stored user. */
	private Activity launch() throws Exception {
		// The token is captured before the launch so that the wait below ends only after Welcome's
		// own login has replaced it; without it the test could act on the previous session.
		final String oldToken = BasePropertyUtil.USER_TOKEN_STR;
		Activity main = WelcomeTest.launch();
		TestServer.waitFor(() -> !oldToken.equals(BasePropertyUtil.USER_TOKEN_STR));
		return main;
	}

	/** The main screen's radio_service tab, once its list has loaded. */
	private ListView openBookingsTab(Activity main) throws Exception {
		((RadioButton) main.findViewById(R.id.radio_service)).performClick();
		// The tab click posts a fragment change, so the looper must run before the list view
		// exists.
		idle();
		return loaded(main);
	}

	private ListView loaded(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.newslist_listview);
		// The wait ends once the adapter is set and at least one row is drawn. An empty list never
		// satisfies it.
		TestServer.waitFor(() -> list != null && list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible row whose text view (textId) contains the text. */
	private View row(ListView list, int textId, String text) throws Exception {
		// Only the children currently laid out are searched, so a row scrolled off screen is not
		// found. Matching uses contains, so "i8 close me" also finds the row titled "i8 close
		// me(预约已结束)".
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t.getText().toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private void pick(View row, int radioId) throws Exception {
		row.findViewById(radioId).performClick();
		idle();
	}

	/** Presses a button, then 确定 in the dialog it asks. */
	private void pressAndConfirm(Activity screen, int buttonId) throws Exception {
		screen.findViewById(buttonId).performClick();
		// Takes the newest dialog, so the button click must have opened one; otherwise an older
		// dialog would be confirmed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void waitForToast(final String text) throws Exception {
		// Only the newest toast is compared, so an earlier toast with the same text does not count
		// once another has replaced it.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitForDialog(final String text) throws Exception {
		// String.valueOf turns a null message into "null", so a dialog without a message fails the
		// check instead of throwing.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
	}

	@Test
	public void authorClosesABooking() throws Exception {
		UserInfo author = WelcomeTest.logIn("i8_close_author", false);
		book(author, "i8 close me", "3");
		Activity main = launch();
		ListView list = openBookingsTab(main);
		// The ticked radio selects the booking that the close button then acts on.
		pick(row(list, R.id.news_title_text, "i8 close me"), R.id.news_title_radio);

		pressAndConfirm(main, R.id.appoint_close_button);
		waitForToast("预约已关闭");

		((RadioButton) main.findViewById(R.id.radio_home)).performClick();
		idle();
		list = openBookingsTab(main);
		// A closed booking keeps its title with "(预约已结束)" appended.
		assertEquals("i8 close me(预约已结束)", ((TextView) row(list, R.id.news_title_text, "i8 close me")
				.findViewById(R.id.news_title_text)).getText().toString());
	}

	@Test
	public void onlyTheAuthorMayClose() throws Exception {
		UserInfo author = WelcomeTest.logIn("i8_keep_author", false);
		String id = book(author, "i8 keep open", "3");
		// This later login makes the other user the stored one, so launch opens the app as them
		// and not as the author.
		WelcomeTest.logIn("i8_keep_other", false);
		Activity main = launch();
		pick(row(openBookingsTab(main), R.id.news_title_text, "i8 keep open"), R.id.news_title_radio);

		pressAndConfirm(main, R.id.appoint_close_button);
		waitForToast("只有发布者可以关闭");
		// Read back with the author's token: the booking is still first on the list and its
		// yuyueState is still "0".
		NewsEntity kept = service.getNewsListByType(author.getTokenStr(), author.getId(), "4", "0", "3", 1).get(0);
		assertEquals(id, kept.getNewsIdStr());
		assertEquals("0", kept.getYuyueState());
	}

	@Test
	public void authorSeesApplicantsChoosesOneAndGetsTheirContact() throws Exception {
		UserInfo withPic = WelcomeTest.logIn("i8_apply_pic", false);
		BufferedImage img = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		service.appUpdateUserHeadPic(withPic.getTokenStr(), withPic.getId(),
				Base64.getEncoder().encodeToString(png.toByteArray()));
		UserInfo chosen = WelcomeTest.logIn("i8_apply_chosen", false);
		UserInfo author = WelcomeTest.logIn("i8_apply_author", false);
		String id = book(author, "i8 who applied", "3");
		// Two applicants, so the list opened below must hold exactly 2 rows.
		join(withPic, id);
		join(chosen, id);

		Activity main = launch();
		pick(row(openBookingsTab(main), R.id.news_title_text, "i8 who applied"), R.id.news_title_radio);
		pressAndConfirm(main, R.id.appoint_showuser_button);
		// Robolectric records the started intent without running it, so the activity is built from
		// that intent by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppointUserListActivity.class.getName(), next.getComponent().getClassName());

		AppointUserListActivity users = Robolectric.buildActivity(AppointUserListActivity.class, next).setup().get();
		ListView list = loaded(users);
		assertEquals(2, list.getAdapter().getCount());
		final ImageView pic = (ImageView) row(list, R.id.appoint_user_name_text, "i8_apply_pic")
				.findViewById(R.id.appoint_user_left_image);
		// Waiting for a bitmap of width 7 proves the row shows the uploaded head picture and not a
		// placeholder.
		TestServer.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 7);
		pick(row(list, R.id.appoint_user_name_text, "i8_apply_chosen"), R.id.appoint_user_radio);
		pressAndConfirm(users, R.id.appoint_close_button);
		waitForToast("选择成功");

		// The screen is built again from the same intent so that its list is reloaded after the
		// choice.
		users = Robolectric.buildActivity(AppointUserListActivity.class, next).setup().get();
		TextView name = (TextView) row(loaded(users), R.id.appoint_user_name_text, "i8_apply_chosen")
				.findViewById(R.id.appoint_user_name_text);
		assertEquals("i8_apply_chosen(已选中，查看联系方式)", name.getText().toString());
		name.performClick();
		// A tap on the chosen user's name first asks for confirmation; the contact dialog appears
		// only after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("联系人：i8_apply_chosen");

		// the chosen user's row view, reused for the other applicant, asks nothing on a tap of the name
		ListView shown = loaded(users);
		View reused = row(shown, R.id.appoint_user_name_text, "i8_apply_chosen");
		// Finds the other applicant's adapter position: if item 0 is i8_apply_pic it is 0,
		// otherwise 1.
		int other = ((UserInfo) shown.getItemAtPosition(0)).getUserName().equals("i8_apply_pic") ? 0 : 1;
		AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
		// Binds the other applicant into the recycled view of the chosen one. A tap on the name
		// must not open a dialog, which is checked by the newest dialog staying the same object.
		shown.getAdapter().getView(other, reused, shown).findViewById(R.id.appoint_user_name_text).performClick();
		assertSame(contact, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void photographerSeesBookingsHeJoinedAndTheContactWhereChosen() throws Exception {
		UserInfo author = WelcomeTest.logIn("i8_trade_author", false);
		String chosenId = book(author, "i8 trade chosen", "3");
		String passedId = book(author, "i8 trade passed", "3");
		UserInfo photographer = WelcomeTest.logIn("i8_trade_photo", false);
		// The photographer's occupation value equals the bookings' typea "3".
		assertEquals("3", photographer.getOccuValue());
		join(photographer, chosenId);
		join(photographer, passedId);
		List<UserInfo> applicants = service.getApponinUserList(author.getTokenStr(), author.getId(), "4", "0", "3", 1, chosenId);
		// The photographer is the only applicant to chosenId, so applicants.get(0) is the
		// photographer, and the author chooses them for that booking only.
		service.wantAddAppointUser(author.getTokenStr(), chosenId, author.getId(), applicants.get(0).getAmId());

		Activity main = launch();
		// The header button exists only once the account page has been drawn.
		TestServer.waitFor(() -> main.findViewById(R.id.yuyue_sys_button) != null);
		main.findViewById(R.id.yuyue_sys_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		NewsTargetListActivity target = Robolectric.buildActivity(NewsTargetListActivity.class, next).setup().get();
		ListView list = loaded(target);
		// Both bookings the photographer joined are listed, chosen or not.
		assertEquals(2, list.getAdapter().getCount());
		View chosenRow = row(list, R.id.news_title_text, "i8 trade chosen");
		assertEquals("i8 trade chosen(被选中可查看联系方式)",
				((TextView) chosenRow.findViewById(R.id.news_title_text)).getText().toString());
		assertEquals("i8 trade passed", ((TextView) row(list, R.id.news_title_text, "i8 trade passed")
				.findViewById(R.id.news_title_text)).getText().toString());

		pick(chosenRow, R.id.news_title_radio);
		pressAndConfirm(target, R.id.appoint_close_button);
		// For a booking where the user was chosen, confirming shows the contact phone that book()
		// set.
		waitForDialog("电话：13800000008");

		pick(row(list, R.id.news_title_text, "i8 trade passed"), R.id.news_title_radio);
		pressAndConfirm(target, R.id.appoint_close_button);
		// For a booking where the user was not chosen, confirming gives only a toast.
		waitForToast("未被选中");
	}

	@Test
	public void makeUpArtistSeesTheMakeUpBookingsSheJoined() throws Exception {
		UserInfo author = WelcomeTest.logIn("i8_mua_author", false);
		String id = book(author, "i8 make-up booking", "4");
		UserInfo artist = WelcomeTest.logIn("i8_mua_artist", false);
		// Changes the artist's work value to "4" on the server. The login that follows checks it
		// was stored, and it also leaves the artist as the user that launch opens the app with.
		service.updateUserInfoSetOne(artist.getTokenStr(), artist.getId(), "work", "4", "0");
		join(artist, id);
		assertEquals("4", WelcomeTest.logIn("i8_mua_artist", false).getOccuValue());

		Activity main = launch();
		TestServer.waitFor(() -> main.findViewById(R.id.yuyue_hzs_button) != null);
		main.findViewById(R.id.yuyue_hzs_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		ListView list = loaded(Robolectric.buildActivity(NewsTargetListActivity.class, next).setup().get());
		// Exactly one row: the make-up button lists only the typea "4" booking the artist joined.
		assertEquals(1, list.getAdapter().getCount());
		row(list, R.id.news_title_text, "i8 make-up booking");
	}
}
