/*
 * Form screen for posting a notice whose three category codes are fixed as "8", "4" and "2". On
 * send, the login and five required fields are checked on the UI thread. A worker thread then
 * builds the article from the text fields, submits it with the stored token and user id, and
 * reports the server's message as a toast through msgHandle, finishing the screen on success.
 */
package com.obdemex.meila.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.Map;

/**
 * @discription 发布信息
 */
public class AppointDresserAddActivity extends Activity implements
		View.OnClickListener {

	private static final int COMPLETED = 0;
	private Context myContext;
	public static String TAG = "ArticlePsPhotoSendAddActivity";
	Button sendButton;
	private EditText psContentEditText;
	private EditText psTitleEditText;
	private EditText psUserEditText;
	private EditText psTelEditText;
	private EditText psAddressEditText;
	private EditText psQQEditText;
	private String detailId;
	float nowRating = 0;

	/**
	 * Shows the toast on the thread that created this Handler; the send thread passes the text
	 * under "myMsg" with the code COMPLETED.
	 */
	final Handler msgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String myMsg = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appoint_dresser_add);
		Intent intent = this.getIntent();
		detailId = intent.getStringExtra("com.obdemex.meila.detailId");
		myContext = this;

		sendButton = (Button) findViewById(R.id.addsendps_button);
		sendButton.setOnClickListener(this);
		psContentEditText = (EditText) findViewById(R.id.psphoto_send_content_editText);
		psTitleEditText = (EditText) findViewById(R.id.psphoto_send_title_editText);
		psUserEditText = (EditText) findViewById(R.id.psphoto_send_user_editText);
		psTelEditText = (EditText) findViewById(R.id.psphoto_send_tel_editText);
		psAddressEditText = (EditText) findViewById(R.id.psphoto_send_address_editText);
		psQQEditText = (EditText) findViewById(R.id.psphoto_send_qq_editText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发布按钮
		case R.id.addsendps_button:
			// A missing user, or a null or empty token, stops the send before any field is
			// checked.
			if (BasePropertyUtil.userInfo == null
					|| BasePropertyUtil.USER_TOKEN_STR == null
					|| BasePropertyUtil.USER_TOKEN_STR.equals("")) {
				Toast.makeText(myContext, "欢迎使用我爱每一天，评论需先登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Title, contact, address, QQ and content must each be non-blank after trimming; the
			// first empty one is reported and the send stops. The phone field is not checked.
			if (psTitleEditText.getText().toString().trim().equals("")) {
				Toast.makeText(myContext, "标题不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (psUserEditText.getText().toString().trim().equals("")) {
				Toast.makeText(myContext, "联系人不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (psAddressEditText.getText().toString().trim().equals("")) {
				Toast.makeText(myContext, "地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (psQQEditText.getText().toString().trim().equals("")) {
				Toast.makeText(myContext, "QQ不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (psContentEditText.getText().toString().trim().equals("")) {
				Toast.makeText(myContext, "具体内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// dialog
			final CustomProgressDialog dialog = new CustomProgressDialog(this,
					"正在加载中", R.anim.frame);
			dialog.show();
			// 初始化dialog end
			new Thread(new Runnable() {
				@Override
				public void run() {
					// -----------发布信息-----------------
					ArticleInfo articleInfo = new ArticleInfo();
					// Fixed category codes; unlike the other posting form, none of them come from
					// the intent.
					articleInfo.setBdType("8");
					articleInfo.setBdBaseType("4");
					articleInfo.setBdBaseTypea("2");
					articleInfo.setTitle(psTitleEditText.getText().toString());
					articleInfo.setContactUser(psUserEditText.getText()
							.toString());
					articleInfo.setContactTel(psTelEditText.getText()
							.toString());
					articleInfo.setContactAddress(psAddressEditText.getText()
							.toString());
					articleInfo.setContactQQ(psQQEditText.getText().toString());
					articleInfo.setContent(psContentEditText.getText()
							.toString());

					UserService userService = new UserService();
					Map<String, String> regMap = userService.addSendPsArticleInfo(
							BasePropertyUtil.USER_TOKEN_STR,
							BasePropertyUtil.userInfo.getId(), articleInfo);
					// Success is oprateType "0"; a null map, a missing key or any other value
					// counts as failure and shows the server's oprateMsg or the fallback text.
					if (regMap != null && regMap.get("oprateType") != null
							&& regMap.get("oprateType").equals("0")) {
						// 显示发布成功Toast提示
						showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
						finish();

					} else {
						String errorStr = "操作失败";
						if (regMap != null && regMap.get("oprateMsg") != null)
							errorStr = regMap.get("oprateMsg");
						showMyMsgToast(COMPLETED, errorStr);
					}
					// 清除进度框
					dialog.cancel();

					// -----------发布信息 end-------------
				}
			}).start();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Hands the text to msgHandle so that the toast is shown by it and not on the worker thread.
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}

}
