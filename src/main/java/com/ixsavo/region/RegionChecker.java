/*
 * Keeps a static region flag, 1 for allowed and 0 for forbidden, which refreshRegion recomputes
 * from the app vendor string and the default locale's country.
 */
package com.ixsavo.region;

import com.hzy.tvmao.AppEnv;

import java.util.Locale;

public final class RegionChecker {

    /**
     * This starts at 1, so isRegionAllowed reports true until refreshRegion runs.
     */
    public static int region = 1;


    /**
     *
     * @return 刷新成功返回true。
     */
    public static boolean refreshRegion() {
        updateRegionFlag();
        return true;
    }


    /**
     * Determine whether the region is allowed. 1=allow, 0=forbidden
     * @return true if the region is allowed.
     */
    public static boolean isRegionAllowed() {
        return (region == 1);
    }

    private static  void updateRegionFlag() {
        // Only vendors whose name contains the fixed substring are restricted: for them, a country
        // other than CN, compared ignoring case, sets 0. Every other vendor gets 1.
        if(AppEnv.vendor.contains("xiaomi")) {
            Locale aLocale = Locale.getDefault();
            String country = aLocale.getCountry();
            if(!("CN".equalsIgnoreCase(country))) {
                region = 0;
            } else {
                region = 1;
            }
        } else {
            region = 1;
        }
        new StringBuilder().append("st=").append(region);
    }
}
