/*
 * Hosts the episode details list. onAttach keeps the activity, onCreateView builds the
 * RecyclerView with a new adapter bound to it, and refresh and setEpisode forward to that adapter.
 * Those forwards need onCreateView to have run, because the adapter is null until then.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralderia.sensy.EpisodeDetailsActivity;
import co.ralderia.sensy.R;
import co.ralderia.sensy.data.Episode;

/**
 * Fragment Container for Episode related meta info
 * Controls the "Related" list showed for each episode
 */

public class EpisodeInfoFragment extends Fragment {

    protected EpisodeDetailsActivity owner;
    protected EpisodeDeepLinksListingAdapter deepLinksAdapter = null;
    protected RecyclerView deeplinksView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be an EpisodeDetailsActivity.
        this.owner = (EpisodeDetailsActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.episode_deeplinks_listing_fragment, container, false);

        deeplinksView = (RecyclerView) view.findViewById(R.id.deeplinks_listing);
        deeplinksView.setNestedScrollingEnabled(true);
        // onAttach runs before onCreateView, so owner is already set when the adapter receives it
        // for inflating and starting activities.
        deepLinksAdapter = new EpisodeDeepLinksListingAdapter(owner);

        deeplinksView.setAdapter(deepLinksAdapter);
        // A vertical list inside the fragment's layout.
        LockingLinearLayoutManager verticalLayout = new LockingLinearLayoutManager(owner);
        deeplinksView.setLayoutManager(verticalLayout);

        return view;
    }

    @Override
    public void onDetach() {
        // The activity reference is dropped once detached; the adapter still holds the owner it
        // was given.
        owner = null;
        super.onDetach();
    }

    public void refresh() {
        deepLinksAdapter.refresh();
    }

    public void setEpisode(Episode episode) {
        deepLinksAdapter.setEpisode(episode);
    }

}
