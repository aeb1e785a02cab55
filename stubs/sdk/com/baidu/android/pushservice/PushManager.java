// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice.PushManager).
// Nothing is sent anywhere: it only keeps what the app gives it, for tests to read.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/** true once startWork has been called */
	public static volatile boolean started;
	/** api key given to startWork */
	public static volatile String apiKey;
	/** last tags given to setTags (a copy) */
	public static volatile List<String> tags;
	/** last quiet hours: {startHour, startMinute, endHour, endMinute} */
	public static volatile int[] noDisturb;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
		started = true;
	}

	public static void setTags(Context context, List<String> list) {
		tags = list == null ? null : new ArrayList<String>(list);
	}

	public static void setNoDisturbMode(Context context, int startHour, int startMinute,
			int endHour, int endMinute) {
		noDisturb = new int[] { startHour, startMinute, endHour, endMinute };
	}
}
