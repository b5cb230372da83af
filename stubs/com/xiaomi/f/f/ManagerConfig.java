package com.xiaomi.f.f;

/**
 * Stand-in for the phone-number SDK's manager settings: the number of SIM slots.
 */
public final class ManagerConfig {
    private final int simCount;

    public ManagerConfig(int simCount) {
        this.simCount = simCount;
    }

    public int getSimCount() {
        return simCount;
    }
}
