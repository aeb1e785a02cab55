/*
 * Handles the WeChat SDK's callback intent and turns the returned result code into a short toast.
 * onCreate passes the launching intent to the SDK, which calls back onResp on this activity.
 * onResp posts a message carrying the text through msgHandle, then closes the activity.
 */
package com.obdemex.meila.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private String TAG = "wx";
	protected static final int COMPLETED = 0;

	/**
	 * Built without a Looper argument during construction, so it uses the creating thread's looper
	 * (normally the main thread).
	 */
	final Handler msgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String myMsg = b.getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				// 用Toast显示信息
				Toast.makeText(getApplication(), myMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private IWXAPI api;
	private static final String mWeixinAppid = "YOUR_WEIXIN_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, mWeixinAppid, false);
		// Passing this makes the SDK call back onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
		// Codes other than these three show no toast, but the activity still finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showMyMsgToast(COMPLETED, "分享失败");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showMyMsgToast(COMPLETED, "分享取消");
			break;
		case BaseResp.ErrCode.ERR_OK:
			showMyMsgToast(COMPLETED, "分享成功");
			break;
		}
		finish();
	}

	/**
	 * The "myMsg" key must match the key handleMessage reads, and msgInt must equal COMPLETED for
	 * anything to show.
	 */
	protected void showMyMsgToast(int msgInt, String myMsg) {
		Bundle b = new Bundle();
		b.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(b);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}
}
