/*
 * Declares one public host name constant in a final class that cannot be subclassed.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

public final class AppConstants {

  public static final String HOST = "www.mediahub.example";
}
