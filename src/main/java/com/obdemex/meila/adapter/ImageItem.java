/*
 * Serializable record of one image's id, thumbnail and full paths, and a selection flag that
 * starts false.
 */
package com.obdemex.meila.adapter;

import java.io.Serializable;

/**
 * 封装图片实体类item
 * 
 * 
 */
public class ImageItem implements Serializable {

	public String imageId;

	public String thumbnailPath;

	public String imagePath;

	public boolean isSelected = false;
}
