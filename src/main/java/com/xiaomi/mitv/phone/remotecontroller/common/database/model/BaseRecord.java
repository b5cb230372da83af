/*
 * A serializable record holding a level, a timestamp, a retry count, an active flag and an open
 * count. All fields are public, so callers read and write them directly. The accessors are private
 * and reachable only from inside this class.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import java.io.Serializable;

/**
 * 描述存储的记录信息
 */
public class BaseRecord implements Serializable {

    /**
     * 等级
     */
    public int level;
    /**
     * Starts at 0 and is never changed inside this class.
     */
    public long timestamp = 0; // 时间戳
    public int retries = 0; // 重试次数
    public boolean active = false;
    public int openCount = 0; // times the remote screen was opened

    private int getLevel() {
        return level;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private long getTimestamp() {
        return timestamp;
    }

    private void setRetries(int retries) {
        this.retries = retries;
    }

    private int getRetries() {
        return retries;
    }

    private boolean isActive() {
        return active;
    }

}
