/*
 * Collects a user's real name, phone, QQ and address, prefilled from the shared
 * BasePropertyUtil.userInfo, and submits them through UserService on a worker thread. The button
 * and the title bar's right text both trigger the same submission; the back text just closes the
 * screen. Validation happens inside the worker, and each failing check reports a message and
 * cancels the progress dialog. On success the shared user object is updated in place, and the
 * screen hands over to ArticleRichAddActivity with the three type extras it was started with.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.Map;

public class MxUserConAddActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mUserRealNameEditText;
    private EditText mUserTelEditText;
    private EditText mUserQQEditText;
    private EditText mUserAddressEditText;
    private Button mSubmitButton;
    private Context myContext;
    private UserInfo userInfo;
    public UserService userService;
    public Handler mMainHandler;
    public static final int USER_REG_ZYSEL = 0;
    
    private TextView backTv,titleTv,submitTv;
    /**
     * Snapshots of the field text taken by the worker thread in submitInfo; after a successful
     * update they are read again to refresh the shared user object.
     */
    private String mUserRealName;
    private String mUserTel;
    private String mUserQQ;
    private String mUserAddress;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    myContext = this;
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_user_con_add);
	    
	    activity = this;
	    userService = new UserService();
	    
	    initView();
	}
	
   
	public void initView() {
	    mUserRealNameEditText = (EditText) findViewById(R.id.con_realName_editText);
        mUserTelEditText = (EditText) findViewById(R.id.con_tel_editText);
        mUserQQEditText = (EditText) findViewById(R.id.con_qq_editText);
        mUserAddressEditText = (EditText) findViewById(R.id.con_address_editText);
        
        setEditTextHintColor(mUserRealNameEditText);
        setEditTextHintColor(mUserTelEditText);
        setEditTextHintColor(mUserQQEditText);
        setEditTextHintColor(mUserAddressEditText);
        
        // Prefill requires BasePropertyUtil.userInfo to be set before this screen opens; its
        // current contact values become the editable defaults.
        mUserRealNameEditText.setText(BasePropertyUtil.userInfo.getUserRealName());
        mUserTelEditText.setText(BasePropertyUtil.userInfo.getUserConTel());
        mUserQQEditText.setText(BasePropertyUtil.userInfo.getUserConQQ());
        mUserAddressEditText.setText(BasePropertyUtil.userInfo.getUserConAddress());
        
        
        mSubmitButton = (Button) findViewById(R.id.button_next);
        mSubmitButton.setOnClickListener(this);
        
        backTv = (TextView) findViewById(R.id.back);
        backTv.setOnClickListener(this);
        
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("完善联系方式");
        
        
        // The title bar's right text doubles as a second submit control alongside the button.
        submitTv = (TextView) findViewById(R.id.right_text);
        submitTv.setText("提交");
        submitTv.setOnClickListener(this);
    }


    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {
        switch(v.getId()) {
        // Both submit controls fall through to the same call, so each tap starts a new submission
        // thread and progress dialog.
        case R.id.button_next:
        case R.id.right_text:
            submitInfo();
            break;
        case R.id.back:
            finish();
            break;
        }
    }


    private void submitInfo() {
        
        final	CustomProgressDialog dialog = new CustomProgressDialog(  
                MxUserConAddActivity.this,  
                "正在加载中",R.anim.frame);   
        dialog.show();  
        new Thread(new Runnable() {
            public void run() {
                mUserRealName = mUserRealNameEditText.getText().toString();
                mUserTel = mUserTelEditText.getText().toString();
                mUserQQ = mUserQQEditText.getText().toString();
                mUserAddress = mUserAddressEditText.getText().toString();
                // Checks run in a fixed order and the first failure wins. Name, QQ and address
                // must be non-empty. Then the name must be 1 to 8 characters, the phone empty or
                // at most 11, the QQ 2 to 14 and the address 2 to 40. For example, a one-character
                // QQ such as "5" passes the emptiness test but stops at the QQ length check.
                if(!"".equals(mUserRealName) && !"".equals(mUserQQ) && !"".equals(mUserAddress)) {
                    if(mUserRealName.length()>=1 && mUserRealName.length() <= 8) {
                        // Phone is optional: an empty string skips the length limit entirely.
                        if("".equals(mUserTel) || mUserTel.length()<=11) {
                            if(mUserQQ.length()>=2 && mUserQQ.length() <= 14) {
                                if(mUserAddress.length()>=2 && mUserAddress.length() <= 40) {
                                    
                                    UserInfo updateUserInfo = new UserInfo();
                                    updateUserInfo.setUserRealName(mUserRealName);
                                    updateUserInfo.setUserConTel(mUserTel);
                                    updateUserInfo.setUserConQQ(mUserQQ);
                                    updateUserInfo.setUserConAddress(mUserAddress);
                                    
                                    
                                    // The token, user id and user type come from the shared
                                    // session; only the four contact fields travel in
                                    // updateUserInfo.
                                    Map<String, String> regMap = userService.updateUserConInfo(
                                            BasePropertyUtil.USER_TOKEN_STR, BasePropertyUtil.userInfo.getId(), BasePropertyUtil.userInfo.getUserType(), updateUserInfo);
                                    // As elsewhere, only oprateType "0" counts as success; a null
                                    // map or missing key goes to the error branch.
                                    if(regMap!=null && regMap.get("oprateType")!=null &&regMap.get("oprateType").equals("0")){
                                        showMyMsgToast(COMPLETED, "操作成功！");
                                        
                                        // The shared user object is changed only after the server
                                        // accepts. Later screens and the next prefill of this form
                                        // then see the new values without reloading.
                                        BasePropertyUtil.userInfo.setUserRealName(mUserRealName);
                                        BasePropertyUtil.userInfo.setUserConTel(mUserTel);
                                        BasePropertyUtil.userInfo.setUserConQQ(mUserQQ);
                                        BasePropertyUtil.userInfo.setUserConAddress(mUserAddress);
                                        
                                        // The next screen needs the article type context this
                                        // screen was opened with, so newsType, baseType and
                                        // baseTypea are copied across unchanged; a missing extra
                                        // is passed on as null.
                                        Intent intentBef =  getIntent();
                                        Intent intent = new Intent(activity, ArticleRichAddActivity.class);  
                                        intent.putExtra("newsType", intentBef.getStringExtra("newsType"));
                                        intent.putExtra("baseType", intentBef.getStringExtra("baseType"));
                                        intent.putExtra("baseTypea", intentBef.getStringExtra("baseTypea"));
                                        
                                        
                                        activity.startActivity(intent);
                                        dialog.cancel();
                                        // Finishing removes this form from the back stack, so
                                        // returning from the article screen does not come back
                                        // here.
                                        finish();
                                    }else{
                                        dialog.cancel();
                                        // The server's oprateMsg is shown when present; otherwise
                                        // a generic failure text is used.
                                        String errorStr="操作失败";
                                        if(regMap!=null&&regMap.get("oprateMsg")!=null)
                                            errorStr = regMap.get("oprateMsg");
                                        showMyMsgToast(COMPLETED, errorStr);
                                    }
                                }else{
                                    showMyMsgToast(COMPLETED, "地址：长度不符合要求,长度过长。");
                                    dialog.cancel();
                                }
                                
                            }else{
                                showMyMsgToast(COMPLETED, "QQ：长度不符合要求,数字过长");
                                dialog.cancel();
                            }
                        }else{
                            showMyMsgToast(COMPLETED, "电话 ：不超过11位");
                            dialog.cancel();
                        }
                    }else{
                        showMyMsgToast(COMPLETED, "姓名 ：不超过8位");
                        dialog.cancel();
                    }
                }else{
                    showMyMsgToast(COMPLETED, "姓名、QQ、地址,不能为空！");
                    dialog.cancel();
                }
            }
        }).start();
    }


	
}
