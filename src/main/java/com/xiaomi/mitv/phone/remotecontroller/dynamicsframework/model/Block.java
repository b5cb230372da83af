package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.util.ArrayList;

/** A block of a dynamic page: a display item (title, ui_type, images) with its items and sub-blocks. */
public class Block<T> extends DisplayItem {
    public ArrayList<DisplayItem> items;
    public ArrayList<Block<T>> blocks;

    @Override
    public String toString() {
        return "Block(" + title + ", " + (items == null ? 0 : items.size()) + " items, "
                + (blocks == null ? 0 : blocks.size()) + " blocks)";
    }
}
