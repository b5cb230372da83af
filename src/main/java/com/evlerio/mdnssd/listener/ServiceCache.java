/*
 * Caches discovered services, converted from ParcelService objects, in an entries list and a
 * backup list. addOrUpdateService() adds services it has not seen and, for known ones, only
 * removes them from the backup. resetAll() copies entries into the backup, clears entries, reports
 * every backed-up service as removed through CallbackList, and then empties the backup. Entries
 * match through ServiceEntry.isSameDevice() or by name and type ignoring case, and a name already
 * listed gets a suffix taken from its last address.
 */
package com.evlerio.mdnssd.listener;

import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.aidl.ParcelService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ServiceCache {
    private static final String TAG = "ServiceCache";
    private ServiceList entries = new ServiceList();
    private ServiceList backup = new ServiceList();

    public ServiceCache() {
        this.entries.clear();
        this.backup.clear();
    }

    private void resetLists() {
        this.entries.clear();
        this.backup.clear();
    }

    /**
     * Copies through addEntry(), which stores a copy of each entry and skips any that
     * isSameDevice() finds already present. Always returns true.
     */
    private synchronized boolean backupEntries() {
        Iterator<ServiceEntry> iterator = this.entries.getList().iterator();
        this.backup.clear();
        while (iterator.hasNext()) {
            ServiceEntry entry = iterator.next();
            this.backup.addEntry(entry);
            new StringBuilder("backup:").append(entry.name);
        }
        return true;
    }

    /**
     * Maps each backed-up entry back to a ParcelService (type to host, addresses to a cloned hops
     * array) and reports it through CallbackList.notifyRemoved().
     */
    private synchronized void restoreEntries() {
        Iterator<ServiceEntry> it = this.backup.getList().iterator();
        while (it.hasNext()) {
            ServiceEntry entry = it.next();
            this.entries.removeEntry(entry);
            ParcelService service = new ParcelService();
            service.name = entry.name;
            service.host = entry.type;
            service.port = entry.port;
            service.hops = entry.addresses.clone();
            CallbackList.notifyRemoved(service);
            new StringBuilder("remove service:").append(service.name);
        }
        this.backup.clear();
    }

    /**
     * Entries are cleared before restoreEntries() runs, so its removals find nothing. The net
     * effect is that every cached service is reported as removed and both lists end up empty.
     */
    public final synchronized void resetAll() {
        backupEntries();
        this.entries.clear();
        restoreEntries();
    }

    /**
     * The entry is matched with isSameDevice(), so port and addresses count and the name alone
     * does not.
     */
    public final synchronized boolean removeEntry(ParcelService newService) {
        ServiceEntry newEntry = new ServiceEntry();
        newEntry.name = newService.name;
        newEntry.type = newService.host;
        newEntry.port = newService.port;
        newEntry.addresses = newService.hops.clone();
        this.entries.removeEntry(newEntry);
        this.backup.removeEntry(newEntry);
        return true;
    }

    public final synchronized boolean removeEntry(String name, String type) {
        this.entries.removeByNameAndType(name, type);
        this.backup.removeByNameAndType(name, type);
        return true;
    }

    /**
     * Returns the internal list itself, not a copy, so callers see later changes to it.
     */
    public final synchronized List<ServiceEntry> getServices() {
        return this.entries.getList();
    }

    // returns true if the service was already cached
    public final synchronized boolean addOrUpdateService(ParcelService newService) {
        boolean alreadyKnown;
        ServiceEntry newEntry = new ServiceEntry();
        newEntry.name = newService.name;
        newEntry.type = newService.host;
        newEntry.port = newService.port;
        newEntry.addresses = newService.hops.clone();
        newEntry.extraData = newService.description;
        // A known service keeps its stored data: its new port, addresses and description are not
        // written back.
        if (this.entries.findEntry(newEntry) == null) {
            this.entries.addEntry(newEntry);
            alreadyKnown = false;
        } else {
            alreadyKnown = true;
            this.backup.removeEntry(newEntry);
        }
        return alreadyKnown;
    }

    /**
     * Wraps an ArrayList; most methods lock on the ServiceList instance.
     */
    public final class ServiceList {
        private String name = "ServiceList";
        private List<ServiceEntry> services = new ArrayList();

        /**
         * Returns the first entry whose name matches, ignoring case; a null serviceName throws
         * NullPointerException.
         */
        private ServiceEntry findByName(String serviceName) {
            Iterator<ServiceEntry> iterator = this.services.iterator();
            while (iterator.hasNext()) {
                ServiceEntry entry = iterator.next();
                if (serviceName.equalsIgnoreCase(entry.name)) {
                    return entry;
                }
            }
            return null;
        }

        private ServiceEntry findByDisplayName(String displayName) {
            Iterator<ServiceEntry> iterator = this.services.iterator();
            while (iterator.hasNext()) {
                ServiceEntry entry = iterator.next();
                new StringBuilder("disp:").append(entry.displayName);
                if (displayName.equalsIgnoreCase(entry.displayName)) {
                    return entry;
                }
            }
            return null;
        }

        private ServiceEntry findByNameAndType(String serviceName, String serviceType) {
            Iterator<ServiceEntry> iterator = this.services.iterator();
            while (iterator.hasNext()) {
                ServiceEntry entry = iterator.next();
                if (serviceName.equalsIgnoreCase(entry.name) && serviceType.equalsIgnoreCase(entry.type)) {
                    new StringBuilder("entry found for name:").append(serviceName).append(" type:").append(serviceType);
                    return entry;
                }
            }
            new StringBuilder("entry not found for name:").append(serviceName).append(" type:").append(serviceType);
            return null;
        }

        /**
         * Returns display names in list order, including any address suffixes.
         */
        private synchronized String[] getDisplayNames() {
            List list = new ArrayList();
            for (ServiceEntry entry : this.services) {
                list.add(entry.displayName);
            }
            return (String[]) list.toArray(new String[list.size()]);
        }

        public final synchronized List<ServiceEntry> getList() {
            return this.services;
        }

        /**
         * Removes at most one entry, the first one whose name and type both match, ignoring case.
         */
        public final synchronized void removeByNameAndType(String serviceName, String serviceType) {
            ServiceEntry entry;
            Iterator<ServiceEntry> iterator = this.services.iterator();
            do {
                if (!iterator.hasNext()) {
                    new StringBuilder("entry not found for name:").append(serviceName).append(" type:").append(serviceType);
                    entry = null;
                    break;
                }
                entry = iterator.next();
                if (serviceName.equalsIgnoreCase(entry.name)) {
                    if (serviceType.equalsIgnoreCase(entry.type)) {
                        new StringBuilder("entry found for name:").append(serviceName).append(" type:").append(serviceType);
                        break;
                    }
                }
            } while (true);
            if (entry != null) {
                new StringBuilder("found, remove: ").append(entry.displayName);
                this.services.remove(entry);
            } else {
                new StringBuilder("can not remove name:").append(serviceName).append(" type:").append(serviceType);
            }
        }

        public final synchronized boolean addEntry(ServiceEntry newEntry) {
            boolean result = false;
            if (findEntry(newEntry) == null) {
                result = true;
                ServiceEntry entry = new ServiceEntry(newEntry);
                ServiceEntry found = null;
                String name = newEntry.name;
                Iterator<ServiceEntry> iterator = this.services.iterator();
                // Stops at the first name equal to the new one, ignoring case; found stays null
                // when none is equal.
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = iterator.next();
                } while (!name.equalsIgnoreCase(found.name));
                // a name already in the list gets the last part of the address appended
                if (found != null) {
                    String hostAddr = entry.lastAddress();
                    String sub = "N/A";
                    if (hostAddr != null) {
                        String[] parts = hostAddr.split("\\.");
                        int last = parts.length - 1;
                        sub = parts[last];
                    }
                    entry.displayName = newEntry.name + "(" + sub + ")";
                } else {
                    entry.displayName = newEntry.name;
                }
                this.services.add(entry);
            }
            return result;
        }

        /**
         * Creates a new list only if the field is null.
         */
        public final synchronized void clear() {
            if (this.services != null) {
                this.services.clear();
            } else {
                this.services = new ArrayList();
            }
        }

        public final synchronized void removeEntry(ServiceEntry newEntry) {
            ServiceEntry entry = null;
            entry = findEntry(newEntry);
            if (entry != null) {
                new StringBuilder("found, remove: ").append(entry.displayName);
                this.services.remove(entry);
            } else {
                new StringBuilder("can not remove, not found: ").append(newEntry.name);
            }
        }

        /**
         * Not synchronized itself; the shown callers hold the lock.
         */
        public final ServiceEntry findEntry(ServiceEntry thisEntry) {
            Iterator<ServiceEntry> iterator = this.services.iterator();
            while (iterator.hasNext()) {
                ServiceEntry entry = iterator.next();
                new StringBuilder("entry: ").append(entry.name);
                if (entry.isSameDevice(thisEntry)) {
                    return entry;
                }
            }
            return null;
        }
    }
}
