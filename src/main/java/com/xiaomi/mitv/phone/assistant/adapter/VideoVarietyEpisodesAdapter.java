/*
 * Shows episodes grouped under named headers in an expandable list. Groups come from
 * episodesByGroup in key insertion order, and groupNames holds the same keys as an array indexed
 * by group position; each group has one child, a vertical LinearLayout that fillEpisodes rebuilds
 * with one row per episode. The episode whose ci equals selectedEpisodeCi is highlighted, and
 * every row carries its ci as id and tag and shares episodeClickListener. setEpisodes replaces the
 * map and recomputes groupNames and groupCount together; since the fields are public, code that
 * assigns episodesByGroup directly must keep groupNames in step, because getChildView and
 * getGroupView index into it.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.VideoEpisodeInfo.Episode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class VideoVarietyEpisodesAdapter extends BaseExpandableListAdapter {
    private final String TAG = "VideoVarietyEpisodesExpandableListAdapter";
    private Context context;
    private float density;
    /**
     * Insertion order of this map fixes the group order, so group position i matches
     * groupNames[i].
     */
    public LinkedHashMap<String, List<Episode>> episodesByGroup = new LinkedHashMap<String, List<Episode>>();
    public int groupCount = 0;
    public String[] groupNames;
    /**
     * Compared with each episode's ci while rows are built; defaults to 1.
     */
    public long selectedEpisodeCi = 1;
    public View.OnClickListener episodeClickListener = null;

    public VideoVarietyEpisodesAdapter(Context context) {
        this.context = context;
        density = this.context.getResources().getDisplayMetrics().density;
    }

    private void setSelectedEpisode(long ci) {
        selectedEpisodeCi = ci;
    }

    /**
     * notifyDataSetChanged makes the list rebind, so rows built afterwards get the new listener.
     */
    private void setEpisodeClickListener(View.OnClickListener listener) {
        this.episodeClickListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Builds the rows anew on every bind; the container may be a recycled child view, so it is
     * emptied first, otherwise rows would pile up each time the group is shown.
     */
    private void fillEpisodes(final LinearLayout epsContainer, final List<Episode> episodes) {
        int count = episodes.size();
        final LayoutInflater inflater = LayoutInflater.from(this.context);

        epsContainer.removeAllViews();

        for (int i = 0; i < count; i++) {
            Episode _episode = episodes.get(i);
            View epiView = inflater.inflate(R.layout.video_variety_episode_item, null, false);
            TextView nameView = (TextView) (epiView.findViewById(R.id.variety_episode_name));
            nameView.setText(_episode.getSubtitle());

            // Only the matching row gets the focus icon and text color; rows are freshly inflated,
            // so the others keep the layout's defaults.
            if (this.selectedEpisodeCi == _episode.getCi()) {
                ImageView iconView = (ImageView) (epiView.findViewById(R.id.variety_episode_icon));
                iconView.setImageResource(R.drawable.applications_play_variety_show_focus);
                nameView.setTextColor(context.getResources().getColor(R.color.text_color_focus));
            }

            // The separator is hidden only under the last row; for an empty episode list the loop
            // adds nothing and the container stays empty.
            if (i == (count - 1)) {
                epiView.findViewById(R.id.variety_episode_seperator)
                        .setVisibility(View.GONE);
            }

            // The ci is set as both id and tag, so the shared click listener can tell which
            // episode was tapped from the clicked view.
            epiView.setId(_episode.getCi());
            epiView.setTag(_episode.getCi());
            epiView.setOnClickListener(this.episodeClickListener);

            epsContainer.addView(epiView);
        }
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return groupPosition;
    }

    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A new child container gets its vertical layout, centering and background once; a recycled
     * one keeps them and only its rows are rebuilt.
     */
    public final View getChildView(final int groupPosition, final int childPosition,
                                   boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            layout = new LinearLayout(context);
            convertView = layout;
            ((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) convertView).setGravity(Gravity.CENTER);
            ((LinearLayout) convertView)
                    .setBackgroundResource(R.drawable.card_break_3);
        } else {
            layout = (LinearLayout) convertView;
        }

        List<Episode> episodes = this.episodesByGroup.get(this.groupNames[groupPosition]);
        fillEpisodes(layout, episodes);

        return convertView;
    }

    /**
     * Each existing group has exactly one child, the episode container; positions beyond the group
     * count have none.
     */
    public final int getChildrenCount(int groupPosition) {
        if (groupPosition < getGroupCount()) {
            return 1;
        }

        return 0;
    }

    public final Object getGroup(int groupPosition) {
        return null;
    }

    public final int getGroupCount() {
        return episodesByGroup.size();
    }

    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded,
                                   View convertView, ViewGroup parent) {
        // The header is inflated fresh on every call and convertView is not reused.
        convertView = LayoutInflater.from(this.context).inflate(R.layout.video_episodes_list_item, null);
        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.giv);
        TextView itemTitle = (TextView) convertView.findViewById(R.id.title);
        View breifSeperator = convertView.findViewById(R.id.breif_seperator);

        // A group key spelled "null" in any letter case gets a fixed label for all episodes
        // instead of its name.
        if (this.groupNames[groupPosition].equalsIgnoreCase("null")) {
            itemTitle.setText("全部剧集");
        } else {
            itemTitle.setText(this.groupNames[groupPosition]);
        }
        breifSeperator.setVisibility(View.GONE);
        // With more than one group, the arrow shows whether the group is open; with a single group
        // the arrow is replaced by a transparent drawable, while the separator and background
        // still follow the expanded state.
        if (groupNames.length > 1) {
            if (isExpanded) {
                itemIcon.setImageResource(R.drawable.detail_arrow_up);
                breifSeperator.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.card_break_1);
            } else {
                itemIcon.setImageResource(R.drawable.detail_arrow_down);
                convertView.setBackgroundResource(R.drawable.card);
            }
        } else {
            itemIcon.setImageDrawable(new ColorDrawable(0));
            if (isExpanded) {
                breifSeperator.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.card_break_1);
            } else {
                convertView.setBackgroundResource(R.drawable.card);
            }
        }

        return convertView;
    }

    public final boolean hasStableIds() {
        return false;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * groupNames is built from the same key set, so its order matches the map and index i names
     * the i-th group.
     */
    private void setEpisodes(LinkedHashMap<String, List<Episode>> episodes) {
        this.episodesByGroup = episodes;
        Set<String> groups = episodes.keySet();
        groupNames = episodes.keySet().toArray(new String[groups.size()]);
        groupCount = episodes.size();
        notifyDataSetChanged();
    }
}
