/*
 * Lets a region expose its child regions, each of them selectable.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

import java.util.List;

public interface HasChildren
{
    List<? extends Selectable> getChildren();
}
