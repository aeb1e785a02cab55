// Stand-in for the Tencent QQ open SDK (com.tencent.connect.UserInfo): returns the profile
// of the QQ account the Tencent stand-in is set to, if the token belongs to it.
package com.tencent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers before returning, unlike the QQ SDK, which answers after a network request.
	 */
	public void getUserInfo(IUiListener listener) {
		if (token == null || !token.isSessionValid()
				|| !TextUtils.equals(Tencent.accountOpenId, token.getOpenId())
				|| !TextUtils.equals(Tencent.accountToken, token.getAccessToken())) {
			listener.onError(new UiError(100030, "token invalid", null));
			return;
		}
		JSONObject o = new JSONObject();
		try {
			o.put("ret", 0);
			o.put("nickname", Tencent.accountNickname);
			o.put("gender", Tencent.accountGender);
			o.put("figureurl_qq_2", Tencent.accountFigureUrl);
		} catch (Exception e) {
		}
		listener.onComplete(o);
	}
}
