/*
 * Drives the settings, profile-editing and password screens under Robolectric, with TestServer
 * started before each test. logIn registers a plain or studio user, and keep stores it both in the
 * BasePropertyUtil statics and in saved preferences, which the tests later check. Tests move
 * between screens by building each activity from the intent the previous click recorded. They wait
 * for toasts and dialogs through TestServer.waitFor. After profile edits they join the app's
 * worker threads before reading the saved user back through UserService, so the check does not run
 * ahead of the save.
 */
package com.obdemex.meila.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.TestServer;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.view.WorkPickerView;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, profile editing and password change against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private final UserService service = new UserService();

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** Registers and logs in a user and stores it as the login screen does. */
	private UserInfo logIn(String name, boolean studio) {
		if (studio) {
			// Studio accounts register through regInstUserInfo with a founding date in place of a
			// birth date.
			service.regInstUserInfo(name, "secret1", name + "@mail.cn", "2016-01-01", "", "", "", "0", "", "", "", "", "", "");
		} else {
			service.regUserInfo(name, "secret1", name + "@mail.cn", "1990-01-01", "", "", "", "0", "3", "", "", "", "", "");
		}
		return keep(service.getLoginUser2(name, "secret1"), name);
	}

	private static UserInfo keep(UserInfo user, String name) {
		BasePropertyUtil.userInfo = user;
		BasePropertyUtil.USER_TOKEN_STR = user.getTokenStr();
		// Saves name, password "secret1" and token in preferences; a logout must clear the saved
		// name back to "".
		MeiLaSharedPreferencesUtil.writeUserInfo(RuntimeEnvironment.getApplication(), name, "secret1", user.getTokenStr());
		return user;
	}

	/** Starts the activity that {@code from} asked for, checking its class. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// If the click started nothing, the intent is null and the next line throws a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The settings screen once its QQ status has loaded. */
	private static MxUserInfoSetActivity settings() throws Exception {
		MxUserInfoSetActivity set = Robolectric.buildActivity(MxUserInfoSetActivity.class).setup().get();
		// Both "未关联" and "已关联" end in "关联", so this waits for the QQ status to load whatever it
		// turns out to be.
		TestServer.waitFor(() -> text(set, R.id.bdqq_show_tv).endsWith("关联"));
		return set;
	}

	/** The profile screen opened from settings, once its option list has loaded. */
	private static MxUserInfoUpdateActivity profile() throws Exception {
		MxUserInfoSetActivity set = settings();
		set.findViewById(R.id.grzlxg_rlayout).performClick();
		MxUserInfoUpdateActivity edit = next(set, MxUserInfoUpdateActivity.class);
		// The loading dialog is taken right after the profile screen opens; once it hides, the
		// option lists are ready for the pickers.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.waitFor(() -> !loading.isShowing());
		return edit;
	}

	/** Drags the picker of the open dialog by dy pixels, lets it settle and confirms. */
	private static void pick(float dy) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WorkPickerView picker = dialog.findViewById(R.id.workpicker);
		long t = SystemClock.uptimeMillis();
		// The press lands at y=100 and the lift at 100+dy one second later, so a negative dy drags
		// the list up toward its later entries; pick(-300) reaches the last sex entry.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 100 + dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
		// Five seconds of main-looper time lets the picker's scroll settle on an entry before the
		// dialog's OK reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the OK button posted, so the row text is updated when the helper
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the worker threads the app started after {@code before} was taken. */
	private static void joinAppThreads(Set<Thread> before) throws Exception {
		// Idling first lets any posted work create its threads before the list is taken.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// New threads whose names start with "Thread-", Java's default naming for unnamed
			// threads, are each joined for at most 10 s; threads present in before are skipped.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
	}

	/** Submits the password screen and waits for the toast it shows. */
	private static void submitPwd(MxUserPwdUpdateActivity pwd, String old, String p1, String p2, String toast) throws Exception {
		((EditText) pwd.findViewById(R.id.oldpwd_editText)).setText(old);
		((EditText) pwd.findViewById(R.id.newpwd_editText)).setText(p1);
		((EditText) pwd.findViewById(R.id.newpwd2_editText)).setText(p2);
		pwd.findViewById(R.id.right_text).performClick();
		// Only the latest toast is compared, so a caller must not expect the same text twice in a
		// row; each step in passwordRefusals expects a different message.
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the re-login question, answers it and checks the login screen opens. */
	private static void confirmRelogin(MxUserPwdUpdateActivity pwd) throws Exception {
		// The dialog may still be building when the toast appears, so the wait checks it exists,
		// is showing and asks for a new login.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "需要重新登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming clears the current user before the login screen is started.
		assertNull(BasePropertyUtil.userInfo);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsShowsBindsQqAndLogsOut() throws Exception {
		UserInfo user = logIn("i9_set", false);
		Activity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		main.findViewById(R.id.right_img).performClick();
		MxUserInfoSetActivity set = next(main, MxUserInfoSetActivity.class);
		// A freshly registered user starts with no QQ link.
		TestServer.waitFor(() -> text(set, R.id.bdqq_show_tv).equals("未关联"));

		// The QQ account given here is the one the binding takes; it is cleared again after the
		// check so later tests start without it.
		Tencent.setAccount("i9_set_openid", "i9_token", "i9", "男", "");
		set.findViewById(R.id.bdqq_show_tv).performClick(); // the row's text takes the tap too
		TestServer.waitFor(() -> text(set, R.id.bdqq_show_tv).equals("已关联"));
		// The server now reports the link for this user as "1".
		assertEquals("1", service.isJoinThiQQ(user.getTokenStr(), user.getId()).get("isJoinQQ"));
		Tencent.setAccount(null, null, null, null, null);

		set.findViewById(R.id.exit_rlayout).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定是否退出用户？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BasePropertyUtil.userInfo);
		assertEquals("", MeiLaSharedPreferencesUtil.readUserInfoUserName(set));
		assertEquals(UserLoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editsProfileFields() throws Exception {
		logIn("i9_edit", false);
		// The thread snapshot is taken before the screens start any work, so joinAppThreads waits
		// only for threads those screens start.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		MxUserInfoUpdateActivity edit = profile();

		// one text field through the one-field screen; an empty value is refused
		edit.findViewById(R.id.tel_rlayout).performClick();
		// The phone row asks for a result; the test runs the one-field screen itself and hands its
		// result back with receiveResult.
		Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
		MxUserInfoOneEditActivity one = Robolectric.buildActivity(MxUserInfoOneEditActivity.class, ask).setup().get();
		EditText value = one.findViewById(R.id.one_editText);
		value.setText("");
		one.findViewById(R.id.right_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty value is refused with a toast naming the field, and the screen sends nothing
		// back.
		assertEquals("电话:不能为空", ShadowToast.getTextOfLatestToast());
		value.setText("13900000009");
		one.findViewById(R.id.right_text).performClick();
		shadowOf(edit).receiveResult(ask, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
		assertEquals("13900000009", text(edit, R.id.tel_show_tv));

		// sex: drag up to the last entry, 女
		edit.findViewById(R.id.sex_rlayout).performClick();
		pick(-300);
		assertEquals("女", text(edit, R.id.sex_show_tv));

		// occupation: drag up to the last entry, 修图师
		edit.findViewById(R.id.zy_rlayout).performClick();
		// A drag of 1000 pixels goes past the end of the occupation list, so the picker stops on
		// its last entry.
		pick(-1000);
		assertEquals("修图师", text(edit, R.id.zy_show_tv));

		edit.findViewById(R.id.age_rlayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month passed to updateDate is zero-based, so 5 is June and the row shows
		// "1995-06-09".
		date.updateDate(1995, 5, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-06-09", text(edit, R.id.age_show_tv));
		// Besides the row text, the in-memory user is updated too.
		assertEquals("女", BasePropertyUtil.userInfo.getSexLable());

		joinAppThreads(before);
		UserInfo saved = service.getLoginUser2("i9_edit", "secret1");
		assertEquals("13900000009", saved.getUserConTel());
		// The server stores the sex as "1" and the occupation as value "5" with label "修图师", the
		// values these picks produce.
		assertEquals("1", saved.getSex());
		assertEquals("5", saved.getOccuValue());
		assertEquals("修图师", saved.getOccuLable());
		assertEquals("1995-06-09", saved.getBornDateStr());
	}

	@Test
	public void studioPicksItsCategory() throws Exception {
		logIn("i9_studio", true);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		MxUserInfoUpdateActivity edit = profile();
		// For a studio the age row reads as a creation date, the occupation row as a category, and
		// the sex row is hidden.
		assertEquals("创建日期", text(edit, R.id.age_tv));
		assertEquals("分类", text(edit, R.id.zy_tv));
		assertEquals(View.GONE, edit.findViewById(R.id.sex_rlayout).getVisibility());

		edit.findViewById(R.id.zy_rlayout).performClick();
		pick(-1000);
		assertEquals("模特经纪", text(edit, R.id.zy_show_tv));

		joinAppThreads(before);
		UserInfo saved = service.getLoginUser2("i9_studio", "secret1");
		// The last category saves as value "4" with label "模特经纪".
		assertEquals("4", saved.getOccuValue());
		assertEquals("模特经纪", saved.getOccuLable());
	}

	@Test
	public void changesPasswordAndLogsInWithIt() throws Exception {
		logIn("i9_pwd", false);
		MxUserInfoSetActivity set = settings();
		set.findViewById(R.id.xgmm_rlayout).performClick();
		MxUserPwdUpdateActivity pwd = next(set, MxUserPwdUpdateActivity.class);

		submitPwd(pwd, "secret1", "newpass9", "newpass9", "修改成功");
		confirmRelogin(pwd);
		// After the change only the new password logs in; getLoginUser2 returns null for the old
		// one.
		assertNotNull(service.getLoginUser2("i9_pwd", "newpass9"));
		assertNull(service.getLoginUser2("i9_pwd", "secret1"));
	}

	@Test
	public void passwordRefusals() throws Exception {
		logIn("i9_pwdbad", false);
		MxUserInfoSetActivity set = settings();
		set.findViewById(R.id.xgmm_rlayout).performClick();
		MxUserPwdUpdateActivity pwd = next(set, MxUserPwdUpdateActivity.class);

		// "abc" fails the 6 to 16 character rule; the next two calls fail on the mismatch and on
		// the wrong old password, in that order.
		submitPwd(pwd, "secret1", "abc", "abc", "密码：数字、字母，区分大小写6 ~ 16个字符");
		submitPwd(pwd, "secret1", "newpass9", "newpass8", "密码和确认密码不一致！");
		submitPwd(pwd, "wrong99", "newpass9", "newpass9", "原密码错误");
		// None of the refused submits changed the stored password.
		assertNotNull(service.getLoginUser2("i9_pwdbad", "secret1"));
	}

	@Test
	public void qqMadeAccountSetsNameEmailAndPassword() throws Exception {
		// An account made from a QQ login has a generated user name, which keep saves so the
		// settings screen treats it as logged in.
		UserInfo made = service.thiRegAndLoginUser("1", "i9_qq_openid", "i9_qqnick", "", "", "1990-01-01",
				"", "", "", "0", "3", "", "", "", "", "");
		keep(made, made.getUserName());
		MxUserInfoSetActivity set = settings();
		assertEquals("已关联", text(set, R.id.bdqq_show_tv));
		set.findViewById(R.id.xgmm_rlayout).performClick();
		MxUserPwdUpdateActivity pwd = next(set, MxUserPwdUpdateActivity.class);
		// Such an account sees the first-time hint instead of the old-password row, so the old
		// password is submitted empty.
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.firsttisi_llayout).getVisibility());
		assertEquals(View.GONE, pwd.findViewById(R.id.oldpwd_rlayout).getVisibility());

		((EditText) pwd.findViewById(R.id.username_editText)).setText("i9_qqown");
		((EditText) pwd.findViewById(R.id.email_editText)).setText("i9_qqown@mail.cn");
		submitPwd(pwd, "", "qqpass99", "qqpass99", "修改成功");
		confirmRelogin(pwd);
		// The chosen name and new password now log in, and the email typed on the same screen was
		// saved.
		UserInfo own = service.getLoginUser2("i9_qqown", "qqpass99");
		assertEquals("i9_qqown@mail.cn", own.getEmail());
	}
}
