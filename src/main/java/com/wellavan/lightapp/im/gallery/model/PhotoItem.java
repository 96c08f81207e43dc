/*
 * Describes one gallery photo by a media-store id and a path, both fixed at construction, plus two
 * flags that start false: whether it is selected and whether the full-size original should be
 * sent. Being Serializable with a fixed serialVersionUID lets it be put into an Intent or Bundle
 * as a Serializable extra.
 */
package com.wellavan.lightapp.im.gallery.model;

import java.io.Serializable;

/**
 * 相册中的一张照片：媒体库id、路径、是否选中、是否发送原图
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String photoID;
	private String path;
	private boolean select;
	private boolean original;

	public PhotoItem(String photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public String getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isOriginal() {
		return original;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}
}
