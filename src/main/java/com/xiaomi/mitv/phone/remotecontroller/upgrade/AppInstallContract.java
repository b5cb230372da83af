/*
 * Names the content authority, URI and column constants for the single appinstall table that
 * AppInstallProvider serves and AppInstallDbHelper creates.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class AppInstallContract {
  public static final String AUTHORITY = "com.xiaomi.mitv.phone.remotecontroller.upgrade.AppInstallProvider";

  public static final class AppInstallColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
        + "appinstall");
    public static final String INSTALL_FLAG = "installflag";
    public static final String TABLE_NAME = "appinstall";
  }
}
