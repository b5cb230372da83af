/*
 * A base type whose subclasses each report one integer type code through getType.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

public abstract class DeviceType {
    public abstract int getType();
}
