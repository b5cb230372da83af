/*
 * Contract for turning an arbitrary value into a T, throwing DataException when that fails.
 */
package com.xiaomi.mitv.convert;

import com.xiaomi.mitv.net.error.DataException;

public interface Converter<T> {
    T convert(Object value) throws DataException;
}
