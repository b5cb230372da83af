/*
 * Keeps the list of discovered services, refusing duplicates by fullHash. It offers lookups by
 * name, type, display name, address or hash, and exports the list as ParcelDeviceData. The list is
 * wrapped by Collections.synchronizedList, and every scan also locks the list itself. Methods
 * marked synchronized lock the registry first and the list second; keep that order in new code so
 * two threads cannot deadlock.
 */
package com.evlerio.airkan.common;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServiceRegistry {
    private static String listTag = "ServiceList";

    /**
     * Entries added through addService are copies, not the caller's objects.
     */
    private List<ServiceEntry> services;

    public ServiceRegistry() {
        services = new ArrayList<>();
        // Iterating a synchronized list still needs a lock on the list, which is why each lookup
        // below wraps its loop in synchronized (services).
        services = Collections.synchronizedList(services);
    }

    /**
     * Removes only the first prefix match that findSimilarEntry finds, so one call drops at most
     * one entry.
     */
    private synchronized void removeByNameAndType(String name, String type) {
        ServiceEntry serviceEntry = findSimilarEntry(name, type);
        if (serviceEntry != null) {
            services.remove(serviceEntry);
        } else {
            AirkanLog.logWarning(listTag, "can not remove name:" + name + " type:" + type);
        }
    }

    /**
     * name must be non-null. Stored entries with a null name simply don't match.
     */
    private ServiceEntry findByNameIgnoreCase(String name) {
        synchronized (services) {
            for (ServiceEntry serviceEntry : services) {
                if (name.equalsIgnoreCase(serviceEntry.name)) {
                    return serviceEntry;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose name starts with the given prefix and whose type equals type,
     * ignoring case. name and type must be non-null or the comparisons throw.
     */
    private ServiceEntry findSimilarEntry(String name, String type) {
        synchronized (services) {
            for (ServiceEntry serviceEntry : services) {
                if (serviceEntry.name != null && serviceEntry.name.startsWith(name) && type.equalsIgnoreCase(serviceEntry.type)) {
                    return serviceEntry;
                }
            }
        }
        return null;
    }

    /**
     * Builds a snapshot array in list order, keeping null display names as null elements.
     */
    private synchronized String[] displayNames() {
        synchronized (services) {
            List<String> names = new ArrayList<String>();
            for (ServiceEntry serviceEntry : services) {
                names.add(serviceEntry.displayName);
            }
            return names.toArray(new String[names.size()]);
        }
    }

    public ServiceEntry findByDisplayName(String name) {
        synchronized (services) {
            for (ServiceEntry serviceEntry : services) {
                if (name.equalsIgnoreCase(serviceEntry.displayName)) {
                    return serviceEntry;
                }
            }
        }
        return null;
    }

    public ServiceEntry findByNameAndType(String name, String type) {
        synchronized (services) {
            for (ServiceEntry serviceEntry : services) {
                if (name.equalsIgnoreCase(serviceEntry.name) && type.equalsIgnoreCase(serviceEntry.type)) {
                    return serviceEntry;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live synchronized list itself, so callers see later changes and must hold a lock
     * on it while iterating.
     */
    public synchronized List<ServiceEntry> getServices() {
        return services;
    }

    /**
     * Returns false and stores nothing when an entry with the same fullHash already exists.
     * Otherwise it stores a copy whose displayName is reset to name, so later edits to the
     * argument don't reach the registry.
     */
    public synchronized boolean addService(ServiceEntry serviceEntry) {
        ServiceEntry existing = findMatching(serviceEntry);
        if (existing != null) {
            return false;
        }
        ServiceEntry newServiceEntry = new ServiceEntry(serviceEntry);
        newServiceEntry.displayName = serviceEntry.name;
        services.add(newServiceEntry);

        return true;
    }

    public ServiceEntry findByFirstAddress(String source) {
        synchronized (services) {
            for (ServiceEntry serviceEntry : services) {
                // Entries with a null or empty addresses array are skipped.
                if (serviceEntry.addresses != null && serviceEntry.addresses.length > 0
                        && serviceEntry.addresses[0] != null && serviceEntry.addresses[0].equalsIgnoreCase(source) ) {
                    return serviceEntry;
                }
            }
        }
        return null;
    }

    /**
     * Removes the stored entry whose fullHash matches, which need not be the same object as the
     * argument.
     */
    public synchronized void removeService(ServiceEntry serviceEntry) {
        ServiceEntry existing = findMatching(serviceEntry);
        if (existing != null) {
            services.remove(existing);
        } else {
            AirkanLog.logWarning(listTag, "not found: " + serviceEntry.displayName);
        }
    }

    /**
     * Entries of type _adb._airkan., case ignored, export hostName as the token. Every other entry
     * has its extraData parsed by MdnsExtraData, and that object's apMac and operator fields go
     * into region and capabilities.
     */
    public synchronized ParcelDeviceData[] toDeviceData() {
        synchronized (services) {
            List<ParcelDeviceData> respData = new ArrayList<ParcelDeviceData>();
            ParcelDeviceData deviceData = null;
            for (ServiceEntry serviceEntry : services) {
                if ("_adb._airkan.".equalsIgnoreCase(serviceEntry.type)) {
                    deviceData = new ParcelDeviceData(
                            serviceEntry.displayName,
                            serviceEntry.type,
                            serviceEntry.lastAddress());
                    deviceData.token = serviceEntry.hostName;
                    respData.add(deviceData);
                }
                else {
                    MdnsExtraData mdnsExtraData = new MdnsExtraData();
                    mdnsExtraData.parseExtraData(serviceEntry.extraData);
                    deviceData = new ParcelDeviceData(
                            serviceEntry.displayName,
                            serviceEntry.type,
                            serviceEntry.lastAddress(),
                            serviceEntry.extraData,
                            mdnsExtraData.platformId,
                            mdnsExtraData.macAddress,
                            mdnsExtraData.remoteId);
                    deviceData.macAddress = mdnsExtraData.macAddress;
                    deviceData.region = mdnsExtraData.apMac;
                    deviceData.capabilities = mdnsExtraData.operator;
                    respData.add(deviceData);
                }
            }
            return respData.toArray(new ParcelDeviceData[respData.size()]);
        }
    }

    /**
     * Returns the first stored entry with an equal fullHash, or null. The argument must be
     * non-null.
     */
    public ServiceEntry findMatching(ServiceEntry serviceEntry) {
        synchronized (services) {
            for (ServiceEntry existing : services) {
                if (existing.isSameDevice(serviceEntry)) {
                    return existing;
                }
            }
        }
        return null;
    }

    public synchronized void clear() {
        services.clear();
    }

    /**
     * Matches on addressHash, which covers name, type and port. An entry at a different address
     * with the same three values is therefore returned.
     */
    public ServiceEntry findByIpHash(ServiceEntry serviceEntry) {
        synchronized (services) {
            for (ServiceEntry existing : services) {
                boolean sameIp = false;

                int sourceHash = existing.addressHash();
                int destHash = serviceEntry.addressHash();
                sameIp = (sourceHash == destHash) ? true : false;

                if (sameIp) {
                    return existing;
                }
            }
        }
        return null;
    }

    /**
     * If the argument's first address is null it matches nothing, since equalsIgnoreCase returns
     * false for null.
     */
    public ServiceEntry findByAddress(ServiceEntry serviceEntry) {
        synchronized (services) {
            for (ServiceEntry existing : services) {
                // Compares first addresses only. Entries with a null or empty addresses array never match.
                if (existing.addresses != null && existing.addresses.length > 0
                        && serviceEntry.addresses != null && serviceEntry.addresses.length > 0
                        && existing.addresses[0] != null && existing.addresses[0].equalsIgnoreCase(serviceEntry.addresses[0])) {
                    return existing;
                }
            }
        }
        return null;
    }
}
