/*
 * Groups image items under one bucket name; count starts at 0 and is kept apart from the list.
 */
package com.obdemex.meila.adapter;

import java.util.List;

/**
 * 封装分组的Bucket
 * 
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
