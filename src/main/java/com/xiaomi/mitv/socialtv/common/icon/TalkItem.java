/*
 * Data holder for one selectable icon entry. Public fields carry its key, label, description,
 * addresses, link and its selected and visible flags. The bitmap is reachable only through private
 * accessors. getOriginalUrl derives the original image address with the same IconUtil rule that
 * IconInfo.getUrl uses.
 */
package com.xiaomi.mitv.socialtv.common.icon;

import android.graphics.Bitmap;

public final class TalkItem {

	public String key;
	public String label; // 图标名字；
	public String description;
	public String imageUrl;
	public String thumbUrl;

	public boolean selected;

	// 链接；
	public String linkUrl;

	// bitmap;
	private Bitmap bitmap;

	public TalkItem() {
		super();
	}

	private String getKey() {
		return key;
	}

	private void setKey(String key) {
		this.key = key;
	}

	private String getLabel() {
		return label;
	}

	private void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Falls back to imageUrl itself when IconUtil cannot produce a single-"_orig" address,
	 * including when imageUrl is null.
	 */
	private String getOriginalUrl() {
		String original = IconUtil.toOriginalUrl(imageUrl);
		return null == original ? imageUrl : original;
	}

	private void setImageUrl(String originalUrl) {
		this.imageUrl = originalUrl;
	}

	private String getThumbUrl() {
		return thumbUrl;
	}

	private void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	private String getDescription() {
		return description;
	}

	private void setDescription(String description) {
		this.description = description;
	}

	private boolean isSelected() {
		return selected;
	}

	private void setSelected(boolean selected) {
		this.selected = selected;
	}

	private String getLinkUrl() {
		return linkUrl;
	}

	private void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	private Bitmap getBitmap() {
		return bitmap;
	}

	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean visible;

	private boolean isVisible() {
	    return visible;
	}

	private void setVisible(boolean visible) {
	    this.visible = visible;
	}

}
