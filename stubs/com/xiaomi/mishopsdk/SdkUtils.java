/* Stand-in for the outside shop SDK's plug-in loader: plain, no shop pages behind it. The shop page is a text view
 * that names the page's address, made in the host activity of the LocalActivityManager. */
package com.xiaomi.mishopsdk;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

public final class SdkUtils {
    public static View createViewOfPluginActivity(LocalActivityManager manager, Uri uri) throws Exception {
        Field parent = LocalActivityManager.class.getDeclaredField("mParent");
        parent.setAccessible(true);
        return pageView((Activity) parent.get(manager), uri);
    }

    static TextView pageView(Context context, Uri uri) {
        TextView page = new TextView(context);
        page.setText("shop: " + uri);
        return page;
    }
}
