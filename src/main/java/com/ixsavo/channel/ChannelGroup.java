/*
 * Deprecated data record for a channel group: an id, a version, names keyed by integer and a list
 * of channel entries, each with its own integer-keyed attribute map.
 */
package com.ixsavo.channel;

import com.seldeno.app.data.Entity;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public final class ChannelGroup implements Entity {

    private static final long serialVersionUID = 5244091589017648716L;
    public int id;
    public int version;
    public HashMap<Integer, String> names;

    /**
     * Nothing in this class keeps count in step with the size of chs.
     */
    public short count;
    public ArrayList<ChannelEntry> chs;

    public static final class ChannelEntry implements Entity {
        private static final long serialVersionUID = -1748063511403053081L;
        public int id;
        public String name;
        public String url;
        public String logo;

        public HashMap<Integer, String> attrs;
    }
}
