/*
 * Keeps process-wide static state: the login token, the current user, and a list of open
 * activities that closeAllActivity finishes one by one, skipping any already finishing.
 */
package com.obdemex.meila.tool;

import android.app.Activity;

import com.obdemex.meila.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class BasePropertyUtil {
	
	public static String USER_TOKEN_STR="";
	public static UserInfo userInfo;
	public static List<String> goodPicsList;
	public static boolean IS_SHOW_LOADTING=false;
	public static final int UPDATE_MAIN_PAGE=291;
	
	public static List<Activity> activityList=new ArrayList<Activity>();
	
	public static void closeAllActivity(){
		for(Activity ac:BasePropertyUtil.activityList){
			if(!ac.isFinishing()){
				ac.finish();
			}
		}
	}

}
