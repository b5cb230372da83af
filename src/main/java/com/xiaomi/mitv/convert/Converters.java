/*
 * Static shortcuts over BeanConverter.getConverter; the strict form passes isJsonNet true, so
 * classes that are both @Model and StringConverter parse as JSON beans instead of through
 * fromString.
 */
package com.xiaomi.mitv.convert;

import com.xiaomi.mitv.net.error.DataException;

public final class Converters {

    private static <T> T convert(final Class<T> cls, final Object value) throws DataException {
        return (T) BeanConverter.getConverter(cls).convert(value);
    }

    private static <T> T convertStrict(final Class<T> cls, final Object value) throws DataException {
        return (T) BeanConverter.getConverter(cls, true).convert(value);
    }
}
