/*
 * Shows a radio-button list of users and lets the signed-in user confirm one of them for an
 * appointment, then submits that choice to the server. onCreate reads the target ids from the
 * intent, then initView builds the screen and the confirm button. initData then fetches the list
 * on a worker thread and posts COMPLETED to handler, which hides the loading image and binds a new
 * UserRadioAdapter. Confirming copies the adapter's amId and posts APPOINT_SEL_INFO, whose worker
 * calls wantAddAppointUser. Workers report their result text through showMyMsgToast to msgHandle,
 * which shows it as a toast on the main thread.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.obdemex.meila.adapter.UserRadioAdapter;
import com.obdemex.meila.bean.UserInfo;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AppointUserListActivity extends Activity {

    /**
     * Has the same value, 0, as COMPLETED, so a message sent to handler with either constant takes
     * the COMPLETED branch.
     */
    public final static int SET_NEWSLIST = 0x0;
    /**
     * Message code that makes handler start the background submission of the selected appointment.
     */
    public final static int APPOINT_SEL_INFO =0x1;

    Context myContext;

    /**
     * Stays visible until the first list result is bound in the COMPLETED branch.
     */
    ImageView detail_loading;
    /****************** 定义数据变量 **************/
    private static final int COMPLETED =0;

    private UserRadioAdapter mAdapter;

    private ListView mNewsListView;
    private TextView mNewsListTitleTextView;

    private Button appointCloseButton;

    /**
     * Replaced wholesale by the worker in initData and read by handler on the main thread;
     * starting as an empty list means the adapter is never built on null.
     */
    private List<UserInfo> newsList = new ArrayList<UserInfo>();

    /**
     * 业务操作服务变量
     */
    UserService userService;

    /**
     * Becomes null if the intent lacks the extra, since getStringExtra returns null for absent
     * keys; passed to the list query, the adapter and the submission.
     */
    private String detailId="";
    private String bdType="0";
    private String bdBaseType="0";
    /**
     * Not read from the intent, so every query in this class sends "0" here.
     */
    private String bdBaseTypea="0";//二级分类
    /**
     * Copied from the adapter only when the user confirms, and sent as the last argument of
     * wantAddAppointUser.
     */
    private String amId="";

    String text;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case COMPLETED:
                    detail_loading.setVisibility(View.GONE);
                    if (newsList == null) {
                        newsList = new ArrayList<UserInfo>();
                    }
                    // A fresh adapter is built on each COMPLETED, so any selection held by a
                    // previous adapter is dropped.
                    mAdapter = new UserRadioAdapter(myContext,newsList, detailId);
                    mNewsListView.setAdapter(mAdapter);
                    break;
                case APPOINT_SEL_INFO:
                    // Shown on the main thread before the worker starts; the worker cancels it
                    // after either outcome.
                    final CustomProgressDialog progressDialog = new CustomProgressDialog(myContext, "正在加载中", R.anim.frame);
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {// 异步提交选中的预约
                            UserService userService = new UserService();
                            // Needs BasePropertyUtil.userInfo to be set, or getId() throws on this
                            // worker thread.
                            Map<String, String> regMap = userService.wantAddAppointUser( BasePropertyUtil.USER_TOKEN_STR,detailId,BasePropertyUtil.userInfo.getId(), amId );
                            // Only oprateType "0" counts as success; a null map, a missing key or
                            // any other value is a failure, e.g. {oprateType:"1",
                            // oprateMsg:"busy"} toasts "busy" and a null map toasts "操作失败".
                            if (regMap == null || regMap.get("oprateType") == null || !regMap.get("oprateType").equals("0")) {
                                String errorStr = "操作失败";
                                if (regMap != null) {
                                    if (regMap.get("oprateMsg") != null) {
                                        errorStr = regMap.get("oprateMsg");
                                    }
                                }
                                showMyMsgToast(COMPLETED, errorStr);
                            } else {
                                showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
                            }
                            progressDialog.cancel();
                        }
                    }).start();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Never changed in this class, so only page 1 is ever requested.
     */
    private Integer pageNo = 1;

    Handler handlerNewsList = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Stores a fresh result in newsList without rebuilding the adapter, so the list on
            // screen does not change.
            newsList = userService.getApponinUserList(BasePropertyUtil.USER_TOKEN_STR,BasePropertyUtil.userInfo.getId(),bdType,bdBaseType,bdBaseTypea,pageNo,detailId);

        };
    };
    /***************功能类MsgHandler*******************/
    final Handler msgHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Workers put the text under the "myMsg" key; only what == COMPLETED shows it, other
            // codes are ignored.
            String myMsg = msg.getData().getString("myMsg");
            switch(msg.what) {
                case COMPLETED:
                    Toast.makeText(myContext, myMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the handlers, dialogs and toasts all use it as their Context.
        myContext = this;

        Intent intent = getIntent();
        detailId = intent.getStringExtra("com.obdemex.meila.detailId");
        bdType= intent.getStringExtra("com.obdemex.meila.bdType");
        bdBaseType=intent.getStringExtra("com.obdemex.meila.bdBType");//基础数据类型

        userService = new UserService();

        // initView must come first: the COMPLETED branch uses detail_loading and mNewsListView,
        // which it assigns.
        initView();
        initData();
    }
    /**
     * 从网络异步获取数据
     */
    private void initData() {

        new Thread(new Runnable() {
            public void run() {
                newsList = userService.getApponinUserList( BasePropertyUtil.USER_TOKEN_STR,BasePropertyUtil.userInfo.getId(),bdType,bdBaseType,bdBaseTypea,pageNo,detailId);
                // A null service result becomes an empty list, so the screen shows no rows instead
                // of failing.
                if (newsList == null) {
                    newsList = new ArrayList<UserInfo>();
                }
                // Hands the result to handler so the views are touched only on the main thread.
                handler.obtainMessage(COMPLETED).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        setContentView(R.layout.fragment_radio_button_list);

        mNewsListView = (ListView) findViewById(R.id.newslist_listview);
        mNewsListTitleTextView = (TextView) findViewById(R.id.newslist_title_text);
        mNewsListTitleTextView.setText("选择你的预约");

        detail_loading=(ImageView) findViewById(R.id.detail_loading);

        appointCloseButton= (Button) findViewById(R.id.appoint_close_button);
        appointCloseButton.setText("选择他/她");
        appointCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alert = new AlertDialog.Builder(myContext)
                        .setTitle("提示")
                        .setMessage("确定要选中他的预约？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Proceeds only after the list has been bound and the adapter
                                // reports a chosen user; otherwise the user is asked to pick one.
                                if(mAdapter!=null && mAdapter.userId!="") {
                                    amId=mAdapter.amId;
                                    handler.obtainMessage(APPOINT_SEL_INFO).sendToTarget();
                                }else{
                                    String errorStr = "请选择你要操作的信息。";
                                    showMyMsgToast(COMPLETED, errorStr);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        }).create();
                alert.show();
            }
        });

        // The shared layout has a second button that this screen does not use.
        findViewById(R.id.appoint_showuser_button).setVisibility(View.GONE);

    }
    /*******************界面操作类****************/
    private void showMyMsgToast(int msgInt,String myMsg){
        Bundle bundle = new Bundle();
        bundle.putString("myMsg", myMsg);
        Message m = new Message();
        m.setData(bundle);
        m.what = msgInt;
        msgHandle.sendMessage(m);
    }
}
