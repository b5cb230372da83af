/*
 * A vertical scrolling list of episode summaries, one inflated row per string, numbered by page.
 * setEpisodes stores the page and a copy of the strings and rebuilds the rows. refresh rebuilds
 * the rows from the stored fields. Episode numbers assume five episodes per page.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;

public final class EpisodeListView extends ScrollView {
    /**
     * Public and read by refresh, so outside changes to it only appear after refresh is called.
     */
    public ArrayList<String> episodes = new ArrayList<String>();
    public int page;
    private LinearLayout container;

    public EpisodeListView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(2);
        container = new LinearLayout(getContext());
        container.setOrientation(1);
        container.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(container);
    }

    /**
     * A null list is ignored and leaves the current rows; otherwise the strings are copied, so
     * later changes to the caller's list have no effect.
     */
    private void setEpisodes(int page, ArrayList<String> episodes) {
        if (episodes != null) {
            this.page = page;
            this.episodes.clear();
            this.episodes.addAll(episodes);
            container.removeAllViews();
            for (int i = 0; i < episodes.size(); i++) {
                View inflate = View.inflate(getContext(), R.layout.epg_episode_view, null);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) inflate.findViewById(R.id.episode_title_title)).setText(String.format(getContext().getResources().getString(R.string.episode_title), (page * 5) + i + 1));
                ((TextView) inflate.findViewById(R.id.episode_content)).setText(episodes.get(i));
                container.addView(inflate, lp);
                // The divider is hidden on the last row only, so rows are separated but the list
                // has no trailing line.
                if (i == episodes.size() - 1) {
                    inflate.findViewById(com.xiaomi.passport.R.id.divider).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears and re-inflates every row from episodes and page, with the same numbering and divider
     * rule as setEpisodes.
     */
    public void refresh() {
        container.removeAllViews();
        for (int i = 0; i < episodes.size(); i++) {
            View inflate = View.inflate(getContext(), R.layout.epg_episode_view, null);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((TextView) inflate.findViewById(R.id.episode_title_title)).setText(String.format(getContext().getResources().getString(R.string.episode_title), (page * 5) + i + 1));
            ((TextView) inflate.findViewById(R.id.episode_content)).setText(episodes.get(i));
            container.addView(inflate, lp);
            if (i == episodes.size() - 1)inflate.findViewById(com.xiaomi.passport.R.id.divider).setVisibility(View.GONE);
        }
    }
}
