/*
 * Holds one icon's key and its thumbnail and image addresses. getUrl turns imageUrl into its
 * single-"_orig" original form through IconUtil, and resolveThumb copies the current thumbUrl into
 * lastUrl.
 */
package com.xiaomi.mitv.socialtv.common.icon;

public final class IconInfo {

    public String thumbUrl;
    /**
     * Stays null until resolveThumb runs. After that only the private getter reads it.
     */
    private String lastUrl;
    public String key;
    public String imageUrl;

    public IconInfo() {
        super();
    }

    private IconInfo(String key, String thumbUrl, String imageUrl) {
        super();
        this.key = key;
        this.thumbUrl = thumbUrl;
        this.imageUrl = imageUrl;
    }

    @SuppressWarnings("unused")
    private void setKey(String key) {
        this.key = key;
    }

    private void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @SuppressWarnings("unused")
    private String getKey() {
        return key;
    }

    @SuppressWarnings("unused")
    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String getThumbUrl() {
        return thumbUrl;
    }

    private String getLastUrl() {
        return lastUrl;
    }

    public void resolveThumb() {
        lastUrl = thumbUrl;
    }

    /**
     * Falls back to imageUrl when IconUtil returns null, as it does for a null imageUrl; e.g.
     * "a/pic.jpg" becomes "a/pic_orig.jpg".
     */
    public String getUrl() {
        String original = IconUtil.toOriginalUrl(imageUrl);
        return null == original ? imageUrl : original;
    }
}
