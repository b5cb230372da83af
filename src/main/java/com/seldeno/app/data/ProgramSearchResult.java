/*
 * Holds the programs found for one date, each with channel, text, time, count and rating fields.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramSearchResult implements Entity {
    public Date date = null;
    public List<ProgramInfo> programs = new ArrayList();


    public static final class ProgramInfo implements Entity, Cloneable {
        public int channelId = 0;
        public String title = "";
        public String description = "";
        public String image = "";
        public Date startTime = null;
        public Date endTime = null;
        public int id = 0;
        public Date time = null;
        public int votes = 0;
        public int count = 0;
        public String url = "";
        public String subtitle = "";
        public String genre;
        public String region;
        public int rating = 0;
        public int views = 0;
        public Date updateTime = null;
        public int score = 0;
        public short type = 0;
        public short level = 0;

        private ProgramInfo copy() throws CloneNotSupportedException {
            // Cloneable on ProgramInfo keeps super.clone() from throwing; the copy is shallow, so
            // it shares the original's Date objects, and changing one through setTime changes the
            // other.
            return (ProgramInfo) super.clone();
        }
    }
}
