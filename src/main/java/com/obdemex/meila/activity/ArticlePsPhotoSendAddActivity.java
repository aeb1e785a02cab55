/*
 * Form for posting a help request with contact details. onCreate binds five text fields, a phone
 * field and a send button. onClick checks login state held in BasePropertyUtil and requires title,
 * contact, address, QQ and content to be non-blank; only then does it submit on a worker thread.
 * The worker builds an ArticleInfo with fixed type codes and calls
 * UserService.addSendPsArticleInfo with the stored token and user id. The server's message returns
 * to the main thread through msgHandle, and the activity finishes when the result code is "0".
 */
package com.obdemex.meila.activity;

import android.app.Activity;
import android.content.Context;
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
 * 摄影帮助发布处理
 * 
 */
public class ArticlePsPhotoSendAddActivity extends Activity implements
		View.OnClickListener {
	public static String TAG = "ArticlePsPhotoSendAddActivity";
	Button sendButton;
	float nowRating = 0;
	private String detailId;
	private EditText psContentEditText;
	private EditText psTitleEditText;
	private EditText psUserEditText;
	private EditText psTelEditText;
	private EditText psAddressEditText;
	private EditText psQQEditText;
	private Context myContext;
	private static final int COMPLETED = 0;

	/**
	 * Only COMPLETED is handled; it toasts the text packed by showMyMsgToast.
	 */
	final Handler msgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String myMsg = bundle.getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the content has already been
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_psphoto_send_add);
		detailId = getIntent().getStringExtra("com.obdemex.meila.detailId");
		myContext = this;

		sendButton = (Button) findViewById(R.id.addsendps_button);
		sendButton.setOnClickListener(this);
		// ---添加摄影帮助----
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
		case R.id.addsendps_button:

			// A missing user, a null token, or an empty token all block sending, with a login
			// prompt instead.
			if (BasePropertyUtil.userInfo == null
					|| BasePropertyUtil.USER_TOKEN_STR == null
					|| BasePropertyUtil.USER_TOKEN_STR.equals("")) {
				Toast.makeText(myContext, "欢迎使用我爱每一天，评论需先登录",
						Toast.LENGTH_SHORT).show();
			} else {
				// Fields are checked in this order, and the first blank one wins: a title of "  "
				// trims to "" and is rejected here. Each break leaves the switch without
				// submitting, and the phone field is never checked.
				if (psTitleEditText.getText().toString().trim().equals("")) {
					Toast.makeText(myContext, "标题不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}else if (psUserEditText.getText().toString().trim().equals("")) {
					Toast.makeText(myContext, "联系人不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}else if (psAddressEditText.getText().toString().trim().equals("")) {
					Toast.makeText(myContext, "地址不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}else if (psQQEditText.getText().toString().trim().equals("")) {
					Toast.makeText(myContext, "QQ不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}else if (psContentEditText.getText().toString().trim().equals("")) {
					Toast.makeText(myContext, "具体内容不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				final CustomProgressDialog dialog = new CustomProgressDialog(
						this, "正在加载中", R.anim.frame);
				dialog.show();
				// Field text is read when the thread runs, not when the button was pressed.
				Thread publishThread = new Thread(new Runnable() {
					public void run() {
						ArticleInfo articleInfo = new ArticleInfo(); // 具体的文章信息
						// The three type codes are fixed for every post made from this form.
						articleInfo.setBdType("8");// 添加摄影帮助信息
						articleInfo.setBdBaseType("4");
						articleInfo.setBdBaseTypea("2");
						articleInfo.setTitle(psTitleEditText.getText().toString());
						articleInfo.setContactUser(psUserEditText.getText()
								.toString());
						articleInfo.setContactTel(psTelEditText.getText().toString());
						articleInfo.setContactAddress(psAddressEditText.getText()
								.toString());
						articleInfo.setContactQQ(psQQEditText.getText().toString());
						articleInfo.setContent(psContentEditText.getText().toString());
						UserService userService = new UserService();
						Map<String, String> regMap = userService
								.addSendPsArticleInfo(
										BasePropertyUtil.USER_TOKEN_STR,
										BasePropertyUtil.userInfo.getId(),
										articleInfo);
						// Success needs a non-null map whose "oprateType" is exactly "0". Any
						// other value, or a missing key, takes the failure branch.
						if (regMap != null
								&& regMap.get("oprateType") != null
								&& regMap.get("oprateType").equals("0")) {
							showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
							finish();
						} else {
							// Default text used when the service returned no map or no
							// "oprateMsg".
							String errorStr = "操作失败";
							if (regMap != null && regMap.get("oprateMsg") != null) {
								errorStr = regMap.get("oprateMsg");
							}
							showMyMsgToast(COMPLETED, errorStr);
						}
						// Runs on both paths, after the result message has been queued.
						dialog.cancel();
					}
				});
				publishThread.start();
			}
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
	 * 在线程中返回出主线程中提示
	 * 
	 * @param msgInt
	 *            消息序号
	 * @param myMsg
	 *            消息内容
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		// Stores the text under "myMsg", the key msgHandle reads, and sends it to the main looper.
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}
}
