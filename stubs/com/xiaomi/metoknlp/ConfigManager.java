package com.xiaomi.metoknlp;

import android.content.SharedPreferences;

/**
 * Stand-in for the location SDK's settings: the preferences its host hands in (the reporting
 * switch "m_e" and the server base "m_s_u"). Without preferences, reporting is off.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public SharedPreferences preferences;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return preferences != null && preferences.getBoolean("m_e", false);
    }
}
