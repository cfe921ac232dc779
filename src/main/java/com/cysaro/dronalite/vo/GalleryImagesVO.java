/*
 * Holds one gallery image: text ids, a caption, full-size and thumbnail URLs, a display index kept
 * as a string, and an int index. Both constructors reset image_url, image_disp_index and id to
 * empty, repeating the field initializers, and the one-argument form then stores the given URL.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class GalleryImagesVO implements Serializable {

	private String image_id = "", image_caption = "", image_thumb_url = "";

	private String image_url = "";

	private String image_disp_index = "";

	private String id = "";

	/**
	 * Separate from image_disp_index; the two are set independently, and index defaults to 0
	 * because it has no initializer.
	 */
	private int index;

	public GalleryImagesVO() {
		image_url = "";
		image_disp_index = "";
		this.id = "";
	}

	/**
	 * Only image_url comes from the argument, stored as given even if null; the caption, the
	 * thumbnail URL and image_id keep their empty initial values.
	 */
	public GalleryImagesVO(String image_url) {
		image_disp_index = "";
		this.id = "";
		this.image_url = image_url;
	}

	public String getId() {
		return id;
	}

	public String getImage_caption() {
		return image_caption;
	}

	public String getImage_disp_index() {
		return image_disp_index;
	}

	public String getImage_id() {
		return image_id;
	}

	public String getImage_thumb_url() {
		return image_thumb_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getIndex() {
		return index;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage_caption(String image_caption) {
		this.image_caption = image_caption;
	}

	public void setImage_disp_index(String image_disp_index) {
		this.image_disp_index = image_disp_index;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public void setImage_thumb_url(String image_thumb_url) {
		this.image_thumb_url = image_thumb_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
