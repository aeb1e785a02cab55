package com.obdemex.meila.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 富文本内容与图片路径的 json 工具
 */
public class MxJsonUtil {

	/**
	 * 将富文本编辑的内容转为 json 串；已上传的图片以服务端路径 upPath 写出
	 */
	public static String getRichEditDataJson(HashMap<String, Object> hm) throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray contentArray = new JSONArray();
		List<Map<String, Object>> contentList = (List<Map<String, Object>>) hm.get("appContentList");
		if (contentList != null) {
			for (Map<String, Object> itemMap : contentList) {
				contentArray.put(itemJson(itemMap));
			}
		}
		json.put("appContentList", contentArray);
		if (hm.get("appBlogFaceImg") != null) {
			json.put("appBlogFaceImg", itemJson((Map<String, Object>) hm.get("appBlogFaceImg")));
		}
		return json.toString();
	}

	private static JSONObject itemJson(Map<String, Object> itemMap) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("itemType", String.valueOf(itemMap.get("itemType")));
		if (itemMap.get("itemIndex") != null) {
			item.put("itemIndex", itemMap.get("itemIndex"));
		}
		if (itemMap.get("upPath") != null) {
			item.put("upId", String.valueOf(itemMap.get("upId")));
			item.put("upPath", String.valueOf(itemMap.get("upPath")));
			item.put("itemContent", String.valueOf(itemMap.get("upPath")));
		} else {
			item.put("itemContent", itemMap.get("itemContent") == null ? "" : String.valueOf(itemMap.get("itemContent")));
		}
		return item;
	}

	/**
	 * 将服务端保存的图片路径转为相对 WEB_URL_HTML 的路径
	 */
	public static String findPicUrlPath(String storedPath) {
		if (storedPath == null || storedPath.equals("null")) {
			return "";
		}
		String path = storedPath.replace('\\', '/');
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			path = slash >= 0 ? path.substring(slash) : "";
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}
}
