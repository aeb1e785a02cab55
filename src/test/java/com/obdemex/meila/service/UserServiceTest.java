/*
 * Drives UserService, and through Constants the news list, against the TestServer that setUp
 * starts before each test, with Robolectric letting Android classes run on the JVM. Most tests
 * register their own user name, log in with getLoginUser2 for the id and token, then pass those to
 * the call under test. Results come back as maps whose "oprateType" is "0" on success and "1" on
 * refusal, or as UserInfo objects that are null when login fails.
 */
package com.obdemex.meila.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdemex.meila.TestServer;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.tool.Constants;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service layer against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private final UserService service = new UserService();

	@Before
	public void setUp() {
		TestServer.start();
	}

	private Map<String, String> register(String name, boolean studio) {
		return studio
				? service.regInstUserInfo(name, "secret1", name + "@mail.cn", "1990-01-01", "", "", "", "0", "", "", "", "", "", "")
				: service.regUserInfo(name, "secret1", name + "@mail.cn", "1990-01-01", "170", "", "", "0", "3", "", "", "", "", "");
	}

	@Test
	public void registersPersonAndStudioAndRefusesTakenName() {
		assertEquals("0", register("svc_person", false).get("oprateType"));
		assertEquals("0", register("svc_studio", true).get("oprateType"));
		// The name the person already holds is refused ("1") even when it is registered as a
		// studio.
		assertEquals("1", register("svc_person", true).get("oprateType"));

		// userType tells the kinds apart, "0" for a person and "1" for a studio, and a new studio
		// starts with instCheckType "0".
		assertEquals("0", service.getLoginUser2("svc_person", "secret1").getUserType());
		UserInfo studio = service.getLoginUser2("svc_studio", "secret1");
		assertEquals("1", studio.getUserType());
		assertEquals("0", studio.getInstCheckType());
	}

	@Test
	public void logsInAndRefusesWrongPassword() {
		register("svc_login", false);
		UserInfo user = service.getLoginUser2("svc_login", "secret1");
		assertNotNull(user);
		assertEquals("svc_login", user.getUserName());
		assertTrue(user.getTokenStr().length() > 0);
		assertNull(service.getLoginUser2("svc_login", "wrong99"));
	}

	@Test
	public void qqRegistersThenLogsInByOpenId() {
		// With no account for this openid, QQ login gives null. thiRegAndLoginUser then creates
		// and logs in the account, and a later login finds the same id with thiLoginType 1, the
		// first argument.
		assertNull(service.userLoginThiQQ("1", "openid-svc"));
		UserInfo made = service.thiRegAndLoginUser("1", "openid-svc", "qq_nick", "openid-svc", "", "1990-01-01",
				"", "", "", "1", "", "", "", "", "", "");
		assertNotNull(made);
		UserInfo again = service.userLoginThiQQ("1", "openid-svc");
		assertEquals(made.getId(), again.getId());
		assertEquals("openid-svc", again.getThiOpenId());
		assertEquals(Integer.valueOf(1), again.getThiLoginType());
	}

	@Test
	public void signsInOnceADay() {
		register("svc_sign", false);
		UserInfo user = service.getLoginUser2("svc_sign", "secret1");
		assertEquals("0", service.userSignNow(user.getTokenStr(), user.getId()).get("oprateType"));
		Map<String, String> second = service.userSignNow(user.getTokenStr(), user.getId());
		// A second sign-in on the same day is refused with the message "already signed in today".
		assertEquals("1", second.get("oprateType"));
		assertEquals("今天已签到", second.get("oprateMsg"));
		assertEquals("1", service.getLoginUser2("svc_sign", "secret1").getIsSign());
	}

	@Test
	public void readsOccupationList() {
		// Index 0 holds the values and index 1 the labels, paired by position.
		List<List> work = service.getLoginUserWorkSel();
		List<String> values = work.get(0);
		List<String> labels = work.get(1);
		assertTrue(values.contains("3"));
		assertEquals(values.size(), labels.size());
		assertTrue(labels.get(values.indexOf("3")).startsWith("职业："));
	}

	@Test
	public void newsListOfAFailedCallIsEmpty() {
		register("svc_news", false);
		UserInfo user = service.getLoginUser2("svc_news", "secret1");
		ArticleInfo a = new ArticleInfo();
		a.setTitle("svc news");
		a.setBdType("3");
		a.setBdBaseType("0");
		service.addSendPsArticleInfo(user.getTokenStr(), user.getId(), a);
		assertTrue(Constants.getNewsList("3", 1).size() > 0);
		// With the base URL at localhost port 1 the request fails, and the list comes back empty
		// instead of throwing.
		HttpUrlConnectionUtil.WEB_URL = "http://localhost:1";
		assertEquals(0, Constants.getNewsList("3", 1).size());
	}
}
