/*
 * Declares a final class with no members, fields or behaviour.
 */
package com.xiaomi.mitv.mapper;

@SuppressWarnings("unused")
public final class EmptyMapper {
}
