/*
 * Supplies the news screens with data: a fixed list of eleven categories, a ten-item sample feed,
 * and a live feed fetched from the server page by page and turned into NewsEntity objects. The
 * live path runs getNewsList, then resultJson, then Analysis, which reads the response into one
 * HashMap per article. getNewsList then chooses image URLs for each entry. Placeholder images come
 * from picWebUrl, which walks the shared static index pic_m around BasePropertyUtil.goodPicsList,
 * and getNewsList resets that index to the page number before each page. showDetailAction hands a
 * chosen entry's fields to ArticleDetailWebActivity as intent extras.
 */
package com.obdemex.meila.tool;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obdemex.meila.activity.ArticleDetailWebActivity;
import com.obdemex.meila.bean.NewsClassify;
import com.obdemex.meila.bean.NewsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产生新闻分类及列表数据的工具类
 * 
 */
public class Constants {
	/**
	 * Marker values 0 to 4. getNewsList and getNewsListDemo set each entry's mark to its list
	 * position instead, so only the first five entries coincide with these values.
	 */
	public static final int mark_recom =0;  //推荐
	public static final int mark_hot = 1;
	public static final int mark_frist =2;
	public static final int mark_exclusive = 3;  // 独家
	public static final int mark_favor=4; // 推广
	
	
	/**
	 * Holds the rows parsed by the most recent resultJson call, or null if that call failed. Each
	 * call replaces it, so it reflects only the last page requested.
	 */
	public static ArrayList<HashMap<String, Object>> allData;  //从服务端获取的数据
	
	/**
	 * Fallback image URL, used whenever picWebUrl cannot read an entry from the picture list.
	 */
	private static String waitMeiXiuImgUrl = HttpUrlConnectionUtil.WEB_URL+"/Images/mx_app_wait.png"; // 服务端没返回图片时,默认显示图片,待美修
	
	/**
	 * Captures the reference held by BasePropertyUtil.goodPicsList when this class is initialised,
	 * but picWebUrl reads BasePropertyUtil.goodPicsList directly on every call.
	 */
	private static List<String> goodPicsList = BasePropertyUtil.goodPicsList;
	/*
	 * 分类
	 */
	public static ArrayList<NewsClassify> getData() {
		// Eleven categories are added in id order 0 to 10, so each one's position in the returned
		// list equals its id. Inserting one out of order breaks that match.
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		
		NewsClassify newsClassify_1 = new NewsClassify();
		newsClassify_1.setId(0);
		newsClassify_1.setTitle("美修");
		newsClassify.add(newsClassify_1);
		
		NewsClassify newsClassify_6 = new NewsClassify();
		newsClassify_6.setId(1);
		newsClassify_6.setTitle("外发");
		newsClassify.add(newsClassify_6);
		
		NewsClassify newsClassify_5 = new NewsClassify();
		newsClassify_5.setId(2);
		newsClassify_5.setTitle("修片");
		newsClassify.add(newsClassify_5);
		
		NewsClassify newsClassify_2 = new NewsClassify();
		newsClassify_2.setId(3);
		newsClassify_2.setTitle("设计");
		newsClassify.add(newsClassify_2);
		
		NewsClassify newsClassify_3 = new NewsClassify();
		newsClassify_3.setId(4);
		newsClassify_3.setTitle("预约");
		newsClassify.add(newsClassify_3);
		
		NewsClassify newsClassify_4 = new NewsClassify();
		newsClassify_4.setId(5);
		newsClassify_4.setTitle("摄影");
		newsClassify.add(newsClassify_4);
		
		NewsClassify newsClassify_7 = new NewsClassify();
		newsClassify_7.setId(6);
		newsClassify_7.setTitle("后期");
		newsClassify.add(newsClassify_7);
		
		NewsClassify newsClassify_10 = new NewsClassify();
		newsClassify_10.setId(7);
		newsClassify_10.setTitle("求助");
		newsClassify.add(newsClassify_10);
		
		NewsClassify newsClassify_8 = new NewsClassify();
		newsClassify_8.setId(8);
		newsClassify_8.setTitle("求职");
		newsClassify.add(newsClassify_8);

		NewsClassify newsClassify_9 = new NewsClassify();
		newsClassify_9.setId(9);
		newsClassify_9.setTitle("影楼");
		newsClassify.add(newsClassify_9);
		
		NewsClassify newsClassify_11 = new NewsClassify();
		newsClassify_11.setId(10);
		newsClassify_11.setTitle("随记");
		newsClassify.add(newsClassify_11);
		
		return newsClassify;
	} 
	
