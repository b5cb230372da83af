/*
 * Carries an app's version name and description text.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui.model;

public final class ItemText {
        /**
         * Left package-private so AppDetail.getVersionName can read it without going through the
         * private getter.
         */
        String versionName;

        private String getVersionName() {
            return this.versionName;
        }

        /**
         * Null-tolerant reader: a null ItemText yields null instead of a NullPointerException;
         * descriptionOf below works the same way.
         */
        private static String versionNameOf(ItemText t) {
            return t == null ? null : t.versionName;
        }

        private void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        private String getDescription() {
            return this.description;
        }

        private static String descriptionOf(ItemText t) {
            return t == null ? null : t.description;
        }

        private void setDescription(String description) {
            this.description = description;
        }

        private String description;
    }
