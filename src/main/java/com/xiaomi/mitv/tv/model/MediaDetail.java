/*
 * Plain data holder for one media item's poster URL and integer midtype.
 */
package com.xiaomi.mitv.tv.model;

public class MediaDetail {
    public String posterurl;
    public int midtype;
}
