/*
 * Mutable holder for one user's profile and session fields, filled and read one field at a time
 * through setters and getters. Most getters return the stored value unchanged. getOccuValue
 * replaces a null occupation value with "0" and stores it back. getSexLable builds its label from
 * userType and sex instead of reading the stored label. Several string fields start as "" or "0"
 * and some Integer counters as 0, so they read as non-null until a setter stores null; the
 * remaining fields start null.
 */
package com.obdemex.meila.bean;

public class UserInfo {
	private String id;
	private String tokenStr;
	/**
	 * Has no default, so it is null until set; getSexLable calls equals on it and therefore needs
	 * it set first.
	 */
	private String userType; // 默认0,用户。1,机构
	private String userNo;
	private String userName;
	private String email;
	/**
	 * Starts at "0", and the getter restores that value if a setter stored null.
	 */
	private String occuValue = "0";
	private String occuLable;
	private String sex = "0"; // 0男，1女 ，默认为男
	/**
	 * Only setSexLable writes this field; getSexLable never reads it.
	 */
	private String sexLable = "男"; // 男，女
	private String insay; // 交友说 lovesay
	private Integer signNum = 0;
	private String instCheckType; // 31：未认证机构；32，认证机构 。29:普通用户，30 ：认证用户
	/**
	 * Starts empty rather than null, as do the contact fields below and amId.
	 */
	private String thiOpenId = "";
	private String userRealName = ""; // 30认证用户的真实姓名
	private String userConTel = ""; // 30认证用户的电话
	private String userConQQ = ""; // 30认证用户的QQ
	private String userConAddress = ""; // 30认证用户的地址
	private String password;
	private String userMsg = ""; // 登录时的消息提示

	private Integer thiLoginType = 0; // 1:qq 2:微信 ，默认0，
	private String bornDateStr;
	private Integer age = 0; // 年龄

	private String isSign = "0"; // 1已签到
	private String amId = "";
	private String userScore;

	/**
	 * Unlike signNum and age, this has no default, so getBrowse returns null until it is set.
	 */
	private Integer browse; // 浏览数，对应昨日更新量

	private String userBPic;
	private String userSPic;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTokenStr() {
		return tokenStr;
	}

	public void setTokenStr(String tokenStr) {
		this.tokenStr = tokenStr;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public String getUserSPic() {
		return userSPic;
	}

	public void setUserSPic(String userSPic) {
		this.userSPic = userSPic;
	}

	public String getUserBPic() {
		return userBPic;
	}

	public void setUserBPic(String userBPic) {
		this.userBPic = userBPic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Integer getSignNum() {
		return signNum;
	}

	public void setSignNum(Integer signNum) {
		this.signNum = signNum;
	}

	public Integer getBrowse() {
		return browse;
	}

	public void setBrowse(Integer browse) {
		this.browse = browse;
	}

	/**
	 * Repairs a null stored through setOccuValue on read, so this getter never returns null.
	 */
	public String getOccuValue() {
		if (occuValue == null) {
			occuValue = "0";
		}
		return occuValue;
	}

	public void setOccuValue(String occuValue) {
		this.occuValue = occuValue;
	}

	public String getOccuLable() {
		return occuLable;
	}

	public void setOccuLable(String occuLable) {
		this.occuLable = occuLable;
	}

	public String getInsay() {
		return insay;
	}

	public void setInsay(String insay) {
		this.insay = insay;
	}

	public String getIsSign() {
		return isSign;
	}

	public void setIsSign(String isSign) {
		this.isSign = isSign;
	}

	public String getAmId() {
		return amId;
	}

	public void setAmId(String amId) {
		this.amId = amId;
	}

	public String getInstCheckType() {
		return instCheckType;
	}

	public void setInstCheckType(String instCheckType) {
		this.instCheckType = instCheckType;
	}

	public String getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}

	public Integer getThiLoginType() {
		return thiLoginType;
	}

	public void setThiLoginType(Integer thiLoginType) {
		this.thiLoginType = thiLoginType;
	}

	public String getThiOpenId() {
		return thiOpenId;
	}

	public void setThiOpenId(String thiOpenId) {
		this.thiOpenId = thiOpenId;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUserConTel() {
		return userConTel;
	}

	public void setUserConTel(String userConTel) {
		this.userConTel = userConTel;
	}

	public String getUserConQQ() {
		return userConQQ;
	}

	public void setUserConQQ(String userConQQ) {
		this.userConQQ = userConQQ;
	}

	public String getUserConAddress() {
		return userConAddress;
	}

	public void setUserConAddress(String userConAddress) {
		this.userConAddress = userConAddress;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	/**
	 * Only userType "0" gets a gendered label: sex "0" gives "男", and any other sex value, for
	 * example "1", gives "女". Any other userType, for example "1", gives "机构". Both values come
	 * from getters, so userType and sex must be non-null; sex defaults to "0", but userType has no
	 * default.
	 */
	public String getSexLable() {
		String sexLable;
		if (getUserType().equals("0")) {
			if (getSex().equals("0")) {
				sexLable = "男";
			} else {
				sexLable = "女";
			}
		} else {
			sexLable = "机构";
		}
		return sexLable;
	}

	/**
	 * Stores into sexLable, but getSexLable derives its own result and ignores this value.
	 */
	public void setSexLable(String sexLable) {
		this.sexLable = sexLable;
	}

	public String getBornDateStr() {
		return bornDateStr;
	}

	public void setBornDateStr(String bornDateStr) {
		this.bornDateStr = bornDateStr;
	}

}
