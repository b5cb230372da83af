/*
 * A play-history entry that gives its date, relative-day label and media, and orders entries by
 * date.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.history;

import com.xiaomi.mitv.socialtv.common.net.media.MediaInfo;

public interface HistoryNode extends Comparable<HistoryNode> {

    String getRelativeDay();

    boolean isRelativeDay(String day);

    String getDate();

    String getTimeString();

    MediaInfo getCluster();
}
