/*
 * Checks where Welcome sends the user for each login state, and provides launch and logIn, which
 * PublishJobsTest reuses. logIn registers a person or a studio on the server and writes the result
 * into both BasePropertyUtil and the stored preferences. launch then starts Welcome from the
 * launcher intent and starts whatever screen Welcome opens.
 */
package com.obdemex.meila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obdemex.meila.activity.MxUserRegInstNextActivity;
import com.obdemex.meila.activity.UserLoginActivity;
import com.obdemex.meila.activity.UserMainActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/** Starts the launcher activity as the host does and returns the screen it opens, started. */
	static Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obdemex.meila");
		Welcome welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
		TestServer.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Welcome may open any of several screens, so the class is taken from the recorded
		// intent's component.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static UserInfo logIn(String name, boolean studio) {
		UserService service = new UserService();
		if (studio) {
			service.regInstUserInfo(name, "secret1", name + "@mail.cn", "2016-01-01", "", "", "", "0", "", "", "", "", "", "");
		} else {
			service.regUserInfo(name, "secret1", name + "@mail.cn", "1990-01-01", "", "", "", "0", "3", "", "", "", "", "");
		}
		UserInfo user = service.getLoginUser2(name, "secret1");
		BasePropertyUtil.userInfo = user;
		BasePropertyUtil.USER_TOKEN_STR = user.getTokenStr();
		MeiLaSharedPreferencesUtil.writeUserInfo(RuntimeEnvironment.getApplication(), name, "secret1", user.getTokenStr());
		return user;
	}

	@Test
	public void routesFromTheLauncher() throws Exception {
		TestServer.start();
		// With no user in memory and nothing stored yet, Welcome routes to the login screen.
		BasePropertyUtil.userInfo = null;
		assertEquals(UserLoginActivity.class, launch().getClass());

		logIn("start_person", false);
		assertEquals(UserMainActivity.class, launch().getClass());

		logIn("start_studio", true);
		// A freshly registered studio is sent to its setup screen instead of the main screen.
		assertEquals(MxUserRegInstNextActivity.class, launch().getClass());

		// a cold start: only the remembered login, which the server answers after the fade
		logIn("start_cold", false);
		// Clears the in-memory user, leaving only the stored login that logIn wrote.
		BasePropertyUtil.userInfo = null;
		Welcome welcome;
		// Holds the server object's monitor while Welcome is set up. Any server code that locks
		// the same object therefore waits until setup returns.
		synchronized (TestServer.start()) {
			welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		}
		TestServer.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(UserMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
