/* Stand-in for the system ad solution's landing-page AIDL listener of the first service version (downloads started
 * through LandingPageManager or LandingPageProxyForOldOperation). Called members only. */
package com.miui.systemAdSolution.landingPage;

import android.os.IInterface;

public interface ILandingPageListener extends IInterface {
}
