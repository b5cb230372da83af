/*
 * Wraps a DeviceInfo pattern with a label; getType reports 2 when the pattern's own type is 2 and
 * 1 for every other value.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.xiaomi.mitv.phone.remotecontroller.peel.SetupInfo.DeviceInfo;

public final class PatternDevice extends DeviceType {
    public final DeviceInfo pattern;
    public final String label;

    public PatternDevice(final DeviceInfo info, final String value) {
        pattern = info;
        label = value;
    }

    private DeviceInfo getPattern() {
        return pattern;
    }

    private String getLabel() {
        return label;
    }

    @Override
    public final int getType() {
        return pattern.type != 2 ? 1 : 2;
    }
}
