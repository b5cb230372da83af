/*
 * Describes one schedule: id, kind, status, dates, three flags, a meta value and slots, each slot
 * with integer start and end values and a title.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ScheduleInfo implements Entity {
    private static final long serialVersionUID = 1L;
    public int id = 0;
    public Version meta = null;
    public short kind = 0;
    public short status = 0;
    public Date date = null;
    public int count = 0;
    /**
     * No initializer, so name and meta stay null until set.
     */
    public String name;
    public Date updated = null;
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean thirdFlag = false;
    public List<ScheduleSlot> slots = new ArrayList();

    public static final class ScheduleSlot implements Entity {
        private static final long serialVersionUID = 1L;
        public int start = 0;
        public int end = 0;
        public String title;
    }
}
