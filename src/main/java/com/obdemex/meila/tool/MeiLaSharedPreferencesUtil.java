/*
 * Keeps the logged-in user's name, password, token and login type as strings in the private
 * preferences file "wamyt_user", and reads them back with an empty string for any missing key.
 * Each write commits on its own, so writeUserInfo performs four separate commits. userExit clears
 * the in-memory copies in BasePropertyUtil and then overwrites the stored values.
 */
package com.obdemex.meila.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 美拉SharedPreferences工具类
 *
 */
public class MeiLaSharedPreferencesUtil {
	
	
	/**
	 * commit writes synchronously, so the call blocks until the preferences are saved.
	 */
	public static void write(Context context,String lable, String value ){
		SharedPreferences sp = context.getSharedPreferences("wamyt_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(lable, value);
		editor.commit();
	}
	
	public static void writeUserInfo(Context context,String userName, String pwd,String tokenStr,String thiLoginType ){
		write(context,"WAMYT_USERNAME", userName);
		write(context,"WAMYT_PASSWORD", pwd);
		write(context,"WAMYT_TOKENSTR", tokenStr);
		write(context,"WAMYT_THILOGINTYPE", thiLoginType);
	}
	/**
	 * Stores login type "0" alongside the credentials.
	 */
	public static void writeUserInfo(Context context,String userName, String pwd,String tokenStr ){
		write(context,"WAMYT_USERNAME", userName);
		write(context,"WAMYT_PASSWORD", pwd);
		write(context,"WAMYT_TOKENSTR", tokenStr);
		write(context,"WAMYT_THILOGINTYPE", "0");
	}
	
	public static String readUserInfo(Context context,String lable ){
		SharedPreferences sp = context.getSharedPreferences("wamyt_user",Context.MODE_PRIVATE);
		return sp.getString(lable,"");
	}
	/**
	 * 读取缓存中的用户名
	 * @param context
	 * @return
	 */
	public static String readUserInfoUserName(Context context){
		return readUserInfo(context, "WAMYT_USERNAME");
	}
	/**
	 * 读取缓存中的用户密码
	 * @param context
	 * @return
	 */
	public static String readUserInfoPassWord(Context context){
		return readUserInfo(context, "WAMYT_PASSWORD");
	}
	
	public static String readUserInfoTokenStr(Context context){
		return readUserInfo(context, "WAMYT_TOKENSTR");
	}
	
	public static String readUserInfoThiLoginType(Context context){
		return readUserInfo(context, "WAMYT_THILOGINTYPE");
	}
	/**
	 * 用户退出时,清空与用户相关的缓存
	 * @param context
	 */
	public static void userExit(Context context){
		/*
		 * 	清除本地变量中的用户信息
		 * 	清除缓存中的用户信息
		 */
		BasePropertyUtil.USER_TOKEN_STR = "";
		BasePropertyUtil.userInfo = null;
		// Passing null to putString removes those three keys, so they read back as empty strings.
		// The login type is written as "0" and reads back as "0" afterwards.
		writeUserInfo(context,null,null,null);
	}
}
