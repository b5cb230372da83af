/*
 * Holds one downloadable app entry: name, download url, local file path, package name, sort
 * position, md5 string and version code. The version name and description are not stored here;
 * they sit in an attached ItemText.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui.model;

public final class AppDetail {

        private String name;
        private String url;
        private String filePath;
        private String packageName;
        private int sortOrder;
        private String md5;
        private int versionCode;
        /**
         * Holds the version name and description; getVersionName reads through it, so there is no
         * separate version name field.
         */
        private ItemText info;

        private String getName() {
            return this.name;
        }

        private void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        private void setInfo(ItemText itemText) {
            this.info = itemText;
        }

        private void setName(String name) {
            this.name = name;
        }

        private String getUrl() {
            return this.url;
        }

        private void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        private void setUrl(String url) {
            this.url = url;
        }

        private int getVersionCode() {
            return this.versionCode;
        }

        private void setMd5(String md5) {
            this.md5 = md5;
        }

        private String getMd5() {
            return this.md5;
        }

        private void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Reads ItemText's package-private versionName directly and returns null when no ItemText
         * has been attached, so callers need no null check on info first.
         */
        private String getVersionName() {
            return this.info == null ? null : this.info.versionName;
        }

        private void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        private ItemText getInfo() {
            return this.info;
        }

        private String getFilePath() {
            return this.filePath;
        }

        private String getPackageName() {
            return this.packageName;
        }
    }
