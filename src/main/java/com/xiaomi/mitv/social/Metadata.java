/*
 * Declares a single accessor that returns one untyped value.
 */
package com.xiaomi.mitv.social;

public interface Metadata {
    public abstract Object getValue();

}
