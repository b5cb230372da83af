/* Stand-in for the activity that the outside shop SDK declares for its links (mishopsdk:// pages and its http pages,
 * opened inside the host app): it shows the requested page as the SDK's plug-in view does. */
package com.xiaomi.mishopsdk;

import android.app.Activity;
import android.os.Bundle;

public class ShopPageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.pageView(this, getIntent().getData()));
    }
}
