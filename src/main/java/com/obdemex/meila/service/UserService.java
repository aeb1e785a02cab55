/*
 * Wraps the app's server calls for login, registration, profile edits, article and appointment
 * lists, comments, favourites, third-party binding and picture upload. Most public methods put
 * request values into a Map, send them with HttpUrlConnectionUtil (a form POST via
 * mySubmitFormPost, or a GET via readParse) to a path under HttpUrlConnectionUtil.WEB_URL, and
 * pass the reply text to a private parser. Each parser wraps the reply in brackets, takes element
 * 0 as the top-level object and, where it reads one, treats only oprateType "1" as failure. Most
 * exceptions are caught and printed, so callers see null, an empty map or an empty list rather
 * than an exception. The static lastPageNo and the logged-in user in BasePropertyUtil are shared
 * state: list calls write the former, and uploadArticlePicsNew needs the latter to be set first.
 */
package com.obdemex.meila.service;

import android.util.Log;

import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.util.MxJsonUtil;
import com.obdemex.meila.util.UploadPicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户操作
 */
public class UserService {

	/**
	 * Status text the server uses for success; the parsers below never compare against it and test
	 * only for ERROR.
	 */
	public static final String SUCCESS = "0";
	/**
	 * Failure status: each parser that reads oprateType tests equality with this value, so "0",
	 * "2" or any other text all take the success branch.
	 */
	public static final String ERROR = "1";
	/**
	 * Page number of the most recent list request; static, so it is shared by every UserService
	 * instance and overwritten by whichever list call runs last.
	 */
	private static int lastPageNo = 0;
	
	
	/**
	 * 根据用户名和密码登录
	 * 
	 * */
	public UserInfo getLoginUser(String username,String password) {
			
		// Plain login against the same endpoint getLoginUser2 uses, but without the ostype and
		// apptype fields, and parsed with the shorter AnalysisUser.
		String loginUrl = HttpUrlConnectionUtil.WEB_URL+ "/appNews/userlogin.do";
		
		// Form fields sent in the POST body; the two keys are the names the login endpoint reads.
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();
		requestParamsMap.put("userName", username);
		requestParamsMap.put("password", password);
		
		// Stays null unless parsing succeeds, so null covers a rejected login, a network error and
		// a malformed reply alike.
		UserInfo user = null;
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(loginUrl, requestParamsMap);

			// AnalysisUser throws JSONException if any required field is absent, which lands in
			// the catch below and leaves user null.
			user = AnalysisUser(jsonStr);

		} catch (JSONException e) {
			// JSONException is itself an Exception, so both catch blocks end the same way: the
			// trace is printed and null is returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;

	}
	/**
	 * 解析json串的返回方法
	 * @param url
	 * @return
	 */
	private UserInfo resultJsonUser(String url){
		// Same flow as getLoginUser, but fetched with a GET through readParse instead of a form
		// POST.
		UserInfo user = null;
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(url);

			user = AnalysisUser(jsonStr);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * 解析json 登录信息串
	 * @param jsonStr json字符串
	 * @return 
	 * @throws JSONException
	 */
	private UserInfo AnalysisUser(String jsonStr) throws JSONException {
		// Returned as null when the server reports ERROR or when parsing throws.
		UserInfo userInfo = null;
		List<UserInfo> users = new ArrayList<UserInfo>();
		// Wrapping makes the reply a one-element array: a reply of {"oprateType":"0"} becomes
		// [{"oprateType":"0"}], and element 0 is the original object.
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		// If the reply is not a JSON object, for example a null reply that becomes "[null]",
		// getJSONObject(0) throws JSONException to the caller.
		JSONObject response = responseArray.getJSONObject(0);
		// getString throws JSONException when a key is missing, so a reply without oprateType or
		// oprateMsg fails the whole parse.
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		// Only the exact text "1" counts as failure; on failure nothing is filled in and userInfo
		// stays null.
		if (oprateType.equals(ERROR)) {
			
		} else {
			// The user record sits under oneData; every getString below without its own try makes
			// that key required.
			JSONObject jsonObject = response.getJSONObject("oneData");
			userInfo = new UserInfo();
			userInfo.setId(jsonObject.getString("id"));
			userInfo.setUserName(jsonObject.getString("userName"));
			userInfo.setTokenStr(jsonObject.getString("tokenStr"));
			// getString throws rather than returning when userType is absent, so a reply without
			// it fails the parse.
			if(jsonObject.getString("userType")!=null){
				userInfo.setUserType(jsonObject.getString("userType"));
			}
			userInfo.setUserNo(jsonObject.getString("userNo"));
			userInfo.setUserScore(jsonObject.getString("userScore"));
			userInfo.setUserSPic(jsonObject.getString("userSPic"));
			userInfo.setUserBPic(jsonObject.getString("userBPic"));
			// Defaults to 0: "12" gives 12, while "abc" or a missing key throws inside the try and
			// leaves 0.
			Integer signNum = 0;
			try {
				signNum = Integer.valueOf(jsonObject.getString("signNum"));
			} catch (Exception e) {
			}
			userInfo.setSignNum(signNum);
			// Same default rule as signNum: a non-numeric or missing browse value leaves 0.
			Integer browse = 0;
			try {
				browse = Integer.valueOf(jsonObject.getString("browse"));
			} catch (Exception e) {
			}
			userInfo.setBrowse(browse);
			// email, occuValue and occuLable are required; a missing one throws JSONException and
			// the caller returns null.
			userInfo.setEmail(jsonObject.getString("email"));
			userInfo.setOccuValue(jsonObject.getString("occuValue"));
			userInfo.setOccuLable(jsonObject.getString("occuLable"));
		}
		
		return userInfo;
	}
	/**
	 * 查询用户注册时的IP
	 * 
	 * */
	public String getLoginUserIP() {
			
		// GET with no parameters, so the server has to identify the user some other way than this
		// request body.
		String loginUrl = HttpUrlConnectionUtil.WEB_URL+ "/appNews/findUserRegIp.do";
		// Returns null on an ERROR status, a parse failure or a network failure.
		String  IP = resultJsonUserIp(loginUrl);
		return IP;

	}
	/**
	 * 解析json串的返回方法
	 * @param url
	 * @return
	 */
	private String resultJsonUserIp(String url){
		// Stays null unless AnalysisUserIP completes.
		String userIp = null;
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(url);
			
			// Reads oneData.ip; a reply without it throws and is caught below.
			userIp = AnalysisUserIP(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userIp;
	}
	
	/**
	 * Same wrapping and status check as AnalysisUser, but reads only the ip field of oneData.
	 */
	private String AnalysisUserIP(String jsonStr) throws JSONException {
		String IP = null;
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		// ERROR leaves IP null; any other status reads oneData.
		if (oprateType.equals(ERROR)) {
			
		} else {
			JSONObject jsonObject = response.getJSONObject("oneData");
			IP = jsonObject.getString("ip");
		}
		
		return IP;
	}

	
	/**
	 * 根据IP查询所在省份和城市
	 * 
	 * */
	public Map<String,String> getLoginUserAreaName(String IP) {
		// Starts empty so a failed lookup returns an empty map rather than null.
		Map<String, String> IPMap = new HashMap<String, String>();
			
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Queries an external IP lookup service directly, with IP appended to the query as given,
		// not the app's own server.
		loginUrl = "http://ip.taobao.com/service/getIpInfo.php?ip=" + IP;
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(loginUrl);
			
			// On any exception the empty map from above is returned, so callers must test for the
			// "province" key.
			IPMap = AnalysisUserAreaName(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IPMap;

	}

	
	
	
	/**
	 * Parses the lookup service's reply, which uses code and data rather than oprateType and
	 * oneData.
	 */
	private Map<String, String> AnalysisUserAreaName(String jsonStr) throws JSONException {
		Map<String, String> IPMap = new HashMap<String, String>();
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		// The status is read from "code"; a reply without it throws JSONException to
		// getLoginUserAreaName.
		String oprateType = response.getString("code");
		String oprateMsg = response.getString("code");
		// code "1" gives an empty map; any other code, such as "0", reads data.region and
		// data.city.
		if (oprateType.equals("1")) {
			IPMap = new HashMap<String, String>();
		} else {
			JSONObject jsonObject = response.getJSONObject("data");
			String region = jsonObject.getString("region");
			String city = jsonObject.getString("city");
			// Example: data {"region":"R","city":"C"} gives {"province":"R","city":"C"}.
			IPMap.put("province", region);
			IPMap.put("city", city);
		}
		
		return IPMap;
	}

	/**
	 * 查询基础数据下拉选项
	 * 
	 * */
	public List<List> getSelDateOptions(String type,String pid,String svalue,String selName) {
			
		// On failure this outer list is returned with size 0, not as two empty inner lists, so
		// callers must check its size before get(0) or get(1).
		List<List> workList = new ArrayList<List>();
		
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// The three filters are joined into the query string unchanged; type selects the option
		// set on the server.
		loginUrl = HttpUrlConnectionUtil.WEB_URL+ "/basedataListAction.do?"
											+"type="+type
											+"&pid="+pid
											+"&svalue="+svalue;
		
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(loginUrl);
			
			// selName becomes a prefix on every label.
			workList = AnalysisSelDateOptions(jsonStr,selName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return workList;

	}

	
	
	
	/**
	 * Builds two parallel lists in one pass, so index i of the value list matches index i of the
	 * label list.
	 */
	private List<List> AnalysisSelDateOptions(String jsonStr,String selName) throws JSONException {
		List<List> workList = new ArrayList<List>();
		List<String> workListValue = new ArrayList<String>();
		List<String> workListLable = new ArrayList<String>();

		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		// basedatas is required; a reply without it throws JSONException and the caller returns an
		// empty outer list.
		JSONArray jsonArrayList = response.getJSONArray("basedatas");
		
		// Example: selName "Type: " and [{"bdValue":"3","bdLable":"A"}] give values ["3"] and
		// labels ["Type: A"].
		for (int i = 0; i < jsonArrayList.length(); i++) {
			JSONObject jsonObject = jsonArrayList.getJSONObject(i);
			// bdValue and bdLable are required in each entry; one missing key aborts the whole
			// list.
			workListValue.add(jsonObject.getString("bdValue"));
			workListLable.add(selName+jsonObject.getString("bdLable"));
		}
		// Order matters: element 0 is always the values and element 1 always the labels.
		workList.add(workListValue);
		workList.add(workListLable);
		return workList;
	}
	
	/**
	 * 查询职业下拉选项
	 * 
	 * */
	public List<List> getLoginUserWorkSel() {
			
		List<List> workList = new ArrayList<List>();
		
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Fixed query for the occupation option set; the numbers are passed as they stand.
		loginUrl = HttpUrlConnectionUtil.WEB_URL+ "/basedataListAction.do?type=1008&pid=1000&svalue=0";
		
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(loginUrl);
			
			// Same shape of result as getSelDateOptions: [values, labels], or an empty outer list
			// on failure.
			workList = AnalysisUserWorkSel(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return workList;

	}

	
	
	
	/**
	 * Same parser as AnalysisSelDateOptions with a fixed label prefix instead of a caller-supplied
	 * one.
	 */
	private List<List> AnalysisUserWorkSel(String jsonStr) throws JSONException {
		List<List> workList = new ArrayList<List>();
		List<String> workListValue = new ArrayList<String>();
		List<String> workListLable = new ArrayList<String>();

		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		JSONArray jsonArrayList = response.getJSONArray("basedatas");
		
		for (int i = 0; i < jsonArrayList.length(); i++) {
			JSONObject jsonObject = jsonArrayList.getJSONObject(i);
			workListValue.add(jsonObject.getString("bdValue"));
			// Each label gets the fixed occupation prefix, so a bdLable of "A" is shown as "职业：A".
			workListLable.add("职业："+jsonObject.getString("bdLable"));
		}
		workList.add(workListValue);
		workList.add(workListLable);
		return workList;
	}
	
	
	/**
	 * 进行注册
	 * 注册参数
	 * */
	public Map<String,String> regUserInfo(String mUserName,String mPassWord,String mEmailNum,String mBornDate,
			String regHight,String province,String city,String sex,String workSel
			,String mac,String mobileId,String modle,String version,String mobileImei) {
		
	
		// Stays empty if the request or parse fails, so a missing oprateType key signals failure
		// to the caller.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/addRegUser.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        // Each argument is stored unchanged under the field name the registration endpoint
        // expects; the Java names differ, such as mBornDate sent as born and regHight as height.
        requestParamsMap.put("userName", mUserName);
        requestParamsMap.put("password", mPassWord);
        requestParamsMap.put("email", mEmailNum);
        requestParamsMap.put("sex", sex);
        requestParamsMap.put("work", workSel);
		requestParamsMap.put("province", province);
		requestParamsMap.put("city", city);
		requestParamsMap.put("born", mBornDate);
		requestParamsMap.put("height", regHight);
		requestParamsMap.put("mac", mac);
		requestParamsMap.put("mobileId", mobileId);
		requestParamsMap.put("modle", modle);
		requestParamsMap.put("osversion", version);
		// ostype is fixed to "android" rather than taken from a parameter.
		requestParamsMap.put("ostype", "android");
		requestParamsMap.put("mobileImei", mobileImei);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// AnalysisRegUser copies only oprateType and oprateMsg; the caller decides success
			// from oprateType.
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}

	
	
	
	/**
	 * Shared status parser for most write calls here: it returns the two status fields whether the
	 * call succeeded or failed.
	 */
	private Map<String, String> AnalysisRegUser(String jsonStr) throws JSONException {
		Map<String, String> resultMap = new HashMap<String, String>();
		
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		// Both keys are required; a missing one throws JSONException and the calling method
		// returns its empty map.
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		
		// No check against ERROR is made here; the map carries the raw status, for example
		// {"oprateType":"1","oprateMsg":"..."}.
		resultMap.put("oprateType", oprateType);
		resultMap.put("oprateMsg", oprateMsg);
		
		return resultMap;
	}
	
	

	/**
	 * 根据用户名和密码登录
	 * 
	 * */
	public UserInfo getLoginUser2(String username,String password) {
			
		// Full login: adds ostype and apptype and parses the longer record through AnalysisUser2.
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		loginUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/userlogin.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("userName", username);
        requestParamsMap.put("password", password);
        // Extra fields that getLoginUser does not send.
        requestParamsMap.put("ostype", "android");
        requestParamsMap.put("apptype", "1");
		
		// resultJsonUser2 is shared by getLoginUser2, userLoginThiQQ and thiRegAndLoginUser, so
		// all three return the same UserInfo shape.
		return resultJsonUser2(loginUrl,requestParamsMap);

	}
	/**
	 * 解析json串的返回方法
	 * @param irl
	 * @param requestParamsMap
	 * @return
	 */
	private UserInfo resultJsonUser2(String irl,Map<String,Object> requestParamsMap){
		// Null when the POST fails, the status is ERROR, or any required field is missing.
		UserInfo user = null;
		try {
			// The irl argument is the endpoint; the map becomes the form body.
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(irl, requestParamsMap);
			
			user = AnalysisUser2(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * 解析json 登录信息串
	 * @param jsonStr json字符串
	 * @return 
	 * @throws JSONException
	 */
	private UserInfo AnalysisUser2(String jsonStr) throws JSONException {
		// Extends AnalysisUser with profile, contact and third-party fields; fields outside a try
		// are required.
		UserInfo userInfo = null;
		List<UserInfo> users = new ArrayList<UserInfo>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		if (oprateType.equals(ERROR)) {
			
		} else {
			JSONObject jsonObject = response.getJSONObject("oneData");
			userInfo = new UserInfo();
			userInfo.setId(jsonObject.getString("id"));
			userInfo.setUserName(jsonObject.getString("userName"));
			userInfo.setTokenStr(jsonObject.getString("tokenStr"));
			if(jsonObject.getString("userType")!=null){
				userInfo.setUserType(jsonObject.getString("userType"));
			}
			userInfo.setUserNo(jsonObject.getString("userNo"));
			userInfo.setUserScore(jsonObject.getString("userScore"));
			userInfo.setUserSPic(jsonObject.getString("userSPic"));
			userInfo.setUserBPic(jsonObject.getString("userBPic"));
			Integer signNum = 0;
			try {
				signNum = Integer.valueOf(jsonObject.getString("signNum"));
			} catch (Exception e) {
			}
			userInfo.setSignNum(signNum);
			Integer browse = 0;
			try {
				browse = Integer.valueOf(jsonObject.getString("browse"));
			} catch (Exception e) {
			}
			userInfo.setBrowse(browse);
			userInfo.setEmail(jsonObject.getString("email"));
			userInfo.setOccuValue(jsonObject.getString("occuValue"));
			userInfo.setOccuLable(jsonObject.getString("occuLable"));
			
			// insay is required; a reply without it throws and the login returns null.
			userInfo.setInsay(jsonObject.getString("insay"));
			
			// Backslashes in picture paths become forward slashes, so "img\\a.jpg" becomes
			// "img/a.jpg"; this runs after the setters above, which the getters here depend on.
			userInfo.setUserSPic(userInfo.getUserSPic().replace('\\', '/'));
			userInfo.setUserBPic(userInfo.getUserBPic().replace('\\', '/'));
			
			// isSign, instCheckType and userMsg are required in the same way as insay.
			userInfo.setIsSign(jsonObject.getString("isSign"));
			
			userInfo.setInstCheckType(jsonObject.getString("instCheckType"));
			userInfo.setUserMsg(jsonObject.getString("userMsg"));
			// getString throws on a missing sex key, so this field is required as well.
			if(jsonObject.getString("sex")!=null){
				userInfo.setSex(jsonObject.getString("sex"));
			}
			// The outer try makes age optional: a missing key throws in the condition and skips
			// setAge, leaving the UserInfo default.
			try {
				if(jsonObject.getString("age")!=null){
					Integer age = 0;
					try {
						// A present but non-numeric age, such as "abc", is stored as 0.
						age = Integer.valueOf(jsonObject.getString("age"));
					} catch (Exception e) {
					}
					userInfo.setAge(age);
				}
			} catch (Exception e) {
			}
			// Contact fields are required; any missing one ends the parse with JSONException.
			userInfo.setUserRealName(jsonObject.getString("userRealName"));
			userInfo.setUserConTel(jsonObject.getString("userConTel"));
			userInfo.setUserConQQ(jsonObject.getString("userConQQ"));
			userInfo.setUserConAddress(jsonObject.getString("userConAddress"));
			// bornDate is kept as text in BornDateStr, not parsed into a date.
			userInfo.setBornDateStr(jsonObject.getString("bornDate"));
			try {
				// If either thiLoginType or thiOpenId is missing, the outer catch stores 0 and an
				// empty open id instead.
				if(jsonObject.getString("thiLoginType")!=null&&jsonObject.getString("thiOpenId")!=null){
					Integer loginType = 0;
					try {
						// A present but non-numeric thiLoginType becomes 0 while thiOpenId is
						// still stored.
						loginType = Integer.valueOf(jsonObject.getString("thiLoginType"));
					} catch (Exception e) {
					}
					userInfo.setThiLoginType(loginType);
					userInfo.setThiOpenId(jsonObject.getString("thiOpenId"));
				}
			} catch (Exception e) {
				userInfo.setThiLoginType(0);
				userInfo.setThiOpenId("");
			}
		}
		
		return userInfo;
	}
	
	/**
	 * 用户签到的时候
	 * @param tokenStr
	 * @param id
	 * @return
	 */
	public Map<String,String> userSignNow(String tokenStr,String id) {
		// Posts a sign-in for the user identified by tokenStr and id, returning the status map or
		// an empty map on failure.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/userSignNow.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("id", id);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// Parsed with AnalysisRegUser, so only the two status fields come back.
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	/**
	 * 通过ID查看文章详细内容
	 * 
	 * @param id
	 * @return
	 */
	public ArticleInfo findArticleById(String id) {
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Article detail is fetched by POST with only the id field.
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/findArticleDetail.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("id", id);
		
		// Null when the article can't be loaded.
		ArticleInfo articleInfo = resultJsonArticleById(regRuestUrl,requestParamsMap);
		
		return articleInfo;

	}
	/**
	 * 解析json串的返回方法
	 * @param irl
	 * @param requestParamsMap
	 * @return
	 */
	private ArticleInfo resultJsonArticleById(String irl,Map<String,Object> requestParamsMap){
		// Stays null on ERROR or any exception.
		ArticleInfo articleInfo = null;
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(irl, requestParamsMap);
			
			List<ArticleInfo> users = new ArrayList<ArticleInfo>();
			// The parse is done inline here rather than in a separate Analysis method, with the
			// same bracket wrapping.
			jsonStr = "["+jsonStr+"]";
			JSONArray responseArray = new JSONArray(jsonStr);
			JSONObject response = responseArray.getJSONObject(0);
			String oprateType = response.getString("oprateType");
			String oprateMsg = response.getString("oprateMsg");
			// ERROR leaves articleInfo null.
			if (oprateType.equals(ERROR)) {
				
			} else {
				JSONObject jsonObject = response.getJSONObject("oneData");
				articleInfo = new ArticleInfo();
				// id, title, authorId, author and createTime are required; a missing one throws
				// and null is returned.
				articleInfo.setId(jsonObject.getString("id"));
				articleInfo.setTitle(jsonObject.getString("title"));
				articleInfo.setAuthorId(jsonObject.getString("authorId"));
				articleInfo.setAuthor(jsonObject.getString("author"));
				articleInfo.setCreateTime(jsonObject.getString("createTime"));
				// Numeric counters default to 0: "8" gives 8, while a missing or non-numeric value
				// leaves 0.
				Integer browse = 0;
				try {
					browse = Integer.valueOf(jsonObject.getString("browse"));
				} catch (Exception e) {
				}
				articleInfo.setBrowse(browse);
				
				// score follows the same default-to-0 rule as browse.
				Integer score = 0;
				try {
					score = Integer.valueOf(jsonObject.getString("score"));
				} catch (Exception e) {
				}
				articleInfo.setScore(score);
				
				// commentsCount follows the same rule.
				Integer commentsCount = 0;
				try {
					commentsCount = Integer.valueOf(jsonObject.getString("commentsCount"));
				} catch (Exception e) {
				}
				articleInfo.setCommentsCount(commentsCount);
				
				// content is required.
				articleInfo.setContent(jsonObject.getString("content"));
				
				
				// Optional pictures: a missing or empty detailPicList leaves this list empty
				// instead of failing the parse.
				List picList = new ArrayList();
				try {
					JSONArray picsArray = jsonObject.getJSONArray("detailPicList");
					if(picsArray!=null && picsArray.length()>0){
						for(int j=0;j<picsArray.length();j++){
							// Elements are added as the raw JSON values, not converted to String.
							picList.add(picsArray.get(j));
						}
					}
				} catch (Exception e) {
				}
				
				
				// Always set, so callers get an empty list rather than null when there are no
				// pictures.
				articleInfo.setDetailPicList(picList);
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return articleInfo;
	}
	
	
	/**
	 * 进行评论,询问
	 * @param tokenStr
	 * @param bdId
	 * @param cmContent
	 * @param cmScore
	 * @param userId
	 * @return
	 */
	public Map<String,String> addArticleComment(String tokenStr,String bdId,String cmContent,String cmScore,String userId) {
		// Posts a comment on an article, identified by bdId, with cmScore sent as text.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/addArticleComment.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("cmContent", cmContent);
        requestParamsMap.put("cmScore", cmScore);
        requestParamsMap.put("userId", userId);
        // apptype is a fixed "1", as in several other calls here.
        requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// The reply is reduced to oprateType and oprateMsg.
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	/**
	 * 进行点评,我的评论,给其他人
	 * @param tokenStr
	 * @param fuserId
	 * @param cmContent
	 * @param cmScore
	 * @param userId
	 * @return
	 */
	public Map<String,String> addUserComment(String tokenStr,String fuserId,String cmContent,String cmScore,String userId) {
		// Like addArticleComment, but the target is another user (fuserId) and the endpoint is
		// addMyComment.do.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/addMyComment.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("fuserId", fuserId);
        requestParamsMap.put("cmContent", cmContent);
        requestParamsMap.put("cmScore", cmScore);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	/**
	 * 希望查看邀请信息联系方式
	 */
	public Map<String,String> showArticleContact(String tokenStr,String bdId,String userId) {
		// Asks the server for the contact details of the article bdId; only the status fields come
		// back.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/wantAppSeeBlog.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	
	/**
	 * 加入约知道信息
	 */
	public Map<String,String> jotinAppointBlog(String tokenStr,String bdId,String userId) {
		// Joins the appointment article bdId for userId; returns the status map or empty on
		// failure.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/wantAppJotinAppointBlog.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	/**
	 * 根据文章类型来查看文章列表,批量返回多条
	 * 
	 * @return
	 */
	public ArrayList<NewsEntity>  getNewsListByType(String tokenStr,String userId,String bdType
			,String bdBaseType,String bdBaseTypea,Integer pageNo) {
		
		// Posts a paged list request; the type filters are sent under the short names type, bType
		// and bTypea.
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/showNewsTitleList.do";
		
		// Returned empty if the request or either parse step fails.
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("type", bdType);
		requestParamsMap.put("bType", bdBaseType);
		requestParamsMap.put("bTypea", bdBaseTypea);
		// pageNo goes into the map as an Integer; how it is written into the body is up to
		// mySubmitFormPost.
		requestParamsMap.put("pageNo", pageNo);
		requestParamsMap.put("apptype", "1");
		
		
		// Auto-unboxing: a null pageNo throws NullPointerException here, before the try, so it
		// reaches the caller.
		lastPageNo = pageNo;
		ArrayList<HashMap<String, Object>> newsListOne = new ArrayList<HashMap<String, Object>>();
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// Two stages: JSON into raw maps, then maps into NewsEntity objects.
			newsListOne = AnalysisNewsListByType(jsonStr);
			newsList = AnalysisNewsList(newsListOne);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newsList;
		
	}

	
	
	/**
	 * 根据文章类型来查看文章列表,批量返回多条
	 * 
	 * @return
	 */
	public ArrayList<NewsEntity>  getNewsTargetListByType(String tokenStr,String userId,String bdType
			,String bdBaseType,String bdBaseTypea,Integer pageNo) {
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Same flow as getNewsListByType against newsTargetAppointList.do, but without the apptype
		// field.
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/newsTargetAppointList.do";
		
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("type", bdType);
		requestParamsMap.put("bType", bdBaseType);
		requestParamsMap.put("bTypea", bdBaseTypea);
		requestParamsMap.put("pageNo", pageNo);
		
		// Same unboxing rule: pageNo must not be null.
		lastPageNo = pageNo;
		ArrayList<HashMap<String, Object>> newsListOne = new ArrayList<HashMap<String, Object>>();
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			newsListOne = AnalysisNewsListByType(jsonStr);
			newsList = AnalysisNewsList(newsListOne);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newsList;
		
	}
	
	/**
	 * 将解析出的文章数据转换为文章对象列表
	 * @param newsListJson 文章数据列表
	 * @return 文章标题列表
	 */
	private ArrayList<NewsEntity> AnalysisNewsList(ArrayList<HashMap<String, Object>> newsListJson) {
		// Turns the raw maps from AnalysisNewsListByType into NewsEntity objects, filling display
		// fields with fixed defaults.
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity> ();
		
		// A null or empty input gives an empty list.
		if(newsListJson!=null&&newsListJson.size()>0){
			for (int i=0;i<newsListJson.size();i++) {
				Map map = newsListJson.get(i);
				NewsEntity news = new NewsEntity();
				// id, newsId, publishTime and mark all take the position i, so they are list
				// positions, not server values; the server id is kept as text in newsIdStr.
				news.setId(i);
				news.setNewsId(i);
				// String.valueOf turns a missing value into the text "null", not a null reference.
				news.setNewsIdStr(String.valueOf(map.get("id")));
				news.setCollectStatus(false);//未收藏
				int bdCMECount = 0;
				try {
					// bdCMECount is always present in maps from AnalysisNewsListByType ("0" by
					// default); a non-numeric value leaves 0.
					bdCMECount = Integer.valueOf(String.valueOf(map.get("bdCMECount")));
				} catch (Exception e) {
				}
				
				news.setCommentNum(bdCMECount);//评论数量
				// Status flags are fixed defaults; callers that need other values, such as
				// showMyNewsCollectList, overwrite them afterwards.
				news.setInterestedStatus(true);
				news.setLikeStatus(true);
				news.setReadStatus(false);
				// Category text and id are fixed for every entry.
				news.setNewsCategory("推荐");
				news.setNewsCategoryId(1);
				news.setTitle(String.valueOf(map.get("title")));
				news.setBdType(String.valueOf(map.get("bdType")));
				news.setBdBType(String.valueOf(map.get("bdBType")));
				
				
				// Page count defaults to 1: "3" gives 3, while a non-numeric value leaves 1.
				Integer bdPageCount = 1;
				// Logs each title with its page count under the tag bdPageCount.
				Log.i("bdPageCount", map.get("title")+"-"+map.get("bdPageCount"));
				try {
					bdPageCount = Integer.valueOf(String.valueOf(map.get("bdPageCount")));
				} catch (Exception e) {
				}
				news.setDetailPageCount(bdPageCount);
				
				news.setPublishTime((long) i);
				news.setReadStatus(false);
				// Source is a fixed label and summary copies the title.
				news.setSource("我爱每一天网");
				news.setSummary(news.getTitle());
				news.setMark(i);
				
				// selType is absent from the map when the reply lacked it, so this setter is
				// skipped and the entity keeps its default.
				if(map.get("selType")!=null){
					news.setSelType(String.valueOf(map.get("selType")));
				}
				// authorId and createtime are always in the map, so these become their text
				// values.
				news.setAuthorId(String.valueOf(map.get("authorId")));
				news.setCreatetime(String.valueOf(map.get("createtime")));
				
				if(map.get("yuyueState")!=null){
					news.setYuyueState(String.valueOf(map.get("yuyueState")));
				}
				try {
					// Head pictures are resolved through MxJsonUtil.findPicUrlPath only when both
					// keys are present; an exception there leaves both unset.
					if(map.get("bdSHeadPic")!=null&&map.get("bdHeadPic")!=null){
						news.setBdSHeadPic(MxJsonUtil.findPicUrlPath(String.valueOf(map.get("bdSHeadPic"))));
						news.setBdHeadPic(MxJsonUtil.findPicUrlPath(String.valueOf(map.get("bdHeadPic"))));
					}
				} catch (Exception e) {
				}
				newsList.add(news);
			}
		}
		return newsList;
	}

	
	/**
	 * 解析json 文章标题列表
	 * @param jsonStr json字符串
	 * @return 文章标题列表
	 * @throws JSONException
	 */
	private ArrayList<HashMap<String, Object>> AnalysisNewsListByType(String jsonStr)
			throws JSONException {
		
		// Converts one list reply into a list of maps, one per entry, filling optional keys with
		// defaults so AnalysisNewsList can read them.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		
		jsonStr = "[" + jsonStr + "]";
		JSONArray jsonArray = new JSONArray(jsonStr);
		JSONObject response = jsonArray.getJSONObject(0);
		// appNewsTitleList is required; without it the whole call throws and the public method
		// returns an empty list.
		jsonArray = response.getJSONArray("appNewsTitleList");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// id, title and author are required per entry; one missing key aborts the whole list,
			// not just that entry.
			map.put("id", jsonObject.getString("id"));
			map.put("title", jsonObject.getString("title"));
			map.put("author", jsonObject.getString("author"));
			// A missing createtime throws inside the try and is stored as an empty string.
			try {
				if(jsonObject.getString("createtime")!=null){
					map.put("createtime", jsonObject.getString("createtime"));
				}else {
					map.put("createtime", "");
				}
			} catch (Exception e) {
				map.put("createtime", "");
			}
			
			// bdType and bdBType are required per entry.
			map.put("bdType", jsonObject.getString("bdType"));
			map.put("bdBType", jsonObject.getString("bdBType"));
			// Preset so that a missing bdPageCount, which throws in the try below, still leaves
			// "1" in the map.
			map.put("bdPageCount", "1");
			try {
				if(jsonObject.getString("bdPageCount")==null){
					map.put("bdPageCount", "1");
				}else{
					map.put("bdPageCount", jsonObject.getString("bdPageCount"));
				}
			} catch (Exception e) {
				// On a missing page count the title and whole entry are logged under the tag
				// pageCount, and the preset "1" stays.
				Log.i("pageCount", "error:"+jsonObject.getString("title"));
				Log.i("pageCount", jsonObject.toString());
			}
			// authorId is read outside any try, so an entry without it aborts the list.
			if(jsonObject.getString("authorId")!=null){
				map.put("authorId", jsonObject.getString("authorId"));
			}
			
			// Optional large pictures: a missing or empty bdPicList stores an empty list.
			List picList = new ArrayList();
			try {
				JSONArray picsArray = jsonObject.getJSONArray("bdPicList");
				if(picsArray!=null && picsArray.length()>0){
					for(int j=0;j<picsArray.length();j++){
						picList.add(picsArray.get(j));
					}
				}
			} catch (Exception e) {
			}
			map.put("picList", picList);
			
			// Optional small pictures, handled the same way under spicList.
			List spicList = new ArrayList();
			try {
				JSONArray spicsArray = jsonObject.getJSONArray("bdSPicList");
				if(spicsArray!=null && spicsArray.length()>0){
					for(int j=0;j<spicsArray.length();j++){
						spicList.add(spicsArray.get(j));
					}
				}
			} catch (Exception e) {
			}
			map.put("spicList", spicList);
			
			// A missing yuyueState is stored as "0".
			try {
				if(jsonObject.getString("yuyueState")!=null){
					map.put("yuyueState", jsonObject.getString("yuyueState"));
				}else{
					map.put("yuyueState", "0");
				}
			} catch (Exception e) {
				map.put("yuyueState", "0");
			}
			// A missing selType leaves the key out of the map entirely, which AnalysisNewsList
			// checks for.
			try {
				map.put("selType", jsonObject.getString("selType"));
			} catch (Exception e) {
			}
			
			// A missing bdCMECount is stored as "0".
			try {
				if(jsonObject.getString("bdCMECount")!=null){
					map.put("bdCMECount", jsonObject.getString("bdCMECount"));
				}else{
					map.put("bdCMECount", "0");
				}
			} catch (Exception e) {
				map.put("bdCMECount", "0");
			}
			
			
			// Both head pictures or neither: if either key is missing both are stored as empty
			// strings.
			try {
				if(jsonObject.getString("bdSHeadPic")!=null&&jsonObject.getString("bdHeadPic")!=null){
					map.put("bdSHeadPic", jsonObject.getString("bdSHeadPic"));//小头头像
					map.put("bdHeadPic", jsonObject.getString("bdHeadPic"));
				}else{
					map.put("bdSHeadPic", "");//小头头像
					map.put("bdHeadPic", "");
				}
			} catch (Exception e) {
				map.put("bdSHeadPic", "");//小头头像
				map.put("bdHeadPic", "");
			}
			
			list.add(map);
		}
		return list;
	}

	/**
	 * 根据ID查看约知道的人员
	 */
	public ArrayList<UserInfo> getApponinUserList(String tokenStr,String userId,String bdType
			,String bdBaseType,String bdBaseTypea,Integer pageNo,String bdId) {
			
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Lists the users attached to appointment bdId; note the filters go as bdType, bdBaseType
		// and bdBaseTypea here, unlike the type, bType and bTypea names of the news lists.
		loginUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/showUserAppointList.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("bdType", bdType);
        requestParamsMap.put("bdBaseType", bdBaseType);
		requestParamsMap.put("bdBaseTypea", bdBaseTypea);
		requestParamsMap.put("pageNo", pageNo);
		requestParamsMap.put("apptype", "1");
		
		
		// This path keeps pageNo boxed in the map and does not set lastPageNo.
		ArrayList<UserInfo> users = resultJsonApponinUserList(loginUrl,requestParamsMap);
		return users;

	}
	/**
	 * 解析json串的返回方法
	 * @param irl
	 * @param requestParamsMap
	 * @return
	 */
	private ArrayList<UserInfo> resultJsonApponinUserList(String irl,Map<String,Object> requestParamsMap){
		
		// Empty when the request or parse fails.
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(irl, requestParamsMap);
			
			userList = AnalysisApponinUserList(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}
	/**
	 * 解析json 约知道人员列表
	 * @param jsonStr json字符串
	 * @return 
	 * @throws JSONException
	 */
	private ArrayList<UserInfo> AnalysisApponinUserList(String jsonStr) throws JSONException {
		
		// Returned empty on ERROR as well as on failure.
		ArrayList<UserInfo> userList = new ArrayList<UserInfo> ();

		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		// ERROR leaves the list empty.
		if (oprateType.equals(ERROR)) {
			
		} else {
			// Users arrive under appNewsTitleList, the same key the news lists use.
			JSONArray jsonArray = response.getJSONArray("appNewsTitleList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				UserInfo userInfo = new UserInfo();
				
				// amId, id, userName, userNo and both picture paths are required per entry.
				userInfo.setAmId(jsonObject.getString("amId"));
				userInfo.setId(jsonObject.getString("id"));
				userInfo.setUserName(jsonObject.getString("userName"));
				userInfo.setUserNo(jsonObject.getString("userNo"));
				userInfo.setUserSPic(jsonObject.getString("userSPic"));
				userInfo.setUserBPic(jsonObject.getString("userBPic"));
				
				// userType holds the isSelAm value in this list, not the account type that the
				// login parsers store there.
				userInfo.setUserType(jsonObject.getString("isSelAm"));
				
				Integer browse = 0;
				try {
					// A missing or non-numeric browse leaves 0.
					browse = Integer.valueOf(jsonObject.getString("browse"));
				} catch (Exception e) {
				}
				userInfo.setBrowse(browse);
				
				// Backslashes in both picture paths become forward slashes.
				userInfo.setUserSPic(userInfo.getUserSPic().replace('\\', '/'));
				userInfo.setUserBPic(userInfo.getUserBPic().replace('\\', '/'));
				
				userList.add(userInfo);
				
			}
		}
		
		return userList;
	}
	
	
	/**
	 * 进行关闭约知道信息
	 * @param bdId
	 * @param userId
	 * @return
	 */
	public Map<String,String> closeAppointNewsInfo(String tokenStr,String bdId,String userId) {
		// Closes the appointment bdId for userId; returns the status map.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/wantCloseAppointNewsInfo.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	/**
	 * 进行添加约知道信息
	 * @param bdId
	 * @param userId
	 * @return
	 */
	public Map<String,String> wantAddAppointUser(String tokenStr,String bdId,String userId,String amId) {
		// Adds the appointment member amId to appointment bdId; returns the status map.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/wantAddAppointUser.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
        requestParamsMap.put("amId", amId);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	/**
	 * 进行加入到约知道信息
	 * @param bdId
	 * @param userId
	 * @return
	 */
	public Map<String,String> showJoinAppoint(String tokenStr,String bdId,String userId) {
		// Joins the appointment bdId for userId; returns the status map.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/wantJoinAppoint.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	/**
	 * 希望查看约知道信息联系方式
	 */
	public Map<String,String> appWantSeeAppointUser(String tokenStr,String bdId,String userId,String fuserId) {
		// Requests the contact details of user fuserId within appointment bdId.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/appWantSeeAppoint.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
        requestParamsMap.put("fuserId", fuserId);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	/**
	 * 修改用户的信息
	 * @return
	 */
	public Map<String,String> updateRegOneNextUserInfo(String tokenStr,String userId
			,String mBornDate,String sex,String workSel
			,String headpic) {
		// Updates birth date, sex, occupation and head picture after registration; returns the
		// status map.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/updateRegUserOneNext.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		
		requestParamsMap.put("sex", sex);
		requestParamsMap.put("work", workSel);
		// mBornDate is sent as born and workSel as work, the same names regUserInfo uses.
		requestParamsMap.put("born", mBornDate);
		// headpic is sent as given.
		requestParamsMap.put("headpic", headpic);
		
		requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	
	/**
	 * 进行注册
	 * 注册参数
	 * */
	public Map<String,String> regInstUserInfo(String mUserName,String mPassWord,String mEmailNum,String mBornDate,
			String regHight,String province,String city,String sex,String workSel
			,String mac,String mobileId,String modle,String version,String mobileImei) {
		
		
		// Same fields as regUserInfo, sent to the institution registration endpoint instead.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/addInstRegUser.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("userName", mUserName);
		requestParamsMap.put("password", mPassWord);
		requestParamsMap.put("email", mEmailNum);
		requestParamsMap.put("sex", sex);
		requestParamsMap.put("work", workSel);
		requestParamsMap.put("province", province);
		requestParamsMap.put("city", city);
		requestParamsMap.put("born", mBornDate);
		requestParamsMap.put("height", regHight);
		requestParamsMap.put("mac", mac);
		requestParamsMap.put("mobileId", mobileId);
		requestParamsMap.put("modle", modle);
		requestParamsMap.put("osversion", version);
		requestParamsMap.put("ostype", "android");
		requestParamsMap.put("mobileImei", mobileImei);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// Only the status fields are returned; no user record is parsed from this reply.
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
		
	}
	/**
	 * 查询机构类型下拉选项
	 * 
	 * */
	public List<List> getLoginUserInstTypeSel() {
		
		// Empty outer list on failure, as in getLoginUserWorkSel.
		List<List> workList = new ArrayList<List>();
		
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Fixed query for the institution type option set.
		loginUrl = HttpUrlConnectionUtil.WEB_URL+ "/basedataListAction.do?type=1070&pid=1000&svalue=0";
		
		try {
			String jsonStr = HttpUrlConnectionUtil.readParse(loginUrl);
			
			workList = AnalysisUserInstTypeSel(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return workList;
		
	}
	
	
	
	
	/**
	 * Same parser as AnalysisUserWorkSel, but labels keep no prefix.
	 */
	private List<List> AnalysisUserInstTypeSel(String jsonStr) throws JSONException {
		List<List> workList = new ArrayList<List>();
		List<String> workListValue = new ArrayList<String>();
		List<String> workListLable = new ArrayList<String>();
		
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		JSONArray jsonArrayList = response.getJSONArray("basedatas");
		
		for (int i = 0; i < jsonArrayList.length(); i++) {
			JSONObject jsonObject = jsonArrayList.getJSONObject(i);
			workListValue.add(jsonObject.getString("bdValue"));
			// Concatenating with "" leaves the label text unchanged.
			workListLable.add(""+jsonObject.getString("bdLable"));
		}
		// Element 0 is the values, element 1 the labels.
		workList.add(workListValue);
		workList.add(workListLable);
		
		return workList;
	}
	
	
	
	/**
	 * 修改机构用户的信息
	 * @return
	 */
	public Map<String,String> updateRegInstNextUserInfo(String tokenStr,String userId
			,String mBornDate,String mitInstName,String workSel
			,String headpic,String mitAddress,String mitQq,String mitTel) {
		// Updates an institution profile; the mit* arguments go out under their own names and
		// mBornDate as born.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/updateRegInstUserNext.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		
		requestParamsMap.put("mitInstName", mitInstName);
		requestParamsMap.put("work", workSel);
		requestParamsMap.put("born", mBornDate);
		requestParamsMap.put("headpic", headpic);
		requestParamsMap.put("apptype", "1");
		
		requestParamsMap.put("mitAddress", mitAddress);
		requestParamsMap.put("mitQq", mitQq);
		requestParamsMap.put("mitTel", mitTel);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	
	
	
	
	
	/**
	 * 修改用户的头像
	 * @return
	 */
	public Map<String,String> appUpdateUserHeadPic(String tokenStr,String userId
			,String headpic) {
		// Changes the head picture and returns the status plus, when the server sends them, the
		// new picture paths.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/appUpdateUserHeadPic.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("headpic", headpic);
		requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// Uses AnalysisRegUserHeadPic, not AnalysisRegUser, to pick up the paths.
			resultMap = AnalysisRegUserHeadPic(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

		
		
	}
	
	
	
	/**
	 * Returns oprateType and oprateMsg, plus userSPic and userBPic when oneData carries them.
	 */
	private Map<String, String> AnalysisRegUserHeadPic(String jsonStr) throws JSONException {
		Map<String, String> resultMap = new HashMap<String, String>();
		
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		// Status keys are required; a missing one throws to appUpdateUserHeadPic, which returns an
		// empty map.
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		
		resultMap.put("oprateType", oprateType);
		resultMap.put("oprateMsg", oprateMsg);
		// oneData is optional: if it or userSPic is missing, the trace is printed and the map
		// keeps only the status fields.
		try {
			JSONObject jsonObject = response.getJSONObject("oneData");
			if(jsonObject.getString("userSPic")!=null){
				resultMap.put("userSPic", jsonObject.getString("userSPic"));
			}
			// A missing userBPic stops here after userSPic has been stored.
			if(jsonObject.getString("userBPic")!=null){
				resultMap.put("userBPic", jsonObject.getString("userBPic"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return resultMap;
	}
	
	
	/**
	 * 根据第三方登录类型和openId登录
	 * 
	 * */
	public UserInfo userLoginThiQQ(String thiLoginType,String thiOpenId) {
			
		// Logs in with a third-party type and open id, returning the full AnalysisUser2 record or
		// null.
		String loginUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		loginUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/userLoginThiQQ.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("thiLoginType", thiLoginType);
        requestParamsMap.put("thiOpenId", thiOpenId);
        
        requestParamsMap.put("ostype", "android");
        requestParamsMap.put("apptype", "1");
		
		return resultJsonUser2(loginUrl,requestParamsMap);

	}
	
	
	/**
	 * 第三方注册登录方式
	 * 
	 * */
	public UserInfo thiRegAndLoginUser(String thiLoginType,String thiOpenId,String mUserName,String mPassWord,String mEmailNum,String mBornDate,
			String regHight,String province,String city,String sex,String workSel
			,String mac,String mobileId,String modle,String version,String mobileImei) {
			
		// Registers and logs in through the same userLoginThiQQ.do endpoint, sending the
		// registration fields alongside the third-party id.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/userLoginThiQQ.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		
		requestParamsMap.put("thiLoginType", thiLoginType);
		requestParamsMap.put("thiOpenId", thiOpenId);
		
		requestParamsMap.put("userName", mUserName);
		requestParamsMap.put("password", mPassWord);
		requestParamsMap.put("email", mEmailNum);
		requestParamsMap.put("sex", sex);
		requestParamsMap.put("work", workSel);
		requestParamsMap.put("province", province);
		requestParamsMap.put("city", city);
		requestParamsMap.put("born", mBornDate);
		requestParamsMap.put("height", regHight);
		requestParamsMap.put("mac", mac);
		requestParamsMap.put("mobileId", mobileId);
		requestParamsMap.put("modle", modle);
		requestParamsMap.put("osversion", version);
		requestParamsMap.put("ostype", "android");
		requestParamsMap.put("mobileImei", mobileImei);
		
		// Returns a full UserInfo parsed by AnalysisUser2, or null on failure.
		return resultJsonUser2(regRuestUrl,requestParamsMap);
		
	}
	
	
	
	/**
	 * 修改用户的联系信息
	 * @return
	 */
	public Map<String,String> updateUserConInfo(String tokenStr,String userId,String userType,UserInfo userInfo) {
		// Sends the contact fields read from userInfo.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/appUpdateUserConInfo.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("apptype", "1");
		
		requestParamsMap.put("userType", userType);
		// userInfo is dereferenced before the try, so a null userInfo throws NullPointerException
		// to the caller.
		requestParamsMap.put("userRealName", userInfo.getUserRealName());
		requestParamsMap.put("userConTel", userInfo.getUserConTel());
		requestParamsMap.put("userConQQ", userInfo.getUserConQQ());
		requestParamsMap.put("userConAddress", userInfo.getUserConAddress());
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
		
	}
	
	
	
	
	/**
	 * 解析json 上传照片返回的对象
	 * @param jsonStr json字符串
	 * @return 
	 * @throws JSONException
	 */
	public Map analysisUpPisBack(String jsonStr) throws JSONException {
		// Public parser for the upload reply; unlike the other parsers it throws JSONException to
		// its caller.
		Map backMap = null;
		List<UserInfo> users = new ArrayList<UserInfo>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		// ERROR returns null, which uploadArticlePicsNew treats as a failed upload.
		if (oprateType.equals(ERROR)) {
			
		} else {
			JSONObject jsonObject = response.getJSONObject("oneData");
			backMap = new HashMap();
			// upId and upPath are required; a missing one throws JSONException.
			backMap.put("upId", jsonObject.getString("upId") );
			backMap.put("upPath", jsonObject.getString("upPath") );
		}
		
		return backMap;
	}
	

	/**
	 * 发布邀请,询问信息-增加
	 * @param article
	 * @return
	 */
	public Map<String,String> addSendPsArticleInfo(String tokenStr,String userId,ArticleInfo article) {
		// Publishes an article built from the ArticleInfo fields; returns the status map.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/addAppQuestionArticle.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		// article is read before the try, so a null article throws NullPointerException to the
		// caller.
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("apptype", "1");
		
		// Article fields go out under the ma prefix: title as maTitle, bdType as maType,
		// bdBaseTypec as maBaseTypec.
		requestParamsMap.put("maTitle", article.getTitle());
		requestParamsMap.put("maContent", article.getContent());
		
		requestParamsMap.put("maContactUser", article.getContactUser());
		requestParamsMap.put("maContactTel", article.getContactTel());
		requestParamsMap.put("maContactQQ", article.getContactQQ());
		requestParamsMap.put("maType", article.getBdType());
		requestParamsMap.put("maBaseType", article.getBdBaseType());
		requestParamsMap.put("maBaseTypea", article.getBdBaseTypea());
		requestParamsMap.put("maContactAddress", article.getContactAddress());
		requestParamsMap.put("maBaseTypec", article.getBdBaseTypec());
		
		requestParamsMap.put("ostype", "android");
		// appInfoVer is fixed to "1".
		requestParamsMap.put("appInfoVer", "1");
		
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	/**
	 * 赞或者拍砖
	 * @param bdId
	 * @param userId
	 * @return
	 */
	public Map<String,String> appPraiseBlog(String tokenStr,String bdId,String userId,String pptype) {
		// Sends a praise or criticism for article bdId; pptype is passed through unchanged.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/appPraiseBlog.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
        requestParamsMap.put("pptype", pptype);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	
	/**
	 * 我的收藏信息列表
	 * @param tokenStr
	 * @param userId
	 * @param pageNo
	 * @return
	 */
	public ArrayList<NewsEntity> showMyNewsCollectList(String tokenStr,String userId,Integer pageNo) {
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Paged list of the user's favourites, parsed with the same two stages as the news lists.
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/showMyNewsCollectList.do";
		
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("userId", userId);
		requestParamsMap.put("pageNo", pageNo);
		requestParamsMap.put("apptype", "1");
		// pptype is fixed to "3" for this list.
		requestParamsMap.put("pptype", "3");
		
		// A null pageNo throws NullPointerException here, outside the try.
		lastPageNo = pageNo;
		ArrayList<HashMap<String, Object>> newsListOne = new ArrayList<HashMap<String, Object>>();
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			newsListOne = AnalysisNewsListByType(jsonStr);
			newsList = AnalysisNewsList(newsListOne);
			
			// AnalysisNewsList marks every entry as not collected; entries here are favourites, so
			// the flag is set back to true.
			for(NewsEntity ne:newsList) {
				ne.setCollectStatus(true);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newsList;
		
	}
	
	
	/**
	 * 删除收藏信息
	 * @param bdId
	 * @param userId
	 * @return
	 */
	public Map<String,String> appDelCollectBlog(String tokenStr,String bdId,String userId,String pptype) {
		// Removes the favourite bdId for userId; pptype is passed through.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/appDelCollectBlog.do";
		
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("tokenStr", tokenStr);
        requestParamsMap.put("bdId", bdId);
        requestParamsMap.put("userId", userId);
        requestParamsMap.put("apptype", "1");
        requestParamsMap.put("pptype", pptype);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}
	
	
	/**
	 * app帮助文档列表
	 * 
	 * @return
	 */
	public ArrayList<NewsEntity>  getNewsListAppHelp(String bdType
			,String bdBaseType,String bdBaseTypea,Integer pageNo) {
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		// Paged help list: sends only the type filters and page, with no token or user id.
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/showNewsList.do";
		
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		//创建一个map集合，参数提交
        Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
        requestParamsMap.put("type", bdType);
		requestParamsMap.put("bType", bdBaseType);
		requestParamsMap.put("bTypea", bdBaseTypea);
		requestParamsMap.put("pageNo", pageNo);
		requestParamsMap.put("apptype", "1");
		
		
		// A null pageNo throws here, as in the other list calls.
		lastPageNo = pageNo;
		ArrayList<HashMap<String, Object>> newsListOne = new ArrayList<HashMap<String, Object>>();
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			newsListOne = AnalysisNewsListByType(jsonStr);
			newsList = AnalysisNewsList(newsListOne);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newsList;
		
	}
	
	/**
	 * 上传图片
	 * 
	 * @return
	 */
	public String uploadArticlePicsNew(HashMap<String, Object> hm,ArticleInfo articleInfo) {
		// Group type sent with every upload in this call, both for content pictures and the face
		// image.
		String upGroupType = "0";
		// Returned empty when any upload fails or any exception occurs, so callers can test for an
		// empty string.
		String resultStr = "";
		
		// 本地路径 -> upId，以及 "本地路径_upId" -> upPath，避免重复上传同一图片
		Map<String,String> upLoadPicMap = new HashMap<String,String>();
		// Cleared by any failed upload; the remaining pictures are still processed.
		boolean result = true;
		
		try {
			// A missing appContentList gives null, and the loop throws NullPointerException,
			// caught below so the result is "".
			List<Map<String,Object>> dataContentList = (List<Map<String,Object>>)hm.get("appContentList");
			
			for(Map<String,Object> itemMap:dataContentList) {
				// Only image items are uploaded; other item types are left unchanged. A null
				// itemType throws here and ends the call with "".
				if(itemMap.get("itemType").equals("imgUrls")) {
					String upIdStr = "";
					String upPathStr = "";
					// itemContent holds the local file path before upload and the server path
					// afterwards.
					String pisLocalPath = String.valueOf(itemMap.get("itemContent"));
					// A path seen earlier in this call is not uploaded again. It takes the first
					// upload's upId and upPath, and the server path in "itemContent".
					if(upLoadPicMap.get(pisLocalPath)!=null) {
						// The cache gives upId by path and upPath by the key path + "_" + upId.
						itemMap.put("upId", upLoadPicMap.get(pisLocalPath)) ;
						itemMap.put("upPath",upLoadPicMap.get(pisLocalPath+"_"+upLoadPicMap.get(pisLocalPath)));
						itemMap.put("itemContent", itemMap.get("upPath")) ;
						continue;
					}
					// Uses the token and user id from BasePropertyUtil; if
					// BasePropertyUtil.userInfo is null, getId throws and the call returns "".
					String upStr = UploadPicUtil.uploadFile(new File(pisLocalPath),BasePropertyUtil.USER_TOKEN_STR ,
							BasePropertyUtil.userInfo.getId(), 
							articleInfo.getBdType(),
							articleInfo.getBdBaseType(),
							articleInfo.getBdBaseTypea(),
							upGroupType,"0");
					
					try {
						// The upload reply is parsed here; an ERROR status yields null.
						Map backMap = this.analysisUpPisBack(upStr);
						if(backMap==null) {
							// A failed upload leaves this item's itemContent as the local path and
							// stops the final JSON from being built.
							result = false;
						}else {
							upIdStr = String.valueOf( backMap.get("upId") );
							upPathStr = String.valueOf( backMap.get("upPath") );
							// The item map is changed in place, so the caller's hm holds the
							// server ids and paths afterwards.
							itemMap.put("upId", upIdStr) ;
							itemMap.put("upPath", upPathStr) ;
							itemMap.put("itemContent", upPathStr) ;
							
							// Example: "/p/a.jpg" with upId "7" and upPath "u/a.jpg" stores
							// "/p/a.jpg" → "7" and "/p/a.jpg_7" → "u/a.jpg".
							upLoadPicMap.put(pisLocalPath, upIdStr);
							upLoadPicMap.put(pisLocalPath+"_"+upIdStr, upPathStr);
						}
					} catch (JSONException e) {
						// A JSONException marks failure but the loop continues with the next
						// picture.
						e.printStackTrace();
						result = false;
					}
				}
			}
			
			// The face image is optional; without it only content pictures are uploaded.
			if(hm.get("appBlogFaceImg")!=null) {
				Map<String,Object> aFaceImgMap = (Map<String,Object>)hm.get("appBlogFaceImg");
				String upIdStr = "";
				String upPathStr = "";
				String pisLocalPath = String.valueOf(aFaceImgMap.get("itemContent"));
				// Checks the same cache as the content pictures, so a face image that is also a
				// content picture is not uploaded twice.
				if(upLoadPicMap.get(pisLocalPath)!=null) {
					aFaceImgMap.put("upId", upLoadPicMap.get(pisLocalPath)) ;
					aFaceImgMap.put("upPath",upLoadPicMap.get(pisLocalPath+"_"+upLoadPicMap.get(pisLocalPath)));
					aFaceImgMap.put("itemContent", aFaceImgMap.get("upPath")) ;
				}else {
					String upStr = UploadPicUtil.uploadFile(new File(pisLocalPath), BasePropertyUtil.USER_TOKEN_STR ,
							BasePropertyUtil.userInfo.getId(), 
							articleInfo.getBdType(),
							articleInfo.getBdBaseType(),
							articleInfo.getBdBaseTypea(),
							upGroupType,"0");
					
					try {
						Map backMap = this.analysisUpPisBack(upStr);
						if(backMap==null) {
							result = false;
						}else {
							upIdStr = String.valueOf( backMap.get("upId") );
							upPathStr = String.valueOf( backMap.get("upPath") );
							aFaceImgMap.put("upId", upIdStr) ;
							aFaceImgMap.put("upPath", upPathStr) ;
							aFaceImgMap.put("itemContent", upPathStr) ;
							
							upLoadPicMap.put(pisLocalPath, upIdStr);
							upLoadPicMap.put(pisLocalPath+"_"+upIdStr, upPathStr);
						}
					} catch (JSONException e) {
						// A parse failure marks the whole upload as failed.
						e.printStackTrace();
						result = false;
					}
				}
				
				
			}
			
			// Only when every upload succeeded is the edited hm turned into JSON by
			// MxJsonUtil.getRichEditDataJson.
			if(result) {
				resultStr = MxJsonUtil.getRichEditDataJson(hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}
	
	/**
	 * 查看第三方QQ是否绑定
	 * 
	 * */
	public Map<String, String> isJoinThiQQ(String tokenStr,String userId) {
		// Asks whether the account has a bound third-party login; the result holds the status plus
		// isJoinQQ and ruThiType when present.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/isJoinThiQQ.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// Parsed by AnalysIsJoinThiQQ, which reads the extra fields.
			resultMap = AnalysIsJoinThiQQ(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
		
	}
	
	
	/**
	 * 解析json 第三方QQ绑定信息
	 * @param jsonStr json字符串
	 * @return 
	 * @throws JSONException
	 */
	private Map<String, String> AnalysIsJoinThiQQ(String jsonStr) throws JSONException {
		// Returns the status fields, plus isJoinQQ and ruThiType read from oneData.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		jsonStr = "["+jsonStr+"]";
		JSONArray responseArray = new JSONArray(jsonStr);
		JSONObject response = responseArray.getJSONObject(0);
		// Status keys are required; a missing one throws to isJoinThiQQ, which returns an empty
		// map.
		String oprateType = response.getString("oprateType");
		String oprateMsg = response.getString("oprateMsg");
		
		resultMap.put("oprateType", oprateType);
		resultMap.put("oprateMsg", oprateMsg);
		// Missing oneData or isJoinQQ ends the try early, so later keys such as ruThiType are left
		// out of the map.
		try {
			JSONObject jsonObject = response.getJSONObject("oneData");
			if(jsonObject.getString("isJoinQQ")!=null){
				resultMap.put("isJoinQQ", jsonObject.getString("isJoinQQ"));
			}else {
				resultMap.put("isJoinQQ", "0");
			}
			if(jsonObject.getString("ruThiType")!=null){
				resultMap.put("ruThiType", jsonObject.getString("ruThiType"));
			}else {
				resultMap.put("ruThiType", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return resultMap;
	}
	
	
	
	/**
	 * 修改用户的单项信息
	 * @return
	 */
	public Map<String,String> updateUserInfoSetOne(String tokenStr,String userId,String datakey,String datavalue,String userType) {
		// Updates one profile field: datakey names it and datavalue carries the new value; both
		// are passed through unchanged.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/updateUserInfoSetOne.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("datakey", datakey);
		requestParamsMap.put("datavalue", datavalue);
		requestParamsMap.put("userType", userType);
		requestParamsMap.put("apptype", "1");
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
		
	}
	
	
	
	
	/**
	 * 绑定第三方QQ
	 * @return
	 */
	public Map<String,String> addAppConnQQ(String tokenStr,String userId,String userType,String thiLoginType,String thiOpenId) {
		// Binds a third-party login, given by type and open id, to the signed-in account; returns
		// the status map.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/addAppConnQQ.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("userType", userType);
		requestParamsMap.put("apptype", "1");
		
		requestParamsMap.put("thiLoginType", thiLoginType);
		requestParamsMap.put("thiOpenId", thiOpenId);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
		
	}
	
	
	
	
	/**
	 * 修改用户名和密码，同时提交第三方绑定信息
	 * @return
	 */
	public Map<String,String> updateAppPwdAndName(String tokenStr,String userId,String userType,String userName,String email,String oldPwd,String newPwd,String thiLoginType,String thiOpenId) {
		// Changes user name, email and password in one request and sends the third-party binding
		// along with them.
		Map<String, String> resultMap = new HashMap<String, String>();
		
		String regRuestUrl = HttpUrlConnectionUtil.WEB_URL_HTML+ "/";
		regRuestUrl = HttpUrlConnectionUtil.WEB_URL + "/appNews/updateAppPwdAndName.do";
		
		//创建一个map集合，参数提交
		Map<String,Object> requestParamsMap = new HashMap<String,Object>();//设置访问的参数
		requestParamsMap.put("tokenStr", tokenStr);
		requestParamsMap.put("userId", userId);
		requestParamsMap.put("userType", userType);
		requestParamsMap.put("apptype", "1");
		requestParamsMap.put("ostype", "android");
		
		requestParamsMap.put("userName", userName);
		requestParamsMap.put("email", email);
		// Old and new password go as separate fields, oldPwd and newPwd.
		requestParamsMap.put("oldPwd", oldPwd);
		requestParamsMap.put("newPwd", newPwd);
		
		requestParamsMap.put("thiLoginType", thiLoginType);
		requestParamsMap.put("thiOpenId", thiOpenId);
		
		try {
			String jsonStr = HttpUrlConnectionUtil.mySubmitFormPost(regRuestUrl, requestParamsMap);
			// The reply is reduced to oprateType and oprateMsg.
			resultMap = AnalysisRegUser(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
		
	}
	
}
