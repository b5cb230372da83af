/*
 * Holds the permission name string used for receiving push messages.
 */
package com.evlerio.phone.remotecontroller;

public final class Permissions {
    public static final class MiPushPermission {
        public static final String MIPUSH_RECEIVE = "com.evlerio.phone.remotecontroller.permission.MIPUSH_RECEIVE";
    }
}
