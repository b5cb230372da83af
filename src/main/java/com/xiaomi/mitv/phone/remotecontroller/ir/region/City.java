/*
 * A city-level region that can be selected and owns a list of districts, empty at construction and
 * returned directly by getChildren. getState always returns 0 and select does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

import java.util.ArrayList;
import java.util.List;

public final class City extends Region implements Selectable, HasChildren
{
    private List<District> districts;
    
    private City(final int n, final String s) {
        super(n, s);
        this.districts = new ArrayList<District>();
    }

    @Override
    public final int getState() {
        return 0;
    }

    @Override
    public final void select() {
    }
    
    @Override
    public final List<District> getChildren() {
        return this.districts;
    }
}
