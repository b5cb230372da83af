package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.util.ArrayList;

/** A block of a dynamic page: a display item (title, ui_type, images) with its items and sub-blocks. */
public class Block<T> extends DisplayItem {
    public ArrayList<DisplayItem> items;
    public ArrayList<Block<T>> blocks;
    /** Paging of a block that loads more: its page number and the count of pages. */
    public Page page;

    public static class Page {
        public int page_num;
        public int total;

        public int page_num() {
            return page_num;
        }

        public int total() {
            return total;
        }
    }

    @Override
    public String toString() {
        return "Block(" + title + ", " + (items == null ? 0 : items.size()) + " items, "
                + (blocks == null ? 0 : blocks.size()) + " blocks)";
    }
}
