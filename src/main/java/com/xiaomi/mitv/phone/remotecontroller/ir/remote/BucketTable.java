/*
 * Allocates an array of size list slots, each starting null, for Range values that pair a start
 * with an end.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import java.util.ArrayList;
import java.util.List;

public final class BucketTable {
    private int size;
    private List<Range>[] buckets;

    private BucketTable(int size) {
        this.size = size;
        this.buckets = new ArrayList[this.size];
    }
    public static final class Range {
        private int start;
        private int end;
    }
}
