/*
 * Declares a final class with no members, so it provides no constants.
 */
package com.xiaomi.mitv.phone.assistant.app;

public final class AppConstants {
}
