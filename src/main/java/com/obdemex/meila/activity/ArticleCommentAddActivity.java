/*
 * Lets a signed-in user give a star rating and write a comment, then posts it either on an article
 * or on another user. The intent supplies detailId or fuserId, and that choice decides which
 * UserService call is used. RatingBarChangeListener keeps nowRating current. onClick then checks
 * login, a nonzero rating and the trimmed text length before submitting on a worker thread. The
 * result comes back as a toast through showMyMsgToast and msgHandle, and the screen closes only on
 * success.
 */
package com.obdemex.meila.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obdemex.meila.R;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.Map;

public class ArticleCommentAddActivity extends Activity implements View.OnClickListener {
    /**
     * Tag for the Log.i call in RatingBarChangeListener.
     */
    public static String TAG = "ArticleCommentAddActivity";

    private Context myContext;
    Button addCommentButton;

    /***************** 定义数据变量 **************/
    private static final int COMPLETED = 0;// 完成

    /**
     * Article id; when it is null and fuserId is set, the comment targets the user instead.
     */
    private String detailId;
    private String fuserId;
    private EditText cmContentEditText;

    /**
     * 星星打分
     */
    RatingBar ratingBar;
    /**
     * Stays 0 until the bar changes, and submission is refused while it is 0; sent as text, e.g.
     * 3.5f becomes "3.5".
     */
    float nowRating = 0;

    /*****************功能类MsgHandler*******************/
    final Handler msgHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message text travels in the bundle under "myMsg"; only COMPLETED shows it as a
            // toast.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.article_add_comment);

        Intent intent = getIntent();
        detailId = intent.getStringExtra("com.obdemex.meila.detailId");//文章资讯编号
        fuserId = intent.getStringExtra("com.obdemex.meila.fuserId");//***要评论的用户编号

        myContext = this;

        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        // 给 RatingBar 设置 OnRatingBarChangeListener 监听器
        ratingBar.setOnRatingBarChangeListener( new RatingBarChangeListener() );

        addCommentButton = (Button) findViewById(R.id.addcomment_button);
        addCommentButton.setOnClickListener(this);

        cmContentEditText = (EditText) findViewById(R.id.addcomment_editText);
    }

    /**
     * Mirrors every rating change into nowRating, which is the value that gets submitted.
     */
    class RatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {
        /**
         * 在 RatingBar 的星级改变后调用<br />
         * 在用户操作移动、按键或者设为时产生调用，<br />
         * 先被调用然后发送所有监听到的冲击
         * 
         * @param ratingBar
         *            此事件发生在此 RatingBar
         * @param rating
         *            改变当前的评分数
         * @param fromUser
         *            如果交互是由用户的话就是 true
         */
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            Log.i(TAG, "当前分数=" + rating);
            System.out.println("当前分数=" + rating);
            // Stored whether or not the change came from the user, so programmatic changes also
            // count as a rating.
            nowRating=rating;
            // 显示刚触发此事件时的评分
            Toast.makeText(myContext, "当前分数=" + rating, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each click sets the rating one higher; the change then reaches RatingBarChangeListener,
     * because that listener is set on the same bar.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 被点到，就给 RatingBar 加1
            ratingBar.setRating(ratingBar.getRating() + 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * 所有的事件都在此方法中处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addcomment_button:
                // Login is checked first; break leaves the switch so nothing is sent.
                if(BasePropertyUtil.userInfo == null || BasePropertyUtil.USER_TOKEN_STR == null || BasePropertyUtil.USER_TOKEN_STR.equals("") ) {
                    Toast.makeText(myContext, "欢迎评论，评论需先登录", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(nowRating==0) {
                    Toast.makeText(myContext, "需先给评论打分，再提交", Toast.LENGTH_SHORT).show();
                    break;
                }
                String cmContentStr=cmContentEditText.getText().toString();
                cmContentStr=cmContentStr.trim();
                // The length is counted after trimming, e.g. "  abcd  " has 4 characters and is
                // rejected; 150 passes and 151 fails.
                if(cmContentStr.length()<5 || cmContentStr.length()>150) {
                    Toast.makeText(myContext, "评论长度需在5到150个字符", Toast.LENGTH_SHORT).show();
                    break;
                }
                final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {// 异步提交评论
                        UserService userService = new UserService();
                        Map<String, String> regMap = null;//**detailId不为空，代表咨询详细数据编号；fuserId不为空，代表对用户评论（fuserId为对方用户编号）**/
                        // The user endpoint is used only when detailId is null and fuserId is set;
                        // every other case, including both being set, posts to the article with
                        // detailId.
                        if(detailId == null && fuserId != null ) {
                            // The text sent is read again from the EditText and trimmed, as the
                            // string checked above was.
                            regMap = userService.addUserComment( BasePropertyUtil.USER_TOKEN_STR,fuserId,cmContentEditText.getText().toString().trim(),String.valueOf(nowRating),BasePropertyUtil.userInfo.getId() );
                        } else {
                            regMap = userService.addArticleComment( BasePropertyUtil.USER_TOKEN_STR,detailId,cmContentEditText.getText().toString().trim(),String.valueOf(nowRating),BasePropertyUtil.userInfo.getId() );
                        }
                        // Success means oprateType equals "0"; otherwise the server's oprateMsg is
                        // shown if present, else "操作失败".
                        if (regMap == null || regMap.get("oprateType") == null || !regMap.get("oprateType").equals("0")) {
                            String errorStr = "操作失败";
                            if( regMap != null ) {
                                if(regMap.get("oprateMsg") != null) errorStr = regMap.get("oprateMsg");
                            }
                            showMyMsgToast(COMPLETED, errorStr);
                        } else {
                            showMyMsgToast(COMPLETED, regMap.get("oprateMsg"));
                            // Closes only on success, so after a failure the user can edit and
                            // resend.
                            ArticleCommentAddActivity.this.finish();
                        }
                        dialog.cancel();
                    }
                }).start();
                break;

            default:
                break;
        }
    }
    /*******************界面操作类****************/
    private void showMyMsgToast(int msgInt,String myMsg){
        // Lets the worker thread report text; msgHandle shows it on its own looper.
        Bundle bundle = new Bundle();
        bundle.putString("myMsg", myMsg);
        Message m = new Message();
        m.setData(bundle);
        m.what = msgInt;
        msgHandle.sendMessage(m);
    }
}
