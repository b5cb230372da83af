/*
 * Shows episodes as an expandable list with one group per block of 100 episodes. Each group has a
 * single child, a GridView backed by a new EpisodeGridAdapter. The child's count is the last
 * episode number of that block, so the inner adapter's last-block logic lands on the right range.
 * setEpisodes supplies the list and count. currentEpisode and episodeClickListener are copied into
 * each grid adapter when its child view is built.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;

public final class EpisodesExpandableAdapter extends BaseExpandableListAdapter {
    private final String tag = "VideoEpisodesExpandableListAdapter";
    private Context context;
    private final int pageSize = 100;
    private final int columns = 4;
    private float density;

    public ArrayList<Integer> episodeNumbers = new ArrayList<Integer>();
    public int episodeCount = 0;
    public long currentEpisode = 1;
    public View.OnClickListener episodeClickListener = null;

    public EpisodesExpandableAdapter(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 3, 45.33dp gives 135.99+0.5, which becomes 136.
        return (int) (density * dp + 0.5f);
    }

    private void setCurrentEpisode(long episode) {
        currentEpisode = episode;
    }

    private void setEpisodeClickListener(View.OnClickListener listener) {
        episodeClickListener = listener;
        // Refreshing rebuilds the child views, which is the only point where the listener is
        // copied into the grid adapters.
        notifyDataSetChanged();
    }


    private void setEpisodes(ArrayList<Integer> ids){
        episodeNumbers = ids;
        // Group count is read from episodeNumbers, but titles and grid sizes use episodeCount, so
        // both are set together here.
        this.episodeCount = episodeNumbers.size();
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, this is group*100.
        return groupPosition * pageSize + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // convertView is ignored, and a new grid and adapter are created on every call.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.video_episodes_group_item, parent, false);
        GridView gridView = (GridView) relativeLayout.findViewById(R.id.grid);
        // Last episode in this group, capped at episodeCount: with 250 episodes, group 1 gives 200
        // (episodes 101 to 200) and group 2 gives 250.
        int cur_count = episodeCount > (groupPosition + 1) * pageSize ? (groupPosition + 1) * pageSize : episodeCount;
        EpisodeGridAdapter adapter = new EpisodeGridAdapter(context, cur_count, episodeNumbers);
        adapter.currentEpisode = currentEpisode;
        if (episodeClickListener != null) adapter.itemClickListener = episodeClickListener;
        gridView.setAdapter(adapter);

        // Rounds the rows up for this group's buttons: group 2 of 250 gives (250+3-200)/4 = 13
        // rows for 50 buttons.
        int line = (cur_count + columns - 1 - groupPosition * pageSize) / columns;
        // Sets a fixed grid height of 45.33dp per row plus 6.67dp.
        gridView.getLayoutParams().height = dpToPx(45.33f) * line + dpToPx(6.67f);
        String.format("pos %d, last %d,line %d", groupPosition, cur_count, line);
        return relativeLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each existing group has exactly one child, the grid.
        return groupPosition < getGroupCount() ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Rounds up to whole blocks: 250 episodes gives 3 groups, and 0 gives none.
        return (episodeNumbers.size() + pageSize - 1) / pageSize;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The header is inflated fresh on every call rather than recycled.
        convertView = LayoutInflater.from(context).inflate(R.layout.video_episodes_list_item, null);
        ImageView arrow;
        TextView title;
        View decoration;
        arrow = (ImageView) convertView.findViewById(R.id.giv);
        title = (TextView) convertView.findViewById(R.id.title);
        decoration = (View) convertView.findViewById(R.id.breif_seperator);

        int end = episodeCount > (groupPosition + 1) * pageSize ? (groupPosition + 1) * pageSize : episodeCount;
        // Titles run from group*100+1 to the block end, so group 1 of 250 reads 101-200.
        title.setText(String.format("%d-%d集", groupPosition * 100 + 1, end));
        decoration.setVisibility(View.GONE);
        // An arrow shows only when there are at least 100 episodes; otherwise it is made
        // transparent. In both cases an expanded header gets the top card piece and the separator.
        if (episodeCount >= 100) {
            if (!isExpanded) {
                arrow.setImageResource(R.drawable.more);
            } else {
                arrow.setImageResource(R.drawable.more_fold);
                decoration.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.card_break_1);
                return convertView;
            }
        } else {
            arrow.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isExpanded) {
                decoration.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.card_break_1);
                return convertView;
            }
        }

        // A collapsed header is drawn as a whole card.
        convertView.setBackgroundResource(R.drawable.card);
        return convertView;
    }

}
