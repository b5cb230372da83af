/*
 * Turns a free-form device name into the display name of a known brand by matching it against a
 * lazily built table of lowercase brand keys.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BrandNames {
    /**
     * Stays null until findBrandName first runs; that call fills it from buildBrandMap, and later
     * calls reuse the same map.
     */
    private static Map<String, String> BRAND_NAMES = null;

    private static Map<String, String> buildBrandMap() {
        Map<String, String> brands = new HashMap<>();
        brands.put("samsung", "三星");
        brands.put("lg", "LG");
        brands.put("changhong", "长虹");
        brands.put("konka", "康佳");
        brands.put("skyworth", "创维");
        brands.put("haier", "海尔");
        brands.put("letv", "乐视");
        brands.put("tcl", "TCL");
        brands.put("sony", "索尼");
        brands.put("panasonic", "松下");
        brands.put("sharp", "夏普");
        brands.put("philips", "飞利浦");
        brands.put("hisense", "海信");
        brands.put("toshiba", "东芝");
        brands.put("hitachi", "日立");
        brands.put("panda", "熊猫");
        brands.put("greatwall", "长城");
        brands.put("fujitsu", "富士通");
        brands.put("aoc", "冠捷");
        brands.put("acer", "宏碁");
        brands.put("asus", "华硕");
        brands.put("lenovo", "联想");
        brands.put("mitsubishi", "三菱");
        brands.put("sanyo", "三洋");
        return brands;
    }

    /**
     * Lowercases the name and returns the value of the first key that occurs in it as a substring:
     * "Samsung UA55" contains "samsung" and gives "三星". The table is a HashMap, so when a name
     * contains two keys, which one wins depends on iteration order. A null name skips every entry
     * and returns null, and so does a name that contains no known key.
     */
    private static String findBrandName(String name) {
        if (BRAND_NAMES == null) {
            BRAND_NAMES = buildBrandMap();
        }

        Set<Map.Entry<String, String>> brands = BRAND_NAMES.entrySet();
        for (Map.Entry entry : brands) {
            String key = (String) entry.getKey();
            if (name == null) {
                continue;
            }
            if (name.toLowerCase().contains(key)) {
                return BRAND_NAMES.get(key);
            }
        }

        return null;
    }
}
