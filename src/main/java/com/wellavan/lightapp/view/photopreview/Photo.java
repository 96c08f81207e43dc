/*
 * Serializable photo record for the preview screen, holding an id, a path and a description. The
 * id can be set but has no getter here.
 */
package com.wellavan.lightapp.view.photopreview;

import java.io.Serializable;

/**
 * 预览用的一张照片：编号、路径（本地或网址）与说明
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String photoId;
	private String photoPath;
	private String photoDescription;

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoDescription() {
		return photoDescription;
	}

	public void setPhotoDescription(String photoDescription) {
		this.photoDescription = photoDescription;
	}
}
