/*
 * Null-tolerant helpers for lists, maps, sets and arrays. Null counts as size zero and as empty,
 * and out-of-range reads return null instead of throwing. avoidNull swaps null for a shared empty
 * collection. get, isEmpty and isNotEmpty all build on getSize.
 */
package com.xiaomi.ad.internal.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static List avoidNull(List list) {
        // Collections.EMPTY_LIST is immutable, so adding to the result throws
        // UnsupportedOperationException when the input was null.
        return list == null ? Collections.EMPTY_LIST : list;
    }

    public static Map avoidNull(Map map) {
        return map == null ? Collections.EMPTY_MAP : map;
    }

    public static Set avoidNull(Set set) {
        return set == null ? Collections.EMPTY_SET : set;
    }

    public static <T> T get(List<T> list, int i) {
        // For a three-element list, i = 3 or i = -1 returns null. A stored null element also
        // returns null, so callers cannot tell the two cases apart.
        return (list == null || i < 0 || getSize(list) <= i) ? null : list.get(i);
    }

    public static <K, V> V get(Map<K, V> map, K k) {
        return map == null ? null : map.get(k);
    }

    public static <T> T get(T[] array, int i) {
        return (array == null || i < 0 || getSize(array) <= i) ? null : array[i];
    }

    public static int getSize(Collection collection) {
        return collection != null ? collection.size() : 0;
    }

    public static int getSize(Map map) {
        return map != null ? map.size() : 0;
    }

    public static <T> int getSize(T[] array) {
        return array != null ? array.length : 0;
    }

    public static boolean isEmpty(Collection collection) {
        return getSize(collection) == 0;
    }

    public static boolean isEmpty(Map map) {
        return getSize(map) == 0;
    }

    public static <T> boolean isEmpty(T[] array) {
        return getSize(array) == 0;
    }

    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map map) {
        return !isEmpty(map);
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }
}
