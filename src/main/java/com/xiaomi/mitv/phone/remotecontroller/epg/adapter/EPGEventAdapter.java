/*
 * List adapter that binds a list of EPG events to EPGEventItem rows inflated from a caller-given
 * layout. Each row gets its event and the shared external click callback, plus the click target
 * when that target is non-negative. The adapter also offers a channel-based index lookup and a
 * list comparison for deciding whether new data differs.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGEventItem;

import java.util.List;

public class EPGEventAdapter extends BaseAdapter {
    public final Context context;
    public List<Event> events;

    /**
     * Passed unchanged to every row in getView; may be null.
     */
    public EPGEventItem.OnItemClickCallback itemClickCallback;
    protected final int layoutResId;
    /**
     * Starts at 0, so rows receive target 0 unless a negative value is set. A negative value makes
     * getView leave each row's own target alone.
     */
    private int clickTarget;

    public EPGEventAdapter(Context context, List<Event> events, int layoutResId) {
        this.context = context;
        this.events = events;
        this.layoutResId = layoutResId;
    }

    /**
     * Returns the first index whose event matches, or -1. When DeviceModelManager's lineupId is
     * non-empty, both number and channel must match ignoring case; when it is empty, only the
     * channel is compared. Null events and events lacking both number and channel are skipped.
     */
    private int indexOfEvent(String number, String channelName) {
        int ret = -1;
        boolean found = false;
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);

            if (event == null
                    || (TextUtils.isEmpty(event.number) && TextUtils.isEmpty(event.channel)))
                continue;

            if ((!TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)
                            && events.get(i).number != null
                            && events.get(i).number.equalsIgnoreCase(number)
                            && events.get(i).channel != null
                            && events.get(i).channel.equalsIgnoreCase(channelName))
                    || (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)
                            && events.get(i).channel != null
                            && events.get(i).channel.equalsIgnoreCase(channelName))) {

                found = true;
                ret = i;
                break;
            }
        }

        if (!found) {
            ret = -1;
        }

        return ret;
    }

    private void setClickTarget(int target) {
        clickTarget = target;
    }

    private void setItemClickCallback(EPGEventItem.OnItemClickCallback callback) {
        itemClickCallback = callback;
    }

    private void setEvents(List<Event> events) {
        this.events = events;
    }

    /**
     * A null or empty new list counts as the same. Otherwise the lists match only when they have
     * equal size and equal elements in the same order. Example: current [x, y] against new [x, y]
     * gives true, against new [y, x] gives false.
     */
    private boolean isSameEvents(List<Event> newEvents) {
        if (newEvents == null || newEvents.size() == 0) {
            return true;
        }

        if (events == null || events.size() == 0 || events.size() != newEvents.size()) {
            return false;
        }

        for (int i = 0; i < events.size(); i++) {
            if (!events.get(i).equals(newEvents.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public Object getItem(int pos) {
        // There is no null or bounds check, so callers must stay within getCount().
        return events.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout root must be an EPGEventItem, since the view is cast to it below.
            convertView = LayoutInflater.from(this.context).inflate(layoutResId, null);
        }
        EPGEventItem t = (EPGEventItem) convertView;
        t.setData(events.get(pos));
        t.setExternalOnItemClickCallback(itemClickCallback);
        if (clickTarget >= 0) {
            t.setClickTarget(clickTarget);
        }

        return convertView;
    }
}
