/*
 * Models one bullet comment as nested JSON: an outer object with media, ci, user and app ids
 * around a bullet_data object holding content, time, move type and an attribute string. loadData
 * fills the fields from such text, toJSONObject writes them back in the same layout, and the
 * setters let a sender build one by hand. Two string encodings sit inside bullet_data. move_type
 * is "id,param,...", produced by getMoveType and read by parseMoveType. content_attribute is six
 * comma-separated integers, produced and read by the nested Attribute.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletInfo {
    private final static String TAG = "DanmuInfo";
    private final static String JSON_KEY_CONTENT = "content";
    private final static String JSON_KEY_MOVE_TYPE = "move_type";
    private final static String JSON_KEY_TIME = "time";
    private final static String JSON_KEY_CONTENT_ATTRIBUTE = "content_attribute";
    private final static String JSON_KEY_MEDIA_ID = "media_id";
    private final static String JSON_KEY_MEIDA_CI = "ci";
    private final static String JSON_KEY_USER_ID = "user_id";
    private final static String JSON_KEY_APP_ID = "app_id";
    private final static String JSON_KEY_BULLET_DATA = "bullet_data";


    /**
     * Move type id used until parseMoveType or setMoveTypeId overwrites it.
     */
    private int moveTypeId = 1;

    private List<String> mMoveParam;
    private long time;
    /**
     * These defaults stand until a content_attribute loads successfully or setAttribute replaces
     * them.
     */
    private Attribute mAttribute = new Attribute();
    private String mContent;
    private String mCi;
    private String mUserId;
    private String mMediaId;
    private String mAppId;

    public String getAppId() {
        return mAppId;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Six integer display settings that round-trip through one comma-separated string, in the
     * fixed order of mAttributeNames.
     */
    public static class Attribute {
        public Attribute() {
        }

        public Attribute(int contentType, int textSize, int textColor, int alpha, int typeface,
                         int bgcolor) {
            this.contentType = contentType;
            this.textSize = textSize;
            this.textColor = textColor;
            this.alpha = alpha;
            this.typeface = typeface;
            this.bgcolor = bgcolor;
        }

        private enum AtrributeName {
            CONTENTTYPE,
            TEXTSIZE,
            TEXTCOLOR,
            ALPHA,
            TYPEFACE,
            BGCOLOR,
            UNKNOWN
        }

        int contentType = 0;
        int textSize = 30;
        int textColor = 0xffffff;
        int alpha = 255;
        int typeface = 1;
        int bgcolor = 0x00000000;

        /**
         * The index order here fixes both the position of each value in the string and, through
         * the enum valueOf lookup, which field that position writes.
         */
        String[] mAttributeNames = new String[] {
                "CONTENTTYPE", "TEXTSIZE", "TEXTCOLOR", "ALPHA", "TYPEFACE", "BGCOLOR"
        };

        /**
         * Returns -1000 when parsing fails, so a value written literally as -1000 is also rejected
         * by setAttributeValue as unparsable.
         */
        private int StringToint(String str) {
            int num = -1000;
            try {
                num = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return num;
        }

        private String getAttributeName(int index) {
            String name = "unknown";
            if (index >= 0 && index < (mAttributeNames.length)) {
                name = mAttributeNames[index];
            }
            return name;
        }

        /**
         * Needs at least six values, and anything past the sixth is ignored. Values are applied
         * one by one, so on a failure the earlier ones are already written; BulletInfo.loadData
         * discards such an instance. "1,,3,4,5,6" fails at index 1. "1,2,3,4,5," splits to five
         * values because split drops trailing empty strings, so it logs BGCOLOR as missing and
         * returns false.
         */
        private boolean loadData(String data) {
            boolean bRet = false;
            if (data == null || data.isEmpty()) {
                Log.e(TAG, "attribute is invalid");
            } else {
                String[] atrributeValues = data.split(",");
                if (atrributeValues.length >= mAttributeNames.length) {
                    for (int i = 0; i < atrributeValues.length && i < mAttributeNames.length; i++) {
                        String temp = atrributeValues[i];
                        if (temp == null || temp.isEmpty()) {
                            Log.e(TAG, getAttributeName(i) + " is null or empty");
                            return false;
                        } else {
                            if (!setAttributeValue(i, temp)) {
                                return false;
                            }
                            bRet = true;
                        }
                    }
                } else {
                    // Logs each absent name from the first missing position onward, and bRet stays
                    // false.
                    int startIndex = atrributeValues.length;
                    for (int i = startIndex; i < mAttributeNames.length; i++) {
                        Log.e(TAG, getAttributeName(i) + " is null or empty");
                    }
                }
            }
            return bRet;
        }

        private boolean setAttributeValue(int i, String value) {
            int temp;
            boolean bRet = true;
            temp = StringToint(value);
            if ((temp == -1000)) {
                Log.e(TAG, "the format of " + getAttributeName(i) + " is invalid");
                return false;
            }
            // The index maps to a name string and then to the enum constant with the same
            // spelling, so mAttributeNames and AtrributeName must keep identical spellings.
            AtrributeName key = AtrributeName.valueOf(getAttributeName(i));

            switch (key) {
                case CONTENTTYPE:
                    contentType = temp;
                    break;

                case TEXTSIZE:
                    textSize = temp;
                    break;

                case TEXTCOLOR:
                    textColor = temp;
                    break;

                case ALPHA:
                    alpha = temp;
                    break;

                case TYPEFACE:
                    typeface = temp;
                    break;

                case BGCOLOR:
                    bgcolor = temp;
                    break;

                default:
                    break;
            }
            return bRet;
        }

        /**
         * Uses the same order loadData reads, so the defaults give "0,30,16777215,255,1,0".
         */
        @Override
        public String toString() {
            return contentType + "," + textSize + "," + textColor + "," + alpha + "," + typeface
                    + "," + bgcolor;
        }


    }

    /**
     * Joins the id and the parameters with commas: id 2 with ["a","b"] gives "2,a,b", and a null
     * or empty list gives "2".
     */
    private String getMoveType() {
        String moveType = "";
        if (mMoveParam == null || mMoveParam.isEmpty()) {
            moveType += moveTypeId;
            return moveType;
        } else {
            String moveParams = "";
            for (int i = 0; i < mMoveParam.size() - 1; i++) {
                moveParams += mMoveParam.get(i) + ",";
            }
            if (mMoveParam.size() - 1 >= 0) {
                moveParams += mMoveParam.get(mMoveParam.size() - 1);
            }
            if (moveParams.isEmpty()) {
                moveType += moveTypeId;
            } else {
                // same "id,param,..." layout that parseMoveType reads
                moveType += moveTypeId + "," + moveParams;
            }

            return moveType;
        }
    }

    /**
     * Splits on commas; the first part becomes the id and the rest become a new parameter list, so
     * "3,10,20" gives id 3 and ["10","20"]. A string of only commas splits to an empty array and
     * fails. A non-numeric id fails and leaves both the id and the parameter list unchanged.
     */
    private boolean parseMoveType(String moveType) {
        boolean bRet = true;
        boolean bError = false;
        if (moveType == null || moveType.isEmpty()) {
            bRet = false;
            Log.e(TAG, "movetype is null or empty");
        } else {
            String[] values = moveType.split(",");
            if (values.length <= 0) {
                bRet = false;
                Log.e(TAG, "movetype is invalid");
            } else {
                try {
                    moveTypeId = Integer.parseInt(values[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(TAG, "move type id is invalid format");
                    bError = true;
                }

                if(!bError) {
                    List<String> moveParams = new ArrayList<String>();
                    for (int i = 1; i < values.length; i++) {
                        moveParams.add(values[i]);
                    }
                    mMoveParam = moveParams;
                }else{
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * Returns true only when the JSON parses and, if bullet_data is present, it has non-empty
     * content, a parsable move_type, and either no content_attribute or a valid one. time and the
     * four outer ids are optional. Fields are assigned as they are read, so a failure part way
     * leaves earlier fields of this object already changed. When bullet_data is absent, only the
     * outer ids are read and the result is true.
     */
    public boolean loadData(String data) {
        boolean bRet = false;
        if (data == null || data.isEmpty()) {
            return bRet;
        }
        try {
            JSONObject jData = new JSONObject(data);
            if (jData.has(JSON_KEY_BULLET_DATA)) {
                JSONObject jBulletDate = jData.getJSONObject(JSON_KEY_BULLET_DATA);
                if ((jBulletDate != null)) {
                    if (!jBulletDate.has(JSON_KEY_CONTENT)) {
                        return bRet;
                    }
                    this.mContent = jData.getJSONObject(JSON_KEY_BULLET_DATA)
                            .getString(JSON_KEY_CONTENT);
                    if (mContent == null || mContent.isEmpty()) {
                        return bRet;
                    }
                    if(jBulletDate.has(JSON_KEY_MOVE_TYPE)) {
                        String movetype =
                                jData.getJSONObject(JSON_KEY_BULLET_DATA).getString(JSON_KEY_MOVE_TYPE);
                        if(!parseMoveType(movetype)){
                            return bRet;
                        }
                    }else{
                        return bRet;
                    }
                    if(jBulletDate.has(JSON_KEY_TIME)) {
                        this.time =
                                jData.getJSONObject(JSON_KEY_BULLET_DATA).getLong(JSON_KEY_TIME);
                    }
                    if (jBulletDate.has(JSON_KEY_CONTENT_ATTRIBUTE)) {
                        // Parses into a temporary so that a failed attribute string leaves the
                        // current mAttribute in place.
                        Attribute temp = new Attribute();
                        bRet = temp.loadData(
                                jData.getJSONObject(JSON_KEY_BULLET_DATA).getString(JSON_KEY_CONTENT_ATTRIBUTE));
                        if (!bRet) {
                            return bRet;
                        }
                        mAttribute = temp;
                    }
                }
            }
            if (jData.has(JSON_KEY_MEDIA_ID)) {
                this.mMediaId = jData.getString(JSON_KEY_MEDIA_ID);
            }
            if (jData.has(JSON_KEY_MEIDA_CI)) {
                this.mCi = jData.getString(JSON_KEY_MEIDA_CI);
            }
            if (jData.has(JSON_KEY_USER_ID)) {
                this.mUserId = jData.getString(JSON_KEY_USER_ID);
            }
            if (jData.has(JSON_KEY_APP_ID)) {
                this.mAppId = jData.getString(JSON_KEY_APP_ID);
            }
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "load data error :" + e.getMessage());
        }

        return bRet;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAttribute(Attribute attribute) {
        mAttribute = attribute;
    }

    public void setCi(String ci) {
        mCi = ci;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setMediaId(String mediaId) {
        this.mMediaId = mediaId;
    }

    /**
     * Stores the list itself, so later changes to it show up in getMoveType output.
     */
    public void setMoveParam(List<String> params) {
        mMoveParam = params;
    }

    public void setMoveTypeId(int moveTypeId) {
        this.moveTypeId = moveTypeId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Null string fields are omitted, because org.json's put with a null value removes the key. If
     * any put throws, this returns null rather than a partial object, so callers must check for
     * null.
     */
    public JSONObject toJSONObject() {
        JSONObject data = new JSONObject();
        try {
            JSONObject bulletData = new JSONObject();
            if(mAttribute != null) {
                bulletData.put(JSON_KEY_CONTENT_ATTRIBUTE, mAttribute.toString());
            }
            bulletData.put(JSON_KEY_CONTENT, mContent);
            bulletData.put(JSON_KEY_TIME, time);
            bulletData.put(JSON_KEY_MOVE_TYPE, getMoveType());

            data.put(JSON_KEY_MEDIA_ID, mMediaId);
            data.put(JSON_KEY_MEIDA_CI, mCi);
            data.put(JSON_KEY_USER_ID,mUserId);
            data.put(JSON_KEY_BULLET_DATA, bulletData);
            data.put(JSON_KEY_APP_ID, mAppId);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
