package com.xiaomi.mitv.socialtv.common.net.item;

/**
 * One hot-search entry: a video (DataItemInfo) or an app (AppItemInfo).
 */
public abstract class ItemInfo {
}
