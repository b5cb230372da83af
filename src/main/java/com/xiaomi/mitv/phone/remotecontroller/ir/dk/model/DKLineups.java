/*
 * Parses a lineup list from a response shaped as data.data, with two pruning options read from
 * data, and writes it back to JSON. DKLineups.valueOf builds each entry with DKLineup.valueOf and
 * drops the entries that fail. The list can be sorted in place by display name, read by index with
 * bounds checks, and written out with fewer fields than it reads.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DKLineups {
    public static final String TAG = "DKLineups";

    public static class DKLineup {
        private String mLineup;
        private String mCNName;
        private String mSp;
        /**
         * valueOf never sets this; only setPhoneticize fills it, for getAlpha to read.
         */
        private String mPhoneticize;
        private int mDeviceType = DKDeviceType.DK_DEVICE_TYPE_STB;
        private String mVendorName;
        private List<String> mMatchIds = new ArrayList<String>();
        private int mTPBrandId;

        public DKLineup(String lineup) {
            mLineup = lineup;
        }

        /**
         * Returns null for a null object, or when "_id" is missing or any read throws. isNull is
         * also true for absent keys, so missing optional fields are simply skipped.
         */
        public static DKLineup valueOf(JSONObject jsonObject) {
            DKLineup lineup = null;
            if (jsonObject != null) {
                try {
                    lineup = new DKLineup(jsonObject.getString("_id"));
                    if (!jsonObject.isNull("name"))
                        lineup.setCNName(jsonObject.getString("name"));

                    if (!jsonObject.isNull("sp"))
                        lineup.setSp(jsonObject.getString("sp"));

                    if (!jsonObject.isNull("type"))
                        lineup.setType(jsonObject.getInt("type"));

                    if (!jsonObject.isNull("matchs")) {
                        JSONArray matches = jsonObject.getJSONArray("matchs");
                        JSONObject matcheSub;
                        // Every match id is appended, while each non-null vendor overwrites the
                        // one before, so the last vendor in the array is kept.
                        for (int i = 0; i < matches.length(); i++) {
                            matcheSub = matches.getJSONObject(i);
                            if (!matcheSub.isNull("_id"))
                                lineup.addMatchId(matcheSub.getString("_id"));
                            if (!matcheSub.isNull("vendor")) {
                                lineup.setVendorName(matcheSub.getString("vendor"));
                            }
                        }
                    }

                    if (!jsonObject.isNull("s_tpbrand")) {
                        lineup.setTPBrandId(jsonObject.getInt("s_tpbrand"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    lineup = null;
                }
            }
            return lineup;
        }

        public void addMatchId(String matchId) {
            mMatchIds.add(matchId);
        }

        /**
         * Gives the index letter for the phonetic name: an ASCII first letter, upper-cased, or
         * else #. For example beijing gives B, and 3d or an empty name gives #.
         */
        public String getAlpha() {
            if (mPhoneticize == null || mPhoneticize.isEmpty())
                return "#";

            char c = mPhoneticize.charAt(0);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
                return String.valueOf(c).toUpperCase(Locale.US);

            return "#";
        }

        public String getCNName() {
            return mCNName;
        }

        public int getDeviceType() {
            return mDeviceType;
        }

        /**
         * Writes an empty string into the field itself in place of null, so the comparator in sort
         * never sees null.
         */
        public String getDisplayName() {
            if (mCNName == null)
                mCNName = "";

            return mCNName;
        }

        public String getLineup() {
            return mLineup;
        }

        public List<String> getMatchIds() {
            return mMatchIds;
        }

        public String getPhoneticize() {
            return mPhoneticize;
        }

        public String getSp() {
            return mSp;
        }

        public int getTPBrandId() {
            return mTPBrandId;
        }

        public String getVendorName() {
            return mVendorName;
        }

        public void setCNName(String name) {
            mCNName = name;
        }

        public void setPhoneticize(String name) {
            mPhoneticize = name;
        }

        public void setSp(String sp) {
            mSp = sp;
        }

        public void setTPBrandId(int tpbrandid) {
            mTPBrandId = tpbrandid;
        }

        /**
         * 0 selects STB and 1 IPTV; any other value keeps the current type, which starts as STB.
         */
        public void setType(int type) {
            if (type == 0)
                mDeviceType = DKDeviceType.DK_DEVICE_TYPE_STB;
            else if (type == 1)
                mDeviceType = DKDeviceType.DK_DEVICE_TYPE_IPTV;
        }

        public void setVendorName(String vendorName) {
            mVendorName = vendorName;
        }

        /**
         * Writes only lineup id, sp, name and s_tpbrand, leaving out match ids, type, vendor and
         * the phonetic name. JSONObject.put with a null sp removes the key instead of storing
         * null.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lineup", mLineup);
                jsonObject.put("sp", mSp);
                if (mCNName != null)
                    jsonObject.put("name", mCNName);
                jsonObject.put("s_tpbrand", mTPBrandId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public String toString() {
            return toJSONObject().toString();
        }
    }

    private List<DKLineup> mLineups;
    private int mSTBPrunOption = 0;
    private int mIpTVPrunOption = 0;

    private DKLineups(List<DKLineup> lineups, int stbPrunOption, int iptvPrunning) {
        mLineups = lineups;
        mSTBPrunOption = stbPrunOption;
        mIpTVPrunOption = iptvPrunning;
    }

    /**
     * Returns null when the object, data or the inner data array is absent, or when a
     * JSONException is thrown; a failing lineup only drops that lineup. tv_prunning is stored as
     * the STB option.
     */
    public static DKLineups valueOf(JSONObject jsonObj) {
        DKLineups lineups = null;
        try {
            if (jsonObj != null) {
                if (!jsonObj.isNull("data")) {
                    JSONObject data = jsonObj.getJSONObject("data");
                    int stbPrunOption = 0;
                    int ipTVPrunOption = 0;
                    if (!data.isNull("tv_prunning"))
                        stbPrunOption = data.getInt("tv_prunning");

                    if (!data.isNull("iptv_prunning"))
                        ipTVPrunOption = data.getInt("iptv_prunning");

                    if (!data.isNull("data")) {
                        JSONArray array = data.getJSONArray("data");
                        List<DKLineup> lineupList = new ArrayList<DKLineup>();
                        for (int i = 0; i < array.length(); i++) {
                            DKLineup lineup = DKLineup.valueOf(array.getJSONObject(i));
                            if (lineup != null)
                                lineupList.add(lineup);
                        }
                        lineups = new DKLineups(lineupList, stbPrunOption, ipTVPrunOption);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lineups;
    }

    public int getIpTVPrunOption() {
        return mIpTVPrunOption;
    }

    public List<DKLineup> getLineups() {
        return mLineups;
    }

    /**
     * Bounds are checked against getSize, so with a null list (size -1) every index gives null.
     */
    public DKLineup getOperator(int index) {
        if (index < 0 || index >= getSize())
            return null;

        return mLineups.get(index);
    }

    public int getSTBPrunOption() {
        return mSTBPrunOption;
    }

    /**
     * -1 tells a null list apart from an empty one.
     */
    public int getSize() {
        return mLineups == null ? -1 : mLineups.size();
    }

    /**
     * Sorts the list in place, ignoring case, so the list from getLineups shows the new order.
     */
    public void sort() {
        if (mLineups != null) {
            Collections.sort(mLineups, new Comparator<DKLineup>() {
                @Override
                public int compare(DKLineup lhs, DKLineup rhs) {
                    return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                }
            });
        }
    }

    /**
     * Leaves out the data key when the list is null or empty, and skips null entries.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        if (getSize() > 0) {
            JSONArray array = new JSONArray();
            for (DKLineup lineup : mLineups) {
                if (lineup != null) {
                    array.put(lineup.toJSONObject());
                }
            }
            try {
                jsonObj.put("data", array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonObj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
