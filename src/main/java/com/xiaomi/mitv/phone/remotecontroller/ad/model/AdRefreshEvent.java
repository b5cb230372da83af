/*
 * Carries one int type field, which the constructor sets to 0.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad.model;

public class AdRefreshEvent
{
    public int type;
    
    public AdRefreshEvent() {
        this.type = 0;
    }
}
