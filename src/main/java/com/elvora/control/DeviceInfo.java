/*
 * Read-only view of a device: name, description, label, model and brand strings, an int kind and a
 * Device.DeviceType.
 */
package com.elvora.control;

public abstract interface DeviceInfo {
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getLabel();

    public abstract String getModel();

    public abstract String getBrand();

    public abstract int getKind();

    public abstract Device.DeviceType getDeviceType();
}
