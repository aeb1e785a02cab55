/*
 * Shows the logged-in user's profile from the shared BasePropertyUtil.userInfo and lets the user
 * change one field at a time. Text fields are edited in MxUserInfoOneEditActivity and come back
 * through onActivityResult. Sex and occupation or category use picker dialogs, and the birth date
 * uses a DatePickerDialog. Every change updates the shared userInfo and its label, then
 * submitUserUpdateInfo posts to userHandle, which calls userService.updateUserInfoSetOne on a new
 * thread. The head picture and the occupation list are also fetched on worker threads, and
 * handlers hand their results back to the UI thread.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.BaseTools;
import com.obdemex.meila.tool.HttpUrlConnectionUtil;
import com.obdemex.meila.util.MxJsonUtil;
import com.obdemex.meila.util.RoundImageView;
import com.obdemex.meila.view.WorkPickerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reacts to clicks on its rows itself, except the date row, which has its own listener.
 */
public class MxUserInfoUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * What codes for userHandle; the value-bundle keys "fileName" and "fileValue" are read for
	 * every message it receives.
	 */
	private static final int COMPLETED_USERINFO_UPDATE_SUBMIT = 101;// 提交
	private static final int COMPLETED_USERINFO_UPDATE_FINISH = 102;// 完成
	/**
	 * What codes for headPicHandle; they share numbers with other constants only across different
	 * handlers or dialog ids, so they never meet in one switch.
	 */
	private static final int COMPLETED_HEAD_PIC_UPDATE_START = 1;// 图片
	private static final int COMPLETED_HEAD_PIC_UPDATE_UPDATE = 2;// 图片
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private TextView backTv, titleTv; // left title
	private TextView grTv, gsTv;
	private RelativeLayout sex_rlayout,age_rlayout,zy_rlayout,grjs_rlayout,address_rlayout;
	private RelativeLayout realname_rlayout,tel_rlayout,qq_rlayout;
	private TextView username_show_tv, sex_show_tv, age_show_tv, zy_show_tv,age_tv,zy_tv;
	private TextView realname_show_tv,tel_show_tv,address_show_tv,qq_show_tv,grjs_show_tv;
	
	/**
	 * mYear, mMonth and mDay hold the date shown by the picker, with a zero-based month as in
	 * Calendar and DatePicker; initView seeds them with today and onDateSet overwrites them.
	 */
	private EditText showDate=null;
	private int mYear;
	private int mMonth;
	private int mDay;
	private RoundImageView headImageView;

	private Integer regType=0;
	
	private WorkPickerView pickerView;
	private View selGrLine,selGsLine;
	private boolean isHidePwd=true;
	public final static int USER_REG_USERINFO=0;
	public final static int USER_REG_ZYSEL=1;
	public final static int USER_REG_DATESEL=2;
	/**
	 * Request code for MxUserInfoOneEditActivity, matched again in onActivityResult.
	 */
	public final static int USER_UPDATE_BACKFIED=3;
	/**
	 * Stay null until a picker's onSelect fires, so each confirm button checks the value before
	 * submitting; once set they persist across later dialogs.
	 */
	private String sexSelValue,sexSelLable,workSelValue,workSelLable;
	/**
	 * Parallel lists filled by the loader thread in handler: index i of workListValue is the code
	 * for the label at index i of workListLable.
	 */
	public List<String> workListValue,workListLable;

	// 所有的项目
	private List<String> data_list;
	// 适配器
	private ArrayAdapter<String> arr_adapter;
	// 实例化下拉列表
	public Spinner spinner;

	private Context myContext;

	/**
	 * Written by the download thread in returnBitMap(String) and read on the UI thread when
	 * COMPLETED_HEAD_PIC_UPDATE_UPDATE arrives.
	 */
	private Bitmap myHeadBitmap;

	private UserInfo userInfo;
	public UserService userService;
	public Handler mMainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the shared activity list kept by BasePropertyUtil.
		BasePropertyUtil.activityList.add(this);
		myContext = this;
		//设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_userupdate);
		// activity, inherited from BaseActivity, is the context used for the edit Intent and the
		// progress dialog.
		activity = this;
		// Created before initView, because the threads started from initView and initData call
		// userService.
		userService = new UserService();
		initView();
	}

	public void initView() {
		// left
		backTv = (TextView) this.findViewById(R.id.back);
		backTv.setOnClickListener(this);

		// title
		titleTv = (TextView) this.findViewById(R.id.title);
		titleTv.setText("设置");
		
		// first
		username_show_tv = (TextView) this.findViewById(R.id.username_show_tv);//用户名
		sex_show_tv = (TextView) this.findViewById(R.id.sex_show_tv);//性别
		age_show_tv = (TextView) this.findViewById(R.id.age_show_tv);//年龄
		zy_show_tv = (TextView) this.findViewById(R.id.zy_show_tv);//专业
		zy_tv = (TextView) this.findViewById(R.id.zy_tv);//专业
		
		grjs_show_tv = (TextView) this.findViewById(R.id.grjs_show_tv);//个人介绍
		//second
		realname_show_tv = (TextView) this.findViewById(R.id.realname_show_tv);//真实姓名
		tel_show_tv = (TextView) this.findViewById(R.id.tel_show_tv);//真电话
		qq_show_tv = (TextView) this.findViewById(R.id.qq_show_tv);//qq
		address_show_tv = (TextView) this.findViewById(R.id.address_show_tv);//通讯地址
		age_tv = (TextView) this.findViewById(R.id.age_tv);//年龄
		
		sex_rlayout = (RelativeLayout) this.findViewById(R.id.sex_rlayout);
		sex_rlayout.setOnClickListener(this);
		
		age_rlayout = (RelativeLayout) this.findViewById(R.id.age_rlayout);
		// The date row posts a message to saleHandler rather than calling onClick, so the date
		// dialog opens through showDialog.
		age_rlayout.setOnClickListener(new DateButtonOnClickListener());
		// Seeds the date picker with today until the user picks a date.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		zy_rlayout = (RelativeLayout) this.findViewById(R.id.zy_rlayout);
		zy_rlayout.setOnClickListener(this);
		
		grjs_rlayout = (RelativeLayout) this.findViewById(R.id.grjs_rlayout);
		grjs_rlayout.setOnClickListener(this);
		

		realname_rlayout = (RelativeLayout) this.findViewById(R.id.realname_rlayout);
		realname_rlayout.setOnClickListener(this);
		
		tel_rlayout = (RelativeLayout) this.findViewById(R.id.tel_rlayout);
		tel_rlayout.setOnClickListener(this);
		
		qq_rlayout = (RelativeLayout) this.findViewById(R.id.qq_rlayout);
		qq_rlayout.setOnClickListener(this);
		
		address_rlayout = (RelativeLayout) this.findViewById(R.id.address_rlayout);
		address_rlayout.setOnClickListener(this);
		
		headImageView = (RoundImageView) this.findViewById(R.id.touxiang_roundimage);
		// The default round head stays visible if the download fails or decodes to nothing.
		headImageView.setImageResource(R.drawable.default_round_head);// 默认照片
		setTopHeadPic();
		
		initData();
	}

	private void initData(){
		// userInfo must already be set when this screen opens; it is dereferenced without a null
		// check.
		userInfo=BasePropertyUtil.userInfo;
		// User type "1" relabels the date row as a creation date and the occupation row as a
		// category, and hides the sex row with its divider; the same type also picks the list
		// loaded in handler.
		if(userInfo.getUserType()!=null&&userInfo.getUserType().equals("1")){
			age_tv.setText("创建日期");
			zy_tv.setText("分类");
			sex_rlayout.setVisibility(View.GONE);
			this.findViewById(R.id.sex_line_view).setVisibility(View.GONE);
		}else{
			age_tv.setText("出生日期");
		}
		username_show_tv.setText(userInfo.getUserName());//用户名称
		sex_show_tv.setText(userInfo.getSexLable());//用户性别
		age_show_tv.setText(userInfo.getBornDateStr());//用户年龄-生日
		zy_show_tv.setText(userInfo.getOccuLable());//用户职业
		
		// A field is shown only when it is non-null and non-empty; otherwise the placeholder "未设置"
		// is shown, and the same rule applies to the four contact fields below.
		if(userInfo.getInsay()!=null&&!(userInfo.getInsay()==null||userInfo.getInsay().equals(""))){
			grjs_show_tv.setText(userInfo.getInsay());
		}else{
			grjs_show_tv.setText("未设置");
		}
		

		if(userInfo.getUserRealName()!=null&&!(userInfo.getUserRealName()==null||userInfo.getUserRealName().equals(""))){
			realname_show_tv.setText(userInfo.getUserRealName());
		}else{
			realname_show_tv.setText("未设置");
		}
		
		if(userInfo.getUserConTel()!=null&&!(userInfo.getUserConTel()==null||userInfo.getUserConTel().equals(""))){
			tel_show_tv.setText(userInfo.getUserConTel());
		}else{
			tel_show_tv.setText("未设置");
		}
		
		if(userInfo.getUserConQQ()!=null&&!(userInfo.getUserConQQ()==null||userInfo.getUserConQQ().equals(""))){
			qq_show_tv.setText(userInfo.getUserConQQ());
		}else{
			qq_show_tv.setText("未设置");
		}
		
		if(userInfo.getUserConAddress()!=null&&!(userInfo.getUserConAddress()==null||userInfo.getUserConAddress().equals(""))){
			address_show_tv.setText(userInfo.getUserConAddress());
		}else{
			address_show_tv.setText("未设置");
		}
		
		// USER_REG_ZYSEL starts the occupation/category list load in handler; workDialog's picker gets
		// no data until that thread has filled data_list.
		Message msg = new Message();
		msg.what = USER_REG_ZYSEL;
		handler.sendMessage(msg);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Each text row passes the server field name it edits; the same name comes back from the
		// edit screen and becomes the key sent by userHandle.
		switch (v.getId()) {
		case R.id.sex_rlayout:
			sexDialog();
			break;
		case R.id.zy_rlayout:
			workDialog();
			break;
		case R.id.grjs_rlayout://介绍
			sendToEditFiled("介绍","insay",userInfo.getInsay());
			break;
		case R.id.realname_rlayout://真实姓名
			sendToEditFiled("姓名","userRealName",userInfo.getUserRealName());
			break;
		case R.id.tel_rlayout://电话
			sendToEditFiled("电话","userConTel",userInfo.getUserConTel());
			break;
		case R.id.qq_rlayout://QQ
			sendToEditFiled("QQ","userConQQ",userInfo.getUserConQQ());
			break;
		case R.id.address_rlayout://地址
			sendToEditFiled("地址","userConAddress",userInfo.getUserConAddress());
			break;
		case R.id.back:
			backActivity();
			break;
		default:
			break;
		}
	}
	
	private void sendToEditFiled(String viewTitle,String fileName,String fileValue){
		// fileValue may be null when the field was never set; it is passed to the edit screen
		// unchanged.
		Intent intent = new Intent(activity,MxUserInfoOneEditActivity.class);
		intent.putExtra("viewTitle", viewTitle);
		intent.putExtra("fileName", fileName);
		intent.putExtra("fileValue", fileValue);
		startActivityForResult(intent, USER_UPDATE_BACKFIED);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_UPDATE_BACKFIED:
			// Only result code 1 counts as a save; data must then carry a bundle "name" with
			// fileName and fileValue, or this throws.
			if (resultCode == 1) {
				Bundle bundle = data.getBundleExtra("name");
				String fileName = bundle.getString("fileName");// 文件Name
				String fileValue = bundle.getString("fileValue");// 文件Value
				// submit stays false for an unknown field name, so nothing is shown, stored or
				// sent in that case.
				boolean submit=false;
				if(fileName.equals("insay")){
					submit=true;
					grjs_show_tv.setText(fileValue);
					BasePropertyUtil.userInfo.setInsay(fileValue);
				}else if(fileName.equals("userRealName")){
					submit=true;
					realname_show_tv.setText(fileValue);
					BasePropertyUtil.userInfo.setUserRealName(fileValue);
				}else if(fileName.equals("userConTel")){
					submit=true;
					tel_show_tv.setText(fileValue);
					BasePropertyUtil.userInfo.setUserConTel(fileValue);
				}else if(fileName.equals("userConQQ")){
					submit=true;
					qq_show_tv.setText(fileValue);
					BasePropertyUtil.userInfo.setUserConQQ(fileValue);
				}else if(fileName.equals("userConAddress")){
					submit=true;
					address_show_tv.setText(fileValue);
					BasePropertyUtil.userInfo.setUserConAddress(fileValue);
				}
				
				if(submit){
					// For example, fileName "userConTel" with "123" updates tel_show_tv and
					// userInfo above, then sends key "userConTel" with value "123".
					submitUserUpdateInfo(fileName, fileValue);
				}
			}
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Passes an empty label; of the labelled branches, only "born" comes through here, from
	 * onDateSet, and it does not read the label.
	 */
	private void submitUserUpdateInfo(String fileName,String fileValue){
		submitUserUpdateInfo(fileName,fileValue,"");
	}
	

	private void submitUserUpdateInfo(String fileName,String fileValue,String fileLable){
		// born, work and sex update the shared userInfo and their row here; the text fields were
		// already updated by onActivityResult before this call.
		if(fileName.equals("born")){
			BasePropertyUtil.userInfo.setBornDateStr(fileValue);
			age_show_tv.setText(fileValue);
			// The age is recomputed by BaseTools.getUpdateUserAge from the new date string and the
			// stored age.
			BasePropertyUtil.userInfo.setAge(BaseTools.getUpdateUserAge(fileValue,BasePropertyUtil.userInfo.getAge()));
		}else if(fileName.equals("work")){
			BasePropertyUtil.userInfo.setOccuValue(fileValue);
			BasePropertyUtil.userInfo.setOccuLable(fileLable);
			zy_show_tv.setText(fileLable);
		}else if(fileName.equals("sex")){
			BasePropertyUtil.userInfo.setSex(fileValue);
			BasePropertyUtil.userInfo.setSexLable(fileLable);
			sex_show_tv.setText(fileLable);
		}
		// Only the name and the value are posted, so for sex and work the server receives the code
		// (for example "0"), not the label.
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("fileValue", fileValue);
		Message m = new Message();
		m.setData(bundle);
		m.what = COMPLETED_USERINFO_UPDATE_SUBMIT;
		userHandle.sendMessage(m);
	}
	
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the UI thread,
	 * and handleMessage runs there.
	 */
	final Handler userHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理message
			Bundle bundle = msg.getData();
			// Read into final locals so the worker thread below can capture them.
			final String datakey = bundle.getString("fileName");
			final String datavalue = bundle.getString("fileValue");

			switch (msg.what) { // 获取msg中的what值

			case COMPLETED_USERINFO_UPDATE_SUBMIT:
				// 主线程不能进行耗时的操作
				try {
					// 新建线程进行耗时的联网操作
					new Thread(new Runnable() {
						@Override
						public void run() {
							// userInfo is checked again because the thread runs after the message
							// was handled.
							if (BasePropertyUtil.userInfo != null) {
								String tokenStr = BasePropertyUtil.USER_TOKEN_STR;
								String userId = BasePropertyUtil.userInfo
										.getId();
								String userType = BasePropertyUtil.userInfo
										.getUserType();
								// The result of updateUserInfoSetOne is not read, so the screen
								// keeps the local change whatever the server returns.
								userService.updateUserInfoSetOne(tokenStr,
										userId, datakey, datavalue, userType);
							}
						}
					}).start();
				} catch (Exception e) {
				}
				break;
			case COMPLETED_USERINFO_UPDATE_FINISH:
				// Closes the screen when this code is posted.
				MxUserInfoUpdateActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	


	private void backActivity() {
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 返回键关闭页面
		boolean ret;
		// The back key is consumed on ACTION_DOWN and closes the screen; every other event,
		// including the back key's ACTION_UP, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backActivity();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * START downloads the head on a new thread through the two-argument returnBitMap, which sets
	 * the view itself; UPDATE applies myHeadBitmap on the UI thread and skips when it is null.
	 */
	final Handler headPicHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			switch (msg.what) { // 获取msg中的what值
			case COMPLETED_HEAD_PIC_UPDATE_START:
				// 主线程不能进行耗时的操作
				try {
					// 新建线程进行耗时的联网操作
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (BasePropertyUtil.userInfo != null) {
								// The raw getUserSPic path is joined to WEB_URL_HTML here, without
								// the findPicUrlPath step that setTopHeadPic uses.
								String spic = BasePropertyUtil.userInfo
										.getUserSPic();

								String imageUrl = HttpUrlConnectionUtil.WEB_URL_HTML
										+ "/" + spic;
								returnBitMap(headImageView, imageUrl);
							}
						}
					}).start();
				} catch (Exception e) {
				}
				break;
			case COMPLETED_HEAD_PIC_UPDATE_UPDATE:
				if (myHeadBitmap != null) {
					headImageView.setImageBitmap(myHeadBitmap);
				}
				break;
			}
		}
	};

	public void setTopHeadPic() {
		// 新建线程进行耗时的联网操作
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (BasePropertyUtil.userInfo != null) {
						String spic = BasePropertyUtil.userInfo
								.getUserSPic();
						// The stored picture value is passed through MxJsonUtil.findPicUrlPath
						// before it is joined to WEB_URL_HTML with a "/".
						spic = MxJsonUtil.findPicUrlPath(spic);

						String imageUrl = HttpUrlConnectionUtil.WEB_URL_HTML
								+ "/" + spic;
						returnBitMap(imageUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Downloads picUrl, decodes it and sets the bitmap on headPicIv from the calling thread; an
	 * IOException is logged and null is returned, and decodeStream also gives null for data it
	 * cannot decode.
	 */
	public Bitmap returnBitMap(ImageView headPicIv, final String picUrl) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(picUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null) {
				headPicIv.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap; // 返回的结果集
	}

	/**
	 * Same download as the two-argument form, but the bitmap is stored in myHeadBitmap and a
	 * COMPLETED_HEAD_PIC_UPDATE_UPDATE message is posted, so the view is changed on the UI thread;
	 * no message is sent when the bitmap is null.
	 */
	public Bitmap returnBitMap(final String picUrl) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(picUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null) {
				myHeadBitmap = bitmap;
				Bundle bundle = new Bundle();
				Message m = new Message();
				m.setData(bundle);
				m.what = COMPLETED_HEAD_PIC_UPDATE_UPDATE;
				headPicHandle.sendMessage(m);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap; // 返回的结果集
	}
	
	
	/**
	 * showDialog calls onCreateDialog only the first time for DATE_DIALOG_ID and onPrepareDialog
	 * before every showing.
	 */
	Handler saleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		};
	};
	class DateButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			saleHandler.sendMessage(msg);
		}
	};
	/**
	 * Sets the fixed date 1990-01-01 (mMonth 0 is January) and shows it.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = 1990;
		mMonth = 0;
		mDay = 1;
		updateDisplay();
	}
	/**
	 * Formats the date as yyyy-MM-dd with zero padding; the month is stored zero-based, so 1 is
	 * added. For example, 1990, 0, 5 gives "1990-01-05" and month 10 gives "11" with no padding.
	 */
	private void updateDisplay() {
		age_show_tv
				.setText(new StringBuilder()
						.append(mYear)
						.append("-")
						.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1)).append("-")
						.append((mDay < 10) ? "0" + mDay : mDay));
	}

	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// updateDisplay must run first, because the value sent as "born" is read back from
			// age_show_tv's text.
			updateDisplay();
			submitUserUpdateInfo("born",age_show_tv.getText().toString());
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Built once from the current mYear, mMonth and mDay; any other id gives null.
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	    /**
	     * The picker shows data_list, which is still null if the loader thread has not finished.
	     * onSelect maps the chosen label to its code through findWorkSelId.
	     */
	    public void workDialog(){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        LayoutInflater layoutInflater = getLayoutInflater();
	           
	        View customLayout = layoutInflater.inflate(R.layout.work_sel_dialog, (ViewGroup) findViewById(R.id.customDialog));
	              				
			pickerView = (WorkPickerView)customLayout.findViewById(R.id.workpicker);
	        pickerView.setData(data_list);  
	        pickerView.setOnSelectListener(new WorkPickerView.onSelectListener() {  	  
	            @Override  
	            public void onSelect(String text) {  
	                Log.i("tag","选择了"+text);
	                workSelValue=findWorkSelId(text);
	                workSelLable=text;
	            }  
	        });
	        builder.setView(customLayout);
	        
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("分数为=", workSelValue+"-"+workSelLable);
					// Without a scroll in this or an earlier dialog workSelValue is null, and a
					// toast asks the user to scroll first; after one choice, later confirms resend
					// that choice.
					if(workSelValue!=null){
						submitUserUpdateInfo("work",workSelValue,workSelLable);
					}else{
						showMyMsgToast(COMPLETED,"请先滚动下拉分类");
					}
				}
			});
			
			builder.setNegativeButton("取消",null);
			
			builder.show();
        }

		/**
		 * Searches data_list for the label and returns the code at the same index in
		 * workListValue; for labels "A","B","C", "B" matches at index 1 and returns
		 * workListValue.get(1). With no match selInt stays 0, so the first code is returned.
		 */
		private String findWorkSelId(String lable){
			int selInt=0;
			for(int i=0;i<workListLable.size();i++){
				if(data_list.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
			return workListValue.get(selInt);
		}
	    /**
	     * USER_REG_ZYSEL loads the picker lists on a worker thread. pList.get(0) holds the values and
	     * pList.get(1) the labels, at matching indices; a list with fewer than two entries throws.
	     */
	    Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case USER_REG_ZYSEL://数据加载
						// The progress dialog is shown on the UI thread and cancelled by the
						// loader thread once data_list is filled.
						final CustomProgressDialog dialog = new CustomProgressDialog(activity, "正在加载中",R.anim.frame);
						dialog.show();
						// 新建线程进行耗时的联网操作
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<String> selValue= new ArrayList<String>();
								final List<List> pList;
								// User type "1" loads getLoginUserInstTypeSel and any other type
								// getLoginUserWorkSel, matching the row labels set in initData.
								if(userInfo.getUserType()!=null&&userInfo.getUserType().equals("1")){
									pList = userService.getLoginUserInstTypeSel();
								}else{
									pList = userService.getLoginUserWorkSel();
								}
								workListValue = pList.get(0);
								workListLable=pList.get(1);

								List<String> nowSelLable=pList.get(1);
								
								// A new list is built on each load rather than the old one being
								// cleared.
								data_list = new ArrayList<String>();
								for(String lable:nowSelLable){
									// The "职业：" prefix is only removed for display; findWorkSelId
									// looks up the shown label in data_list.
									if(lable.startsWith("职业：")){
										lable=lable.substring("职业：".length());
									}
									data_list.add(lable);
								}
								dialog.cancel();
							}
						}).start();
						break;
					default:
						break;
				}
				
				// Runs after every case, including the default one.
				super.handleMessage(msg);
			}
		};            

	
	/**
	 * Reuses the work_sel_dialog layout and the pickerView field with two fixed options.
	 */
	public void sexDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
           
        View customLayout = layoutInflater.inflate(R.layout.work_sel_dialog, (ViewGroup) findViewById(R.id.customDialog));
              			
		pickerView = (WorkPickerView)customLayout.findViewById(R.id.workpicker);
        
        ArrayList<String> sexList=new ArrayList<String>();
        sexList.add("男");
        sexList.add("女");
        pickerView.setData(sexList);  
        pickerView.setOnSelectListener(new WorkPickerView.onSelectListener() {  	  
            @Override  
            public void onSelect(String text) {  
                Log.i("tag","选择了"+text);
                // "男" maps to code "0" and any other choice to "1"; the code is what gets sent,
                // and the text is kept as the label.
                if(text.equals("男")){
                	sexSelValue="0";
                }else{
                	sexSelValue="1";
                }
                sexSelLable=text;
            }  
        });
        builder.setView(customLayout);
        
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("分数为=", sexSelValue+"-"+sexSelLable);
				// sexSelValue stays null until the picker is scrolled, in which case a toast is
				// shown and nothing is sent.
				if(sexSelValue!=null){
					submitUserUpdateInfo("sex",sexSelValue,sexSelLable);
				}else{
					showMyMsgToast(COMPLETED,"请先滚动下拉分类");
				}
				
			}
		});
		
		builder.setNegativeButton("取消",null);
		
		builder.show();
    }
	
}
