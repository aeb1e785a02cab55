/*
 * Mutable record for one article row in a list, filled field by field through setters and read by
 * list adapters. It mixes identity (a boxed id, an int news id and a string news id), per-user
 * status flags, category, type codes, timing, author and picture fields. Many fields have setters
 * but no getters, so they can be stored but not read through this class. selType is the only field
 * given a non-default starting value.
 */
package com.obdemex.meila.bean;

import java.util.List;

/**
 * 文章列表中的一条
 */
public class NewsEntity {

	/**
	 * Three separate ids: id is boxed and may be null, newsId is an int that starts at 0, and
	 * newsIdStr is the one MyNewsAdapter uses to build detail URLs and to remove collections.
	 */
	private Integer id;
	private int newsId;
	private String newsIdStr;
	private boolean collectStatus;
	/**
	 * Boxed so an unset count is null; MyNewsAdapter shows null as 0.
	 */
	private Integer commentNum;
	private boolean interestedStatus;
	private boolean likeStatus;
	private boolean readStatus;
	private String newsCategory;
	private int newsCategoryId;
	private String title;
	private String bdType;
	private String bdBType;
	private Integer detailPageCount;
	private long publishTime;
	private String source;
	private String summary;
	private int mark;
	/**
	 * Starts as "0" rather than null, so getSelType returns "0" until setSelType changes it.
	 */
	private String selType = "0";
	private String authorId;
	/**
	 * Kept as the text received; MyNewsAdapter shows null as an empty string.
	 */
	private String createtime;
	private String yuyueState;
	/**
	 * MyNewsAdapter only checks whether this is null or empty to decide if the cover view is
	 * shown.
	 */
	private String bdSHeadPic;
	private String bdHeadPic;
	private String picOne;
	private String picTwo;
	private String picThr;
	private List<String> picList;
	private String local;
	private boolean isLarge;
	private String comment;

	/**
	 * Returns null when setId was never called, since the field is boxed.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Takes an int that is autoboxed, so once setId is called getId can no longer return null.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getNewsIdStr() {
		return newsIdStr;
	}

	public void setNewsIdStr(String newsIdStr) {
		this.newsIdStr = newsIdStr;
	}

	public void setCollectStatus(boolean collectStatus) {
		this.collectStatus = collectStatus;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public void setInterestedStatus(boolean interestedStatus) {
		this.interestedStatus = interestedStatus;
	}

	public void setLikeStatus(boolean likeStatus) {
		this.likeStatus = likeStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public void setNewsCategory(String newsCategory) {
		this.newsCategory = newsCategory;
	}

	public void setNewsCategoryId(int newsCategoryId) {
		this.newsCategoryId = newsCategoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBdType() {
		return bdType;
	}

	public void setBdType(String bdType) {
		this.bdType = bdType;
	}

	public String getBdBType() {
		return bdBType;
	}

	public void setBdBType(String bdBType) {
		this.bdBType = bdBType;
	}

	public Integer getDetailPageCount() {
		return detailPageCount;
	}

	public void setDetailPageCount(Integer detailPageCount) {
		this.detailPageCount = detailPageCount;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public String getSelType() {
		return selType;
	}

	public void setSelType(String selType) {
		this.selType = selType;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getYuyueState() {
		return yuyueState;
	}

	public void setYuyueState(String yuyueState) {
		this.yuyueState = yuyueState;
	}

	public String getBdSHeadPic() {
		return bdSHeadPic;
	}

	public void setBdSHeadPic(String bdSHeadPic) {
		this.bdSHeadPic = bdSHeadPic;
	}

	public void setBdHeadPic(String bdHeadPic) {
		this.bdHeadPic = bdHeadPic;
	}

	public String getPicOne() {
		return picOne;
	}

	public void setPicOne(String picOne) {
		this.picOne = picOne;
	}

	public void setPicTwo(String picTwo) {
		this.picTwo = picTwo;
	}

	public void setPicThr(String picThr) {
		this.picThr = picThr;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setIsLarge(boolean isLarge) {
		this.isLarge = isLarge;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
