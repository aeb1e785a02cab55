/*
 * Shows a registration form and sends its entries to UserService on a background thread. onCreate
 * wires the views, posts a message that fills the occupation spinner from the service, and sets
 * the birth date field to a fixed default. The date button goes through saleHandler to a managed
 * DatePickerDialog, whose listener writes mYear, mMonth and mDay back and redraws the field. The
 * register button checks the inputs in a fixed order and calls regUserInfo only if all pass; every
 * result is posted to msgHandle, which shows it as a Toast on the main thread.
 */
package com.obdemex.meila.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.NetWorkUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UserRegisterActivity extends Activity implements View.OnClickListener {
	private Context myContext;
	private EditText mUsernameEditText;
	private EditText mPassWordEditText;
	private EditText mEmailEditText;
	private Button mRegisterButton;
	private String mUserName;
	private String mPassWord;
	private String mEmailNum;
	private String mBornDate;
	private String regHight;
	private ImageView mTestButton;
	private EditText regHightEditText;
	public UserService userService;
	private String sexStr;
	private EditText showDate = null;
	private Button pickDate = null;
	private int mYear;
	private int mMonth;
	private int mDay;
	public Spinner spinner;  
	private List<String> data_list;  
	private ArrayAdapter<String> arr_adapter; 
	private UserInfo userInfo;
	/**
	 * workListValue and workListLable are parallel lists: index i of one matches index i of the
	 * other, and findWorkSelId relies on this.
	 */
	public List<String> workListValue;
	public List<String> workListLable;
	/**
	 * These three constants are all 0, but each goes to a different handler, so they never
	 * compete.
	 */
	private static final int COMPLETED = 0;
	public static final int USER_REG_ZYSEL = 0;
	private static final int DATE_DIALOG_ID = 1;
	private final static int SHOW_DATAPICK = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		myContext = this; 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_register_right);
		userService = new UserService();
		initView();
		regHightEditText = (EditText) findViewById(R.id.regHight);
		showDate = (EditText) findViewById(R.id.showDate);
		pickDate = (Button) findViewById(R.id.but_showDate);
		pickDate.setOnClickListener(new DateButtonOnClickListener());
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Default before the user touches the radio group; a change sets "0" when the checked
		// button's text equals the literal in the check below, and "1" otherwise.
		sexStr="1";
		RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroupSex);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)UserRegisterActivity.this.findViewById(radioButtonId);
				if(rb.getText().equals("男")){
					sexStr="0";
				}else{
					sexStr="1";
				}			
			}
		});
		// Overwrites the current-date fields read just above, so both the field and the picker
		// start at 1990-01-01.
		setDateTime();
	}

	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = 1990;
		mMonth = 0;
		mDay = 1;
		updateDisplay();
	}
	
	/**
	 * mMonth is zero-based, hence the +1, and one-digit parts get a leading zero: year 1990, month
	 * 0, day 5 gives "1990-01-05", and month 11 gives "12".
	 */
	private void updateDisplay() {
		showDate.setText(new StringBuilder()
		. append(mYear). append( "-")
		. append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
		.append("-")
		. append((mDay < 10) ? "0" + mDay : mDay));
	}
	/**
	 * Called with the date the user picked; it stores the date so that the next onPrepareDialog
	 * and the register thread see it.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	final Handler saleHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case SHOW_DATAPICK:
					showDialog(DATE_DIALOG_ID);
					break;
			}
		}
	};
	/**
	 * SHOW_DATAPICK is 0, the same as the what of a new Message, so a message sent with no what
	 * set also reaches the SHOW_DATAPICK case.
	 */
	class DateButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Message msg = new Message(); 				
			if(pickDate.equals(v)){
				msg.what = SHOW_DATAPICK;
			}
				saleHandler.sendMessage(msg);
			 
		}
 	}
 
	/**
	 * showDialog builds the dialog here only on its first use and reuses it later, so this starts
	 * from the date held at that moment.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}
	
	/**
	 * Runs before each show of the reused dialog, moving it to the latest mYear, mMonth and mDay
	 * so it matches the text field.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	public void initView() {
		mUsernameEditText = (EditText) findViewById(R.id.regUsername_editText);
		mEmailEditText = (EditText) findViewById(R.id.regEmail_editText);
		mPassWordEditText = (EditText) findViewById(R.id.regpassword_editText);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mRegisterButton.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinnerZy);
		// The handler switches on what, not arg1; a new Message has what 0, which equals
		// USER_REG_ZYSEL, so the spinner gets filled. The message is handled after onCreate
		// returns.
		Message msg = new Message();
		msg.arg1 = 0;
		handler.sendMessage(msg);
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// Fills the occupation spinner: index 0 holds the values, index 1 the labels
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case USER_REG_ZYSEL:
					// The service result is a two-item list: the values come first, then the
					// labels that the spinner shows.
					List workList = userService.getLoginUserWorkSel();
					workListValue =(List<String>) workList.get(0);
					workListLable =(List<String>) workList.get(1);
					data_list = workListLable;
					arr_adapter= new ArrayAdapter<String>(UserRegisterActivity.this, android.R.layout.simple_spinner_item, data_list);
					arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(arr_adapter);
					break;
			}
			super.handleMessage(msg); 
		}
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button:
			final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
			dialog.show();
			new Thread(new Runnable() { 
				public void run() {
					// Runs off the main thread, so Toasts go through showMyMsgToast, and the
					// progress dialog is cancelled on every path.
					mUserName = mUsernameEditText.getText().toString();
					mPassWord = mPassWordEditText.getText().toString();
					mEmailNum = mEmailEditText.getText().toString();
					mBornDate = showDate.getText().toString();
					regHight = "0";
					boolean isConnect = NetWorkUtils.checkEnable(UserRegisterActivity.this);	
					String info="无网";
					if(isConnect){
						info="有网";
					}  
				    info+=" IP:"+NetWorkUtils.getIpAddress();  
				    info+=" IP:"+NetWorkUtils.getLocalIpAddress(UserRegisterActivity.this);  
				    info+=" MAC:"+NetWorkUtils.getLocalMac(UserRegisterActivity.this);
				    info+=" ID:"+NetWorkUtils.findMyAndroidID(UserRegisterActivity.this);
				    info+=" MODEL:"+NetWorkUtils.findMyAndroidModle(UserRegisterActivity.this); 
				    info+=" VERSION:"+NetWorkUtils.findMyAndroidVersion(UserRegisterActivity.this);
				    String ip = userService.getLoginUserIP();
				    info+=" IP:"+ip;
				    Map<String,String> areaMap =userService.getLoginUserAreaName(ip);
					info+=" area:"+areaMap;
					String mac = NetWorkUtils.getLocalMac(UserRegisterActivity.this);
					String mobileId =NetWorkUtils.findMyAndroidID(UserRegisterActivity.this);
					String modle=NetWorkUtils.findMyAndroidModle(UserRegisterActivity.this);
					String version=NetWorkUtils.findMyAndroidVersion(UserRegisterActivity.this);
					String mobileImei = NetWorkUtils.findMyAndroidIMEI(UserRegisterActivity.this);
					// The checks run in order and stop at the first failure: empty fields, then
					// name length 2-10, password 6-16 and email 6-30. For example, a 1-character
					// name fails here even if the password is too short too.
					if (("").equals(mUserName) || ("").equals(mPassWord)||("").equals(mEmailNum)) {
						showMyMsgToast(COMPLETED, "请输入昵称、邮箱、密码,不能为空！");
						dialog.cancel();
					} else {
						if(mUserName.length()<2 || mUserName.length()>10 ){
							showMyMsgToast(COMPLETED, "昵称：2-10位字符，中英文、数字和常用符号");
							dialog.cancel();
						}else{
							if(mPassWord.length()<6 || mPassWord.length()>16 ){
								showMyMsgToast(COMPLETED, "密码：数字、字母，区分大小写6 ~ 16个字符");
								dialog.cancel();
							}else{
								if(mEmailNum.length()<6 || mEmailNum.length()>30 ){
									showMyMsgToast(COMPLETED, "邮箱：长度不符合要求,长度过长。");
									dialog.cancel();
								}else{
									String workSelLable = spinner.getSelectedItem().toString();
									String workSelId=findWorkSelId(workSelLable);
									// The province and city both come from the area map looked up
									// by the IP the service returns.
									Map<String, String> regMap = userService.regUserInfo(mUserName, mPassWord,
											mEmailNum,mBornDate,regHight,areaMap.get("province"),areaMap.get("city"),sexStr,workSelId,mac,mobileId,modle,version,mobileImei);
									// Success is only an oprateType of "0"; on success the screen
									// closes, and the Toast still shows because it goes through
									// msgHandle.
									if (regMap!=null&&regMap.get("oprateType") != null && regMap.get("oprateType").equals("0")) {
										showMyMsgToast(COMPLETED, "注册成功，为你跳转到登录页面！");
										finish();
									} else {
										// Uses the service's oprateMsg when there is one;
										// otherwise, and also when regMap is null, this default
										// text is shown.
										String errorStr = "注册失败";
										if (regMap != null) {
											if (regMap.get("oprateMsg") != null) {
												errorStr = regMap.get("oprateMsg");
											}
										}
										showMyMsgToast(COMPLETED, errorStr); 
									}
									dialog.cancel();
								}
							}
						} 
					}
				}	 
			}).start();
			break;
		}
	}
	// Maps a spinner label to its value; falls back to the first entry
	private String findWorkSelId(String lable) {
		String reStr="";
		int selInt = 0 ;
		for(int i=0;i<workListLable.size();i++){
			if(workListLable.get(i).equals(lable)){
				selInt = i;
				break;
			}
		}
		reStr = workListValue.get(selInt);
		return reStr;
	}
	/**
	 * Created on the main thread with the activity, so its Toasts show there even when the message
	 * comes from the register thread.
	 */
	final Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			String myMsg = msg.getData().getString("myMsg");
			switch (msg.what) {
			case COMPLETED:
				Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Wraps the text in a Bundle under "myMsg", the key msgHandle reads, and sets what to msgInt
	 * so that only COMPLETED shows a Toast.
	 */
	private void showMyMsgToast(int msgInt, String myMsg) {
		Bundle bundle = new Bundle();
		bundle.putString("myMsg", myMsg);
		Message message = new Message();
		message.setData(bundle);
		message.what = msgInt;
		msgHandle.sendMessage(message);
	}
  
}
