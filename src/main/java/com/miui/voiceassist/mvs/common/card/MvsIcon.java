/*
 * Icon given by package name, URL and an optional bitmap. The bitmap never goes into JSON. When
 * one is given, a random UUID becomes its bundle key, toJson writes that key, appendBundle stores
 * the bitmap under it, and the JSON constructor on the receiving side reads it back from the
 * Bundle. Both sides must therefore handle the same JSON and Bundle pair, and appendBundle must
 * run before the Bundle is sent.
 */
package com.miui.voiceassist.mvs.common.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsIcon implements JsonAble {

    private static final String TAG = "MvsIcon";
    final String pkg;
    final String url;
    final String bundleKey;
    final Bitmap bmp; // 这个值不写入JSON，通过Bundle传递

    public MvsIcon(String pkg, String url, Bitmap bmp) {
        this.pkg = pkg;
        this.url = url;
        this.bmp = bmp;
        // 如果传递了bmp，我们需要创建生成一个bundle key
        this.bundleKey = bmp == null ? null : UUID.randomUUID().toString();
    }

    public MvsIcon(JSONObject josnObj, Bundle bundle) {
        this.pkg = josnObj.optString("pkg");
        this.url = josnObj.optString("url");
        this.bundleKey = josnObj.optString("bundleKey");
        // A missing bundleKey reads as an empty string, so bmp is null and the bundle is not read;
        // when a key is present, the bundle must contain it or bmp is null.
        this.bmp = TextUtils.isEmpty(bundleKey) ? null : (Bitmap) bundle.getParcelable(bundleKey);
    }

    /**
     * 将Bmp保存到Bundle
     *
     * @param bundle 包含了图片
     */
    public void appendBundle(Bundle bundle) {
        // The key and the bitmap are set together only in the bitmap constructor; parsed icons
        // whose bundle lacked the bitmap are skipped here.
        if (!TextUtils.isEmpty(bundleKey)
            && bmp != null) {
            bundle.putParcelable(bundleKey, bmp);
        }
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public String getPkg() {
        return pkg;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(pkg)) {
                result.put("pkg", pkg);
            }
            if (!TextUtils.isEmpty(url)) {
                result.put("url", url);
            }
            if (!TextUtils.isEmpty(bundleKey)) {
                result.put("bundleKey", bundleKey);
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString(), ex);
        }
        return result;
    }
}
