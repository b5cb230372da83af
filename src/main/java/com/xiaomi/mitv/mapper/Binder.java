/*
 * Maps a value onto an instance of a class, failing with CodedException.
 */
package com.xiaomi.mitv.mapper;

import com.xiaomi.mitv.net.error.CodedException;

interface Binder {
    <T> T map(Class<T> clazz, Object value) throws CodedException;
}
