/*
 * Plain Serializable holder for one article's full detail: identity, title, author, creation time,
 * view, score and comment counts, body text, a picture list, type codes and contact fields. Each
 * field has a plain getter and setter except the picture list, which has only a setter. No field
 * is validated or defaulted, so every getter can return null.
 */
package com.obdemex.meila.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 文章详细信息 (passed between screens as a Serializable extra)
 */
public class ArticleInfo implements Serializable {

	/**
	 * Kept fixed so an instance written by Java serialization can be read back with this class as
	 * long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String authorId;
	private String author;
	private String createTime;
	/**
	 * Boxed Integers so a missing value stays null; callers that unbox browse, score or
	 * commentsCount must check for null first.
	 */
	private Integer browse;
	private Integer score;
	private Integer commentsCount;
	private String content;
	/**
	 * Raw List with no element type; every element must itself be Serializable, or serializing the
	 * whole object fails with NotSerializableException.
	 */
	private List detailPicList;
	private String bdType;
	private String bdBaseType;
	private String bdBaseTypea;
	private String bdBaseTypec;
	/**
	 * Contact fields are stored exactly as given, as free-form strings with no format checks.
	 */
	private String contactUser;
	private String contactTel;
	private String contactQQ;
	private String contactAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getBrowse() {
		return browse;
	}

	public void setBrowse(Integer browse) {
		this.browse = browse;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDetailPicList(List detailPicList) {
		this.detailPicList = detailPicList;
	}

	public String getBdType() {
		return bdType;
	}

	public void setBdType(String bdType) {
		this.bdType = bdType;
	}

	public String getBdBaseType() {
		return bdBaseType;
	}

	public void setBdBaseType(String bdBaseType) {
		this.bdBaseType = bdBaseType;
	}

	public String getBdBaseTypea() {
		return bdBaseTypea;
	}

	public void setBdBaseTypea(String bdBaseTypea) {
		this.bdBaseTypea = bdBaseTypea;
	}

	public String getBdBaseTypec() {
		return bdBaseTypec;
	}

	public void setBdBaseTypec(String bdBaseTypec) {
		this.bdBaseTypec = bdBaseTypec;
	}

	public String getContactUser() {
		return contactUser;
	}

	public void setContactUser(String contactUser) {
		this.contactUser = contactUser;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getContactQQ() {
		return contactQQ;
	}

	public void setContactQQ(String contactQQ) {
		this.contactQQ = contactQQ;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

}
