/*
 * Builds and caches, per class, a map from a JSON path array to each declared @Binding field.
 * getFieldMap scans only the class's own declared fields, forms each path as the annotation's
 * aliases followed by its key, and makes the field accessible. JsonBeanConverter reads these maps
 * to know where in a JSON object each field's value sits. Two threads missing the same class may
 * both build it; the later put replaces an equal map.
 */
package com.xiaomi.mitv.convert;

import android.text.TextUtils;

import com.xiaomi.mitv.binding.annotation.Binding;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FieldMapCache {

    Map<Class<?>, Map<String[], Field>> cache = new ConcurrentHashMap<>(); // the network threads parse at once

    /**
     * Appends path after paths: "name" with {"data","info"} gives ["data","info","name"]; null or
     * empty paths give ["name"].
     */
    private static String[] appendPath(final String path, final String[] paths) {

        String[] fullPath;
        if (paths != null && paths.length != 0) {
            fullPath = new String[paths.length + 1];
            System.arraycopy(paths, 0, fullPath, 0, paths.length);
            fullPath[paths.length] = path;
        } else {
            fullPath = new String[]{path};
        }
        return fullPath;
    }


    public final Map<String[], Field> getFieldMap(final Class<?> clazz) {

        if (!cache.containsKey(clazz)) {

            final Field[] declaredFields = clazz.getDeclaredFields();

            final Map<String[], Field> fieldMap = new HashMap<>();

            String key;
            String[] aliases;
            for (Field declaredField : declaredFields) {
                if (declaredField.isAnnotationPresent(Binding.class)) {
                    final Binding annotation = declaredField.getAnnotation(Binding.class);
                    key = annotation.key();
                    aliases = annotation.aliases();
                    // A blank key becomes "" when required, which makes extractValue hand the
                    // whole root object to the field; otherwise the field name is the key.
                    if (TextUtils.isEmpty(key)) {
                        if (annotation.required()) {
                            key = "";
                        } else {
                            key = declaredField.getName();
                        }
                    }
                    if (key != null) {
                        fieldMap.put(appendPath(key, aliases), declaredField);
                        declaredField.setAccessible(true);
                    }
                }
            }
            cache.put(clazz, fieldMap);
        }

        return cache.get(clazz);
    }


}
