/*
 * Publishes an article from an Android service and reports the outcome. startUpArticle hands the
 * rich-content map and article to sendArticle, which has UserService upload the pictures and build
 * content JSON. It then stores that JSON in the article, submits the article, shows a notification
 * with the server's message and broadcasts sendType "1". onStartCommand broadcasts sendType "0".
 * Every broadcast carries the binder, whose getService returns this instance. The token and user
 * id come from static fields in BasePropertyUtil, so these must be filled before publishing.
 */
package com.obdemex.meila.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obdemex.meila.R;
import com.obdemex.meila.Welcome;
import com.obdemex.meila.bean.ArticleInfo;
import com.obdemex.meila.tool.BasePropertyUtil;
import com.obdemex.meila.util.MxJsonUtil;
import com.obdemex.meila.util.UploadPicUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;


public class MxArticleService extends Service{
	
	private final String TAG="MEdia_service";
    /**
     * One binder instance is both returned to bound clients and placed in every broadcast.
     */
    private IBinder iBinder=new MyBInder();
    private MediaPlayer media;
    private int[] musics;
    private int musicIndex=0;
    /**
     * One intent is reused for all broadcasts; putExtras merges into its existing extras, so each
     * send overwrites the "iBinder" and "sendType" keys rather than adding new ones.
     */
    private Intent broadcastIntent=new Intent("com.obdemex.meila.articleMsgReceiver");
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onstartcommand");
        // A sticky restart brings a null intent, and with it no article to publish.
        if (intent == null) return START_STICKY;
        @SuppressWarnings("unchecked")
		HashMap<String, Object> hm=(HashMap<String, Object>) intent.getSerializableExtra("richContentMap");
        ArticleInfo articleInfo=(ArticleInfo) intent.getSerializableExtra("articleInfo");
        
