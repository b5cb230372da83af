package com.hzy.tvmao.model.legacy.api.data;

/** Stand-in for the Kookong IR SDK's manual channel-match data (vendor SDK, not served): one channel each. */
public class ManualMatchData {
    public static class Ch {
        public int cid;
        public String name;
        public int num;
        public int type;
        public String ctrid;
        public int hd;
        public int fee;
        public String logo;
        public String pulse;
    }
}
