/*
 * A Gson TypeToken subclass that gives UserNotification as the parse type for system notification
 * queries, holding the EpgCommentManager that created it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;

/**
 * Type of the system notification response.
 */
public final class SysNotificationTypeToken extends TypeToken<UserNotification> {
    final EpgCommentManager outer;

    public SysNotificationTypeToken(EpgCommentManager epgCommentManager) {
        super();
        this.outer = epgCommentManager;
    }
}
