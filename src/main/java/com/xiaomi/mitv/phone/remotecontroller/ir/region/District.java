/*
 * A leaf region with no children; getState always returns 0 and select does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

public final class District extends Region implements Selectable
{
    private District(final int n, final String s) {
        super(n, s);
    }

    @Override
    public final int getState() {
        return 0;
    }

    @Override
    public final void select() {
    }
}
