/*
 * Holds one compile-time boolean constant set to true, which the compiler inlines wherever it is
 * used.
 */
package com.xiaomi.mitv.socialtv.common;

public final class FeatureFlags {
    public static final boolean DEBUG_ENABLED = true;
}
