package com.xiaomi.mitv.phone.remotecontroller.ui.model;

public final class AppDetail {

        private String name;
        private String url;
        private String filePath;
        private String packageName;
        private int sortOrder;
        private String md5;
        private int versionCode;
        private ItemText info;

        private String getName() {
            return this.name;
        }

        private void setSortOrder(int i) {
            this.sortOrder = i;
        }

        private void setInfo(ItemText itemText) {
            this.info = itemText;
        }

        private void setName(String str) {
            this.name = str;
        }

        private String getUrl() {
            return this.url;
        }

        private void setVersionCode(int i) {
            this.versionCode = i;
        }

        private void setUrl(String str) {
            this.url = str;
        }

        private int getVersionCode() {
            return this.versionCode;
        }

        private void setMd5(String str) {
            this.md5 = str;
        }

        private String getMd5() {
            return this.md5;
        }

        private void setFilePath(String str) {
            this.filePath = str;
        }

        private String getVersionName() {
            return this.info == null ? null : this.info.versionName;
        }

        private void setPackageName(String str) {
            this.packageName = str;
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
