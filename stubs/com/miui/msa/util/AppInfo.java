/* Stand-in for the landing-page SDK's helper that names the package of the system ad service (a system app that is
 * not installed here, so no service of that package resolves). Called members only. */
package com.miui.msa.util;

import android.content.Context;

public final class AppInfo {
    private static final String SERVICE_PACKAGE = "com.miui.systemAdSolution";

    private AppInfo() {
    }

    public static String getServicePackageName(Context context) {
        return SERVICE_PACKAGE;
    }
}
