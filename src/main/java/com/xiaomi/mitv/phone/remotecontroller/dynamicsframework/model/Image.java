package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.io.Serializable;

/** One image of a display item: its URL, a background colour, whether it is drawn round. */
public class Image implements Serializable {
    public String url;
    public String bgcolor;
    public boolean round;
}
