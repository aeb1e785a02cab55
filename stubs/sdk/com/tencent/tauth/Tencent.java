// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent). No QQ app or network:
// login answers at once through the listener with the account a test set by setAccount;
// with none set it ends in onCancel, as when the user closes QQ's page.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

	// the QQ account the stand-in logs in as (null openid: no account)
	public static volatile String accountOpenId;
	public static volatile String accountToken;
	public static volatile String accountNickname;
	public static volatile String accountGender;
	public static volatile String accountFigureUrl;
	/** last Bundle given to shareToQQ / shareToQzone */
	public static volatile Bundle lastShared;
	/** "qq" or "qzone": where lastShared went */
	public static volatile String lastShareTo;

	public static void setAccount(String openId, String accessToken, String nickname,
			String gender, String figureUrl) {
		accountOpenId = openId;
		accountToken = accessToken;
		accountNickname = nickname;
		accountGender = gender;
		accountFigureUrl = figureUrl;
	}

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (accountOpenId == null) {
			listener.onCancel();
			return 0;
		}
		JSONObject o = new JSONObject();
		try {
			o.put("ret", 0);
			o.put("openid", accountOpenId);
			o.put("access_token", accountToken);
			o.put("expires_in", "7776000");
		} catch (Exception e) {
		}
		listener.onComplete(o);
		return 0;
	}

	/** login has already answered through its listener: nothing is left to deliver here */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	/**
	 * Completes at once with ret 0, unlike the QQ SDK, which reports only after the user leaves
	 * QQ's share page.
	 */
	private void share(String to, Bundle params, IUiListener listener) {
		lastShareTo = to;
		lastShared = params;
		JSONObject o = new JSONObject();
		try {
			o.put("ret", 0);
		} catch (Exception e) {
		}
		listener.onComplete(o);
	}

	public void releaseResource() {
	}
}
