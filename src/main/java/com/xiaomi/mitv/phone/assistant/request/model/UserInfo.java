/*
 * Holds a user's bound nickname, alias, id and icon, and is Serializable so it can be passed in
 * serialized form. getName picks one display name from these by order of preference.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import android.text.TextUtils;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;

@Model
public class UserInfo implements Serializable {

    @Binding(key = "miliao_nick")
    private String nickName;

    @Binding(key = "alias_nick")
    private String aliasName;

    @Binding(key = "user_id")
    private String id;

    @Binding(key = "miliao_icon")
    private String icon;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    /**
     * Prefers the alias, then the nickname, then the id. TextUtils.isEmpty treats null and ""
     * alike, so an aliasName of "" with a null nickName falls through to id, which may itself be
     * null.
     */
    public String getName() {
        if (!TextUtils.isEmpty(aliasName)) {
            return aliasName;
        } else if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        } else {
            return id;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserInfo{");
        sb.append("nickName='").append(nickName).append('\'');
        sb.append(", aliasName='").append(aliasName).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", icon='").append(icon).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
