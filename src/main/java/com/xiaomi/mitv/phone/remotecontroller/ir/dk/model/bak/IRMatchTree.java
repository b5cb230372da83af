/*
 * Holds a match tree's values as plain public fields with no logic or validation.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

public class IRMatchTree {
    public String seceret_key;
    public int device;
    public String spid;
    public int root_index;
    public int brand;
    public int version;
    public boolean status;
    public int hasPower;
    public int entrys;
}
