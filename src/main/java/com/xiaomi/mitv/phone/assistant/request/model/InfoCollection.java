/*
 * Base for collection results that holds a total count and a list of items, both given at
 * construction, and leaves StringConverter's conversion to subclasses.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.StringConverter;

import java.util.List;

/**
 * The base info collection class.
 */
public abstract class InfoCollection<T> implements StringConverter {
    
    protected int total;
    protected List<T> appList;
    
    public InfoCollection(int total, List<T> appList) {
        this.total = total;
        this.appList = appList;
    }
    
    public List<T> getAppList() {
        return appList;
    }
    
    public int getTotal() {
        return total;
    }
}
