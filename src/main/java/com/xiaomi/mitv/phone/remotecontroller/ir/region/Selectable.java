/*
 * A region that reports a state value and can be selected.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

public interface Selectable
{
    int getState();
    
    void select();
}
