/*
 * Tracks which DNS-SD service types are listened for, as a list of name/listener pairs. ListenList
 * and RcListenList each keep their own static list under the same rules. addName appends a new
 * entry with no listener unless a case-insensitively equal name is already present. clearAll
 * detaches every entry that holds a listener from the shared JmDNS instance in
 * ListenList.discovery, then empties the list. Both nested classes lock on ListenList.entries, so
 * they share one monitor.
 */
package com.evlerio.mdnssd.listener;

import javax.jmdns.JmDNS;
import javax.jmdns.impl.JmDNSImpl;

import com.evlerio.airkan.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable record whose public fields are set directly by the nested lists.
 */
public final class ListenEntry {

    /**
     * 监听的服务名称
     */
    public String serviceName;

    /**
     * 服务监听器
     */
    public DnsSdServiceListener listener = null;


    /**
     * 服务监听列表
     */
    public final static class ListenList {
        private static final String TAG = "ListenList";
        /**
         * Shared by both nested lists' clearAll; while it is null, clearAll only empties the list
         * and unregisters nothing. Once set, it must be a JmDNSImpl, or the cast in clearAll
         * throws ClassCastException.
         */
        public static JmDNS discovery = null;
        /**
         * Public and mutable, so outside code that touches it directly should lock on this list as
         * these methods do.
         */
        public static List<ListenEntry> entries = new ArrayList<>();

        /**
         * Returns 1 when a name equal ignoring case already exists, so "_http._tcp" blocks
         * "_HTTP._TCP", and 0 after appending; a null serviceName throws once the list has any
         * entry.
         */
        public static int addName(String serviceName) {
            synchronized (ListenList.entries) {
                // 已存在同名项则不添加
                for (ListenEntry existing : entries) {
                    if (serviceName.equalsIgnoreCase(existing.serviceName)) {
                        LogUtil.info(TAG, "already exist:" + serviceName);
                        return 1;
                    }
                }
                // 向列表的末尾添加
                ListenEntry listenObject = createEntry();
                listenObject.serviceName = serviceName;
                // New entries start without a listener, so clearAll skips them until one is
                // assigned.
                listenObject.listener = null;
                entries.add(listenObject);
            }
            return 0;
        }

        private static int removeName(String serviceName) {
            synchronized (ListenList.entries) {
                for (ListenEntry existing : entries) {
                    if (serviceName.equalsIgnoreCase(existing.serviceName)) {
                        // Returning straight after remove keeps the for-each iterator from
                        // stepping over the changed list, which would throw
                        // ConcurrentModificationException; only the first match is removed.
                        entries.remove(existing);
                        LogUtil.info(TAG, "removed:" + serviceName);
                        return 0;
                    }
                }
                // 1 means no entry had that name.
                return 1;

            }
        }

        /**
         * Same duplicate rule and return codes as addName, but stores the caller's entry with
         * whatever listener it already carries.
         */
        private static int addEntry(ListenEntry listenEntry) {
            synchronized (ListenList.entries) {
                // 已存在同名项则不添加
                for (ListenEntry existing : entries) {
                    if (listenEntry.serviceName.equalsIgnoreCase(existing.serviceName)) {
                        LogUtil.info(TAG, "already exist:" + listenEntry.serviceName);
                        return 1;
                    }
                }
                // 向列表的末尾添加
                entries.add(listenEntry);
                new StringBuilder().append("added:").append(listenEntry.serviceName);
                return 0;
            }
        }

        private static int removeEntry(ListenEntry listenEntry) {
            synchronized (ListenList.entries) {
                for (ListenEntry existing : entries) {
                    if (listenEntry.serviceName.equalsIgnoreCase(existing.serviceName)) {
                        entries.remove(existing);
                        LogUtil.info(TAG, "removed:" + listenEntry.serviceName);
                        return 0;
                    }
                }
                new StringBuilder().append("not found:").append(listenEntry.serviceName);
                return 1;
            }
        }

