/*
 * Plain data record: a bundle of public fields (id, flags, title, width, height, offset, length,
 * ordinal) holding a list of nested program entries, each with names, URLs and four short flags.
 */
package com.ixsavo.channel;

import com.seldeno.app.data.Entity;

import java.util.List;

public class ChannelBundle implements Entity {

	private static final long serialVersionUID = -6186826505005788396L;

	public int id;
	public short flags;
	public String title;
	public int width;
	public int height;
    public int offset;
    public int length;

    public int ordinal;

    /**
     * This may be null, because nothing in this class creates the list.
     */
    public List<ProgramEntry> entries;

	public static final class ProgramEntry implements Entity {

        private static final long serialVersionUID = 6335634594583494015L;

        public int id;
		public int order;
		public String name;
		public String description;
		public String logoUrl;
        public String streamUrl;
        public String epgUrl;


		public short flagA;
        public short flagB;
        public short flagC;
        public short flagD;
	}
}
