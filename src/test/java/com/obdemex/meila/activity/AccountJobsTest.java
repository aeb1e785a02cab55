/*
 * Tests login, registration and account setup, covering password and QQ logins, the relaunch that
 * logs in again from a stored login, and the person and studio setup forms. Each test drives real
 * screens through Robolectric, starting every recorded intent with start. It waits on background
 * work through TestServer.waitFor and checks the result by logging in on the server again through
 * UserService. setUp clears the stored login and PushManager.tags, and tearDown clears the Tencent
 * account, so these values carry nothing between tests.
 */
package com.obdemex.meila.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.baidu.android.pushservice.PushManager;
import com.obdemex.meila.R;
import com.obdemex.meila.TestServer;
import com.obdemex.meila.Welcome;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.tencent.tauth.Tencent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in, registering and setting up an account, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final UserService service = new UserService();

	@Before
	public void setUp() {
		TestServer.start();
		// Clears any login left in preferences so launch() starts from the login screen.
		MeiLaSharedPreferencesUtil.userExit(app);
		// Reset to null so a later wait only succeeds on tags set during this test.
		PushManager.tags = null;
	}

	@After
	public void tearDown() {
		// Clears the account a QQ test set, so it cannot affect later tests.
		Tencent.setAccount(null, null, null, null, null);
	}

	@Test
	public void passwordLoginStoresTheLoginAndOpensTheMainScreen() throws Exception {
		register("i4_pw", false);
		Activity login = launch();
		type(login, R.id.logUsername_editText, "i4_pw");
		type(login, R.id.logpassword_editText, "secret1");
		login.findViewById(R.id.log_button).performClick();

		assertEquals(UserMainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
		UserInfo user = BasePropertyUtil.userInfo;
		assertEquals("i4_pw", MeiLaSharedPreferencesUtil.readUserInfoUserName(app));
		assertEquals("secret1", MeiLaSharedPreferencesUtil.readUserInfoPassWord(app));
		assertEquals(user.getTokenStr(), MeiLaSharedPreferencesUtil.readUserInfoTokenStr(app));
		// List.equals compares order as well as values. The password-login path is expected in
		// this exact order, which differs from the order expected after a relaunch.
		List<String> tags = Arrays.asList("3", "111", "-1", user.getUserNo());
		// Tags are set asynchronously, so the test polls for them.
		TestServer.waitFor(() -> tags.equals(PushManager.tags));
	}

	@Test
	public void refusesEmptyNameWrongPasswordAndMismatchedPasswords() throws Exception {
		register("i4_bad", false);
		Activity login = launch();
		login.findViewById(R.id.log_button).performClick();
		waitToast("用户名不能为空");
		type(login, R.id.logUsername_editText, "i4_bad");
		type(login, R.id.logpassword_editText, "wrong99");
		login.findViewById(R.id.log_button).performClick();
		waitToast("用户名或密码有误，请重新输入");
		// A refused login starts no activity.
		assertNull(shadowOf(login).peekNextStartedActivity());

		login.findViewById(R.id.login_tv_zc).performClick();
		Activity reg = start(shadowOf(login).getNextStartedActivity());
		fillRegistration(reg, "i4_mis", "secret2");
		reg.findViewById(R.id.reg_button_next).performClick();
		waitToast("密码和确认密码不一致！");
		assertNull(shadowOf(reg).peekNextStartedActivity());
		// No user exists under this name, which shows the mismatched registration never reached
		// the server.
		assertNull(service.getLoginUser2("i4_mis", "secret1"));
	}

	@Test
	public void qqLoginRegistersAndUploadsTheQqPicture() throws Exception {
		// The QQ account's picture URL points at a picture already stored on the server.
		Tencent.setAccount("i4-openid", "i4-token", "i4_qq", "男", storedPictureUrl());
		Activity login = launch();
		login.findViewById(R.id.login_ib_qq).performClick();

		assertEquals(UserMainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
		// A QQ login stores login type "1" and keeps the openid where a password login keeps the
		// password.
		assertEquals("1", MeiLaSharedPreferencesUtil.readUserInfoThiLoginType(app));
		assertEquals("i4-openid", MeiLaSharedPreferencesUtil.readUserInfoPassWord(app));
		// The QQ picture is uploaded after the main screen opens, so the test waits until the user
		// has a picture path.
		TestServer.waitFor(() -> !BasePropertyUtil.userInfo.getUserSPic().isEmpty());
		UserInfo onServer = service.userLoginThiQQ("1", "i4-openid");
		assertEquals("i4_qq", onServer.getUserName());
		// The QQ account's "男" is sent as sex "0". The man radio button also gives "0" in
		// registerFormFromTheLoginScreen.
		assertEquals("0", onServer.getSex());
		assertEquals(BasePropertyUtil.userInfo.getUserSPic(), onServer.getUserSPic());
	}

	@Test
	public void welcomeLogsInAgainWithTheStoredLogin() throws Exception {
		UserInfo person = register("i4_back", false);
		// The stored token is stale on purpose; the relaunch must log in again with the stored
		// name and password.
		MeiLaSharedPreferencesUtil.writeUserInfo(app, "i4_back", "secret1", "old-token");
		assertEquals(UserMainActivity.class.getName(), relaunch().getClass().getName());
		assertEquals(person.getId(), BasePropertyUtil.userInfo.getId());
		assertEquals(Arrays.asList("3", person.getUserNo(), "111", "-1"), PushManager.tags);

		UserInfo qq = service.thiRegAndLoginUser("1", "i4-back-openid", "i4_backqq", "i4-back-openid", "",
				"1990-01-01", "0", "", "", "1", "0", "", "", "", "", "");
		// The fifth argument marks the stored login as a QQ login, so the relaunch logs in with
		// the openid.
		MeiLaSharedPreferencesUtil.writeUserInfo(app, "i4_backqq", "i4-back-openid", "old-token", "1");
		assertEquals(UserMainActivity.class.getName(), relaunch().getClass().getName());
		assertEquals(qq.getId(), BasePropertyUtil.userInfo.getId());
		// This QQ account's tags begin with "0", where the password account's began with "3".
		assertEquals(Arrays.asList("0", qq.getUserNo(), "111", "-1"), PushManager.tags);
	}

	@Test
	public void registersAPersonOrAStudioAndOpensItsSetup() throws Exception {
		Activity login = launch();
		login.findViewById(R.id.login_tv_zc).performClick();
		Intent regIntent = shadowOf(login).getNextStartedActivity();

		Activity reg = start(regIntent);
		fillRegistration(reg, "i4_regp", "secret1");
		reg.findViewById(R.id.reg_button_next).performClick();
		// The registration screen's default creates a person (user type "0") and opens the
		// personal setup.
		assertEquals(MxUserRegOneNextActivity.class.getName(), waitStarted(reg).getComponent().getClassName());
		assertEquals("0", service.getLoginUser2("i4_regp", "secret1").getUserType());

		// Reuses the recorded intent to open a fresh registration screen.
		reg = start(regIntent);
		// Switches the form to a studio, which shows its extra line and registers user type "1".
		reg.findViewById(R.id.reg_tv_gs).performClick();
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_gs_line).getVisibility());
		fillRegistration(reg, "i4_regs", "secret1");
		reg.findViewById(R.id.reg_button_next).performClick();
		assertEquals(MxUserRegInstNextActivity.class.getName(), waitStarted(reg).getComponent().getClassName());
		assertEquals("i4_regs", MeiLaSharedPreferencesUtil.readUserInfoUserName(app));
		UserInfo studio = service.getLoginUser2("i4_regs", "secret1");
		assertEquals("1", studio.getUserType());
		assertEquals("0", studio.getInstCheckType());
	}

	@Test
	public void personalSetupSendsBirthSexOccupationAndPicture() throws Exception {
		logIn("i4_one", false);
		Activity one = start(new Intent(app, MxUserRegOneNextActivity.class));
		Spinner work = (Spinner) one.findViewById(R.id.reg_one_work_sp);
		TestServer.waitFor(() -> work.getAdapter() != null);
		// DatePickerDialog months count from zero, so month 5 is stored as June: "1995-06-15".
		pickDate(one, R.id.reg_one_born_tv, 1995, 5, 15);
		// The woman button is sent as sex "1".
		one.findViewById(R.id.reg_one_sex_woman).performClick();
		work.setSelection(3); // 职业：化妆师
		// Gives the setup screen a picture to upload, so the user ends with a non-empty picture
		// path.
		pickPicture(one, R.id.reg_one_head_iv);
		one.findViewById(R.id.reg_one_submit_btn).performClick();

		assertEquals(UserMainActivity.class.getName(), waitStarted(one).getComponent().getClassName());
		UserInfo onServer = service.getLoginUser2("i4_one", "secret1");
		assertEquals("1995-06-15", onServer.getBornDateStr());
		assertEquals("1", onServer.getSex());
		assertEquals("4", onServer.getOccuValue());
		assertFalse(onServer.getUserSPic().isEmpty());
	}

	@Test
	public void studioSetupSendsItsDetailsAndWelcomeThenOpensTheMainScreen() throws Exception {
		logIn("i4_inst", true);
		Activity inst = start(new Intent(app, MxUserRegInstNextActivity.class));
		Spinner type = (Spinner) inst.findViewById(R.id.reg_inst_type_sp);
		TestServer.waitFor(() -> type.getAdapter() != null);
		type(inst, R.id.reg_inst_name_et, "美丽影楼");
		// Type position 2 is stored as occupation "3".
		type.setSelection(2); // 婚纱影楼
		// Month 8 counts from zero, so the date is stored as "2010-09-09".
		pickDate(inst, R.id.reg_inst_date_tv, 2010, 8, 9);
		pickPicture(inst, R.id.reg_inst_logo_iv);
		type(inst, R.id.reg_inst_address_et, "长安街1号");
		type(inst, R.id.reg_inst_qq_et, "123456");
		type(inst, R.id.reg_inst_tel_et, "13800000000");
		inst.findViewById(R.id.reg_inst_submit_btn).performClick();

		assertEquals(UserMainActivity.class.getName(), waitStarted(inst).getComponent().getClassName());
		UserInfo onServer = service.getLoginUser2("i4_inst", "secret1");
		assertEquals("美丽影楼", onServer.getUserRealName());
		assertEquals("3", onServer.getOccuValue());
		assertEquals("2010-09-09", onServer.getBornDateStr());
		assertEquals("长安街1号", onServer.getUserConAddress());
		assertEquals("123456", onServer.getUserConQQ());
		assertEquals("13800000000", onServer.getUserConTel());
		assertFalse(onServer.getUserSPic().isEmpty());
		// Stores the fresh token so the relaunch logs in as the studio now set up.
		MeiLaSharedPreferencesUtil.writeUserInfo(app, "i4_inst", "secret1", onServer.getTokenStr());
		// Once the setup is done, a relaunch routes the studio to the main screen rather than back
		// to setup.
		assertEquals(UserMainActivity.class.getName(), relaunch().getClass().getName());
	}

	@Test
	public void registerFormFromTheLoginScreen() throws Exception {
		Activity login = launch();
		login.findViewById(R.id.log_reg_button).performClick();
		Activity form = start(shadowOf(login).getNextStartedActivity());
		type(form, R.id.regUsername_editText, "i4_form");
		type(form, R.id.regEmail_editText, "i4_form@mail.cn");
		type(form, R.id.regpassword_editText, "secret1");
		type(form, R.id.regHight, "172");
		// Month 2 counts from zero, so the stored date is "1992-03-03".
		pickDate(form, R.id.but_showDate, 1992, 2, 3);
		form.findViewById(R.id.radio_sex_man).performClick();
		((Spinner) form.findViewById(R.id.spinnerZy)).setSelection(3); // 职业：化妆师
		form.findViewById(R.id.register_button).performClick();

		waitToast("注册成功，为你跳转到登录页面！");
		UserInfo onServer = service.getLoginUser2("i4_form", "secret1");
		assertEquals("i4_form@mail.cn", onServer.getEmail());
		assertEquals("1992-03-03", onServer.getBornDateStr());
		assertEquals("0", onServer.getSex());
		assertEquals("4", onServer.getOccuValue());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the launcher as the host does and returns the screen it opens. */
	private Activity launch() throws Exception {
		// Unlike a relaunch, this lets setup() idle through Welcome and then starts the screen it
		// opened, whichever that is.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.obdemex.meila");
		Welcome welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
		TestServer.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return start(shadowOf(welcome).getNextStartedActivity());
	}

	/**
	 * A new start of the app with a stored login. Idling would run the whole fade at once, so its
	 * frames run one by one until it has started the background login; that login is awaited
	 * without idling, then the fade ends and Welcome routes.
	 */
	private Activity relaunch() throws Exception {
		// Both values are cleared so the wait below only ends once the new background login has
		// set them again.
		BasePropertyUtil.userInfo = null;
		PushManager.tags = null;
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.obdemex.meila");
		// Only create() runs here; the rest of the lifecycle waits until the background login is
		// done.
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class, launcher).create();
		// The animated splash view is the first child of the activity's content frame.
		View splash = ((ViewGroup) welcome.get().findViewById(android.R.id.content)).getChildAt(0);
		// Runs queued tasks one at a time, with a limit of 100, until the fade has started.
		for (int i = 0; i < 100 && !splash.getAnimation().hasStarted(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Waits on real time alone without touching the looper, so the fade does not advance while
		// the login runs on its own thread.
		for (long end = System.currentTimeMillis() + 10000; BasePropertyUtil.userInfo == null || PushManager.tags == null;) {
			assertTrue("timed out waiting for the login", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Completes the lifecycle, letting the fade end so Welcome starts its next screen.
		welcome.start().postCreate(null).resume().visible();
		TestServer.waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
		return start(shadowOf(welcome.get()).getNextStartedActivity());
	}

	private static Activity start(Intent intent) {
		try {
			// The target class comes from the intent's component name. An unknown name becomes an
			// AssertionError, so callers need not handle the checked exception.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent waitStarted(Activity from) throws Exception {
		TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void waitToast(String text) throws Exception {
		// Compares against the latest toast only, so an older message shown after it would hide
		// the one awaited.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void fillRegistration(Activity reg, String name, String password2) {
		type(reg, R.id.regUsername_editText, name);
		type(reg, R.id.regEmail_editText, name + "@mail.cn");
		// The first password is always "secret1"; password2 differs from it only when a mismatch
		// is tested.
		type(reg, R.id.regpassword_editText, "secret1");
		type(reg, R.id.regpassword_editText2, password2);
	}

	private static void pickDate(Activity activity, int id, int year, int month, int day) throws Exception {
		activity.findViewById(id).performClick();
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the dialog's positive button posted, so the chosen date reaches the screen
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the picture view and answers the gallery request with a small PNG. */
	private static void pickPicture(Activity activity, int id) throws Exception {
		// The content resolver's shadow serves the PNG bytes for this Uri, which is the one the
		// gallery result returns.
		Uri uri = Uri.parse("content://media/external/images/media/4");
		byte[] png = png();
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		activity.findViewById(id).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Removes the next entry from the plain started-activity queue. Without this, a later
		// waitStarted could return that entry instead of the screen opened after submit.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static byte[] png() throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			// Draws one pixel per column on a diagonal that wraps at row 30, so the image is not
			// blank. For example, x = 35 sets pixel (35, 5).
			image.setRGB(x, x % 30, 0xcc3366);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A picture stored on the server (as another user's head picture): its URL, as QQ gives one. */
	private String storedPictureUrl() throws Exception {
		UserInfo host = register("i4_pichost", false);
		// The host user uploads the PNG as a base64 head picture, and the server's reply gives its
		// path under "userSPic".
		String path = service.appUpdateUserHeadPic(host.getTokenStr(), host.getId(),
				Base64.getEncoder().encodeToString(png())).get("userSPic");
		// Builds the URL from the same WEB_URL_HTML base that TestServer sets, so the app can
		// download the picture from the server.
		return HttpUrlConnectionUtil.WEB_URL_HTML + "/" + path;
	}

	/** Registers on the server and returns the user as logged in (app state untouched). */
	private UserInfo register(String name, boolean studio) {
		if (studio) {
			// A studio registers with a different call and a fixed founding date. A person's
			// fourth argument is a birth date.
			service.regInstUserInfo(name, "secret1", name + "@mail.cn", "2016-01-01", "", "", "", "0", "", "", "", "", "", "");
		} else {
			service.regUserInfo(name, "secret1", name + "@mail.cn", "1990-01-01", "", "", "", "0", "3", "", "", "", "", "");
		}
		return service.getLoginUser2(name, "secret1");
	}

	/** Registers and logs in as the registration screen leaves it. */
	private UserInfo logIn(String name, boolean studio) {
		// Like WelcomeTest.logIn, this also writes the login into BasePropertyUtil and the stored
		// preferences, which the setup screens read.
		UserInfo user = register(name, studio);
		BasePropertyUtil.userInfo = user;
		BasePropertyUtil.USER_TOKEN_STR = user.getTokenStr();
		MeiLaSharedPreferencesUtil.writeUserInfo(app, name, "secret1", user.getTokenStr());
		return user;
	}
}
