/*
 * Pairs an integer code with a text label; they start as 0 and null.
 */
package com.evlerio.airkan.common.media;

public final class Tag {
    public int    code;
    public String text;

    public Tag() {
        code = 0;
        text = null;
    }
}
