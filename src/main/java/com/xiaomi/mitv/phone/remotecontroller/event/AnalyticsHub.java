package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

/** The counters of the account and home actions that Analytics2 keeps, and the dispatch entry. */
public final class AnalyticsHub {
    public static final Counters counters = new Counters();

    private AnalyticsHub() {
    }

    public static void dispatch(StatisticsEvent event) {
        Analytics2.dispatch(event);
    }

    public static final class Counters {
        public int loginCount;
        public int logoutCount;
        public int loginMiSystemCount;
        public int loginMiLocalCount;
        public int loginMiLocalFailCount;
        public int loginMiSystemFailCount;
        public int loginWechatCount;
        public int loginWechatFailCount;
        public int inputModeCount;
        public int deviceHomeCount;
        public int channelHistoryCount;
        public int favoriteCount;
        public int deviceRoomCount;
    }
}
