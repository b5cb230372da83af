/*
 * Keeps a capped, persisted list of l objects, and separately turns the JSON held in an l's g
 * string into a screen launch. The history lives in one static PushHistory. loadHistory fills it
 * from preferences under push_history the first time recordPush or getHistory runs. recordPush
 * then appends, trims to 50 and writes the whole list back as JSON. handlePushAction does not
 * touch the history: it reads the action field, starts HoriWidgetMainActivityV2 with extras chosen
 * for that action, and falls back to a plain launch when the action is unknown or anything throws.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.l;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.PrefsHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PushHistoryManager {
    /**
     * Null until loadHistory runs. After that it is never null, because a parse that fails or
     * yields nothing is replaced by a new PushHistory.
     */
    private static PushHistory history = null;
    /**
     * Set once and never cleared, so preferences are read at most once per process, and later
     * writes to the same key by other code are not picked up.
     */
    private static boolean historyLoaded = false;
    private static final String HISTORY_KEY = "push_history";
    /**
     * Cap on stored items, used both by the trim on first load and by PushHistory.trimToLimit.
     */
    private static final int MAX_HISTORY_SIZE = 50;

    /**
     * Serialises the whole PushHistory, including its full items list, and overwrites the
     * preference. It does nothing while no history has been loaded.
     */
    private static void saveHistory() {
        if (history != null) {
            PrefsHelper.put(HISTORY_KEY, JsonUtils.toJsonString(history));
        }
    }

    private static void loadHistory() {
        if (!historyLoaded) {
            try {
                // A missing preference or bad JSON either throws or returns null. Both cases end
                // in an empty PushHistory below, so unparseable stored data is dropped and
                // overwritten on the next save.
                history = JsonUtils.parseJson(PrefsHelper.get(HISTORY_KEY), PushHistory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (history == null) {
                history = new PushHistory();
            } else {
                PushHistory pushHistory = history;
                // Drops the oldest entries from the front so at most MAX_HISTORY_SIZE remain; e.g.
                // 53 stored items lose indexes 0, 1 and 2. This trim runs on the first load, and
                // addItem trims again after each append.
                while (pushHistory.items.size() > MAX_HISTORY_SIZE) {
                    pushHistory.items.remove(0);
                }
            }
            // Marked loaded even when parsing failed, so a bad stored value is not parsed again on
            // every call.
            historyLoaded = true;
        }
    }

    /**
     * Loading has to come before the append. Without it, saveHistory would overwrite the stored
     * entries with a list that holds only this item.
     */
    public static void recordPush(l pushMessage) {
        loadHistory();
        history.addItem(pushMessage);
        saveHistory();
    }

    public static List<l> getHistory() {
        loadHistory();
        // Returns the live list, not a copy, so changes made through it are what the next
        // recordPush saves.
        return history.items;
    }

    /**
     * 处理推送消息中的 action 字段，按 action 类型分发到对应的入口页面
     */
    public static boolean handlePushAction(Context context, l pushMessage) {
        // Returns true only when a known action was handled. Every path that reaches the end
        // returns false after opening the home screen with call_from rc_push: an empty g string, a
        // missing action, an unknown action or a JSON error.
        try {
            String content = pushMessage.g;
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                String action = json.optString("action", null);
                if (action != null) {
                    switch (action) {
                        case "add_shared_device": {
                            // 分享设备：跳转主页并传入分享设备 ID 和描述
                            int rcId = json.optInt("id");
                            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("call_from", "rc_push");
                            // optInt gives 0 when id is absent or not numeric, so share_rc_id is 0
                            // in that case.
                            intent.putExtra("share_rc_id", rcId);
                            String desc = json.optString("desc");
                            // optString without a fallback returns an empty string for a missing
                            // desc, so the length check is what keeps the extra off.
                            if (desc != null && desc.length() > 0) {
                                intent.putExtra("share_rc_desc", desc);
                            }
                            context.startActivity(intent);
                            return true;
                        }

                        case "use_added_device":
                            // 只读取 id，不做其他处理
                            json.optInt("id");
                            return true;

                        case "remove_added_device":
                            // 只读取 id，不做其他处理
                            json.optInt("id");
                            return true;

                        case "launchEpg": {
                            // 跳转主页的 epg 页面
                            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("page", "epg");
                            if (json.has("event")) {
                                // getJSONObject throws if event is not an object. The outer catch
                                // takes it, and the home screen then opens through the fallback
                                // and false is returned.
                                intent.putExtra("event", json.getJSONObject("event").toString());
                            }
                            context.startActivity(intent);
                            return true;
                        }

                        case "launchWeb":
                            // 带 webEntry 时跳转主页并传入网页入口
                            if (json.has("webEntry")) {
                                Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                                intent.putExtra("page", "epg");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("webEntry", json.getJSONObject("webEntry").toString());
                                context.startActivity(intent);
                            }
                            // Reports true even when webEntry is absent and nothing was started.
                            return true;

                        case "launchKyWeb":
                            // 根据 url 构造 webEntry 并跳转主页
                            if (json.has("url")) {
                                Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                                intent.putExtra("page", "epg");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                JSONObject webEntry = new JSONObject();
                                // Example: {"action":"launchKyWeb","url":"u"} produces the extra
                                // {"web_url":"u","has_mijsapi":true}.
                                webEntry.put("web_url", json.optString("url"));
                                webEntry.put("has_mijsapi", true);
                                intent.putExtra("webEntry", webEntry.toString());
                                context.startActivity(intent);
                            }
                            return true;

                        case "mitv_wifi_rc": {
                            // 把推送内容原样交给主页处理
                            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                            intent.putExtra("call_from", "wifi_rc_push");
                            // Passes the raw g string rather than the parsed object, so the
                            // receiver gets every field, including action.
                            intent.putExtra("mitv_push_data", content);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // CLEAR_TOP with SINGLE_TOP reuses a home instance already in the task
                            // and delivers this intent to it, instead of creating another one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                            return true;
                        }

                        case "open_store": {
                            // 跳转主页打开商店，可带 link_url
                            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("call_from", "open_store");
                            // call_from open_store is set either way. link_url is forwarded only
                            // when the key is present.
                            if (json.has("link_url")) {
                                String linkUrl = json.optString("link_url", null);
                                if (linkUrl != null) {
                                    intent.putExtra("link_url", linkUrl);
                                }
                            }
                            context.startActivity(intent);
                            return true;
                        }

                        case "mi_shop": {
                            // mi_shop 跳转，可带 jump_to 和 href
                            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("call_from", "mi_shop");
                            if (json.has("jump_to")) {
                                String jumpTo = json.optString("jump_to", null);
                                if (jumpTo != null) {
                                    intent.putExtra("jump_to", jumpTo);
                                }
                            }
                            // jump_to and href are checked independently. Each is copied only when
                            // present, and href is stored under the key jump_to_href.
                            if (json.has("href")) {
                                String href = json.optString("href", null);
                                if (href != null) {
                                    intent.putExtra("jump_to_href", href);
                                }
                            }
                            context.startActivity(intent);
                            return true;
                        }

                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed. Control then drops to the fallback launch below, even
            // if a launch inside a case was what threw.
            e.printStackTrace();
        }

        // 未知 action 或解析异常：兜底跳转主页
        Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("call_from", "rc_push");
        context.startActivity(intent);
        return false;
    }

    /**
     * Serialised as a whole by JsonUtils. items is public, and the outer class's load trim edits
     * it directly.
     */
    public static class PushHistory {
        public List<l> items = new ArrayList<>();

        /**
         * Removes from index 0 so the oldest entries go first.
         */
        private void trimToLimit() {
            while (items.size() > PushHistoryManager.MAX_HISTORY_SIZE) {
                items.remove(0);
            }
        }

        /**
         * Appends at the end and then trims, so size is at most 50 after every call. For example,
         * a 50-item list grows to 51 and then loses its first element.
         */
        private void addItem(l pushMessage) {
            items.add(pushMessage);
            trimToLimit();
        }
    }
}
