/*
 * Lets a logged-in user post a question with a chosen category. onCreate loads the category
 * spinner through the main-thread handler. The send button checks the title and body, then submits
 * them on a worker thread. The category is found by matching the spinner's selected label in
 * workListLable and taking the entry at the same index in workListValue, so the two lists must
 * stay parallel. Results from the worker come back as toasts through msgHandle, so they are shown
 * on the main thread.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.List;
import java.util.Map;

public class ArticleQuestionAddActivity extends Activity implements View.OnClickListener {

	Button sendButton;
	public static String TAG = "ArticleQuestionAddActivity";
	private Context myContext;
	public UserService userService;
	private String detailId;
	private EditText questionTitleEditText;
	private EditText questionContentEditText;
	public Handler mMainHandler;
	private static final int COMPLETED = 0;
	private ArrayAdapter<String> arr_adapter;
	private List<String> data_list;
	public List<String> workListValue;
	public List<String> workListLable;
	public Spinner spinner;
	private String selName = "分类：";
	
	public static final int QUESTION_TYPE_SEL = 0;
	
	float nowRating = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_question_add);
		userService = new UserService();
		detailId = getIntent().getStringExtra("com.obdemex.meila.detailId");
		myContext = this;
		sendButton = (Button) findViewById(R.id.addsendps_button);
		sendButton.setOnClickListener(this);
		
		questionTitleEditText = (EditText) findViewById(R.id.question_add_title_editText);
		questionContentEditText = (EditText) findViewById(R.id.question_add_content_editText);
		spinner=(Spinner) findViewById(R.id.spinner_question_sel);
		
		// The message is handled on the main thread after onCreate returns. Only arg1 is set, so
		// what keeps its default of 0, which equals COMPLETED and selects the spinner-loading
		// case.
		Message msg = new Message();
		msg.arg1 = COMPLETED;
		handler.sendMessage(msg);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addsendps_button:
			// Login is required: userInfo and a non-empty token must both be present, because the
			// worker below calls userInfo.getId() and sends the token.
			if(BasePropertyUtil.userInfo==null||BasePropertyUtil.USER_TOKEN_STR==null||BasePropertyUtil.USER_TOKEN_STR.equals("")){
				Toast.makeText(myContext, "欢迎使用我爱每一天，评论需先登录", Toast.LENGTH_SHORT).show();
			}else{
				// Title and body are trimmed only for this emptiness check; the untrimmed text is
				// what gets submitted.
				if(questionTitleEditText.getText().toString().trim().equals("")){
					Toast.makeText(myContext, "标题不能为空", Toast.LENGTH_SHORT).show();
				}else if(questionContentEditText.getText().toString().trim().equals("")){
					Toast.makeText(myContext, "具体内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					final CustomProgressDialog dialog = new CustomProgressDialog(ArticleQuestionAddActivity.this,  
							"正在加载中",R.anim.frame);   
					dialog.show();  
					// The service call runs off the main thread, and the progress dialog is
					// cancelled at the end of run whichever branch is taken.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ArticleInfo articleInfo = new ArticleInfo();
							// The type code is fixed for every question posted from this screen;
							// only the base type varies with the spinner selection.
							articleInfo.setBdType("19");
							String workSelLable =spinner.getSelectedItem().toString();
							String workSelId = findWorkSelId(workSelLable);
							articleInfo.setBdBaseType(workSelId);
							articleInfo.setTitle(questionTitleEditText.getText().toString());
							articleInfo.setContent(questionContentEditText.getText().toString());
							Map<String, String> regMap = userService.addSendPsArticleInfo(BasePropertyUtil.USER_TOKEN_STR, BasePropertyUtil.userInfo.getId(), articleInfo);
							// Success is signalled only by oprateType equal to "0". A null map, a
							// missing key or any other value falls to the error branch, which
							// shows the server's oprateMsg when present and otherwise a generic
							// failure text.
							if(regMap!=null && regMap.get("oprateType")!=null && regMap.get("oprateType").equals("0")){
								showMyMsgToast(0, regMap.get("oprateMsg"));
								finish();
							}else{
								String errorStr="操作失败";
								if(regMap!=null && regMap.get("oprateMsg")!=null )
									errorStr = regMap.get("oprateMsg");
								showMyMsgToast(0, errorStr);
							}
							dialog.cancel();
						}
					}).start();
				}
			}
			break;
		}
	}
	/*默认以0开始*/
	private String findWorkSelId(String lable){
		int selInt=0;
		for (int i = 0; i < workListLable.size(); i++) {
			if(workListLable.get(i).equals(lable)){
				selInt=i;
				break;
			}
		}
		return workListValue.get(selInt);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case COMPLETED:
					// Element 0 of the result holds the option values and element 1 the labels,
					// index-aligned, which findWorkSelId relies on.
					List<List> workList = userService.getSelDateOptions("1063", "1000", "0", selName);
					workListValue = workList.get(0);
					workListLable = workList.get(1);
					
					// The spinner shows the label list itself, so spinner positions line up with
					// workListValue.
					data_list = workListLable;
					arr_adapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_item, data_list);
					// 样式  
					arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 加载适配器  
					spinner.setAdapter(arr_adapter);  
					break;
				default:
					break;
				
			}
			super.handleMessage(msg);
		}
	};
		
	final Handler msgHandle = new Handler(){
		public void handleMessage(Message msg){
			// The text arrives in the message's data bundle under myMsg, filled by showMyMsgToast;
			// what selects the action, and only 0 shows a toast.
			String myMsg = msg.getData().getString("myMsg");
			switch(msg.what){
				case 0:
					Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Lets the worker thread request a toast: the message is queued to msgHandle, which was
	 * created with the activity and handles it on the main thread.
	 */
	private void showMyMsgToast(int msgInt,String myMsg){
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
	    msgHandle.sendMessage(m);
	}
}
