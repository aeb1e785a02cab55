/*
 * Reports whether a network is connected and collects device details: IPv4 addresses, Wi-Fi MAC,
 * Android ID, model, OS release and IMEI. Each string getter returns an empty string rather than
 * null when its value is unavailable, so callers can send the results without null checks.
 */
package com.obdemex.meila.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络及设备信息工具类 (注册时上送的设备信息)，取不到时返回 ""
 */
public class NetWorkUtils {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean checkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which is treated as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 第一个非回环的 IPv4 地址
	 */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the device has no interfaces, hence the
			// check.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Returns the first match in enumeration order, so with several interfaces up
					// the result depends on that order.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * WIFI 的 IP 地址
	 */
	public static String getLocalIpAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		// An address of zero is treated as having no Wi-Fi address.
		if (info == null || info.getIpAddress() == 0) {
			return "";
		}
		int ip = info.getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	/**
	 * MAC 地址
	 */
	public static String getLocalMac(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}

	/**
	 * ANDROID_ID
	 */
	public static String findMyAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 手机型号
	 */
	public static String findMyAndroidModle(Context context) {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/**
	 * 系统版本
	 */
	public static String findMyAndroidVersion(Context context) {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/**
	 * IMEI，没有权限时返回 ""
	 */
	public static String findMyAndroidIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the phone-state permission; without it the SecurityException is
			// caught and "" is returned.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static WifiInfo getWifiInfo(Context context) {
		// Asks the application context for the Wi-Fi service, so no Activity is held by it.
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}
}