	/**
	 * Builds ten fixed sample entries with ids 0 to 9 and no network access. Odd positions get
	 * three pictures; even ones get one picture and a different title. Position 4 becomes a large
	 * promoted item with a single picture, and position 2 carries a preset comment.
	 */
	public static ArrayList<NewsEntity> getNewsListDemo() {
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		
		for(int i=0; i<10; i++) {
			NewsEntity news = new NewsEntity();
			news.setId(i);
			news.setNewsId(i);
			news.setCollectStatus(false);
			news.setCommentNum(i+10);
			news.setInterestedStatus(true);
			news.setLikeStatus(true);
			news.setReadStatus(false);
			news.setNewsCategory("推荐");
			news.setNewsCategoryId(1);
			news.setTitle("可以用谷歌眼镜做的10件酷事：导航、玩游戏");
			List<String> url_list = new ArrayList<String>();
			if(i%2==1) {
				String url_1 = "http://infopic.gtimg.com/qq_news/digi/pics/102/102066/102066094_400_640.jpg";
				String url_2 = "http://infopic.gtimg.com/qq_news/digi/pics/102/102066/102066096_400_640.jpg";
				String url_3 = "http://infopic.gtimg.com/qq_news/digi/pics/102/102066/102066099_400_640.jpg";
				news.setPicOne(url_1);
				news.setPicTwo(url_2);
				news.setPicThr(url_3);
				url_list.add(url_1);
				url_list.add(url_2);
				url_list.add(url_3);
			} else {
				news.setTitle("AA用车:智能短租租车平台");
				String url = "http://r3.sinaimg.cn/2/2014/0417/a7/6/92478595/580x1000x75x0.jpg";
				news.setPicOne(url);
				url_list.add(url);
			}
			news.setPicList(url_list);
			news.setPublishTime((long) i);
			news.setReadStatus(false);
			news.setSource("手机腾讯网");
			news.setSummary("腾讯数码讯（编译：Gin）谷歌眼镜可能是目前最酷的可穿戴数码设备，你可以戴着它去任何地方（只要法律法规允许或是没有引起众怒），作为手机的第二块“增强现实显示屏”来使用。另外，虽然它仍未正式销售，但谷歌近日在美国市场举行了仅限一天的开放购买活动，价格则为1500美元（约合人民币9330元），虽然仍十分昂贵，但至少可以满足一些尝鲜者的需求，也预示着谷歌眼镜的公开大规模销售离我们越来越近了。");
			news.setMark(i);
			if(i==4){
				news.setTitle("部落战争强势回归");
				news.setLocal("推广");
				news.setIsLarge(true);
				String bgls_url="http://imgt2.bdstatic.com/it/u=3269155243,2604389213&fm=21&gp=0.jpg";
				news.setPicOne(bgls_url);
				
				// Clearing and refilling keeps picList in step with picOne, so the large item
				// exposes exactly one image instead of the single URL it took in the even branch.
				url_list.clear();
				url_list.add(bgls_url);
			}else{
				news.setIsLarge(false);
			}
			if(i==2){
				news.setComment("好作品快来分享和收藏一下吧。");
			}
			
			newsList.add(news);
		}
		return newsList;
	} 

