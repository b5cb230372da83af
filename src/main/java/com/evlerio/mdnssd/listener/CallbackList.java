/*
 * Keeps a process-wide registry of callback holders and fans mDNS service events out to them.
 * Holders come in through addCallback, which keeps at most one holder per case-insensitive name.
 * They leave through removeCallback or clear, or are dropped automatically when a notify call
 * finds their remote process dead. notifyResolved and notifyRemoved pick each holder's callback by
 * the service type carried in the event's host field, while notifyRcResolved and
 * notifyRcResolvedAll look up the fixed RC type instead. All state is the one static list, guarded
 * by its own monitor.
 */
package com.evlerio.mdnssd.listener;

import android.os.DeadObjectException;

import com.evlerio.airkan.common.LogUtil;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is used only through its methods and never instantiated by
 * them.
 */
final class CallbackList {
    private static final String TAG = "CallbackList";
    /**
     * Newest registrations sit at the end, and each notify method walks from the end, so the most
     * recent holder is told first; this object is also the lock for every method, so it must stay
     * the same instance.
     */
    private static List<ServiceCallbackHolder> callbacks = new ArrayList<ServiceCallbackHolder>();
    /**
     * Looked up by the two RC notify methods in place of the event's own type.
     */
    private static final String SERVICE_TYPE = "_rc._tcp.local.";

    /**
     * Drops all holders without telling them, so later events reach no one until addCallback runs
     * again.
     */
    public static void clear() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /**
     * 添加回调
     *
     * @param callbackHolder 通知对象
     * @return 添加结果
     */
    public static boolean addCallback(ServiceCallbackHolder callbackHolder) {
        // Every method locks the list itself, so adding, removing, clearing and notifying
        // never interleave.
        synchronized (callbacks) {
            // 清除与之key相同的项
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                // Walking backwards means removing index i never shifts an index still to be
                // checked: with three holders where index 1 matches, removal moves index 2 down to
                // 1, but index 2 was already visited.
                ServiceCallbackHolder k = callbacks.get(i);
                // Matching ignores case, so a holder named "app" is replaced by a new one named
                // "App"; a null name on the new holder throws here once the list is non-empty.
                if (callbackHolder.name.equalsIgnoreCase(k.name)) {
                    callbacks.remove(i);
                }
            }
            // 向列表的末尾添加
            callbacks.add(callbackHolder);
            // Always true, so callers cannot tell a replacement from a first registration.
            return true;
        }
    }

    /**
     * 删除回调
     *
     * @param key 对应的通知对象的key
     * @return 结果
     */
    public static boolean removeCallback(String key) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                ServiceCallbackHolder k = callbacks.get(i);
                // Every holder whose name equals key, ignoring case, is removed; a null key throws
                // only when the list has entries.
                if (key.equalsIgnoreCase(k.name)) {
                    callbacks.remove(i);
                }
            }
            // True even when nothing matched.
            return true;
        }
    }

    /**
     * 通告mDNS足迹
     *
     * @param parcelService mDNS服务
     */
    public static void notifyResolved(ParcelService parcelService) {
        // The lock is held across the remote calls, so other threads adding or removing holders
        // wait until every callback in this pass has returned.
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                ServiceCallbackHolder k = callbacks.get(i);
                // host carries the service type (DnsSdServiceListener fills it from the event's
                // type), so each holder is asked for its callback for that type; null means the
                // holder has none and is skipped.
                IServiceDNSCallback callback = k.findCallback(parcelService.host);
                if (callback == null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("app: ");
                    stringBuilder.append(k.name);
                    stringBuilder.append(" not care type:");
                    stringBuilder.append(parcelService.host);
                } else {
                    try {
                        callback.onServiceFound(parcelService);
                        new StringBuilder().append("Inform ").append(k.name).append(" service resolve success.");
                    } catch (DeadObjectException e) {
                        // DeadObjectException means the remote process is gone, so the holder is
                        // dropped for good; any other failure is only logged and the holder stays
                        // for later events.
                        callbacks.remove(i);
                        LogUtil.error(TAG, "callback of " + k.name + " is not available");
                    } catch (Exception e) {
                        LogUtil.error(TAG, "inform " + k.name + " service resolve error." + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 通告mDNS足迹移除
     *
     * @param parcelService mDNS服务
     */
    public static void notifyRemoved(ParcelService parcelService) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                ServiceCallbackHolder k = callbacks.get(i);
                // Same type lookup and dead-holder cleanup as notifyResolved, but delivers
                // onServiceRemoved.
                IServiceDNSCallback callback = k.findCallback(parcelService.host);
                if (callback == null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("app: ");
                    stringBuilder.append(k.name);
                    stringBuilder.append(" not care type:");
                    stringBuilder.append(parcelService.host);
                } else {
                    try {
                        callback.onServiceRemoved(parcelService);
                        new StringBuilder().append("Inform ").append(k.name).append(" service remove success.");
                    } catch (DeadObjectException e) {
                        callbacks.remove(i);
                        LogUtil.error(TAG, "callback of " + k.name + " is not available");
                    } catch (Exception e) {
                        LogUtil.error(TAG, "inform " + k.name + " service remove error." + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 通告RC类型的mDNS足迹
     *
     * @param parcelService mDNS服务
     */
    public static void notifyRcResolved(ParcelService parcelService) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                ServiceCallbackHolder k = callbacks.get(i);
                // Ignores the event's own type and asks every holder for its callback on the fixed
                // RC type, so the event reaches only holders that have one for it.
                IServiceDNSCallback callback = k.findCallback(SERVICE_TYPE);
                if (callback == null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("app: ");
                    stringBuilder.append(k.name);
                    stringBuilder.append(" not care type:");
                    stringBuilder.append(SERVICE_TYPE);
                } else {
                    try {
                        // Delivered as onServiceUpdated rather than onServiceFound.
                        callback.onServiceUpdated(parcelService);
                        new StringBuilder().append("Inform ").append(k.name).append(" service resolve success.");
                    } catch (DeadObjectException e) {
                        callbacks.remove(i);
                        LogUtil.error(TAG, "callback of " + k.name + " is not available");
                    } catch (Exception e) {
                        LogUtil.error(TAG, "inform " + k.name + " service resolve error." + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 通告RC类型的mDNS足迹（onServiceLost）
     *
     * @param parcelService mDNS服务
     */
    public static void notifyRcResolvedAll(ParcelService parcelService) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                ServiceCallbackHolder k = callbacks.get(i);
                IServiceDNSCallback callback = k.findCallback(SERVICE_TYPE);
                if (callback == null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("app: ");
                    stringBuilder.append(k.name);
                    stringBuilder.append(" not care type:");
                    stringBuilder.append(SERVICE_TYPE);
                } else {
                    try {
                        // Delivered as onServiceLost; otherwise the loop matches notifyRcResolved
                        // step for step, including dropping holders whose process has died.
                        callback.onServiceLost(parcelService);
                        new StringBuilder().append("Inform ").append(k.name).append(" service resolve success.");
                    } catch (DeadObjectException e) {
                        callbacks.remove(i);
                        LogUtil.error(TAG, "callback of " + k.name + " is not available");
                    } catch (Exception e) {
                        LogUtil.error(TAG, "inform " + k.name + " service resolve error." + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
