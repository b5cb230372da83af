/*
 * Pairs an array of AppDetail entries with an array of ItemInfo headers; the setters keep the
 * given array references, and nothing ties the two lengths together.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui.model;

public final class ItemCatalog {

        private AppDetail[] entries;
        private ItemInfo[] headers;

        private void setHeaders(ItemInfo[] itemInfoArr) {
            this.headers = itemInfoArr;
        }

        private void setEntries(AppDetail[] appDetailArr) {
            this.entries = appDetailArr;
        }

        private AppDetail[] getEntries() {
            return this.entries;
        }

        private ItemInfo[] getHeaders() {
            return this.headers;
        }
    }
