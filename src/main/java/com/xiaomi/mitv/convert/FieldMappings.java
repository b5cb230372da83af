/*
 * Holds the single shared FieldMapCache, created on first use through a holder class;
 * JsonBeanConverter reads FieldMapCacheHolder.cache directly.
 */
package com.xiaomi.mitv.convert;

import java.lang.reflect.Field;
import java.util.Map;

public final class FieldMappings {


    private static Map<String[], Field> getFieldMap(final Class<?> clazz) {
        return FieldMapCacheHolder.cache.getFieldMap(clazz);
    }


    static final class FieldMapCacheHolder {
        static final FieldMapCache cache = new FieldMapCache();
    }
}
