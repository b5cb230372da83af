/*
 * Holds a list of UDTPackageInfo records plus an optional JSON object, and converts them to and
 * from JSON whose PkgInfos key holds an array of records and whose extradata key holds that
 * object. The list is kept by UDTInfos through addItem and getGroup, and each element is read by
 * UDTPackageInfo's CREATOR and written by its toJSONObject, so per-record filtering applies inside
 * the array.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import com.xiaomi.mitv.socialtv.common.udt.channel.message.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UDTPackageInfos extends UDTInfos<UDTPackageInfo> 
implements JsonSerializable{

    public static final String TAG = "PkgInfos";
    public static final String EXTRA_DATA = "extradata";

    /**
     * Stays null unless set, and while null toJSONObject leaves out extradata.
     */
    private JSONObject mExtraData;
    
    public UDTPackageInfos() {
        
    }

    public static final StringDeserializer<UDTPackageInfos> CREATOR = new StringDeserializer<UDTPackageInfos>() {

        @Override
        public UDTPackageInfos fromJSONObject(JSONObject o) {
            if (o == null) {
                return null;
            }
            try {
                UDTPackageInfos infos = new UDTPackageInfos();
                
                // TAG doubles as the JSON key of the array, so it ties this class to the wire
                // format.
                if(!o.isNull(TAG)) {
                    JSONArray appsArray = o.getJSONArray(TAG);
                    if (appsArray != null) {
                        for (int i = 0; i < appsArray.length(); i++) {
                            JSONObject jsonObject = appsArray.getJSONObject(i);
                            // Elements that parse to null are skipped, but a non-object element
                            // makes getJSONObject throw and the whole parse returns null.
                            UDTPackageInfo item = UDTPackageInfo.CREATOR.fromJSONObject(jsonObject);
                            if (item != null) {
                                infos.addItem(item);
                            }
                        }
                    }
                }
                if (!o.isNull(EXTRA_DATA)) {
                    infos.setExtraData(o.getJSONObject(EXTRA_DATA));
                }
                return infos;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public UDTPackageInfos fromJSONString(String s) {
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    return fromJSONObject(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }
    };

    public JSONObject getExtraData() {
        return mExtraData;
    }

    public void setExtraData(JSONObject extraData) {
        mExtraData = extraData;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONArray array = new JSONArray();
        // Null items are left out rather than written as JSON null.
        for (UDTPackageInfo item : getGroup()) {
            if (item != null) {
                array.put(item.toJSONObject());
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put(TAG, array);
            if (mExtraData != null) {
                object.put(EXTRA_DATA, mExtraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    } 
    
}
