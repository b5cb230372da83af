/*
 * Turns a brand-list JSON object into DKBrand entries and writes them back out as JSON.
 * DKBrandsBak.valueOf walks the "data" array and hands each element to DKBrand.valueOf. That
 * method reads the brand id, the localized names, and the provider entries filtered by
 * VendorCommon.SUPPORTED_VENDORS. Brands left with no provider are dropped. The toJSONObject
 * methods nest the same way in reverse, but they write flat name keys and only part of the fields,
 * so a round trip keeps less than an in-memory brand holds.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DKBrandsBak {
    public static final String TAG = "DKBrands";

    /**
     * These keys drive both parsing in the valueOf methods and output in the toJSONObject methods,
     * so renaming one changes whether stored output can be read back.
     */
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_ID = "brandid";
    private static final String JSON_KEY_NAME = "name";
    private static final String JSON_KEY_LINEUP_ID = "lineup";
    private static final String JSON_KEY_COUNTRY = "country";
    private static final String JSON_KEY_CN_NAME = "cnName";
    private static final String JSON_KEY_CN_TRD_NAME = "cnTrdName";
    private static final String JSON_KEY_EN_NAME = "enName";
    private static final String JSON_KEY_ICON_URL = "logo";
    private static final String JSON_YELLOW_ID = "yellow_id";
    private static final String JSON_CATEGORY = "category";
    private static final String JSON_KEY_VENDORS = "providers";
    private static final String JSON_KEY_VENDOR_TYPE = "type";
    private static final String JSON_KEY_VENDOR_BRAND_ID = "id";
    private static final String JSON_KEY_INFO = "info";
    private static final String JSON_KEY_PRIORITY = "priority";

    /**
     * Pairs a vendor code (JSON "type") with the id that vendor uses for this brand (JSON "id").
     */
    public static class VendorBrand {
        private final String mId;
        private final String mName;

        /**
         * Returns null unless both keys are present and non-null. A JSONException is printed and
         * leaves the affected field null, which also yields null. DKBrand.valueOf builds its
         * VendorBrand entries directly rather than through this method.
         */
        public static VendorBrand valueOf(JSONObject json) {
            VendorBrand vendorBrand = null;
            String id = null;
            String name = null;
            try {
                if(!json.isNull(JSON_KEY_VENDOR_BRAND_ID)) {
                    id = json.getString(JSON_KEY_VENDOR_BRAND_ID);
                }

                if(!json.isNull(JSON_KEY_VENDOR_TYPE)) {
                    name = json.getString(JSON_KEY_VENDOR_TYPE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(id != null && name != null)
            {
                vendorBrand = new VendorBrand(name, id);
            }
            return vendorBrand;
        }

        /**
         * Parameters are name then id, the reverse of the field order and of the reads in valueOf.
         * Swapping the arguments silently stores the vendor code as the id.
         */
        public VendorBrand(String name, String id) {
            this.mId = id;
            this.mName = name;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        /**
         * Writes the same two keys valueOf reads. With both fields non-null,
         * valueOf(toJSONObject()) rebuilds the same pair. JSONObject.put with a null value leaves
         * the key out, so valueOf would then return null.
         */
        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();

            try {
                obj.put(JSON_KEY_VENDOR_BRAND_ID, mId);
                obj.put(JSON_KEY_VENDOR_TYPE, mName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return obj;
        }
    }

    public static class DKBrand {
        public static final int DK_BRAND_MI = -1;

        private final int mId;

        /**
         * A yellow id of -1 means none, and toJSONObject omits it. Names start as "" so
         * getDisplayName returns an empty string rather than null for a brand that never received
         * a name.
         */
        private int mYellowId = -1;
        private String mCNName = "";
        private String mCNTrdName = "";
        private String mENName = "";
        private String mIcon;
        private int mIconRes;
        private int mRank = Integer.MAX_VALUE;
        private int mPriority = -1;
        private int mLineup = -1;
        private String mCategory;
        private String mPhoneticize; // 拼音

        private List<VendorBrand> mVendorBrands = new ArrayList<VendorBrand>();

        /**
         * The brand id is required. If "brandid" is missing or not an int, getInt throws and the
         * catch below returns null for the whole brand. When "info" is present, its per-country
         * names are used and the flat cnName, cnTrdName and enName keys are ignored entirely.
         */
        public static DKBrand valueOf(JSONObject json) {
            DKBrand brand = null;

            if (json == null) {
                return null;
            }

            try {
                int id;
                id  = json.getInt(JSON_KEY_ID);

                brand = new DKBrand(id);
                 if (!json.isNull(JSON_KEY_INFO)) {
                     JSONArray infoArray = json.getJSONArray(JSON_KEY_INFO);
                     // Each entry's country picks a name slot. CN or ZH sets the simplified name,
                     // TW, HK or MO sets the traditional name, and any other code sets the English
                     // name. For example,
                     // [{country:"HK",name:"A"},{country:"US",name:"B"},{country:"FR",name:"C"}]
                     // ends with traditional "A" and English "C", because later entries overwrite
                     // earlier ones in the same slot. Entries lacking a country or a name are
                     // skipped.
                     for (int k = 0; k < infoArray.length(); k++) {
                         // A non-object element throws ClassCastException, which this method does
                         // not catch. DKBrandsBak.valueOf catches it as an Exception and returns
                         // null for the whole list.
                         JSONObject object =  (JSONObject)infoArray.get(k);
                         if (object.isNull(JSON_KEY_COUNTRY)) {
                             continue;
                         }
                         String country = object.getString(JSON_KEY_COUNTRY);
                         if (object.isNull(JSON_KEY_NAME)) {
                             continue;
                         }

                         String brandName = object.getString(JSON_KEY_NAME);
                         if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("ZH")) {
                             brand.setCNName(brandName);
                         } else if(country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || country.equalsIgnoreCase("MO")) {
                             brand.setCNTrdName(brandName);
                         } else {
                             brand.setENName(brandName);
                         }
                     }
                 } else {
                    // 中文名称
                    if (!json.isNull(JSON_KEY_CN_NAME)) {
                        brand.setCNName(json.getString(JSON_KEY_CN_NAME));
                    }

                    if (!json.isNull(JSON_KEY_CN_TRD_NAME)) {
                        brand.setCNTrdName(json.getString(JSON_KEY_CN_TRD_NAME));
                    }

                    // 英文名称
                    if (!json.isNull(JSON_KEY_EN_NAME)) {
                        brand.setENName(json.getString(JSON_KEY_EN_NAME));
                    }
                }
                // 所有的provider
                if (!json.isNull(JSON_KEY_VENDORS))
                {
                    // An element that is not an object makes getJSONObject throw, which discards
                    // the whole brand. Entries missing "type" or "id", or whose type is not in
                    // SUPPORTED_VENDORS, are silently skipped. A brand can thus parse with an
                    // empty provider list, which DKBrandsBak.valueOf then filters out.
                    JSONArray jsonObjs = json.getJSONArray(JSON_KEY_VENDORS);
                    brand.clearVendorBrands();
                    for (int i=0; i<jsonObjs.length(); i++)
                    {
                        JSONObject obj = jsonObjs.getJSONObject(i);
                        if((null!=obj)&&(!obj.isNull(JSON_KEY_VENDOR_TYPE))&&(!obj.isNull(JSON_KEY_VENDOR_BRAND_ID)))
                        {
                            String vendorName = obj.getString(JSON_KEY_VENDOR_TYPE);
                            String vendorId = obj.getString(JSON_KEY_VENDOR_BRAND_ID);

                            // 只加入支持的vendor
                            if (VendorCommon.SUPPORTED_VENDORS.contains(vendorName))
                            {
                                brand.addVendorBrand(new VendorBrand(vendorName, vendorId));
                            }
                        }
                    }
                }

                // 厂商黄页id
                if (!json.isNull(JSON_YELLOW_ID)) {
                    // A yellow_id, category, priority or logo value that cannot be read as the
                    // requested type throws. The catch below then nulls the whole brand, not just
                    // this field.
                    brand.setYellowId(json.getInt(JSON_YELLOW_ID));
                }

                if (!json.isNull(JSON_CATEGORY)) {
                    brand.setCategory(json.getString(JSON_CATEGORY));
                }

                if (!json.isNull(JSON_KEY_PRIORITY)) {
                    brand.setPriority(json.getInt(JSON_KEY_PRIORITY));
                }

                if (!json.isNull(JSON_KEY_ICON_URL)) {
                    brand.setIcon(json.getString(JSON_KEY_ICON_URL));
                }


            } catch (JSONException e) {
                e.printStackTrace();
                brand = null;
            }
            return brand;
        }

        /**
         * Returns the uppercase first letter of the phonetic name, or "#" when that is null, empty
         * or starts with anything but an ASCII letter. For example, "abc" gives "A" and "3d" gives
         * "#".
         */
        public String getAlpha() { // 获取前缀
            String result = "#";
            if (mPhoneticize == null || mPhoneticize.isEmpty()) {
                return result;
            }

            char ch = mPhoneticize.charAt(0);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                result = String.valueOf(ch).toUpperCase(Locale.ROOT);
            }

            return result;
        }

        public String getPhoneticize() {
            return mPhoneticize;
        }

        public void setPhoneticize(String name) {
            this.mPhoneticize = name;
        }

        public void setCNName(String name) {
            this.mCNName = name;
        }

        public void setCNTrdName(String name) {
            this.mCNTrdName = name;
        }

        public String getCNName() {
            return this.mCNName;
        }

        public String getCNTrdName() {
            return this.mCNTrdName;
        }

        /**
         * Chosen by the default Locale. Chinese with country CN uses the simplified name, Chinese
         * with any other country (including none) uses the traditional name, and every other
         * language uses the English name. There is no fallback when the chosen name is empty.
         */
        public String getDisplayName() { // 显示名称
            String name;
            String lang = Locale.getDefault().getLanguage();
            if (lang.equalsIgnoreCase("zh")) {
                String country = Locale.getDefault().getCountry();
                if (country.equalsIgnoreCase("CN")) {
                    name = getCNName();
                } else {
                    name = getCNTrdName();
                }
            } else {
                name = getENName();
            }
            return name;
        }

        public void setYellowId(int id) {
            this.mYellowId = id;
        }

        public int getYellowId() {
            return mYellowId;
        }

        public int getId() {
            return mId;
        }

        public int getLineup() {
            return mLineup;
        }

        public void setLineup(int lineup) {
            this.mLineup = lineup;
        }

        public void setENName(String name) {
            this.mENName = name;
        }

        public String getENName() {
            return this.mENName;
        }

        public void setIcon(String url) {
            this.mIcon = url;
        }

        public String getIcon() {
            return this.mIcon;
        }

        public void setIconRes(int res) {
            this.mIconRes = res;
        }

        public int getIconRes() {
            return this.mIconRes;
        }

        public void setRank(int rank) {
            this.mRank = rank;
        }

        public int getRank() {
            return this.mRank;
        }

        public int getPriority() {
            return mPriority;
        }

        public void setPriority(int priority) {
            this.mPriority = priority;
        }

        public List<VendorBrand> getVendorBrands() {
            return mVendorBrands;
        }

        private void addVendorBrand(VendorBrand brand) {
            mVendorBrands.add(brand);
        }

        private void clearVendorBrands() {
            mVendorBrands.clear();
        }

        public void setCategory(String category) {
            mCategory = category;
        }

        public String getCategory() {
            return mCategory;
        }

        /**
         * Writes names under the flat cnName, cnTrdName and enName keys, never as an "info" array,
         * so reading the output back takes the flat-key branch of valueOf. Lineup, rank, icon
         * resource and phonetic name are not written and reset to their defaults on re-parse.
         */
        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();

            try {
                obj.put(JSON_KEY_ID, mId);

                if (mCNName != null) {
                    obj.put(JSON_KEY_CN_NAME, mCNName);
                }

                if (mCNTrdName != null) {
                    obj.put(JSON_KEY_CN_TRD_NAME, mCNTrdName);
                }

                if (mENName != null) {
                    obj.put(JSON_KEY_EN_NAME, mENName);
                }

                if (mIcon != null) {
                    obj.put(JSON_KEY_ICON_URL, mIcon);
                }

                if(mYellowId != -1)
                {
                    obj.put(JSON_YELLOW_ID, mYellowId);
                }

                if(mCategory != null)
                {
                    obj.put(JSON_CATEGORY, mCategory);
                }

                // Priority is always written. The default -1 therefore round-trips as -1, the same
                // value valueOf leaves when the key is absent.
                obj.put(JSON_KEY_PRIORITY , mPriority);

                JSONArray array = new JSONArray();
                Iterator<VendorBrand> vendorBrandIter = mVendorBrands.iterator();
                while(vendorBrandIter.hasNext())
                {
                    VendorBrand vendorBrand = vendorBrandIter.next();
                    if(vendorBrand != null)
                    {
                        array.put(vendorBrand.toJSONObject());
                    }
                }

                try {
                    obj.put(JSON_KEY_VENDORS , array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return obj;

        }

        @Override
        public String toString() {
            return toJSONObject().toString();
        }

        public DKBrand(int id) {
            this.mId = id;
        }

        /**
         * Copies every scalar field and the phonetic name. The provider list is not copied, so the
         * new brand starts with its own empty list.
         */
        public DKBrand(DKBrand argumentBrand) {
            mId = argumentBrand.getId();
            setCategory(argumentBrand.getCategory());
            setPriority(argumentBrand.getPriority());
            setCNName(argumentBrand.getCNName());
            setCNTrdName(argumentBrand.getCNTrdName());
            setENName(argumentBrand.getENName());
            setIcon(argumentBrand.getIcon());
            setIconRes(argumentBrand.getIconRes());
            setLineup(argumentBrand.getLineup());
            setRank(argumentBrand.getRank());
            setYellowId(argumentBrand.getYellowId());
            setPhoneticize(argumentBrand.getPhoneticize());
        }
    }

    /**
     * Only set from valueOf, which always passes a non-null list.
     */
    private List<DKBrand> mBrands;

    private DKBrandsBak(List<DKBrand> brands) {
        this.mBrands = brands;
    }

    /**
     * Returns null for null input, a missing or null "data" key, or any exception while parsing,
     * including a non-object element in "data". Otherwise it returns a list that may be empty.
     */
    public static DKBrandsBak valueOf(JSONObject json) {
        DKBrandsBak brands = null;

        if (json == null) {
            return null;
        }

        try {
            if (!json.isNull(JSON_KEY_DATA)) {

                JSONArray brandArray = json.getJSONArray(JSON_KEY_DATA);
                List<DKBrand> list = new ArrayList<DKBrand>();
                for (int i = 0; i < brandArray.length(); i++) {
                    DKBrand brand = DKBrand.valueOf(brandArray.getJSONObject(i));
                    // Keeps only brands that parsed and have at least one supported provider. For
                    // example, a brand whose only provider type is absent from SUPPORTED_VENDORS
                    // is dropped here.
                    if(brand != null && brand.getVendorBrands().size()>0) {
                        list.add(brand);
                    }
                }

                brands = new DKBrandsBak(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return brands;
    }

    /**
     * Out-of-range positions, negative ones included, return null instead of throwing.
     */
    public DKBrand getBrand(int pos) {
        return (pos >= 0 && pos < getSize()) ? mBrands.get(pos) : null;
    }

    public List<DKBrand> getBrands() {
        return mBrands;
    }

    public int getSize() {
        // Returns -1 when there is no list, so callers comparing against 0 treat that case like an
        // empty one.
        return mBrands == null ? -1 :	mBrands.size();
    }

    /**
     * Returns an empty object with no "data" key when there are no brands. Passing that back to
     * valueOf yields null, not an empty list.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();

        if (getSize() > 0) {
            JSONArray brandArray = new JSONArray();
            Iterator<DKBrand> iter = mBrands.iterator();
            while (iter.hasNext()) {
                DKBrand brand = iter.next();
                if (brand != null) {
                    brandArray.put(brand.toJSONObject());
                }
            }

            try {
                obj.put(JSON_KEY_DATA , brandArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
