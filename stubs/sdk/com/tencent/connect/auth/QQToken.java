// Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth.QQToken): the session
// (access token, openid, expiry) that Tencent keeps.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

	private String accessToken;
	private String openId;
	private long expireTime; // ms

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	/** expiresIn in seconds, as QQ returns it */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		long secs = 0;
		try {
			secs = Long.parseLong(expiresIn);
		} catch (Exception e) {
		}
		expireTime = System.currentTimeMillis() + secs * 1000;
	}

	public void setOpenId(String id) {
		openId = id;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& System.currentTimeMillis() < expireTime;
	}
}
