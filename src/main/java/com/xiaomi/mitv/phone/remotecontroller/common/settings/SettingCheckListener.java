package com.xiaomi.mitv.phone.remotecontroller.common.settings;

/** Gets the state a setting's switch ends in once the user has answered its confirmation. */
public interface SettingCheckListener {
    void onCheckedChanged(boolean checked);
}
