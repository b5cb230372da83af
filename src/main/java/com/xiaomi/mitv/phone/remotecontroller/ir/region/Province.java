/*
 * Top-level region holding a list of cities, empty at construction and returned directly by
 * getChildren; unlike City, it is not selectable.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

import java.util.ArrayList;
import java.util.List;

public final class Province extends Region implements HasChildren
{
    private List<City> cities;
    
    public Province(final int n, final String s) {
        super(n, s);
        this.cities = new ArrayList<City>();
    }
    
    @Override
    public final List<City> getChildren() {
        return this.cities;
    }
}
