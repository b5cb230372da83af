/*
 * Adds no members to AppBase, and AppList extends it.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

public abstract class ExtendedAppBase extends AppBase {
}
