package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One item of the dynamic home pages, read with Gson from the server's JSON: what it shows (title,
 * hint, images, ui_type) and what a click opens (target).
 */
public class DisplayItem implements Serializable {
    public String ns;
    public String type;
    public String id;
    public String title;
    public String sub_title;
    public String desc;
    public String position;
    public Target target;
    public ImageGroup images;
    public UI ui_type;
    public Hint hint;

    /** A JSON object read by key; Gson gives numbers as Double. */
    public static class Values extends HashMap<String, Object> {
        protected String string(String key) {
            Object value = get(key);
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                return String.valueOf(((Double) value).longValue());
            }
            return value == null ? null : value.toString();
        }

        protected double number(String key) {
            Object value = get(key);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            try {
                return value == null ? 0 : Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        protected boolean bool(String key) {
            Object value = get(key);
            return value instanceof Boolean ? (Boolean) value : "true".equals(string(key)) || number(key) != 0;
        }
    }

    public static class Target implements Serializable {
        public String entity;
        public String url;
        public String action;
        public Params params;
    }

    public static class Params extends Values {
        public String channel_id() { return string("channel_id"); }
        public String channel_code() { return string("channel_code"); }
        public String channel_name() { return string("channel_name"); }
        public String channel_number() { return string("channel_number"); }
        public String channel_poster() { return string("channel_poster"); }
        public String program_id() { return string("program_id"); }
        public String program_name() { return string("program_name"); }
        public String program_poster() { return string("program_poster"); }
        public long program_start_time() { return (long) number("program_start_time"); }
        public long program_end_time() { return (long) number("program_end_time"); }
        public int event_id() { return (int) number("event_id"); }
        public String category_id() { return string("category_id"); }
        public String category_name() { return string("category_name"); }
        public String category_gre() { return string("category_gre"); }
        public String dynamic_id() { return string("dynamic_id"); }
        public String dynamic_page_id() { return string("dynamic_page_id"); }
        public String goto_activity() { return string("goto_activity"); }
        public String jump_to() { return string("jump_to"); }
        public boolean play_time_hide() { return bool("play_time_hide"); }
        public boolean new_task() { return bool("new_task"); }
        public String apk_url() { return string("apk_url"); }
        public String android_action() { return string("android_action"); }
        public String android_mime() { return string("android_mime"); }
        public String android_component() { return string("android_component"); }
        public String android_activty() { return string("android_activty"); }
        public String android_appstore() { return string("android_appstore"); }
    }

    /** How a block or an item is laid out: the view id, rows, ratio, text style. */
    public static class UI extends Values {
        public int id() { return (int) number("id"); }
        public int row_count() { return (int) number("row_count"); }
        public float ratio() { return containsKey("ratio") ? (float) number("ratio") : 1.0f; }
        public int show_title() { return (int) number("show_title"); }
        public int control_type() { return (int) number("control_type"); }
        public int height() { return (int) number("height"); }
        public int fontsize() { return (int) number("fontsize"); }
        public String fontcolor() { return string("fontcolor"); }
        public String content() { return string("content"); }
    }

    /** The small texts on an item: left, middle, right, after an optional prefix. */
    public static class Hint extends Values {
        public String left() { return string("left"); }
        public String mid() { return string("mid"); }
        public String right() { return string("right"); }
        public String prefix_type() { return string("prefix_type"); }
        public String prefix_content() { return string("prefix_content"); }

        public String getPrefix() {
            String prefix = prefix_content();
            return prefix == null ? "" : prefix;
        }
    }

    @Override
    public String toString() {
        return "DisplayItem(" + id + ", " + title + ")";
    }
}
