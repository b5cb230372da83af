/*
 * Finds the name of an installed package that starts with a fixed prefix and caches it in static
 * fields. The first call to getQuickSetPackage scans installed packages, stores the first match in
 * resolvedPackage and copies it into cachedPackage; later calls return the cache without scanning.
 * If no package matches, or the scan throws, the fixed prefix itself is cached.
 */
package com.ixsavo.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public final class QuickSetPackages {
    protected static final String QUICKSET_PACKAGE = "com.elvora.lg.quicksetsdk";
    protected static final String CONTROL_SERVICE = "com.elvora.control.Service";

    private static String resolvedPackage = QUICKSET_PACKAGE;
    /**
     * Null means no lookup has run yet. Once set, it is never cleared, so package changes made
     * later are not picked up.
     */
    private static String cachedPackage = null;

    private static String getControlServiceName() {return CONTROL_SERVICE;}

    protected static String getQuickSetPackage(Context context) {
        String result = "";

        if (cachedPackage != null) {
            result = cachedPackage;
        } else	{

            // This function will try setting "resolvedPackage" 
            // to some sdk connectable

            boolean foundPackage = findQuickSetPackage(context);

            if (foundPackage) {
                // the search ran without error; use resolvedPackage
                cachedPackage = resolvedPackage;
            } else {
                // the search failed
                // use the compile time value
                cachedPackage = QUICKSET_PACKAGE;
            }

            result = cachedPackage;
        }

        return result;
    }

    private static boolean findQuickSetPackage(Context context) {
        // Finds a quickset sdk package.
        // Returns true unless the lookup throws.

        boolean result = false;
        PackageManager pm = context.getPackageManager();

        try {
            if (pm != null) {

                List<PackageInfo> l
                        = pm.getInstalledPackages(PackageManager.GET_SERVICES);

                if (l != null) {
                    // Search for package
                    Iterator<PackageInfo> iter = l.iterator();
                    while(iter.hasNext()) {
                        PackageInfo pi = iter.next();

                        // This takes the first package, in the order the list returns, whose name
                        // starts with the prefix. A name equal to the prefix also counts, as does
                        // one with extra text after it.
                        if (pi.packageName.startsWith(QUICKSET_PACKAGE)) {
                            resolvedPackage = pi.packageName;
                            break;
                        }
                    }
                }
            }
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

}
