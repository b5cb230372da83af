/*
 * Fills a grid with one button per episode for the last block of up to 100 episodes ending at
 * episodeCount. The constructor works out where that block starts, and getCount sizes it. getView
 * numbers, tags and highlights each button. The caller sets currentEpisode and itemClickListener
 * directly before attaching the adapter.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.List;

public final class EpisodeGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private final int pageSize = 100;
    private int episodeCount = 0;
    private int pageOffset = 0;
    private List<Integer> episodeIds;
    long currentEpisode = 1;
    View.OnClickListener itemClickListener;

    public EpisodeGridAdapter(Context context, int episodeCount, List<Integer> episodeIds) {
        this.inflater = LayoutInflater.from(context);
        this.episodeCount = episodeCount;
        // Counts the episodes before the last block: 250 gives (249/100)*100 = 200, so the buttons
        // read 201 to 250. A count of 100 gives 0.
        pageOffset = ((episodeCount - 1) / pageSize) * pageSize;
        this.episodeIds = episodeIds;
    }

    private void setCurrentEpisode(long episode) {
        currentEpisode = episode;
    }

    private void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Size of the last block: 250 gives 249%100+1 = 50, and 200 gives 100. A count of 0 gives
        // -1%100+1 = 0, so no buttons.
        return (episodeCount - 1) % pageSize + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;
        if(convertView == null) {

            convertView = inflater.inflate(R.layout.video_detail_episodes_item, parent, false);
            button = (Button) convertView.findViewById(R.id.episodes_btn);
            // The listener is attached only when the view is inflated, so a recycled button keeps
            // whatever listener it got when it was created.
            if (itemClickListener != null) button.setOnClickListener(itemClickListener);
        } else {
            // A recycled view is used as the Button itself, so this branch relies on the inflated
            // root being the view found as episodes_btn.
            button = (Button) convertView;
        }

        // Episode number, 1-based across all blocks.
        int id = pageOffset + position + 1;
        button.setId(id);
        int currentpage = id - 1;
        // The tag is set from episodeIds only when the number falls inside the list; otherwise a
        // recycled button keeps its previous tag.
        if (episodeIds != null && currentpage >= 0 && currentpage < episodeIds.size()) {
            button.setTag(episodeIds.get(currentpage));
        }
        if (currentEpisode == pageOffset + position + 1) button.setActivated(true);
        else button.setActivated(false);
        button.setText(String.valueOf(pageOffset + position + 1));
        return convertView;
    }
}
