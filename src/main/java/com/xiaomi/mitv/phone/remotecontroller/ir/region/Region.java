/*
 * Base for province, city and district: an integer id and a public name, both set by the
 * constructor, with private id accessors.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

public abstract class Region {
    private int id;
    public String name;
    public Region(int _id, String name) {
        id = _id;
        this.name = name;
    }

    private int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    private String getName() {
        return name;
    }

}
