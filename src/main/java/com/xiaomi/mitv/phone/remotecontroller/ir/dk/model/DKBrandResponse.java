/*
 * Models a brand list response. Each Brand carries ids, providers and per-country names, and its
 * afterParse builds a country-to-name table. getDisplayName reads that table to pick a name for
 * the device locale. getDisplayName uses mNames directly, so the response's afterParse has to run
 * before it.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class DKBrandResponse extends BaseResponse {

    public List<Brand> data;

    public static class Brand implements Serializable {
        public int brandid;

        public int priority;

        public String category;

        public String logo;

        public int yellow_id;

        public List<BrandProvider> providers;

        public List<BrandNameInfo> info;

        /**
         * Maps a lowercase country code to a brand name; built only by afterParse.
         */
        private Properties mNames;

        /**
         * Set only through setPhoneticize; getAlpha takes its first letter.
         */
        private String mPhoneticize;

        public Brand() {
            // Empty.
        }

        /**
         * Copies references, so the copy shares providers, info and the names table with brand.
         */
        public Brand(Brand brand) {
            this.brandid = brand.brandid;
            this.priority = brand.priority;
            this.category = brand.category;
            this.logo = brand.logo;
            this.yellow_id = brand.yellow_id;
            this.providers = brand.providers;
            this.info = brand.info;

            this.mNames = brand.mNames;
            this.mPhoneticize = brand.mPhoneticize;
        }

        /**
         * Entries with a null name are skipped, and a later entry for the same country replaces an
         * earlier one. A null info list gives an empty table.
         */
        public void afterParse() {
            mNames = new Properties();
            if (this.info != null) {
                for (BrandNameInfo info : this.info) {
                    if (info.name != null) {
                        mNames.setProperty(info.country.toLowerCase(), info.name);
                    }
                }
            }
        }

        /**
         * Returns the first character uppercased when it is an ASCII letter, e.g. "sony" gives
         * "S". A digit, any other character, or a null or empty value gives "#".
         */
        public String getAlpha() {

            String alpha = "#";
            if (mPhoneticize == null || mPhoneticize.isEmpty()) {
                return alpha;
            }

            char c = mPhoneticize.charAt(0);

            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')
                alpha = String.valueOf(c).toUpperCase(Locale.US);

            return alpha;
        }

        /**
         * A zh locale with country CN reads "cn", other zh locales read "tw", and all others read
         * "en". If that name is empty, it tries en, cn and tw in turn, so zh_TW with only an en
         * name gives the en name. If all are empty, it returns "".
         */
        public String getDisplayName() {

            String name = null;

            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();

            if (language.equalsIgnoreCase("zh")) {
                if (country.equalsIgnoreCase("CN")) {
                    name = mNames.getProperty("cn");

                } else {
                    name = mNames.getProperty("tw");
                }

            } else {
                name = mNames.getProperty("en");
            }

            if (TextUtils.isEmpty(name)) {
                name = mNames.getProperty("en");

                if (TextUtils.isEmpty(name)) {
                    name = mNames.getProperty("cn");
                    if (TextUtils.isEmpty(name)) {
                        name = mNames.getProperty("tw");
                        if (name == null) {
                            name = "";
                        }
                    }
                }
            }

            return name;
        }

        public String getPhoneticize() {
            return mPhoneticize;
        }

        public void setPhoneticize(String phoneticize) {
            mPhoneticize = phoneticize;
        }

        public static class BrandProvider implements Serializable {
            public String type;

            public String id;
        }

        public static class BrandNameInfo implements Serializable {
            public String country;

            public String name;
        }
    }

    @Override
    public void afterParse() {
        if (data != null) {
            for (Brand brand : data) {
                brand.afterParse();
            }
        }
    }
}
