/* Stand-in for the landing-page SDK's package status (see LandingPageProxy). Called members only. */
package com.miui.msa.api.landingPage;

public enum AppStatus {
    UNINSTALLED,
    INSTALLED
}