        // A start command triggers only this broadcast; publishing itself happens when
        // startUpArticle is called.
        sendBoast("0");
        
        
        return START_STICKY;
    }

    @SuppressLint("NewApi")
	private void sendBoast(){
        Bundle b=new Bundle();
        b.putBinder("iBinder", iBinder);
        broadcastIntent.putExtras(b);
        sendBroadcast(broadcastIntent);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void init(){
    	
    }
    
    public void play(){
        if(media!=null){
            media.start();
        }
    }
    
    /**
     * Runs sendArticle directly on the caller's thread; no thread is started here.
     */
    public void startUpArticle(HashMap<String, Object> hm, ArticleInfo articleInfo){
    	sendArticle(hm, articleInfo);
    }
    
    /**
     * Uploads every image item of the rich content, replacing local paths with uploaded ones,
     * and returns the content as JSON, or an empty string if any upload failed.
     */
    private String uploadArticlePics(HashMap<String, Object> hm, ArticleInfo articleInfo){
      UserService userService=new UserService();
      String backStr="";
      String upGroupType="0";
      // Holds two kinds of entries per uploaded path. For example, "/a.jpg" uploaded as upId "7"
      // with upPath "p/7.jpg" gives "/a.jpg"→"7" and "/a.jpg_7"→"p/7.jpg".
      Map<String, String> upLoadPicMap=new HashMap<String, String>();
      // Starts true and only turns false; one failed picture makes the whole method return "",
      // while the remaining items are still processed.
      boolean result=true;
      
      try {
          List<Map<String, Object>> dataContentList=(List<Map<String, Object>>) hm.get("appContentList");
          for (Map<String, Object> itemMap : dataContentList) {
              // An item without "itemType" throws here, and the outer catch then leaves the result
              // as "".
              if(itemMap.get("itemType").equals("imgUrls")){
                  String picPath=String.valueOf(itemMap.get("itemContent"));
                  // A path already uploaded in this call is not sent again. Its stored upId and
                  // upPath are reused instead.
                  if(upLoadPicMap.get(picPath)!=null){
                      itemMap.put("upId", upLoadPicMap.get(picPath));
                      // Builds the second key from the path and the stored upId, as explained
                      // above.
                      itemMap.put("upPath", upLoadPicMap.get(picPath+"_"+upLoadPicMap.get(picPath)));
                      itemMap.put("itemContent", itemMap.get("upPath"));
                      continue;
                  }
                  String json=UploadPicUtil.uploadFile(new File(picPath),BasePropertyUtil.USER_TOKEN_STR, 
                          BasePropertyUtil.userInfo.getId(),articleInfo.getBdType(),articleInfo.getBdBaseType(),articleInfo.getBdBaseTypea(),upGroupType,"0");  
                  try {
                      
                      Map picIdMap=userService.analysisUpPisBack(json);
                      // A null map means the response gave no upload; the item keeps its local
                      // path.
                      if(picIdMap==null){
                          result=false;
                          continue;
                      }
                      String upId=String.valueOf(picIdMap.get("upId"));
                      String upPath=String.valueOf(picIdMap.get("upPath"));
                      itemMap.put("upId", upId);
                      itemMap.put("upPath", upPath);
                      itemMap.put("itemContent", upPath);
                      upLoadPicMap.put(picPath, upId);
                      upLoadPicMap.put(picPath+"_"+upId, upPath);
                      
                  } catch (JSONException e) {
                      e.printStackTrace();
                      result=false;
                  }
              }
          }
          // JSON is produced only when every picture upload succeeded; otherwise backStr stays "".
          if(result){
              backStr=MxJsonUtil.getRichEditDataJson(hm);
          }
      } catch (Exception e) {
          // Any runtime error, such as a missing "appContentList", ends here and yields "".
          e.printStackTrace();
      }
      return backStr;
      
  }
    
    private void sendArticle(HashMap<String, Object> hm, ArticleInfo articleInfo){
    	Log.d(TAG, "开始操作");
        UserService userService=new UserService();
        String backStr="";
        String backJson=userService.uploadArticlePicsNew(hm, articleInfo);
        // A null or empty result is treated as a failed upload, and the article is not submitted.
        if(backJson==null||backJson.equals("")){
        	backStr="发布失败";
        	Log.d(TAG, "失败2");
        }else{
        	articleInfo.setContent(backJson);
        	Map<String,String> regMap=userService.addSendPsArticleInfo(BasePropertyUtil.USER_TOKEN_STR, BasePropertyUtil.userInfo.getId(), articleInfo);
            // Three outcomes: oprateType "0" uses its message; any other reply carrying a message
            // also uses it; no reply or no message uses the fixed failure text.
            if(regMap!=null&&regMap.get("oprateType")!=null&&regMap.get("oprateType").equals("0")){
            	Log.d(TAG, regMap.get("oprateMsg"));
            	backStr=regMap.get("oprateMsg");
            }else if(regMap!=null&&regMap.get("oprateMsg")!=null){
            	Log.d(TAG, regMap.get("oprateMsg"));
            	backStr=regMap.get("oprateMsg");
            }else{
            	backStr="发布失败";
            	Log.d(TAG, "失败1");
            }
        }
        // The notification and then the "1" broadcast follow whichever branch ran.
        sendEndPublishArticleNotify(articleInfo,backStr);
        sendBoast("1");
    }
    
    private void sendEndPublishArticleNotify(ArticleInfo articleInfo,String msg) {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
        NotificationCompat.Builder mBuilder =  
            new NotificationCompat.Builder(this);  
          
        mBuilder.setContentTitle(articleInfo.getTitle())
            .setContentText(msg)
            .setTicker("美修最新消息")
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSmallIcon(R.drawable.mx_logo);
            
        Intent resultIntent=new Intent(MxArticleService.this,Welcome.class);
        // SINGLE_TOP reuses the Welcome activity if it is already on top instead of stacking a new
        // one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent and refreshes its
        // extras.
        PendingIntent resultPendingIntent=PendingIntent.getActivity(MxArticleService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);  
        // notifyId is fixed, so each publish replaces the previous notification.
        mNotificationManager.notify(notifyId, mBuilder.build()); 
    }
	int notifyId=100;  
    @SuppressLint("NewApi")
	private void sendBoast(String sendType){
        Bundle b=new Bundle();
        b.putBinder("iBinder", iBinder);
        b.putString("sendType", sendType);
        broadcastIntent.putExtras(b);
        sendBroadcast(broadcastIntent);
    }
    
    public class MyBInder extends Binder{
        /**
         * Returns the plain Service type, so callers cast it to reach startUpArticle or play.
         */
        public Service getService(){
            return MxArticleService.this;
        }
    }
    

}
