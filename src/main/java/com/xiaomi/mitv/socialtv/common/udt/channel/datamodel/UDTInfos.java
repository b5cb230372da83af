/*
 * Generic list holder that appends, replaces, reads by index and clears items in one internal
 * ArrayList.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UDTInfos<T> {

    private List<T> mGroup = new ArrayList<T>();

    public void addGroup(List<T> Item) {
        // Null or empty input is ignored, so setGroup with either one just clears the list.
        if (Item != null && Item.size() > 0) {
            mGroup.addAll(Item);
        }
    }

    public void addGroup(T[] Item) {
        addGroup(Arrays.asList(Item));
    }

    public void setGroup(List<T> Item) {
        mGroup.clear();
        addGroup(Item);
    }

    public void setGroup(T[] Item) {
        setGroup(Arrays.asList(Item));
    }

    public void addItem(T item) {
        mGroup.add(item);
    }

    /**
     * An out-of-range index returns null instead of throwing, so null can mean either a bad index
     * or a stored null item.
     */
    public T getItem(int position) {
        if (position >= 0 && position < mGroup.size()) {
            return mGroup.get(position);
        } else {
            return null;
        }
    }

    public void clear() {
        mGroup.clear();
    }

    /**
     * Returns the internal list itself, so changes made through it change this holder.
     */
    public List<T> getGroup() {
        return mGroup;
    }
}
