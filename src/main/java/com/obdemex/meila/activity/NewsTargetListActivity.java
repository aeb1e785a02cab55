/*
 * Loads a list of news entries for the types passed in the launching intent and lets the user ask
 * for the contact details of the selected entry. onCreate binds the views, and initTitle reads the
 * type extras that initData sends, with pageNo, to the service on a worker thread. The COMPLETED
 * message then builds the adapter on the UI thread. The button opens a confirmation; a confirmed
 * choice copies the adapter's selected id into detailId and posts APPOINT_SHOWCONTACT_INFO, whose
 * worker thread routes the service reply through showMyMsgToast to msgHandle.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.adapter.NewsRadioAdapter;
import com.obdemex.meila.bean.NewsEntity;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewsTargetListActivity extends Activity{
	
	Activity activity;
	
	UserService userService;
	
	
	private ListView mNewsListView;
	private TextView mNewsListTitleTextView;
	ImageView detail_loading;
	private NewsRadioAdapter mAdapter;
	
	String text;
	
	/**
	 * Compared with "2" in the COMPLETED case to choose the adapter constructor; initTitle
	 * overwrites it with an intent extra that can be null.
	 */
	private String fType="";
	
	private static final int COMPLETED = 0;
	private static final int COMPLETED_SHOW_ALERT = 1;
	public static final int SET_NEWSLIST = 0;
	public static final int APPOINT_SHOWCONTACT_INFO = 1;
	
	private List<NewsEntity> newsList = new ArrayList<NewsEntity>();
	
	private Button appointCloseButton;
	
	/**
	 * These three defaults only last until initTitle replaces them with intent extras, which are
	 * null when the launching intent omits them.
	 */
	private String bdType="0"; 
	private String bdBaseType="0";
	private String bdBaseTypea="0";
	
	private String detailId;
	
	/**
	 * Runs on the thread that created the activity, so worker threads post COMPLETED or
	 * APPOINT_SHOWCONTACT_INFO here instead of touching views directly.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				// newsList has already been replaced by the worker thread in initData before this
				// message is sent.
				detail_loading.setVisibility(View.GONE);
				if(fType!=null&&fType.equals("2")){
					mAdapter = new NewsRadioAdapter(activity,newsList,fType);
				}
				else{
					mAdapter = new NewsRadioAdapter(activity,
							newsList);
				}
				mNewsListView.setAdapter(mAdapter);
				break;
			case APPOINT_SHOWCONTACT_INFO:
				final CustomProgressDialog dialog = new CustomProgressDialog(activity, "正在加载中",R.anim.frame);
				dialog.show();
				// The service call runs off the UI thread; its result only comes back to the
				// screen through showMyMsgToast, which posts to msgHandle.
				new Thread(new Runnable(){
					public void run() {
						UserService userService = new UserService();
						// The same user id is sent both as the third and the fourth argument.
						String fuserId = BasePropertyUtil.userInfo.getId();
						Map<String, String> regMap = userService.appWantSeeAppointUser(BasePropertyUtil.USER_TOKEN_STR,detailId,BasePropertyUtil.userInfo.getId(),fuserId);
						// An "oprateType" of "0" counts as success and shows "oprateMsg" in an
						// alert. Any other reply, or a null map, shows a toast, using "oprateMsg"
						// when present and a fixed text otherwise.
						if (regMap != null && regMap.get("oprateType") != null
								&& regMap.get("oprateType").equals("0")) {
							//提交事件成功
							showMyMsgToast(COMPLETED_SHOW_ALERT, regMap.get("oprateMsg"));
						} else {
							// 提交事件失败
							String errorStr = "操作失败";
							if (regMap != null && regMap.get("oprateMsg") != null)
								errorStr = regMap.get("oprateMsg");

							showMyMsgToast(COMPLETED, errorStr);
						}
						dialog.cancel();
					}
				}).start();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_radio_button_list);
		activity = this;
		userService = new UserService();
		mNewsListView = (ListView) findViewById(R.id.newslist_listview);
		mNewsListTitleTextView = (TextView)findViewById(R.id.newslist_title_text);
		detail_loading = (ImageView)findViewById(R.id.detail_loading);
		
		appointCloseButton = (Button) findViewById(R.id.appoint_close_button);
		appointCloseButton.setText("查看联系方式");
		appointCloseButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("确定要查看他的联系方式？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Stops with a toast when no adapter has been built yet or no entry is
						// selected, so detailId is never set from a null adapter.
						if(mAdapter==null||mAdapter.newsId=="" ){
							String errorStr = "请选择你要操作的信息。";
							showMyMsgToast(COMPLETED, errorStr);
							return;
						}
						// Stored in a field because the worker thread started for
						// APPOINT_SHOWCONTACT_INFO reads it later.
						detailId = mAdapter.newsId;
						
						handler.obtainMessage(APPOINT_SHOWCONTACT_INFO).sendToTarget();
		            }
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
				}}).create();
				alert.show();
			}});
		
		// The second action button of the shared layout is hidden on this screen.
		findViewById(R.id.appoint_showuser_button).setVisibility(View.GONE);
		
		
		initTitle();
		initData();
		super.onCreate(savedInstanceState);
	}
	/**
	 * The fType "2" check in this method does nothing; the extras are only used later by initData
	 * and the COMPLETED handler.
	 */
	private void initTitle(){
		Intent intent =  getIntent();
		bdType = intent.getStringExtra("com.obdemex.meila.yuyue.bdType");
		bdBaseType = intent.getStringExtra("com.obdemex.meila.yuyue.bdBaseType");
		bdBaseTypea = intent.getStringExtra("com.obdemex.meila.yuyue.bdBaseTypea");
		fType = intent.getStringExtra("com.obdemex.meila.yuyue.fType");
		if(fType!=null){
			if(fType.equals("2")){
			}
		}
		
	}
	private void initData() {
		new Thread(new Runnable(){
			public void run() {
				newsList = userService.getNewsTargetListByType(BasePropertyUtil.USER_TOKEN_STR, BasePropertyUtil.userInfo.getId(),bdType,bdBaseType,bdBaseTypea,pageNo);
				handler.obtainMessage(COMPLETED).sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sent as the page number in both service queries; nothing in this class changes it.
	 */
	private Integer pageNo=1;

	
	/**
	 * Replaces newsList with the getNewsListByType result for the current pageNo whenever it
	 * receives any message.
	 */
	Handler handlerNewsList = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 查询当页信息
			newsList = userService.getNewsListByType(BasePropertyUtil.USER_TOKEN_STR,BasePropertyUtil.userInfo.getId(),bdType,bdBaseType,bdBaseTypea,pageNo);
		}
		
	};
	
	
	/**
	 * 发送消息提示
	 * 
	 * @param msgInt
	 *            （0 toast消息提示;1 弹出消息提示）
	 * @param myMsg
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		// The message text travels in the bundle under "myMsg", the key that msgHandle reads back.
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message m = new Message();
		m.setData(bundle);
		m.what = msgInt;
		// msgHandle was created on the UI thread, so the toast or dialog is shown there even when
		// this is called from a worker thread.
		msgHandle.sendMessage(m);
	}
	/**
	 * 消息提示接口
	 */
	final Handler msgHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String myMsg = data.getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				// toast
				Toast.makeText(activity, myMsg, Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED_SHOW_ALERT:
				sysShowDialogMsg(myMsg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 系统消息提示
	 * 
	 * @param msg
	 */
	private void sysShowDialogMsg(String msg) {
		AlertDialog loginErrorDialog = new AlertDialog.Builder(activity)
		.setTitle("我爱每一天，提示").setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		loginErrorDialog.show();
	}


}
