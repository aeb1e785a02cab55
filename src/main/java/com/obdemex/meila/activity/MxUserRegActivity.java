/*
 * Drives a registration screen: the user picks one of two registration types, fills in nickname,
 * email and two password fields, and taps the button to register. The tap shows a progress dialog
 * and starts a worker thread. That thread validates the input, gathers device and network details,
 * calls the UserService registration method that matches the chosen type, and on success logs in,
 * stores the user and token, and opens that type's follow-up screen. The back button and the back
 * key both return to the login screen. Each password field gets a tap target that toggles masking.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.tool.MeiLaSharedPreferencesUtil;
import com.obdemex.meila.tool.NetWorkUtils;

import java.util.List;
import java.util.Map;

public class MxUserRegActivity extends BaseActivity implements View.OnClickListener{
    
    private EditText mUsernameEditText;
    private EditText mPassWordEditText;
    private EditText mPassWordEditText2;
    private EditText mEmailEditText;
    private EditText showDate = null;
    private Button pickDate = null;
    private Button mRegisterButton;
    private ImageView mTestButton;
    private Context myContext;
    private TextView titleTv,backTv,grTv,gsTv;
    private View selGrLine,selGsLine;
    
    private String mUserName;
    private String mPassWord;
    private String mPassWord2;
    private String mEmailNum;
    private String mBornDate;
    private String regHight;
    private String sexStr;
    
    /**
     * Registration type: 0 is set by the reg_tv_gr tab and 1 by the reg_tv_gs tab. It starts at 0,
     * matching the first tab, and is read by the worker thread to choose both the service call and
     * the next screen.
     */
    private Integer regType = 0;
    public static final int USER_REG_ZYSEL = 0;
    
    private int mYear;
    private int mMonth;
    private int mDay;
    private static final int DATE_DIALOG_ID = 1;
    public UserService userService;
    public Spinner spinner;
    public List<String> workListLable;
    public List<String> workListValue;
    private UserInfo userInfo;
    
    public Handler mMainHandler;
    private boolean isHidePwd = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_reg1);
        // Assigned before any click can happen, because the worker thread uses this reference to
        // write preferences and start the next activity.
        activity = this;
		userService = new UserService();
        
        initView();
     }
	
    public void initView(){
    	
        mUsernameEditText = (EditText) findViewById(R.id.regUsername_editText);
        mEmailEditText = (EditText) findViewById(R.id.regEmail_editText);
        mPassWordEditText = (EditText) findViewById(R.id.regpassword_editText);
        mPassWordEditText2 = (EditText) findViewById(R.id.regpassword_editText2);
        
        //控制hit文字颜色
        setEditTextHintColor(mUsernameEditText);
        setEditTextHintColor(mEmailEditText);
        setEditTextHintColor(mPassWordEditText);
        setEditTextHintColor(mPassWordEditText2);
        
        //显示密码 眼睛开放
        showEyePwd(mPassWordEditText);
        // Each password field's layout must give it a right-hand compound drawable, since
        // showEyePwd reads its bounds.
        showEyePwd(mPassWordEditText2);
        
        //注册按钮
        mRegisterButton = (Button) findViewById(R.id.reg_button_next);
        mRegisterButton.setOnClickListener(this);
        
        backTv = (TextView) findViewById(R.id.back);
        backTv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("注册美修");
        //控制注册方式选择
        grTv = (TextView) findViewById(R.id.reg_tv_gr);
        grTv.setOnClickListener(this);
        gsTv = (TextView) findViewById(R.id.reg_tv_gs);
        gsTv.setOnClickListener(this);
        
        selGrLine = findViewById(R.id.reg_gr_line);
        selGsLine = findViewById(R.id.reg_gs_line);
    }
    
    /**按钮点击*/
    @SuppressLint("ResourceAsColor")
	@Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.reg_tv_gr:
    		// The two tabs mirror each other, showing one underline, hiding the other and swapping
    		// the dark and grey text colours.
    		regType = 0;
			selGrLine.setVisibility(View.VISIBLE);
			selGsLine.setVisibility(View.INVISIBLE);
			grTv.setTextColor(getResources().getColor(R.color.mx_zc_zi_hei));
			gsTv.setTextColor(getResources().getColor(R.color.mx_zc_zi_hui));
			showMyMsgToast(COMPLETED,"已选择个人方式注册");
    		break;
    	case R.id.reg_tv_gs:
    		regType = 1;
    		selGrLine.setVisibility(View.INVISIBLE);
			selGsLine.setVisibility(View.VISIBLE);
			grTv.setTextColor(getResources().getColor(R.color.mx_zc_zi_hui));
			gsTv.setTextColor(getResources().getColor(R.color.mx_zc_zi_hei));
			showMyMsgToast(COMPLETED,"已选择影楼方式注册");
    		break;
    		
    	case R.id.reg_button_next:
      		// Shown before the thread starts, so that every branch inside the thread must cancel
      		// it.
      		CustomProgressDialog dialog=new CustomProgressDialog(this,"正在加载中", R.anim.frame);  
      		dialog.show();
      		
      		new Thread(new Runnable(){
				@Override
				public void run() {
					mUserName = mUsernameEditText.getText().toString();
	                mPassWord = mPassWordEditText.getText().toString();
	                mPassWord2 = mPassWordEditText2.getText().toString();
	                mEmailNum = mEmailEditText.getText().toString();
	                mBornDate = "1990-01-01";
	                regHight = "0";
	                sexStr = "1";
	                String workSelId = "0";
	                
	    			//获取网络或手机信息
	    			boolean isConnect = NetWorkUtils.checkEnable(MxUserRegActivity.this);
	    			String netInfo = "无网";
	    			if(isConnect)
	    				netInfo = "有网";
	    			netInfo += " IP:"+NetWorkUtils.getIpAddress();
	    			netInfo += " IP:"+NetWorkUtils.getLocalIpAddress(MxUserRegActivity.this);
	    			netInfo += " MAC:"+NetWorkUtils.getLocalMac(MxUserRegActivity.this);
	    			netInfo += " ID:"+NetWorkUtils.findMyAndroidID(MxUserRegActivity.this);
	    			netInfo += " MODEL:"+NetWorkUtils.findMyAndroidModle(MxUserRegActivity.this);
	    			netInfo += " VERSION:"+NetWorkUtils.findMyAndroidVersion(MxUserRegActivity.this);
	    			
	    			String IP = userService.getLoginUserIP();
	    			netInfo += " IP:"+IP;
	    			Map<String,String>areaMap=userService.getLoginUserAreaName(IP);
	    			netInfo += " area:"+areaMap;
	    			
	    			String mac = NetWorkUtils.getLocalMac(MxUserRegActivity.this);
	    			String mobileId = NetWorkUtils.findMyAndroidID(MxUserRegActivity.this);
	    			String modle = NetWorkUtils.findMyAndroidModle(MxUserRegActivity.this);
	    			String version = NetWorkUtils.findMyAndroidVersion(MxUserRegActivity.this);
	    			String mobileImei = NetWorkUtils.findMyAndroidIMEI(MxUserRegActivity.this);
	
	                // Checks run in this order, and only the first failing rule is reported. For
	                // example, nickname "a" passes the empty check and fails the 2–10 length rule.
	                // A 5-character password fails the 6–16 rule before the match check is
	                // reached, so a mismatch is reported only once all lengths pass.
	                if("".equals(mUserName) || "".equals(mPassWord) || "".equals(mEmailNum)){
	                		showMyMsgToast(COMPLETED,"昵称、邮箱、密码,不能为空！");
	    					dialog.cancel();
	                }else if(mUserName.length() < 2 || mUserName.length() > 10 ){
	                	showMyMsgToast(COMPLETED,"昵称：2-10位字符，中英文、数字和常用符号");
	                	dialog.cancel();
	                }else if(mPassWord.length() < 6 || mPassWord.length() > 16){
	                	showMyMsgToast(COMPLETED,"密码：数字、字母，区分大小写6 ~ 16个字符");
	                	dialog.cancel();
	                }else if( mEmailNum.length() < 6 || mEmailNum.length() > 30 ){
	                	showMyMsgToast(COMPLETED,"邮箱：长度不符合要求,长度过长。");
	                	dialog.cancel();
	                }else if(!mPassWord.equals(mPassWord2)){
	                	showMyMsgToast(COMPLETED,"密码和确认密码不一致！");
	                	dialog.cancel();
	                }else{
	                	UserInfo userInfo = null;
	                	Map<String, String> regMap = null;
	                	// Type 0 calls regUserInfo with birth date 1990-01-01, and type 1 calls
	                	// regInstUserInfo with 2016-01-01. Height, sex and work id are fixed
	                	// values in both cases, and province and city are read from the map that
	                	// was looked up from the IP address.
	                	if(regType==0){
		                	mBornDate = "1990-01-01";
		                	regMap = userService.regUserInfo(mUserName, mPassWord,
		                						mEmailNum, mBornDate, regHight, areaMap.get("province"), areaMap.get("city"), sexStr, workSelId,
		                						mac, mobileId, modle, version, mobileImei);
	                	}else{
	                		mBornDate = "2016-01-01";
	                		regMap = userService.regInstUserInfo(mUserName, mPassWord,
	                						mEmailNum, mBornDate, regHight, areaMap.get("province"), areaMap.get("city"), sexStr, workSelId,
	                						mac, mobileId, modle, version, mobileImei);
	                	}

	                    // Success is signalled only when the returned map holds "oprateType" equal
	                    // to "0". A null map, a missing key or any other value falls to the
	                    // failure branch.
	                    if(regMap!=null && regMap.get("oprateType")!=null && regMap.get("oprateType").equals("0")){
	                    	//注册成功
	                    	showMyMsgToast(COMPLETED,"注册成功！");
	                    	//注册成功添加登录信息，并保存
	                    	userInfo = userService.getLoginUser2(mUserName, mPassWord);
	                    	// After a successful registration, the code logs in with the same
	                    	// credentials. If that login returns null, registration still counts
	                    	// as successful and navigation goes ahead, but nothing is stored.
	                    	if(userInfo!=null){
	                    		//保存到共享区
	                    		BasePropertyUtil.userInfo = userInfo;
	                    		// The user and token are kept in static fields for use elsewhere
	                    		// in the process, and are also written to shared preferences
	                    		// together with the username and password.
	                    		BasePropertyUtil.USER_TOKEN_STR = userInfo.getTokenStr();
	                    		MeiLaSharedPreferencesUtil.writeUserInfo(MxUserRegActivity.this.activity, mUserName, mPassWord, userInfo.getTokenStr());
	                    	}
	                    	dialog.cancel();
	                    	// The follow-up screen depends on the same regType that chose the
	                    	// service call. finish() removes this screen from the back stack.
	                    	if(regType==0){
	                    		//跳入配置页面。
	                    		MxUserRegActivity.this.activity.startActivity(new Intent(MxUserRegActivity.this.activity, MxUserRegOneNextActivity.class));
	        					finish();
	                    	}else{
	                    		//跳入配置页面。
	                    		MxUserRegActivity.this.activity.startActivity(new Intent(MxUserRegActivity.this.activity, MxUserRegInstNextActivity.class));
	        					finish();
	                    	}
	                    } else {
	                    	//注册失败
	                    	dialog.cancel();
	                    	// The server's "oprateMsg" is shown when it is present; otherwise a
	                    	// generic failure text is shown.
	                    	String errorStr = "注册失败";
	                    	if(regMap!=null && regMap.get("oprateMsg")!=null)
	                    		errorStr = regMap.get("oprateMsg");
	    					showMyMsgToast(COMPLETED,errorStr);
	                    }
	                }
				}
      		}).start();
    		break;
            
    	case R.id.back:
    		backActivity();
    		break;
    	}
    }
    
    
    /**返回*/
	private void backActivity() {
		// Starts the login screen and finishes this one instead of simply popping back, so the
		// login screen appears whether or not it was already on the stack.
		MxUserRegActivity.this.activity.startActivity(new Intent(MxUserRegActivity.this.activity, UserLoginActivity.class));
		finish();
	}
    
	/**
	 * 重载返回键
	 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// BACK on key-down is consumed (result stays true) and sent to backActivity. BACK key-up
    	// and every other key go to the default dispatch.
    	boolean result = true;
    	if( event.getAction() == KeyEvent.ACTION_DOWN )
    	{
    		int keyCode = event.getKeyCode();
    		if( keyCode == KeyEvent.KEYCODE_BACK )
    		{
    			backActivity();
    		}
    		else
    		{
    			result = super.dispatchKeyEvent( event );
    		}
    	}
    	else
    	{
    		result = super.dispatchKeyEvent(event);
    	}
    	return result;
    }

    
    private void showEyePwd(EditText mLogPassEdit){
    	//眼睛开放的设置
        final Drawable[] drawables = mLogPassEdit.getCompoundDrawables();
		// The width is captured once at setup from the layout-provided right drawable, which
		// defines the size of the tap target.
		final int eyeWidth = drawables[2].getBounds().width();
		final Drawable drawableEyeOpen = getResources().getDrawable(R.drawable.load_btn_eye_pre);
		// setCompoundDrawables uses bounds exactly as given, so the open-eye drawable copies the
		// original's bounds to keep the same size and position.
		drawableEyeOpen.setBounds(drawables[2].getBounds());
		mLogPassEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The tap target is the right-hand strip that is eyeWidth wide, plus the right
					// padding. For example, with a view width of 600, eyeWidth 48 and padding 12,
					// an ACTION_UP with x between 540 and 600 (exclusive) toggles the field.
					float et_pwdMinX = v.getWidth() - eyeWidth
							- mLogPassEdit.getPaddingRight();
					float et_pwdMaxX = v.getWidth();
					float et_pwdMinY = 0;
					float et_pwdMaxY = v.getHeight();
					float x = event.getX();
					float y = event.getY();
					if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY
							&& y < et_pwdMaxY) {
						// Recomputed from the field's current state on each tap, so the shared
						// flag reflects whichever field was tapped last. A masked field becomes
						// false, which unmasks it and shows the open eye; an unmasked field
						// becomes true, which masks it again and restores the original drawable.
						isHidePwd = !(mLogPassEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
						if (isHidePwd) {
							mLogPassEdit.setCompoundDrawables(drawables[0], drawables[1],
									drawables[2], drawables[3]);
							mLogPassEdit
									.setTransformationMethod(PasswordTransformationMethod.getInstance());
						} else {
							mLogPassEdit.setCompoundDrawables(drawables[0], drawables[1],
									drawableEyeOpen, drawables[3]);
							mLogPassEdit
									.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						}
					}
				}
				// Returning false lets the EditText still handle the touch normally, for focus,
				// cursor placement and the keyboard.
				return false;
			}
        });
    }
}
