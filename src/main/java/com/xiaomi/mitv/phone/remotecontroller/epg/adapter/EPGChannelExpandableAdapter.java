/*
 * Expandable list adapter that groups a program's broadcast events by channel: each group is one
 * channel, and its children are that channel's events. addEvents fills the groups, matching
 * channel ids case-insensitively and keeping first-seen order. Group rows look up channel details
 * through the ChannelManager obtained from AppConfig and show a logo, number, name and episode
 * label. Child rows are EPGBookEventItem views filled with one event each. Group and child ids are
 * just their positions.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGBookEventItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class EPGChannelExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "EPGProgramBookActivity";

    private Program program;
    private Context context;
    private List<ChannelGroup2> channelGroups;

    /**
     * One channel's bucket: channelId is the channel string of the first event seen for it, and
     * events holds that channel's events from the program in input order.
     */
    public final class ChannelGroup2 {
        String channelId;
        private String title;
        public List<Event> events = new ArrayList<Event>();

        private static String getChannelId(ChannelGroup2 group) {
            return group.channelId;
        }

        private static String setChannelId(ChannelGroup2 group, String channelId) {
            group.channelId = channelId;
            return channelId;
        }

        private List<Event> getEvents() {
            return this.events;
        }

        private static List getEventList(ChannelGroup2 group) {
            return group.events;
        }
    }

    private EPGChannelExpandableAdapter(Context context) {
        this.context = context;
        this.channelGroups = new ArrayList<>();
    }

    /**
     * Does nothing for a null program or one without events. Otherwise it remembers the program
     * and appends to the existing groups, so calling it twice with the same program adds its
     * events twice. Events with a null channel are skipped, and each kept event's name is
     * overwritten with the program title. Example: channels "a1", "A1", "b2" give two groups, "a1"
     * with two events and "b2" with one.
     */
    private void addEvents(Program program) {
        if (program != null && program.events != null && program.events.length > 0) {
            this.program = program;
            for (Event event : program.events) {
                if (event.channel != null) {
                    event.name = this.program.title;

                    boolean found = false;
                    for (ChannelGroup2 channelGroup : channelGroups) {
                        // The match ignores case, so "A1" joins a group created for "a1" and the
                        // group keeps the first spelling.
                        if (channelGroup.channelId.equalsIgnoreCase(event.channel)) {
                            channelGroup.events.add(event);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        ChannelGroup2 channelGroup = new ChannelGroup2();
                        channelGroup.events.add(event);
                        channelGroup.channelId = event.channel;
                        channelGroups.add(channelGroup);
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public final Object getChild(int groupPos, int entryPosition) {
        // Out-of-range group or child positions yield null instead of throwing.
        if (this.channelGroups.size() <= groupPos) {
            return null;
        }

        return this.channelGroups.get(groupPos).events.size() > entryPosition
                ? this.channelGroups.get(groupPos).events.get(entryPosition)
                : null;
    }

    @Override
    public final long getChildId(int groupPos, int entryPosition) {
        return entryPosition;
    }

    @Override
    public final View getChildView(int groupPos, int entryPosition, boolean isLastChild,
                                   View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the layout root must be an EPGBookEventItem
        // for the cast below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_book_event_item_view,
                    null);

        ChannelGroup2 channelGroup = channelGroups.get(groupPos);
        // A null group, event list or event yields a null row.
        if (channelGroup == null || channelGroup.events == null) {
            return null;
        }

        Event event = channelGroup.events.get(entryPosition);
        if (event == null) {
            return null;
        }

        EPGBookEventItem t = (EPGBookEventItem) convertView;
        t.setData(context, event);
        return t;
    }

    @Override
    public final int getChildrenCount(int groupPos) {
        // Unlike getChild, there is no bounds check here: groupPos must be below getGroupCount().
        return channelGroups.get(groupPos).events.size();
    }

    @Override
    public final Object getGroup(int groupPos) {
        return channelGroups.size() > groupPos ? channelGroups.get(groupPos) : null;
    }

    @Override
    public final int getGroupCount() {
        return channelGroups.size();
    }

    @Override
    public final long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public final View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_book_channel_item_view, null);

        ChannelGroup2 channelGroup = channelGroups.get(groupPos);

        // The app-wide EPG manager must be a ChannelManager for this cast. When findChannel
        // returns null, the number and name below are set empty.
        Channel channel = ((ChannelManager) AppConfig.getEpgManager()).findChannel(channelGroup.channelId);

        ImageView ivChannelLogo = (ImageView) convertView.findViewById(R.id.channel_logo);
        String url = null;
        if (channel != null && !TextUtils.isEmpty(channel.poster)) {
            url = channel.poster;
        }
        // The loader is called even when there is no poster, with a null URL.
        ImageLoader.request(context).load(url).into(ivChannelLogo);

        TextView tvChannelNum = (TextView) convertView.findViewById(R.id.channel_num);
        if (channel != null) {
            tvChannelNum.setText(channel.number);
        } else {
            tvChannelNum.setText("");
        }

        TextView tvChannelTitle = (TextView) convertView.findViewById(R.id.channel_name);
        if (channel != null) {
            tvChannelTitle.setText(channel.name);
        } else {
            tvChannelTitle.setText("");
        }

        // 9999 serves as a "none found" marker. The loop keeps the smallest positive episode
        // number, so episodes of 0 or below are ignored and only values up to 9998 can show.
        // Example: episodes 0, 12 and 7 give 7.
        int latestEpisodeNum = 9999;
        for (Event event : channelGroup.events) {
            if (event.episode < latestEpisodeNum && event.episode > 0) {
                latestEpisodeNum = event.episode;
            }
        }

        TextView tvLatestEpisode = (TextView) convertView.findViewById(R.id.btn_latest_episode);
        // With no qualifying episode the label becomes INVISIBLE rather than GONE, so it still
        // takes its space in the row.
        if (latestEpisodeNum < 9999) {
            tvLatestEpisode.setVisibility(View.VISIBLE);
            tvLatestEpisode.setText(String.format(
                    context.getResources().getString(R.string.epg_program_updated_to),
                    latestEpisodeNum));
        } else {
            tvLatestEpisode.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
