/*
 * Records a screenshot's screen width and height, its bitmap size and an integer isSampleSize
 * value, and writes them to JSON under four fixed keys. All values are set once in the constructor
 * and read through getters; there are no setters and no parse method.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object presenting the screenshot data
 */
public class ScreenshotDataModel extends ReturnDataModel {

    public final static String JSON_KEY_SCREEN_WIDTH = "screenWidth";
    public final static String JSON_KEY_SCREEN_HEIGHT = "screenHeight";
    public final static String JSON_KEY_BITMAP_SIZE = "bitmapSize";
    public final static String JSON_KEY_IS_SAMPLE_SIZE = "isSampleSize";

    private int mScreenWidth;
    private int mScreenHeight;
    private int mBitmapSize;
    /**
     * Stored and sent as an int, not a boolean, so whatever integer the caller passes is written
     * unchanged.
     */
    private int mIsSampleSize;

    public ScreenshotDataModel(int width, int height, int size, int isSampleSize){
        mScreenWidth = width;
        mScreenHeight = height;
        mBitmapSize = size;
        mIsSampleSize = isSampleSize;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getBitmapSize() {
        return mBitmapSize;
    }

    public int getIsSampleSize() {
        return mIsSampleSize;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            // All four values are primitives, so every key is always present in the output.
            jo.put(JSON_KEY_SCREEN_WIDTH, mScreenWidth);
            jo.put(JSON_KEY_SCREEN_HEIGHT, mScreenHeight);
            jo.put(JSON_KEY_BITMAP_SIZE, mBitmapSize);
            jo.put(JSON_KEY_IS_SAMPLE_SIZE, mIsSampleSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