	/**
	 * Same as the three-argument version, with bType "-1".
	 */
	public static ArrayList<NewsEntity> getNewsList(String newTypeStr,Integer pageNo){
		return getNewsList(newTypeStr, "-1", pageNo);
	}
	
	
	/**
	 * Rotating index into BasePropertyUtil.goodPicsList, shared by all calls. getNewsList sets it
	 * to the page number, and picWebUrl advances it by one per call, wrapping to 0 at the list's
	 * end.
	 */
	private static int pic_m = 0;  //  用 来从goodpics文件中读取美修图片
	/**
	 * 内部接口,从服务器获取数据
	 * @param newTypeStr 接口参数 type
	 * @param bType 接口参数 bType
	 * @param pageNo 请求页数
	 * @return
	 */
	public static ArrayList<NewsEntity> getNewsList(String newTypeStr,String bType,Integer pageNo){
		String webUrl = HttpUrlConnectionUtil.WEB_URL;
		String webUrlHtml = HttpUrlConnectionUtil.WEB_URL_HTML+"/";
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		// Query values are appended as given, so type, bType and pageNo must already be valid URL
		// text.
		String jsonUrl = webUrl+"/appNews/showNewsList.do?type="+newTypeStr+"&bType="+bType+"&pageNo="+pageNo;
		
		ArrayList<HashMap<String, Object>> newsListJson = resultJson(jsonUrl);
		
		int m = 0;
		// Starting the rotation at the page number makes different pages begin on different
		// placeholder pictures. With five pictures, page 1 starts at index 1, while page 6 starts
		// at 6: that reads past the end, yields the fallback URL, and then wraps the index to 0.
		pic_m = pageNo;
		// A failed request gives null and an empty response gives no rows; both fall through to an
		// empty list.
		if(newsListJson !=null && newsListJson.size()>0){
			for (int i=0;i<newsListJson.size();i++)  
			{
				
				Map map = newsListJson.get(i);
				NewsEntity news = new NewsEntity();
				// id and newsId are the entry's position on this page. The server's article id is
				// kept only as text in newsIdStr.
				news.setId(i);
				news.setNewsId(i);
				news.setNewsIdStr(String.valueOf(map.get("id")));
				news.setCollectStatus(false);
				Integer cmeCount = 0;
				try{
					// A missing or non-numeric count leaves 0. String.valueOf turns a null value
					// into "null", which fails parsing and lands here.
					cmeCount = Integer.valueOf(String.valueOf(map.get("bdCMECount")));
				}catch (Exception e) {}
				news.setCommentNum(cmeCount);
				news.setInterestedStatus(true);
				news.setLikeStatus(true);
				news.setReadStatus(false);
				news.setNewsCategory("推荐");  // 目前写死
				news.setNewsCategoryId(1);
				news.setTitle(String.valueOf(map.get("title")));
				news.setBdType(String.valueOf(map.get("bdType")));
				news.setBdBType(String.valueOf(map.get("bdBType")));
				news.setSelType(String.valueOf(map.get("selType")));
				news.setAuthorId(String.valueOf(map.get("authorId")));
				news.setCreatetime(String.valueOf(map.get("createtime")));
				Integer  pageCount = 1;
				Log.i("bdPageCount",map.get("title")+"-"+map.get("bdPageCount"));
				try{
					// Falls back to 1 page when the value is not an integer.
					pageCount = Integer.valueOf(String.valueOf(map.get("bdPageCount")));
				}catch (Exception e) {}
				news.setDetailPageCount(pageCount);
				List<String> url_list = new ArrayList<String>();
				
				String url_1 = waitMeiXiuImgUrl;
				String url_2 = waitMeiXiuImgUrl;
				String url_3 = waitMeiXiuImgUrl;
				
				// Each of these calls advances pic_m, so every entry consumes three rotation slots
				// here whichever branch follows. With pic_m at 1 and five pictures, the entry gets
				// indices 1, 2 and 3.
				url_1 = picWebUrl(goodPicsList, m);
				url_2 = picWebUrl(goodPicsList, m);
				url_3 = picWebUrl(goodPicsList, m);
				
				List<String> picListSame = (ArrayList<String>)map.get("spicList");
				// Two or more thumbnails give a three-picture entry. With exactly two, url_3 keeps
				// its rotation placeholder; with three or more, only the first three are used.
				if(picListSame != null && picListSame.size()>1){
					List<String> picList = (ArrayList<String>)map.get("spicList");
					if(picList != null && picList.size()>0 ){
						int picSize = picList.size();
						if(picSize == 1 ){
							url_1 = webUrlHtml+picList.get(0);
						}else if (picSize == 2){
							url_1 = webUrlHtml+picList.get(0);
							url_2 = webUrlHtml+picList.get(1);
						} else  if( picSize>= 3 ){
							url_1 = webUrlHtml+picList.get(0);
							url_2 = webUrlHtml+picList.get(1);
							url_3 = webUrlHtml+picList.get(2);
						}
					}
					
					news.setPicOne(url_1);
					news.setPicTwo(url_2);
					news.setPicThr(url_3);
					url_list.add(url_1);
					url_list.add(url_2);
					url_list.add(url_3);
				}else{
					// Zero or one thumbnail gives a single-picture entry. The extra picWebUrl call
					// here advances pic_m again, so such entries consume four slots.
					url_1 = waitMeiXiuImgUrl;
					url_1 = picWebUrl(goodPicsList, m);
					List<String> picList = (ArrayList<String>)map.get("spicList");
					if(picList != null && picList.size()>0 ){
						url_1 = webUrlHtml+picList.get(0);
					}
					news.setPicOne(url_1);
					url_list.add(url_1);
				}
				news.setPicList(url_list);
				// Publish time and mark are the entry's position on the page, not values from the
				// server.
				news.setPublishTime((long) i);
				news.setReadStatus(false);
				news.setSource("我爱每一天网");
				news.setSummary(news.getTitle());
				news.setMark(i);
				// On a page with at least five rows, the fifth entry becomes a large promoted
				// item. It takes the first full-size picture from picList rather than a thumbnail,
				// and its picWebUrl call advances pic_m once more.
				if(i==4){
					news.setLocal("推广");
					news.setIsLarge(true);
					String bgls_url = waitMeiXiuImgUrl;
					bgls_url = picWebUrl(goodPicsList, m);
					List<String> picList = (ArrayList<String>)map.get("picList");
					if(picList != null && picList.size()>0 ){
						bgls_url = webUrlHtml+picList.get(0);
					}
					news.setPicOne(bgls_url);
					
					// Replacing the list leaves the large item with exactly one image URL,
					// matching picOne.
					url_list.clear();
					url_list.add(bgls_url);
				}else{
					news.setIsLarge(false);
				}
				if(i==2){
					news.setComment("好作品快来分享和收藏一下吧。");
				}
				
				newsList.add(news);
			} 
			
			return newsList;
		}
		return newsList;
	}
	/**
	 * 内部接口,生成图片url地址
	 * @param goodPicsList
	 * @param picIndex
	 * @return
	 */
	private static String picWebUrl(List<String> goodPicsList,int picIndex ){
		// Neither parameter affects the result: the URL is built from
		// BasePropertyUtil.goodPicsList at the shared index pic_m. A null list or an index past
		// the end makes the lookup throw, leaving the fallback URL.
		String picUrl = waitMeiXiuImgUrl;
		try {
			picUrl = HttpUrlConnectionUtil.WEB_URL_HTML+"/"+BasePropertyUtil.goodPicsList.get(pic_m);
		} catch (Exception e) {
		}
		
		// The index advances even when the lookup failed. It wraps to 0 only when the list is
		// non-empty, so with a null or empty list it keeps growing and every call returns the
		// fallback.
		pic_m++;
		if(BasePropertyUtil.goodPicsList != null && BasePropertyUtil.goodPicsList.size()>0 ){
			if (pic_m >= BasePropertyUtil.goodPicsList.size()) {
				pic_m = 0;
			}
		}
		
		return picUrl;
	}
	/**
	 * 内部接口,请求并解析新闻列表数据
	 * @param url
	 * @return
	 */
	private static ArrayList<HashMap<String, Object>> resultJson(String url) {  
		// Cleared first so that a failed request returns null rather than the previous page's
		// rows.
		allData = null;
		try {
			// Any exception from fetching or parsing is printed and swallowed, leaving null.
			allData = Analysis(HttpUrlConnectionUtil.readParse(url));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allData;
	}  
	
	
	/**
	 * Turns the response text into one map per element of its appNewsTitleList array. A missing
	 * id, title, authorId, author, bdType or bdBType makes getString throw JSONException, which
	 * escapes this method and discards the whole page. The remaining fields fall back to defaults
	 * when absent.
	 */
	private static ArrayList<HashMap<String, Object>> Analysis(String jsonStr) throws JSONException {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Wrapping the text in brackets and taking element 0 reads a single top-level JSON object.
		// Text that is not valid JSON throws here.
		StringBuilder sBuilder = new StringBuilder("[");
		sBuilder.append(jsonStr);
		sBuilder.append("]");
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		JSONObject jsonObjAll = jsonArray.getJSONObject(0);
		JSONArray picsArray = jsonObjAll.getJSONArray("appNewsTitleList");
		for (int i = 0; i < picsArray.length(); i++) {
			JSONObject jsonObject = picsArray.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", jsonObject.getString("id"));
			map.put("title", jsonObject.getString("title"));
			map.put("authorId", jsonObject.getString("authorId"));
			map.put("author", jsonObject.getString("author"));
			
			try {
				if (jsonObject.getString("createtime") != null) {
					map.put("createtime", jsonObject.getString("createtime"));
				} else {
					map.put("createtime", "");
				}
			} catch (Exception e) {
				map.put("createtime", "");
				Log.i("createtime","jsonObject null");
			}
			map.put("bdType", jsonObject.getString("bdType"));
			map.put("bdBType", jsonObject.getString("bdBType"));
			// Pre-set to "1" so that a missing bdPageCount, whose exception is only logged, still
			// leaves a value.
			map.put("bdPageCount", "1");
			try {
				if (jsonObject.getString("bdPageCount") == null) {
					map.put("bdPageCount", "1");
				} else {
					map.put("bdPageCount", jsonObject.getString("bdPageCount"));
				}
			} catch (Exception e) {
				Log.i("pageCount","error:"+jsonObject.getString("title"));
				Log.i("pageCount",jsonObject.toString());
			}
			try {
				if (jsonObject.getString("bdCMECount") != null) {
					map.put("bdCMECount", jsonObject.getString("bdCMECount"));
				} else {
					map.put("bdCMECount", "0");
				}
			} catch (Exception e) {
				map.put("bdCMECount", "0");
			}
			// Same pre-set pattern: selType stays "-1" when the key is absent.
			map.put("selType", "-1");
			try {
				if (jsonObject.getString("selType") == null) {
					map.put("selType", "-1");
				} else {
					map.put("selType", jsonObject.getString("selType"));
				}
			} catch (Exception e) {
			}

			// The full-size and thumbnail picture lists default to empty; getNewsList reads them
			// back under picList and spicList.
			List picList = new ArrayList();
			try {
				JSONArray picListArray = jsonObject.getJSONArray("bdPicList");
				if (picListArray != null && picListArray.length() > 0) {
					int j = 0;
					for (j = 0; j < picListArray.length(); j++) {
						picList.add(picListArray.get(j));
					}
				}
			} catch (Exception e) {
			}

			map.put("picList", picList);
			List spicList = new ArrayList();
			try {
				JSONArray picListArray = jsonObject.getJSONArray("bdSPicList");
				if (picListArray != null && picListArray.length() > 0) {
					int j = 0;
					for (j = 0; j < picListArray.length(); j++) {
						spicList.add(picListArray.get(j));
					}
				}
			} catch (Exception e) {
			}
			map.put("spicList", spicList);
			try {
				// Both head pictures are stored only together; if either is absent, both become
				// empty strings.
				if (jsonObject.getString("bdSHeadPic") != null
						&& jsonObject.getString("bdHeadPic") != null) {
					map.put("bdSHeadPic", jsonObject.getString("bdSHeadPic"));
					map.put("bdHeadPic", jsonObject.getString("bdHeadPic"));
				} else {
					map.put("bdSHeadPic", "");
					map.put("bdHeadPic", "");
				}
			} catch (Exception e) {
				map.put("bdSHeadPic", "");
				map.put("bdHeadPic", "");
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Returns the picture list parsed from the response at url, or an empty list when the request
	 * or parsing fails.
	 */
	private static List<String> resultJsonForGoodPics(String url) {  
		List<String> listPics = new ArrayList<String>();
		
		try {
			listPics = AnalysisForGoodPics(HttpUrlConnectionUtil.readParse(url));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listPics;
	}  
	
	/**
	 * Reads each element of appNewsTitleList as a string path, and an empty array yields an empty
	 * list. An error while copying elements appends 50 copies of a fixed path after any paths
	 * already copied. A missing appNewsTitleList throws before the try block.
	 */
	private static List<String> AnalysisForGoodPics(String jsonStr) throws JSONException {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		StringBuilder sBuilder = new StringBuilder("[");
		sBuilder.append(jsonStr);
		sBuilder.append("]");
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		JSONObject jsonObjAll = jsonArray.getJSONObject(0);
		JSONArray picsArray = jsonObjAll.getJSONArray("appNewsTitleList");
		List<String> picList = new ArrayList<String>();
		String picStrPath = "upload/20150903/54e9ebec8fc7_face.jpg" ;
		try {
			if(picsArray != null && picsArray.length()>0){
				for (int j = 0; j < picsArray.length(); j++) {
					picList.add(String.valueOf(picsArray.get(j)));
				}
				return picList;
			}
		} catch (Exception e) {
			for (int j = 0; j < 50; j++) {
				picList.add(picStrPath);
			}
		}
		
		
		return picList;
	}
	
	
	/**
	 * Copies the entry's fields into string extras keyed by package-prefixed names, then starts
	 * ArticleDetailWebActivity from the given activity. The comment count is always sent as "0".
	 * detailPageCount must be non-null because toString is called on it; getNewsList always sets
	 * one.
	 */
	public static void showDetailAction(Activity activity, String detailUrl, NewsEntity newsEntity){
		String detailId = newsEntity.getNewsIdStr();
		Integer detailCommentCount = 0;
		Integer detailPageCount = newsEntity.getDetailPageCount();
		String detailBdType = newsEntity.getBdType();
		String detailBdBType = newsEntity.getBdBType();
		String detailInfoState = newsEntity.getSelType();
		String detailAuthorid = newsEntity.getAuthorId();
		String detailTitle = newsEntity.getTitle();
		String detailHeadImgUrl = newsEntity.getPicOne();
    	ArrayList<String> detailImgUrls = new ArrayList<String>();
    	if(newsEntity != null && newsEntity.getPicList() != null){
    		// The cast requires the picture list to be an ArrayList, which is how getNewsList and
    		// getNewsListDemo build it.
    		detailImgUrls = (ArrayList<String>) newsEntity.getPicList();
    	}
    	Intent detailIntent = new Intent(activity,ArticleDetailWebActivity.class);
        detailIntent.putExtra("com.obdemex.meila.detailUrl", detailUrl);
        detailIntent.putExtra("com.obdemex.meila.detailId", detailId);
        detailIntent.putExtra("com.obdemex.meila.detailCommentCount", String.valueOf(detailCommentCount));
        detailIntent.putExtra("com.obdemex.meila.detailPageCount", detailPageCount.toString());
        detailIntent.putExtra("com.obdemex.meila.detailBdType", detailBdType);
        detailIntent.putExtra("com.obdemex.meila.detailBdBType", detailBdBType);
        detailIntent.putExtra("com.obdemex.meila.detailInfoState", detailInfoState);
        detailIntent.putExtra("com.obdemex.meila.detailAuthorid", detailAuthorid);
        detailIntent.putExtra("com.obdemex.meila.detailTitle", detailTitle);
        detailIntent.putExtra("com.obdemex.meila.detailHeadImgUrl", detailHeadImgUrl);
        detailIntent.putStringArrayListExtra("com.obdemex.meila.detailImgUrls", detailImgUrls);
        activity.startActivity(detailIntent);
	}
}
