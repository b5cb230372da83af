/*
 * Holds one customizable shop entry as plain public fields, with nested records for its style,
 * text items and images. The int constants give the codes that RCCustomizeManager compares against
 * the entry's type and each image's state. The string constants are the jump_to actions it
 * accepts. The document's Gson download fills these objects, so the field names have to match the
 * keys in the response. toString gives a multi-line dump for logging.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.model;

public class CustShopData {

    // custshop data type
    public static final int CUSTSHOP_TYPE_TAB = 0;
    public static final int CUSTSHOP_TYPE_CONTROLLER = 1;
    public static final int CUSTSHOP_TYPE_AC_LARGE = 2;
    public static final int CUSTSHOP_TYPE_AC_SMALL = 3;
    public static final int CUSTSHOP_SHOP_REDDOT = 4;
    public static final int CUSTSHOP_TYPE_MITV = 5;
    public static final int CUSTSHOP_TYPE_EPG_BANNER = 6;

    // position
    public static final int CUSTSHOP_POSITION_BOTTOM = 9997;
    public static final int CUSTSHOP_POSITION_MIDDLE = 9998;
    public static final int CUSTSHOP_POSITION_TOP = 9999;

    // state
    public static final int CUSTSHOP_STATE_NORMAL = 0;
    public static final int CUSTSHOP_STATE_PRESSED = 1;
    public static final int CUSTSHOP_STATE_FOCUSED = 2;
    public static final int CUSTSHOP_STATE_ACTIVE = 3;

    /**
     * The jump_to values that getRandomImage keeps and that jumpTo turns into a URL; any other
     * value leaves the image unused.
     */
    public static final String CUST_DATA_IMAGE_ACTION_MISHOP_MAIN = "mi_shop_main";
    public static final String CUST_DATA_IMAGE_ACTION_MISHOP_DETAIL = "mi_shop_detail";
    public static final String CUST_DATA_IMAGE_ACTION_MISHOP_URL = "mi_shop_url";

    public static class CustShopStyle {
        public int width;
        public int height;
        public String background;
        public String bgImage;
    }

    public static class CustShopText {
        public String _id;
        public int position;
        public String content;
        public int size;
    }

    public static class CustShopImage {
        public String _id;
        public String url;
        public String href;
        public String jump_to;
        public int position;
        public int state;
        public boolean light_text;
        public int seq;
    }

    public String _id;
    public String description;
    public boolean active;
    public int type;
    public int position;
    public String target;
    public long timestamp;
    public CustShopStyle style;
    public CustShopText textList[];
    public CustShopImage imageList[];

    public boolean getActive() {
        return active;
    }

    public CustShopImage[] getImageList() {
        return imageList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("_id:").append(_id).append("\n");
        sb.append("active:").append(active).append("\n");
        sb.append("type:").append(type).append("\n");
        sb.append("target:").append(target).append("\n");
        // Style and text items are left out; images are printed only when the array is non-null
        // and non-empty, each wrapped in braces.
        if (imageList != null && imageList.length > 0) {
            sb.append("imageList:");
            for (int i = 0; i < imageList.length; ++i) {
                sb.append("{_id:").append(imageList[i]._id).append("\n");
                sb.append("url:").append(imageList[i].url).append("\n");
                sb.append("href:").append(imageList[i].href).append("\n");
                sb.append("jump_to:").append(imageList[i].jump_to).append("\n");
                sb.append("position:").append(imageList[i].position).append("\n");
                sb.append("state:").append(imageList[i].state).append("}\n");
            }
        }
        return sb.toString();
    }

}
