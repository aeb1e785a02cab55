/*
 * Form screen for posting an appointment, recruitment or job-seeking notice. Three intent extras
 * give the category codes. These set the title and the content hint, and for type "16" they reveal
 * a job spinner filled from the server through a Handler message. On send, the login and five
 * required fields are checked on the UI thread. A worker thread then builds the article from the
 * fields, the codes and the job code from the spinner, submits it, and reports the server's
 * message as a toast through msgHandle, finishing the screen on success.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.List;
import java.util.Map;

/**
 * @discription 发布信息
 */
public class AppointCameraAddActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Message code that msgHandle treats as "show the toast"; both success and failure results use
	 * it.
	 */
	private static final int COMPLETED = 0;
	public static final int USER_REG_ZYSEL = 0;
	private Context myContext;
	public static String TAG = "ArticlePsPhotoSendAddActivity";
	Button sendButton;
	private EditText psContentEditText;
	private EditText psTitleEditText;
	private EditText psUserEditText;
	private EditText psTelEditText;
	private EditText psAddressEditText;
	private EditText psQQEditText;
	private TextView send_title_textView;
	private String detailId;
	float nowRating = 0;

	// 1,招聘信息
	private String bdBaseType;
	// 3,发布预约摄影师，4,发布预约化妆师
	private String bdBaseTypea;
	// 信息类型，16为招聘
	private String bdType;

	/**
	 * Receives results from the send thread; the text travels in the bundle under "myMsg" so that
	 * the toast is shown on the thread that owns this Handler.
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
		setContentView(R.layout.appoint_camera_add);
		myContext = this;

		sendButton = (Button) findViewById(R.id.addsendps_button);
		sendButton.setOnClickListener(this);
		psContentEditText = (EditText) findViewById(R.id.psphoto_send_content_editText);
		psTitleEditText = (EditText) findViewById(R.id.psphoto_send_title_editText);
		psUserEditText = (EditText) findViewById(R.id.psphoto_send_user_editText);
		psTelEditText = (EditText) findViewById(R.id.psphoto_send_tel_editText);
		psAddressEditText = (EditText) findViewById(R.id.psphoto_send_address_editText);
		psQQEditText = (EditText) findViewById(R.id.psphoto_send_qq_editText);
		send_title_textView = (TextView) findViewById(R.id.send_title_textView);

		// initTitle must run first, because it reads the category extras that initJob tests.
		initTitle();
		// 招聘信息筛选下拉框
		initJob();
	}

	private void initTitle() {
		Intent intent = this.getIntent();
		bdType = intent.getStringExtra("com.obdemex.meila.yuyue.bdType");
		bdBaseType = intent.getStringExtra("com.obdemex.meila.yuyue.bdBaseType");
		bdBaseTypea = intent.getStringExtra("com.obdemex.meila.yuyue.bdBaseTypea");
		
		
		// Default title when bdBaseTypea is neither "3" nor "4"; initJob may overwrite it for type
		// "16".
		send_title_textView.setText("发布信息");
		if (bdBaseTypea != null && bdBaseTypea.equals("3")) {
			send_title_textView.setText("发布预约摄影师信息");
			psContentEditText
					.setHint("写出你对摄影师的要求，想预约的时间、地点和要求等。");

		} else if (bdBaseTypea != null && bdBaseTypea.equals("4")) {
			send_title_textView.setText("发布预约化妆师信息");
			psContentEditText
					.setHint("写出你对化妆师的要求，想预约的时间、地点和要求等。");
		}
	}

	private List<String> data_list;
	private ArrayAdapter<String> arr_adapter;
	public Spinner spinner;

	// 工作编码
	public List<String> workListLable;
	/**
	 * Parallel lists from getLoginUserWorkSel: the label at index i names the job whose code sits
	 * at index i in workListValue.
	 */
	public List<String> workListValue;

	private void initJob() {
		if (bdType != null && bdType.equals("16")) {
			if (bdBaseType != null && bdBaseType.equals("1")) {
				// 招聘信息
				send_title_textView.setText("发布影楼招聘信息");
				psContentEditText.setHint("写出你招聘的相关情况。");

			} else {
				send_title_textView.setText("发布应聘信息");
				psContentEditText.setHint("写出你应聘的相关情况。");
			}
			spinner = (Spinner) findViewById(R.id.spinnerZyJob);
			spinner.setVisibility(View.VISIBLE);
			// The message's what stays 0, which is the case that handler matches; arg1 is not
			// read.
			Message msg = new Message();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}

	}

	Handler handler = new Handler() {
		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UserService userService = new UserService();

				// The service returns two lists, with codes at index 0 and display labels at index
				// 1; the spinner shows only the labels.
				List<List> workList = userService.getLoginUserWorkSel();
				workListValue = workList.get(0);
				workListLable = workList.get(1);
				// 将可选内容与ArrayAdapter连接起来
				data_list = workListLable;
				arr_adapter = new ArrayAdapter<String>(myContext,
						android.R.layout.simple_spinner_item, data_list);
				// 设置下拉列表的风格
				arr_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到spinner中
				spinner.setAdapter(arr_adapter);
				break;

			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发布按钮
		case R.id.addsendps_button:
			// Only a missing user, or a null or empty token, and the blank required fields below
			// stop the send; the phone field is not checked.
			if (BasePropertyUtil.userInfo == null
					|| BasePropertyUtil.USER_TOKEN_STR == null
					|| BasePropertyUtil.USER_TOKEN_STR.equals("")) {
				Toast.makeText(myContext, "欢迎使用我爱每一天，评论需先登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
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
					articleInfo.setBdType(bdType);
					articleInfo.setBdBaseType(bdBaseType);
					articleInfo.setBdBaseTypea(bdBaseTypea);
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
					// Only type "16" carries the spinner selection, converted from its label into
					// the matching job code.
					if (bdType != null && bdType.equals("16")) {
						String workSelLable = spinner.getSelectedItem()
								.toString();
						String workSelId = findWorkSelId(workSelLable);
						articleInfo.setBdBaseTypec(workSelId);
					}

					UserService userService = new UserService();
					Map<String, String> regMap = userService.addSendPsArticleInfo(
							BasePropertyUtil.USER_TOKEN_STR,
							BasePropertyUtil.userInfo.getId(), articleInfo);
					// The server reports success as oprateType "0"; a null map, a missing key or
					// any other value counts as failure.
					if (regMap != null && regMap.get("oprateType") != null
							&& regMap.get("oprateType").equals("0")) {
						// 显示发布成功Toast提示
						showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
						finish();

					} else {
						// Fallback text, used when the server returned no message.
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
	 * Wraps the text in a Message so that msgHandle shows the toast, rather than the worker thread
	 * making it itself.
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		msgHandle.sendMessage(m);
	}

	/**
	 * Finds the label's index in workListLable and returns the code at the same index in
	 * workListValue; a label with no match falls back to index 0. Example: labels [A, B] with
	 * codes [x, y] and label B give y.
	 */
	private String findWorkSelId(String lable) {
		int selInt = 0;
		for (int i = 0; i < workListLable.size(); i++) {
			if (workListLable.get(i).equals(lable)) {
				selInt = i;
				break;
			}
		}
		return workListValue.get(selInt);
	}

}
