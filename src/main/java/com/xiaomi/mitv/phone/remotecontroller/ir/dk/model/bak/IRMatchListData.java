/*
 * Plain holder for one match-list entry as public fields, with three further integer counts
 * grouped in the inner MatchCount.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

public class IRMatchListData {
    public String brand;
    public int device;
    public String source;
    public int match_count;
    public int order;
    public String _id;
    public MatchCount match_counts;

    public class MatchCount {
        public int CN;
        public int IN;
        public int ID;
    }
}
