package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.util.HashMap;

/** A display item's images by name (poster, icon, normal, pressed). */
public class ImageGroup extends HashMap<String, Image> {
    public Image poster() { return get("poster"); }
    public Image icon() { return get("icon"); }
    public Image normal() { return get("normal"); }
    public Image pressed() { return get("pressed"); }
}