        /**
         * Order matters: the service types are cleared first, then each entry that holds a listener
         * is passed to discovery.removeServiceListener. Entries without a listener are simply dropped.
         */
        public static void clearAll() {
            // The null check guards only the unregister step; the list is still emptied at the
            // end.
            if (ListenList.discovery != null) {
                ((JmDNSImpl) ListenList.discovery).getServiceTypes().clear();
                synchronized (ListenList.entries) {
                    for (ListenEntry existing : entries) {
                        if (existing.listener != null) {
                            // Passes the entry's serviceName as the type, so the listener is
                            // removed only if it was registered under that same string.
                            ListenList.discovery.removeServiceListener(existing.serviceName, existing.listener);
                            new StringBuilder().append("listener removed:")
                                    .append(existing.serviceName);
                        }
                    }
                }
            }
            // Runs even when discovery is null, so the list always ends up empty.
            synchronized (ListenList.entries) {
                entries.clear();
            }
        }

        private static ListenEntry createEntry() {
            return new ListenEntry();
        }
    }


    /**
     * RC类型的服务监听列表
     */
    public final static class RcListenList {
        private static final String TAG = "ListenListRC";
        /**
         * A separate list from ListenList.entries, though every method here locks on
         * ListenList.entries.
         */
        public static List<ListenEntry> entries = new ArrayList<>();

        public static int addName(String serviceName) {
            // Same duplicate rule and return codes as ListenList.addName.
            synchronized (ListenList.entries) {
                // 已存在同名项则不添加
                for (ListenEntry existing : entries) {
                    if (serviceName.equalsIgnoreCase(existing.serviceName)) {
                        LogUtil.info(TAG, "already exist:" + serviceName);
                        return 1;
                    }
                }
                // 向列表的末尾添加
                ListenEntry listenObject = createEntry();
                listenObject.serviceName = serviceName;
                listenObject.listener = null;
                entries.add(listenObject);
            }
            return 0;
        }

        private static int removeName(String serviceName) {
            synchronized (ListenList.entries) {
                for (ListenEntry existing : entries) {
                    if (serviceName.equalsIgnoreCase(existing.serviceName)) {
                        // Same early return after removal as ListenList.removeName, so only the
                        // first match goes.
                        entries.remove(existing);
                        LogUtil.info(TAG, "removed:" + serviceName);
                        return 0;
                    }
                }
                return 1;

            }
        }

        private static int addEntry(ListenEntry listenEntry) {
            synchronized (ListenList.entries) {
                // 已存在同名项则不添加
                for (ListenEntry existing : entries) {
                    // Duplicates are found ignoring case; the first hit returns 1 without touching
                    // the list.
                    if (listenEntry.serviceName.equalsIgnoreCase(existing.serviceName)) {
                        LogUtil.info(TAG, "already exist:" + listenEntry.serviceName);
                        return 1;
                    }
                }
                // 向列表的末尾添加
                entries.add(listenEntry);
                new StringBuilder().append("added:").append(listenEntry.serviceName);
                return 0;
            }
        }

        private static int removeEntry(ListenEntry listenEntry) {
            synchronized (ListenList.entries) {
                for (ListenEntry existing : entries) {
                    if (listenEntry.serviceName.equalsIgnoreCase(existing.serviceName)) {
                        entries.remove(existing);
                        LogUtil.info(TAG, "removed:" + listenEntry.serviceName);
                        return 0;
                    }
                }
                new StringBuilder().append("not found:").append(listenEntry.serviceName);
                return 1;
            }
        }

        public static void clearAll() {
            // Clears the same JmDNS service-type map through the same discovery instance as
            // ListenList.clearAll, so calling either one empties the types seen by both.
            if (ListenList.discovery != null) {
                ((JmDNSImpl) ListenList.discovery).getServiceTypes().clear();
                synchronized (ListenList.entries) {
                    for (ListenEntry existing : entries) {
                        if (existing.listener != null) {
                            // Only entries in this list that hold a listener are unregistered; the
                            // rest are just dropped by the clear below.
                            ListenList.discovery.removeServiceListener(existing.serviceName, existing.listener);
                            new StringBuilder().append("listener removed:")
                                    .append(existing.serviceName);
                        }
                    }
                }
            }
            synchronized (ListenList.entries) {
                entries.clear();
            }
        }

        private static ListenEntry createEntry() {
            return new ListenEntry();
        }
    }
}
