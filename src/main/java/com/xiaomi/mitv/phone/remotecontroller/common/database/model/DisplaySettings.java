/*
 * A serializable record of display settings for one item: title, enabled flag, text size, priority
 * and position, all layered on BaseRecord's fields. Callers read and write the public fields
 * directly. The text size is clamped only when getLevel is called.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * 描述存储的记录信息
 */
public class DisplaySettings extends BaseRecord {

    public String title;
    /**
     * New settings start enabled at text size 16, priority 0 and position -1 until a caller
     * assigns them.
     */
    public boolean enabled = true;
    public int textSize = 16;
    public int priority = 0;
    public int position = -1;

    private void setPosition(int position) {
        this.position = position;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private int getPosition() {
        return position;
    }

    private void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private int getPriority() {
        return priority;
    }

    private String getTitle() {
        return title;
    }

    // 将 textSize 限制在 16 到 30 之间并返回
    public final int getLevel() {
        if (textSize < 16) {
            textSize = 16;
        } else if (textSize > 30) {
            textSize = 30;
        }

        return textSize;
    }
}
