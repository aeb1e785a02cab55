/*
 * Channel record with an int id and a title, set through setters only.
 */
package com.obdemex.meila.bean;

/**
 * 文章频道
 */
public class NewsClassify {

	private int id;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
