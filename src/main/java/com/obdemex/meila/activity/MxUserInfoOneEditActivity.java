/*
 * A generic one-field editor: the caller passes a screen title, a field key and its current value
 * as extras. The user edits the value, and submit returns the key and the new value to the caller.
 * Back, from either the title bar text or the hardware key, closes without calling setResult, so
 * the caller sees a cancelled result.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

public class MxUserInfoOneEditActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText one_editText = null;
    private Context myContext;
    private UserInfo userInfo;
    public UserService userService;
    public Handler mMainHandler;
    public static final int USER_REG_USERINFO = 0;
    public static final int USER_REG_ZYSEL = 1;
    public static final int USER_REG_DATESEL = 2;
    private Integer regType = 0;
    
    private String mUserName;
    private String mPassWord;
    private String mPassWord2;
    private String sexStr;
    private String regHight;
    private String mEmailNum;
    private TextView backTv;

    private TextView rightTv;

    private TextView titleTv;
    private String viewTitle;
    private String fileName;
    private String fileValue;
    private String mBornDate;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    myContext = this;
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_useroneedit);
	    
	    activity = this;
	    userService = new UserService();
	    
	    initView();
	}
	
   
	public void initView() {
	    
	    
	    Intent intent = getIntent();
	    viewTitle = intent.getStringExtra("viewTitle");
	    // fileName is never displayed; it only travels back so the caller knows which field the
	    // returned value belongs to.
	    fileName =  intent.getStringExtra("fileName");
	    fileValue = intent.getStringExtra("fileValue");
	    
	    backTv = (TextView) findViewById(R.id.back);
        backTv.setOnClickListener(this);
        
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(viewTitle);
        
        rightTv = (TextView) findViewById(R.id.right_text);
        rightTv.setOnClickListener(this);
        rightTv.setText("提交");
        rightTv.setVisibility(View.VISIBLE);
	    
        one_editText = (EditText) findViewById(R.id.one_editText);
        one_editText.setText(fileValue);
        
        
        initData() ;
    }
	
	 private void initData() {
	        userInfo = BasePropertyUtil.userInfo;
	    }

    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back:
            this.backActivity();
            break;
        case R.id.right_text:
            // Only an empty field is rejected; text made only of spaces has length of at least 1
            // and is accepted. The message uses viewTitle as the field's label.
            if(one_editText.getText().length()<1){
                showMyMsgToast(COMPLETED, viewTitle+":不能为空");
            }else{
                // Hand the edited field name and value back to the caller
                Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName); 
                fileValue =  one_editText.getText().toString();
                bundle.putString("fileValue", fileValue); 
                Intent intent = getIntent() ;
                // Both values go in one bundle stored under the extra key "name" with result code
                // 1, and the caller must read them back from those same keys.
                intent.putExtra("name", bundle);  
                setResult(1, intent); 
                finish();
            }
            break;
        }
    }
	private void backActivity(){
        finish();
	}
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    // Only the key-down event is intercepted. Returning true stops the default back handling,
	    // so this screen closes through backActivity instead.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {  
	        switch (event.getKeyCode()) {  
	        case KeyEvent.KEYCODE_BACK:        //监控/拦截/屏蔽返回键
	            this.backActivity();
	            return true;  
	        }  
	    }  
	    return super.dispatchKeyEvent(event);  
	}  

	
}
