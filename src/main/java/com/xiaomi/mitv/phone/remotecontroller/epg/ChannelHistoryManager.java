/*
 * Keeps a per-process record of the channels the user has visited, keyed by channel id and stored
 * as a JSON string in preferences. Every entry point calls loadHistory first, which parses the
 * stored JSON once and leaves history null if nothing could be parsed. Recording a visit creates
 * the history if needed, copies the channel's display fields into its item, raises the visit count
 * and access time, then calls each registered listener. getChannelHistoryList returns the
 * history's sorted list, and saveHistory writes the whole history back under the same key.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ChannelHistory;
import com.xiaomi.mitv.phone.remotecontroller.utils.PrefsHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChannelHistoryManager {
  private static final String PROGRAM_HISTORY_KEY = "epg_user_program_history";
  private static final String CHANNEL_HISTORY_KEY = "epg_user_channel_history";

  private static ChannelHistoryManager instance;
  /**
   * Static, unlike history, and set to true even when parsing throws, so a failed load is never
   * retried and history stays null until the first visit is recorded.
   */
  private static boolean loaded = false;

  public static ChannelHistoryManager getInstance() {
    if (instance == null) {
      instance = new ChannelHistoryManager();
    }
    return instance;
  }

  public static interface HistoryListener {
    public void onHistoryChanged();
  }

  ChannelHistory history;
  public List<HistoryListener> listeners = null;

  private void addChannelHistory(Channel channel) {
    loadHistory();

    if (history == null) {
      history = new ChannelHistory();
    }

    // Reusing the stored item keeps its count, so the increment below adds up visits; a new item
    // starts from its default count.
    ChannelHistory.Item item = history.get(channel._id);
    if (item == null) {
      item = new ChannelHistory.Item();
    }

    item._id = channel._id;
    item.name = channel.name;
    item.poster = channel.poster;
    item.number = channel.number;
    item.custNumber = channel.cust_number;
    ++item.count;
    item.lastAccessTime = System.currentTimeMillis();

    history.record(item);

    // listeners stays null until the first addListener call, so no notification happens before
    // then.
    if (listeners != null) {
      for (HistoryListener listener: listeners) {
        listener.onHistoryChanged();
      }
    }

  }

  private void addListener(HistoryListener listener) {
    if (listeners == null) {
      listeners = new ArrayList<HistoryListener>();
    }

    // Registering the same listener twice is ignored, so each change calls it only once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  private void removeListener(HistoryListener listener) {
    if (listeners == null) {
      return;
    }

    if (listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  public final List<ChannelHistory.Item> getChannelHistoryList() {
    loadHistory();
    // Null when nothing was loaded and no visit has been recorded yet.
    return history == null ? null : history.getSortList();
  }

  private void saveHistory() {
    if (history != null) {
      PrefsHelper.put(CHANNEL_HISTORY_KEY, JsonUtils.toJsonString(history));
    }
  }

  public final void loadHistory() {
    if (!loaded) {
      try {
        history = JsonUtils.parseJson(PrefsHelper.get(CHANNEL_HISTORY_KEY), ChannelHistory.class);
      } catch (Exception e) {
        e.printStackTrace();
      }
      loaded = true;
    }
  }
}
