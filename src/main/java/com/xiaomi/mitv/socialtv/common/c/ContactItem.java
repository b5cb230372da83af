/*
 * Holds one contact row: a user IconInfo, a display name, and visible, special and checked flags.
 * getIndexLetter picks the letter a row is grouped under, and getUserNick reads the thumbUrl of
 * the IconInfo.
 */
package com.xiaomi.mitv.socialtv.common.c;

import com.xiaomi.mitv.socialtv.common.icon.IconInfo;

import java.util.Locale;

public final class ContactItem {
    public IconInfo user;

    public String name;

    private boolean visible = false;

    public boolean special = false;

    public boolean checked = false;

    private IconInfo getUser() {
        return user;
    }

    private void setUser(IconInfo user) {
        this.user = user;
    }

    private String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private boolean isVisible() {
        return visible;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
    }

    private boolean isSpecial() {
        return special;
    }

    private void setSpecial(boolean special) {
        this.special = special;
    }

    /**
     * Like the other user-derived getters, this returns null when no user is set instead of
     * throwing.
     */
    private String getUserId() {
        return user != null ? user.key : null;
    }

    private String getUserName() {
        return user != null ? user.getUrl() : null;
    }

    private boolean isChecked() {
        return checked;
    }

    private void check() {
        checked = true;
    }

    /**
     * Only an ASCII letter as the first character counts; it is upper-cased with the root locale.
     * A null or empty name or any other first character gives "#". Example: "bob" gives "B", while
     * "9x" gives "#".
     */
    public final String getIndexLetter() {
        String result = "#";
        if (name != null && !name.isEmpty()) {
            char t = name.charAt(0);
            if (t >= 'A' && t <= 'Z' || (t >= 'a' && t <= 'z')) {
                result = String.valueOf(t).toUpperCase(Locale.ROOT);
            }
        }
        return result;
    }

    public final String getUserNick() {
        return user != null ? user.thumbUrl : null;
    }
}
