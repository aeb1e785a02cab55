/*
 * Stand-in for the app's web server, which can't be had. A small working replacement that
 * follows ../shared/API.md (the contract taken from the client code): users, posts,
 * bookings, comments, uploaded pictures and the pages shown in WebViews, all kept in memory
 * while it runs. Only the JDK is used (com.sun.net.httpserver); JSON is written and read by
 * the small helpers in Json.java.
 * Option lists come from the resource stubserver/basedata.txt, which must be on the classpath.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** Upload call, multipart: file part "file", text parts tokenStr, userId, bdType, bdBaseType, bdBaseTypea, upGroupType. */
	public static final String UPLOAD_PATH = "/appNews/uploadAppPic.do";

	private static final String NO_LOGIN = "请先登录";
	private static final int PAGE_SIZE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final Pattern BLOG = Pattern.compile("/html/blog(\\d+)\\.html");
	/** Keys of a user as sent to the app (the password is never sent). */
	private static final String[] USER_KEYS = { "id", "userNo", "userName", "email", "userType",
			"instCheckType", "sex", "bornDate", "age", "occuValue", "occuLable", "insay", "userScore",
			"browse", "isSign", "signNum", "userMsg", "userRealName", "userConTel", "userConQQ",
			"userConAddress", "userSPic", "userBPic", "thiLoginType", "thiOpenId" };
	/** datakey of updateUserInfoSetOne -> the user field it sets */
	private static final Map<String, String> SET_ONE_KEYS = new HashMap<>();
	static {
		for (String k : new String[] { "insay", "userRealName", "userConTel", "userConQQ", "userConAddress", "sex" }) {
			SET_ONE_KEYS.put(k, k);
		}
		SET_ONE_KEYS.put("born", "bornDate");
		SET_ONE_KEYS.put("work", "occuValue");
	}

	static class User {
		final Map<String, String> f = new HashMap<>();
		String token = "", signDay = "";
		/** made by a QQ login, its own name and password not set yet */
		boolean thiMade;

		String get(String k) {
			String v = f.get(k);
			return v == null ? "" : v;
		}

		int num(String k) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static class Post {
		String id, title, text, authorId, createtime, bdType, bdBType, bdBTypea, bdBTypec;
		String contactUser, contactTel, contactQQ, contactAddress;
		String cover = "", yuyueState = "0";
		int browse;
		/** content in order: {"text", words} or {"img", upload/...} */
		final List<String[]> items = new ArrayList<>();
		final List<String> pics = new ArrayList<>();
		final Set<String> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
		final List<Apply> applies = new ArrayList<>();
	}

	/** One applicant of a booking. */
	static class Apply {
		String amId, userId;
		boolean chosen;
	}

	static class Comment {
		String postId, toUserId, userId, content, score, time;
	}

	/** Thrown by a call to refuse: the answer is oprateType "1" with this message. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String msg) {
			super(msg, null, false, false);
		}
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final Map<String, List<String[]>> basedata;
	private final Map<String, Function<Map<String, String>, Object>> calls = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Post> posts = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 1, nextPost = 1, nextUpload = 1, nextApply = 1;

	private StubServer(int port) throws IOException {
		basedata = loadBasedata();
		calls.put("/appNews/addRegUser.do", p -> register(p, "0"));
		calls.put("/appNews/addInstRegUser.do", p -> register(p, "1"));
		calls.put("/appNews/userlogin.do", this::login);
		calls.put("/appNews/userLoginThiQQ.do", this::loginQQ);
		calls.put("/appNews/updateRegUserOneNext.do", p -> updateRegNext(p, false));
		calls.put("/appNews/updateRegInstUserNext.do", p -> updateRegNext(p, true));
		calls.put("/appNews/userSignNow.do", this::signNow);
		calls.put("/appNews/appUpdateUserHeadPic.do", this::updateHeadPic);
		calls.put("/appNews/appUpdateUserConInfo.do", this::updateConInfo);
		calls.put("/appNews/updateUserInfoSetOne.do", this::updateSetOne);
		calls.put("/appNews/isJoinThiQQ.do", this::isJoinQQ);
		calls.put("/appNews/addAppConnQQ.do", this::connQQ);
		calls.put("/appNews/updateAppPwdAndName.do", this::updatePwdAndName);
		calls.put("/basedataListAction.do", this::basedataList);
		calls.put("/appNews/addAppQuestionArticle.do", this::addPost);
		calls.put("/appNews/showNewsTitleList.do", p -> titleList(p, me(p, "userId")));
		calls.put("/appNews/showNewsList.do", p -> titleList(p, auth(p, "userId")));
		calls.put("/appNews/newsTargetAppointList.do", this::targetAppointList);
		calls.put("/appNews/showMyNewsCollectList.do", this::collectList);
		calls.put("/appNews/findArticleDetail.do", this::articleDetail);
		calls.put("/appNews/appPraiseBlog.do", this::praise);
		calls.put("/appNews/appDelCollectBlog.do", this::delCollect);
		calls.put("/appNews/wantAppSeeBlog.do", this::seeContact);
		calls.put("/appNews/wantJoinAppoint.do", this::joinAppoint);
		calls.put("/appNews/showUserAppointList.do", this::appointUserList);
		calls.put("/appNews/wantAddAppointUser.do", this::chooseAppointUser);
		calls.put("/appNews/wantCloseAppointNewsInfo.do", this::closeAppoint);
		calls.put("/appNews/appWantSeeAppoint.do", this::seeAppointContact);
		calls.put("/appNews/addArticleComment.do", p -> addComment(p, true));
		calls.put("/appNews/addMyComment.do", p -> addComment(p, false));
		calls.put("/appNews/showPisGoodList.do", p -> goodPics());
		server = HttpServer.create(new InetSocketAddress(port), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on the port (0 = a free one). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Port from args[0] (default 8080); runs until killed. */
	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubServer listening on port " + s.port());
	}

	private static Map<String, List<String[]>> loadBasedata() throws IOException {
		Map<String, List<String[]>> m = new HashMap<>();
		InputStream in = StubServer.class.getResourceAsStream("basedata.txt");
		if (in == null) {
			throw new IOException("resource stubserver/basedata.txt is not on the classpath");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] p = line.split("\t");
				if (p.length < 3) {
					throw new IOException("bad line in basedata.txt: " + line);
				}
				m.computeIfAbsent(p[0].trim(), k -> new ArrayList<>()).add(new String[] { p[1].trim(), p[2].trim() });
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json;charset=UTF-8";
		Object answer;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				answer = route(ex, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = no("服务器错误");
			code = 500;
		}
		if (answer instanceof Page) {
			code = ((Page) answer).code;
			type = ((Page) answer).type;
		}
		byte[] data = answer instanceof Page ? ((Page) answer).data : Json.write(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		try {
			ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		} finally {
			ex.close();
		}
	}

	/** A non-JSON answer: an HTML page or a stored picture. */
	static class Page {
		final int code;
		final String type;
		final byte[] data;

		Page(int code, String type, byte[] data) {
			this.code = code;
			this.type = type;
			this.data = data;
		}

		static Page html(int code, String title, String body) {
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
					+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
					+ "h1{font-size:20px}.meta{color:#999;font-size:13px}img{max-width:100%}"
					+ ".cm{border-bottom:1px solid #eee;padding:8px 0}</style></head><body>" + body + "</body></html>";
			return new Page(code, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private Object route(HttpExchange ex, byte[] body) {
		String path = ex.getRequestURI().getPath();
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "localhost:" + port());
		if (path.startsWith("/upload/")) {
			byte[] data = files.get(path.substring(1));
			return data == null ? Page.html(404, "没有此图片", "<p>没有此图片</p>") : new Page(200, picType(path), data);
		}
		Matcher blog = BLOG.matcher(path);
		if (blog.matches()) {
			return detailPage(blog.group(1), base, false);
		}
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if (path.equals(UPLOAD_PATH)) {
			return refusing(path, () -> upload(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body));
		}
		if (!contentType.startsWith("multipart/")) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		switch (path) {
		case "/appNews/newsDetailPage.do":
			return detailPage(p(p, "id"), base, true);
		case "/appNews/newsDetailCommentPage.do":
			return commentPage(p(p, "id"), null);
		case "/appNews/showMyComments.do":
			return commentPage(null, p(p, "id"));
		case "/appNews/findUserRegIp.do":
			return with(ok("查询成功"), "oneData", obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
		}
		Function<Map<String, String>, Object> call = calls.get(path);
		if (call == null) {
			return new Page(404, "application/json;charset=UTF-8", Json.write(no("没有此接口")).getBytes(StandardCharsets.UTF_8));
		}
		return refusing(path, () -> call.apply(p));
	}

	/** Runs a call; a Refusal becomes status "1" (with an empty list for list calls). */
	private static Object refusing(String path, Supplier<Object> call) {
		try {
			return call.get();
		} catch (Refusal r) {
			Map<String, Object> m = no(r.getMessage());
			if (path.contains("List")) {
				m.put("appNewsTitleList", new ArrayList<>());
			}
			return m;
		}
	}

	// ---------------------------------------------------------------- small helpers

	private static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> with(Map<String, Object> m, String k, Object v) {
		m.put(k, v);
		return m;
	}

	private static Map<String, Object> ok(String msg) {
		return obj("oprateType", "0", "oprateMsg", msg);
	}

	private static Map<String, Object> no(String msg) {
		return obj("oprateType", "1", "oprateMsg", msg);
	}

	private static void check(boolean cond, String refusal) {
		if (!cond) {
			throw new Refusal(refusal);
		}
	}

	/** The user named by idKey when tokenStr is that user's current token, else null. */
	private User auth(Map<String, String> p, String idKey) {
		User u = users.get(p(p, idKey));
		return u == null || u.token.isEmpty() || !u.token.equals(p(p, "tokenStr")) ? null : u;
	}

	/** As auth, but refuses with "请先登录". */
	private User me(Map<String, String> p, String idKey) {
		User u = auth(p, idKey);
		check(u != null, NO_LOGIN);
		return u;
	}

	private Post post(String id) {
		for (Post x : posts) {
			if (x.id.equals(id)) {
				return x;
			}
		}
		throw new Refusal("信息不存在");
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.get("userName").equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** Label of value in option list type; a person's occupation is list 1008, a studio's category 1070. */
	private String occuLabel(User u, String value) {
		for (String[] e : basedata.getOrDefault(u.get("userType").equals("1") ? "1070" : "1008", Collections.emptyList())) {
			if (e[0].equals(value)) {
				return e[1];
			}
		}
		return "";
	}

	private void setWork(User u, String value) {
		u.f.put("occuValue", value);
		u.f.put("occuLable", occuLabel(u, value));
	}

	private static boolean match(String filter, String value) {
		return filter.isEmpty() || filter.equals("-1") || filter.equals(value);
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int pageNo = 1;
		try {
			pageNo = Math.max(1, Integer.parseInt(p(p, "pageNo")));
		} catch (NumberFormatException e) {
		}
		int from = (pageNo - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	private static String contact(String name, String tel, String qq, String address) {
		return "联系人：" + name + "\n电话：" + tel + "\nQQ：" + qq + "\n地址：" + address;
	}

	private static String firstNonEmpty(String... v) {
		for (String s : v) {
			if (!s.isEmpty()) {
				return s;
			}
		}
		return "";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- users

	private Map<String, Object> userJson(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : USER_KEYS) {
			m.put(k, u.get(k));
		}
		int age = 0;
		try {
			age = Math.max(0, Period.between(LocalDate.parse(u.get("bornDate")), LocalDate.now()).getYears());
		} catch (Exception e) {
		}
		m.put("age", String.valueOf(age));
		m.put("isSign", u.signDay.equals(LocalDate.now().toString()) ? "1" : "0");
		m.put("tokenStr", u.token);
		return m;
	}

	private User newUser(Map<String, String> p, String userType, String name) {
		User u = new User();
		String id = String.valueOf(nextUser++);
		for (String k : USER_KEYS) {
			u.f.put(k, "");
		}
		for (String k : new String[] { "password", "email", "province", "city", "height" }) {
			u.f.put(k, p(p, k));
		}
		u.f.put("id", id);
		u.f.put("userNo", String.valueOf(10000 + Integer.parseInt(id)));
		u.f.put("userName", name);
		u.f.put("userType", userType);
		u.f.put("instCheckType", "0");
		u.f.put("sex", p(p, "sex").equals("1") ? "1" : "0");
		u.f.put("bornDate", p(p, "born"));
		setWork(u, p(p, "work"));
		for (String k : new String[] { "userScore", "browse", "signNum", "userMsg", "thiLoginType" }) {
			u.f.put(k, "0");
		}
		users.put(id, u);
		return u;
	}

	private Object register(Map<String, String> p, String userType) {
		check(!p(p, "userName").isEmpty(), "用户名不能为空");
		check(byName(p(p, "userName")) == null, "用户名已存在");
		newUser(p, userType, p(p, "userName"));
		return ok("注册成功");
	}

	private Object loginAnswer(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		u.token = sb.toString();
		return with(ok("登录成功"), "oneData", userJson(u));
	}

	private Object login(Map<String, String> p) {
		User u = byName(p(p, "userName"));
		check(u != null && !p(p, "userName").isEmpty() && u.get("password").equals(p(p, "password")), "用户名或密码错误");
		return loginAnswer(u);
	}

	private Object loginQQ(Map<String, String> p) {
		String openId = p(p, "thiOpenId");
		check(!openId.isEmpty(), "QQ登录信息不完整");
		for (User u : users.values()) {
			if (u.get("thiOpenId").equals(openId)) {
				return loginAnswer(u);
			}
		}
		String name = p(p, "userName");
		check(!name.isEmpty(), "该QQ尚未注册");
		String unique = name;
		for (int i = 1; byName(unique) != null; i++) {
			unique = name + i;
		}
		User u = newUser(p, "0", unique);
		u.f.put("thiLoginType", "1");
		u.f.put("thiOpenId", openId);
		u.thiMade = true;
		return loginAnswer(u);
	}

	/** Stores the Base64 picture under upload/ as the user's head picture; refuses text that is no Base64. */
	private void storeHeadPic(User u, String base64) {
		byte[] data = new byte[0];
		try {
			data = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
		}
		check(data.length > 0, "头像格式错误");
		String path = "upload/h" + (nextUpload++) + picExt(data);
		files.put(path, data);
		u.f.put("userSPic", path);
		u.f.put("userBPic", path);
	}

	/** updateRegUserOneNext (person) and updateRegInstUserNext (studio). */
	private Object updateRegNext(Map<String, String> p, boolean studio) {
		User u = me(p, "userId");
		if (!p(p, "headpic").isEmpty()) {
			storeHeadPic(u, p(p, "headpic"));
		}
		setWork(u, p(p, "work"));
		u.f.put("bornDate", p(p, "born"));
		if (studio) {
			u.f.put("userRealName", p(p, "mitInstName"));
			u.f.put("userConAddress", p(p, "mitAddress"));
			u.f.put("userConQQ", p(p, "mitQq"));
			u.f.put("userConTel", p(p, "mitTel"));
			u.f.put("instCheckType", "1");
		} else {
			u.f.put("sex", p(p, "sex").equals("1") ? "1" : "0");
		}
		return ok("保存成功");
	}

	private Object signNow(Map<String, String> p) {
		User u = me(p, "id");
		String today = LocalDate.now().toString();
		check(!u.signDay.equals(today), "今天已签到");
		u.signDay = today;
		u.f.put("signNum", String.valueOf(u.num("signNum") + 1));
		u.f.put("userScore", String.valueOf(u.num("userScore") + 5));
		return ok("签到成功");
	}

	private Object updateHeadPic(Map<String, String> p) {
		User u = me(p, "userId");
		storeHeadPic(u, p(p, "headpic"));
		return with(ok("头像修改成功"), "oneData", obj("userSPic", u.get("userSPic"), "userBPic", u.get("userBPic")));
	}

	private Object updateConInfo(Map<String, String> p) {
		User u = me(p, "userId");
		for (String k : new String[] { "userRealName", "userConTel", "userConQQ", "userConAddress" }) {
			u.f.put(k, p(p, k));
		}
		return ok("保存成功");
	}

	private Object updateSetOne(Map<String, String> p) {
		User u = me(p, "userId");
		String field = SET_ONE_KEYS.get(p(p, "datakey"));
		check(field != null, "不能修改此项");
		if (field.equals("occuValue")) {
			setWork(u, p(p, "datavalue"));
		} else {
			u.f.put(field, p(p, "datavalue"));
		}
		return ok("修改成功");
	}

	private Object isJoinQQ(Map<String, String> p) {
		User u = me(p, "userId");
		return with(ok("查询成功"), "oneData",
				obj("isJoinQQ", u.get("thiOpenId").isEmpty() ? "0" : "1", "ruThiType", u.thiMade ? "1" : "0"));
	}

	private Object connQQ(Map<String, String> p) {
		User u = me(p, "userId");
		String openId = p(p, "thiOpenId");
		check(!openId.isEmpty(), "QQ登录信息不完整");
		for (User o : users.values()) {
			check(o == u || !o.get("thiOpenId").equals(openId), "该QQ已绑定其他用户");
		}
		u.f.put("thiOpenId", openId);
		u.f.put("thiLoginType", p(p, "thiLoginType").isEmpty() ? "1" : p(p, "thiLoginType"));
		return ok("绑定成功");
	}

	private Object updatePwdAndName(Map<String, String> p) {
		User u = me(p, "userId");
		check(!p(p, "newPwd").isEmpty(), "新密码不能为空");
		if (u.thiMade) {
			String name = p(p, "userName");
			check(!name.isEmpty(), "用户名不能为空");
			check(byName(name) == null || byName(name) == u, "用户名已存在");
			u.f.put("userName", name);
			u.f.put("email", p(p, "email"));
			u.thiMade = false;
		} else {
			check(u.get("password").equals(p(p, "oldPwd")), "原密码错误");
		}
		u.f.put("password", p(p, "newPwd"));
		return ok("修改成功");
	}

	private Object basedataList(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (String[] e : basedata.getOrDefault(p(p, "type"), Collections.emptyList())) {
			list.add(obj("bdValue", e[0], "bdLable", e[1]));
		}
		return with(ok("查询成功"), "basedatas", list);
	}

	// ---------------------------------------------------------------- pictures

	private static String picExt(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return ".png";
		}
		return d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? ".gif" : ".jpg";
	}

	private static String picType(String path) {
		String l = path.toLowerCase();
		return l.endsWith(".png") ? "image/png" : l.endsWith(".gif") ? "image/gif"
				: l.endsWith(".jpg") || l.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	/** The upload call: reads the multipart body, stores the file part "file" under upload/. */
	private Object upload(String contentType, byte[] body) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		check(contentType.toLowerCase().startsWith("multipart/form-data") && bm.find(), "请用multipart上传图片");
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern nameP = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
		Pattern fileP = Pattern.compile("(?i)filename=\"([^\"]*)\"");
		Map<String, String> p = new HashMap<>();
		byte[] file = null;
		String fileName = "";
		for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
			int start = pos + delim.length + 2; // past the boundary and its CRLF
			next = indexOf(body, delim, start);
			int hdrEnd = indexOf(body, blank, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd + 4 > next - 2) {
				break;
			}
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
			Matcher nm = nameP.matcher(headers), fm = fileP.matcher(headers);
			String name = nm.find() ? nm.group(1) : "";
			if (name.equals("file")) {
				file = data;
				fileName = fm.find() ? fm.group(1) : "";
			} else {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
		me(p, "userId");
		check(file != null && file.length > 0, "没有收到图片");
		String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		if (!Arrays.asList(".jpg", ".jpeg", ".png", ".gif").contains(ext)) {
			ext = picExt(file);
		}
		String upId = String.valueOf(nextUpload++);
		String path = "upload/p" + upId + ext;
		files.put(path, file);
		return with(ok("上传成功"), "oneData", obj("upId", upId, "upPath", path));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private Object goodPics() {
		List<Object> list = new ArrayList<>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			list.addAll(posts.get(i).pics);
		}
		return with(ok("查询成功"), "appNewsTitleList", new ArrayList<>(list.subList(0, Math.min(50, list.size()))));
	}

	// ---------------------------------------------------------------- posts

	/** maContent: the JSON of MxJsonUtil.getRichEditDataJson (appContentList, appBlogFaceImg), else plain text. */
	@SuppressWarnings("unchecked")
	private static void readContent(Post x, String maContent) {
		Object parsed = null;
		try {
			parsed = maContent.startsWith("{") ? Json.read(maContent) : null;
		} catch (RuntimeException e) {
		}
		if (!(parsed instanceof Map) || !(((Map<String, Object>) parsed).get("appContentList") instanceof List)) {
			x.items.add(new String[] { "text", maContent });
			x.text = maContent;
			return;
		}
		Map<String, Object> m = (Map<String, Object>) parsed;
		List<String> text = new ArrayList<>();
		for (Object o : (List<Object>) m.get("appContentList")) {
			Map<String, Object> it = o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
			boolean pic = "imgUrls".equals(it.get("itemType"));
			String v = it.get(pic ? "upPath" : "itemContent") == null ? "" : String.valueOf(it.get(pic ? "upPath" : "itemContent"));
			if (!v.trim().isEmpty()) {
				x.items.add(new String[] { pic ? "img" : "text", v });
				(pic ? x.pics : text).add(v);
			}
		}
		x.text = String.join("\n", text);
		Object face = m.get("appBlogFaceImg");
		if (face instanceof Map && ((Map<String, Object>) face).get("upPath") != null) {
			x.cover = String.valueOf(((Map<String, Object>) face).get("upPath"));
		}
		if (x.cover.isEmpty() && !x.pics.isEmpty()) {
			x.cover = x.pics.get(0);
		}
	}

	private Object addPost(Map<String, String> p) {
		User u = me(p, "userId");
		check(!p(p, "maTitle").isEmpty(), "标题不能为空");
		Post x = new Post();
		x.id = String.valueOf(nextPost++);
		x.title = p(p, "maTitle");
		x.authorId = u.get("id");
		x.createtime = LocalDateTime.now().format(TIME);
		x.bdType = p(p, "maType");
		x.bdBType = p(p, "maBaseType");
		x.bdBTypea = p(p, "maBaseTypea");
		x.bdBTypec = p(p, "maBaseTypec");
		x.contactUser = p(p, "maContactUser");
		x.contactTel = p(p, "maContactTel");
		x.contactQQ = p(p, "maContactQQ");
		x.contactAddress = p(p, "maContactAddress");
		readContent(x, p(p, "maContent"));
		posts.add(x);
		return ok("发布成功");
	}

	private String userName(String id) {
		User u = users.get(id);
		return u == null ? "" : u.get("userName");
	}

	private int commentCount(String postId) {
		int n = 0;
		for (Comment c : comments) {
			n += postId.equals(c.postId) ? 1 : 0;
		}
		return n;
	}

	private static Apply applyOf(Post x, String userId) {
		for (Apply a : x.applies) {
			if (a.userId.equals(userId)) {
				return a;
			}
		}
		return null;
	}

	/** Newest first, one page, as list items; selType is "2" where the asking user was chosen. */
	private Object listAnswer(List<Post> found, Map<String, String> p, User asker) {
		List<Post> newest = new ArrayList<>(found);
		Collections.reverse(newest);
		List<Object> items = new ArrayList<>();
		for (Post x : page(newest, p)) {
			Apply a = asker == null ? null : applyOf(x, asker.get("id"));
			items.add(obj("id", x.id, "title", x.title, "author", userName(x.authorId), "authorId", x.authorId,
					"bdType", x.bdType, "bdBType", x.bdBType, "bdBTypea", x.bdBTypea, "createtime", x.createtime,
					"bdPageCount", "1", "bdCMECount", String.valueOf(commentCount(x.id)), "yuyueState", x.yuyueState,
					"selType", a != null && a.chosen ? "2" : "0", "bdSHeadPic", x.cover, "bdHeadPic", x.cover,
					"bdPicList", x.pics, "bdSPicList", x.pics));
		}
		return with(ok("查询成功"), "appNewsTitleList", items);
	}

	private Object titleList(Map<String, String> p, User asker) {
		List<Post> found = new ArrayList<>();
		for (Post x : posts) {
			if (match(p(p, "type"), x.bdType) && match(p(p, "bType"), x.bdBType) && match(p(p, "bTypea"), x.bdBTypea)) {
				found.add(x);
			}
		}
		return listAnswer(found, p, asker);
	}

	/** Bookings the user joined; bType is not used (the app sends "1" while bookings carry "0"). */
	private Object targetAppointList(Map<String, String> p) {
		User u = me(p, "userId");
		List<Post> found = new ArrayList<>();
		for (Post x : posts) {
			if (match(p(p, "type"), x.bdType) && match(p(p, "bTypea"), x.bdBTypea) && applyOf(x, u.get("id")) != null) {
				found.add(x);
			}
		}
		return listAnswer(found, p, u);
	}

	private Object collectList(Map<String, String> p) {
		User u = me(p, "userId");
		List<Post> found = new ArrayList<>();
		for (Post x : posts) {
			if (x.collects.contains(u.get("id"))) {
				found.add(x);
			}
		}
		return listAnswer(found, p, u);
	}

	private Object articleDetail(Map<String, String> p) {
		Post x = post(p(p, "id"));
		return with(ok("查询成功"), "oneData", obj("id", x.id, "title", x.title, "authorId", x.authorId,
				"author", userName(x.authorId), "createTime", x.createtime, "content", x.text,
				"browse", String.valueOf(x.browse), "score", String.valueOf(x.likes.size()),
				"commentsCount", String.valueOf(commentCount(x.id)), "detailPicList", x.pics));
	}

	/** pptype "3" collect, "4" like; once per user each. */
	private Object praise(Map<String, String> p) {
		User u = me(p, "userId");
		Post x = post(p(p, "bdId"));
		String type = p(p, "pptype");
		check(type.equals("3") || type.equals("4"), "操作类型错误");
		check((type.equals("3") ? x.collects : x.likes).add(u.get("id")), type.equals("3") ? "已收藏" : "已点赞");
		return ok(type.equals("3") ? "收藏成功" : "点赞成功");
	}

	private Object delCollect(Map<String, String> p) {
		User u = me(p, "userId");
		post(p(p, "bdId")).collects.remove(u.get("id"));
		return ok("已取消收藏");
	}

	/** The post's contact, for 2 points. */
	private Object seeContact(Map<String, String> p) {
		User u = me(p, "userId");
		Post x = post(p(p, "bdId"));
		check(u.num("userScore") >= 2, "积分不足");
		u.f.put("userScore", String.valueOf(u.num("userScore") - 2));
		return ok(contact(x.contactUser, x.contactTel, x.contactQQ, x.contactAddress));
	}

	private Object joinAppoint(Map<String, String> p) {
		User u = me(p, "userId");
		Post x = post(p(p, "bdId"));
		check(x.yuyueState.equals("0"), "预约已关闭");
		check(!x.authorId.equals(u.get("id")), "不能加入自己的预约");
		check(applyOf(x, u.get("id")) == null, "已加入");
		Apply a = new Apply();
		a.amId = String.valueOf(nextApply++);
		a.userId = u.get("id");
		x.applies.add(a);
		return ok("加入成功");
	}

	private Object appointUserList(Map<String, String> p) {
		me(p, "userId");
		List<Object> list = new ArrayList<>();
		for (Apply a : page(post(p(p, "bdId")).applies, p)) {
			User au = users.get(a.userId);
			list.add(obj("amId", a.amId, "id", au.get("id"), "userName", au.get("userName"), "userNo", au.get("userNo"),
					"userSPic", au.get("userSPic"), "userBPic", au.get("userBPic"), "isSelAm", a.chosen ? "1" : "0",
					"browse", au.get("browse")));
		}
		return with(ok("查询成功"), "appNewsTitleList", list);
	}

	private Object chooseAppointUser(Map<String, String> p) {
		User u = me(p, "userId");
		Post x = post(p(p, "bdId"));
		check(x.authorId.equals(u.get("id")), "只有发布者可以选择");
		for (Apply a : x.applies) {
			if (a.amId.equals(p(p, "amId"))) {
				a.chosen = true;
				return ok("选择成功");
			}
		}
		throw new Refusal("没有此报名");
	}

	private Object closeAppoint(Map<String, String> p) {
		User u = me(p, "userId");
		Post x = post(p(p, "bdId"));
		check(x.authorId.equals(u.get("id")), "只有发布者可以关闭");
		x.yuyueState = "2";
		return ok("预约已关闭");
	}

	/** fuserId chosen for bdId: the author gets the applicant's contact, the applicant the author's. */
	private Object seeAppointContact(Map<String, String> p) {
		User u = me(p, "userId");
		Post x = post(p(p, "bdId"));
		Apply a = applyOf(x, p(p, "fuserId"));
		boolean author = x.authorId.equals(u.get("id"));
		check(a != null && a.chosen && (author || a.userId.equals(u.get("id"))), "未被选中");
		User f = users.get(author ? a.userId : x.authorId);
		if (author) {
			return ok(contact(firstNonEmpty(f.get("userRealName"), f.get("userName")), f.get("userConTel"),
					f.get("userConQQ"), f.get("userConAddress")));
		}
		return ok(contact(firstNonEmpty(x.contactUser, f.get("userRealName"), f.get("userName")),
				firstNonEmpty(x.contactTel, f.get("userConTel")), firstNonEmpty(x.contactQQ, f.get("userConQQ")),
				firstNonEmpty(x.contactAddress, f.get("userConAddress"))));
	}

	/** addArticleComment (on post bdId) and addMyComment (on user fuserId). */
	private Object addComment(Map<String, String> p, boolean onPost) {
		User u = me(p, "userId");
		Comment c = new Comment();
		if (onPost) {
			c.postId = post(p(p, "bdId")).id;
		} else {
			check(users.containsKey(p(p, "fuserId")), "用户不存在");
			c.toUserId = p(p, "fuserId");
		}
		check(!p(p, "cmContent").isEmpty(), "评论内容不能为空");
		c.userId = u.get("id");
		c.content = p(p, "cmContent");
		c.score = p(p, "cmScore");
		c.time = LocalDateTime.now().format(TIME);
		comments.add(c);
		return ok("评论成功");
	}

	// ---------------------------------------------------------------- pages

	/** newsDetailPage.do (counts one browse) and /html/blog<id>.html. */
	private Page detailPage(String id, String base, boolean countBrowse) {
		Post x;
		try {
			x = post(id);
		} catch (Refusal r) {
			return Page.html(404, r.getMessage(), "<p>" + r.getMessage() + "</p>");
		}
		x.browse += countBrowse ? 1 : 0;
		StringBuilder sb = new StringBuilder("<h1>").append(esc(x.title)).append("</h1><p class=\"meta\"><span class=\"author\">")
				.append(esc(userName(x.authorId))).append("</span> <span class=\"time\">").append(esc(x.createtime))
				.append("</span> 浏览 ").append(x.browse).append("</p><div class=\"content\">");
		for (String[] it : x.items) {
			sb.append(it[0].equals("img") ? "<p><img src=\"" + esc(base + "/" + it[1]) + "\"/></p>"
					: "<p>" + esc(it[1]).replace("\n", "<br/>") + "</p>");
		}
		return Page.html(200, x.title, sb.append("</div>").toString());
	}

	/** Comments on a post (postId) or on a user (toUserId), newest first. */
	private Page commentPage(String postId, String toUserId) {
		String title;
		if (postId != null) {
			Post x;
			try {
				x = post(postId);
			} catch (Refusal r) {
				return Page.html(404, r.getMessage(), "<p>" + r.getMessage() + "</p>");
			}
			title = "评论：" + x.title;
		} else if (users.containsKey(toUserId)) {
			title = "对" + userName(toUserId) + "的评论";
		} else {
			return Page.html(404, "用户不存在", "<p>用户不存在</p>");
		}
		StringBuilder sb = new StringBuilder("<h1>").append(esc(title)).append("</h1>");
		int n = 0;
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (postId != null ? postId.equals(c.postId) : toUserId.equals(c.toUserId)) {
				sb.append("<div class=\"cm\"><p class=\"meta\"><span class=\"author\">").append(esc(userName(c.userId)))
						.append("</span> 评分 <span class=\"score\">").append(esc(c.score)).append("</span> <span class=\"time\">")
						.append(esc(c.time)).append("</span></p><p>").append(esc(c.content).replace("\n", "<br/>")).append("</p></div>");
				n++;
			}
		}
		return Page.html(200, title, sb.append(n == 0 ? "<p>暂无评论</p>" : "").toString());
	}
}
