/*
 * Builds the vertical list on an episode details screen as a flat sequence of rows, each tagged
 * with a view type and, for deep-link rows, an index into the category list. Setters store the
 * episode, its details or an error flag, then rebuild that sequence with updateViewTypes and
 * notify the RecyclerView. The RecyclerView then asks getItemViewType and onCreateViewHolder for a
 * matching holder, and onBindViewHolder fills it from the stored data. Inner holders draw
 * horizontal episode carousels with their own nested adapter, and a play/pause row streams the
 * show's tune through a MediaPlayer while a timer widens a progress bar.
 */
package co.ralderia.sensy.view;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.EpisodeDetailsActivity;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.PrettyTime;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.DeeplinkCategory;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.Facet;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Episode Deep Links listing adapter
 * Controls the "Related" list showed for each episode
 */
class EpisodeDeepLinksListingAdapter extends RecyclerView.Adapter {

    /**
     * Episode used by the header-style rows, set by setEpisode; while it is null the actions, meta
     * and next-showing rows are left out.
     */
    Episode episode;

    /**
     * Analytics values taken from the details' episode in setEpisodeDetails and handed to each
     * deep-link collection holder on bind.
     */
    private String analyticsShowType;
    private String analyticsLabel;

    EpisodeDetailsActivity owner;
    /**
     * These start as empty lists so an updateViewTypes call before any details arrive still has
     * lists to read; setEpisodeDetails replaces them with the lists it receives.
     */
    private List<DeeplinkCategory> deeplinksByCategory = new ArrayList<>();
    private List<Episode> related_episodes = new ArrayList<>();
    private List<Episode> upcoming_episodes = new ArrayList<>();
    private List<Facet> people = new ArrayList<>();

    /**
     * Set by setError and cleared by setEpisodeDetails; it adds an error row only when the list is
     * otherwise nearly empty.
     */
    private boolean error = false;

    /**
     * viewCount, viewTypes and viewIDs are rebuilt together, so for every position below viewCount
     * viewTypes holds the row's type and viewIDs holds a deep-link category index, or -1 for rows
     * with no index.
     */
    private int viewCount = 0;
    private List<Integer> viewTypes = new ArrayList<>();
    private List<Integer> viewIDs = new ArrayList<>();

    /**
     * Row type codes returned from getItemViewType; onCreateViewHolder and onBindViewHolder branch
     * on the same values, so a new type needs a case in all three places.
     */
    private static final int TYPE_DEEPLINKCOLLECTION = 1;
    private static final int TYPE_RELATEDCOLLECTION = 2;
    private static final int TYPE_UPCOMINGCOLLECTION = 3;
    private static final int TYPE_PEOPLECOLLECTION = 4;
    private static final int TYPE_EPISODE = 5;
    private static final int TYPE_ERROR = 6;
    private static final int TYPE_PROGRAM_TUNE = 11;
    private static final int TYPE_EPISODE_ACTIONS = 12;
    private static final int TYPE_EPISODE_META = 13;
    private static final int TYPE_EPISODE_NEXTSHOWING = 14;

    private static final Logger LOGGER = new Logger(EpisodeDeepLinksListingAdapter.class.getName());

    /**
     * One Picasso instance shared by every holder this adapter creates, including the cards in the
     * nested carousels.
     */
    Picasso picasso;

    /**
     * owner is the Context for inflating rows and the activity that starts screens when a card is
     * tapped.
     */
    EpisodeDeepLinksListingAdapter(EpisodeDetailsActivity owner) {
        this.owner = owner;
        picasso = PicassoUtils.getPicasso();
    }

    @Override
    public int getItemCount() {
        return viewCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The position indexes the viewTypes list built by the last updateViewTypes; getItemCount
        // returns viewCount from the same pass, so the two always agree.
        return viewTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each branch casts the holder to the class that onCreateViewHolder built for this type; a
        // type with no branch here is left unbound.
        if (viewTypes.get(position) == TYPE_EPISODE) {

            ((EpisodeViewHolder) holder).bindData(this.episode, 0);

        } else if (viewTypes.get(position) == TYPE_ERROR) {

            ((ErrorHolder) holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh the Episode details
                    owner.updateDeeplinks();
                }
            });

            ((ErrorHolder) holder).bindItem();


        } else if (viewTypes.get(position) == TYPE_PEOPLECOLLECTION) {

            ((PeopleListHolder) holder).bind(people);

        }  else if (viewTypes.get(position) == TYPE_RELATEDCOLLECTION) {

            ((EpisodeListViewHolder) holder).bindData("Similar Shows", this.related_episodes, "RelatedShows", position);

        } else if (viewTypes.get(position) == TYPE_UPCOMINGCOLLECTION) {

            ((EpisodeListViewHolder) holder).bindData("Next on " + upcoming_episodes.get(0).channel.name, this.upcoming_episodes, "NextOnChannel", position);

        } else if (viewTypes.get(position) == TYPE_DEEPLINKCOLLECTION) {

            // viewIDs holds the category index recorded by updateViewTypes, e.g. the third
            // deep-link row carries index 2 and binds deeplinksByCategory.get(2).
            DeepLinkCollectionViewHolder collectionHolder = (DeepLinkCollectionViewHolder) holder;
            // Binding is skipped when the category list is null or empty, and the holder keeps
            // whatever it showed before.
            if (deeplinksByCategory != null && deeplinksByCategory.size()>0) {
                collectionHolder.bindData(deeplinksByCategory.get(viewIDs.get(position)), analyticsShowType, analyticsLabel, position);
            }

        } else if ((viewTypes.get(position) == TYPE_PROGRAM_TUNE)) {

            ((ProgramTuneHolder)holder).bindData(programTune);

        } else if ((viewTypes.get(position) == TYPE_EPISODE_ACTIONS)) {

            ((EpisodeActionsHolder)holder).bindData(owner, episode, false);

        } else if ((viewTypes.get(position) == TYPE_EPISODE_META)) {

            ((EpisodeMetaHolder)holder).bindData(owner, episode);

        } else if ((viewTypes.get(position) == TYPE_EPISODE_NEXTSHOWING)) {

            ((EpisodeNextShowingHolder)holder).bindData(owner, episode);

        }

    }

    /**
     * Inflates the layout for the requested type without attaching it, then wraps it in that
     * type's holder; an unlisted type leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(owner);

        if (viewType == TYPE_DEEPLINKCOLLECTION) {

            View view = inflater.inflate(R.layout.deeplink_collection_holder, parent, false);
            // Deep-link, people and episode holders get the owner and the shared Picasso; the
            // other holders are built from the view alone.
            holder = new DeepLinkCollectionViewHolder(owner, picasso, view);

        } else if (viewType == TYPE_RELATEDCOLLECTION || viewType == TYPE_UPCOMINGCOLLECTION) {

            View view = inflater.inflate(R.layout.horizontal_show_list_holder, parent, false);
            // One holder class serves both carousels; the title and episode list differ only in
            // what onBindViewHolder passes.
            holder = new EpisodeListViewHolder(view);

        }  else if (viewType == TYPE_PEOPLECOLLECTION) {

            View view = inflater.inflate(R.layout.facets_holder, parent, false);
            holder = new PeopleListHolder(owner, picasso, view, "EpisodeDetails");

        } else if (viewType == TYPE_ERROR) {

            View view = inflater.inflate(R.layout.error_loading, parent, false);
            holder = new ErrorHolder(view);

        }  else if (viewType == TYPE_EPISODE) {

            View view = inflater.inflate(R.layout.episode_view_holder, parent, false);
            holder = new EpisodeViewHolder(owner, picasso, view, false);

        } else if (viewType == TYPE_PROGRAM_TUNE) {

            View view = inflater.inflate(R.layout.program_tune, parent, false);
            holder = new ProgramTuneHolder(view);

        } else if (viewType == TYPE_EPISODE_ACTIONS) {

            View view = inflater.inflate(R.layout.episode_actions, parent, false);
            holder = new EpisodeActionsHolder(view);

        } else if (viewType == TYPE_EPISODE_META) {

            View view = inflater.inflate(R.layout.episode_meta, parent, false);
            holder = new EpisodeMetaHolder(view);

        } else if (viewType == TYPE_EPISODE_NEXTSHOWING) {

            View view = inflater.inflate(R.layout.episode_nextshowing, parent, false);
            holder = new EpisodeNextShowingHolder(view);

        }

        return holder;
    }


    /**
     * Recomputes the rows from data already stored, so inputs read only in updateViewTypes, such
     * as the experimental preference that gates the tune row, take effect.
     */
    void refresh() {
        updateViewTypes();
        notifyDataSetChanged();
    }

    /**
     * The show's facets also become the people list; episode must be non-null because episode.show
     * is read at once.
     */
    public void setEpisode(Episode episode) {
        this.episode = episode;
        this.people = episode.show.facets;
        updateViewTypes();
        notifyDataSetChanged();
    }


    /**
     * Replaces every data list with the details' lists and clears the error flag, so a successful
     * load after setError removes the error row.
     */
    public void setEpisodeDetails(EpisodeDetails episodeDetails) {

        this.deeplinksByCategory = episodeDetails.deeplinks;
        this.related_episodes = episodeDetails.related_episodes;
        this.upcoming_episodes = episodeDetails.upcoming_episodes;
        this.programTune = episodeDetails.episode.show.programTune;
        this.analyticsShowType = episodeDetails.episode.getShowtype();
        this.analyticsLabel = episodeDetails.episode.getAnalyticsLabel();
        this.error = false;
        updateViewTypes();
        notifyDataSetChanged();

    }

    /**
     * Data already stored is kept; the error row appears only if updateViewTypes finds fewer than
     * two rows before it.
     */
    void setError() {
        this.error = true;
        updateViewTypes();
        notifyDataSetChanged();
    }

    /**
     * Audio source for the tune row, taken from the show in setEpisodeDetails; when it is null or
     * empty the row is left out.
     */
    private String programTune = null;
    /**
     * Play/pause row: each start creates a new MediaPlayer and a 100 ms Timer, and each stop
     * releases both. Flags read by the timer thread and the player callbacks are guarded by the
     * holder's own monitor.
     */
    private class ProgramTuneHolder extends RecyclerView.ViewHolder {

        Timer progressTimer;
        ImageButton btnPlayPause;
        View progressBar;
        View progressCanvas;
        int progressWidth;

        MediaPlayer mp;
        boolean isPlaying = false;
        boolean prepared = false;
        /**
         * duration starts at 1 so the progress division has a nonzero divisor before onPrepared
         * stores the real length.
         */
        int duration = 1;

        ProgramTuneHolder(View itemView) {
            super(itemView);
            this.btnPlayPause = (ImageButton) itemView.findViewById(R.id.btn_play_pause);
            this.progressCanvas = itemView.findViewById(R.id.tune_progress_canvas);
            this.progressBar  = itemView.findViewById(R.id.tune_progress_bar);
        }

        public void bindData(final String programTune) {

            // Captured on bind and again on each start, once the row is laid out; the bar width is
            // scaled against this value.
            this.progressWidth = progressCanvas.getWidth();

            // A new listener replaces the old one on each bind; the player, timer and flags live
            // in the holder, so they persist across rebinds.
            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while stopped starts playback; a tap while isPlaying is set stops and
                    // releases the player.
                    if (! isPlaying) {
                        isPlaying = true;
                        // prepared is reset so the timer ignores the new player until onPrepared
                        // has run.
                        prepared = false;
                        progressWidth = progressCanvas.getWidth();
                        mp = new MediaPlayer();
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        try {
                            mp.setDataSource(programTune);
                            // Prepared off the UI thread; getDuration is only meaningful once
                            // prepared, in milliseconds. A failed prepare ends in onCompletion.
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    // duration and prepared are written under the holder's lock so
                                    // the timer thread sees them change together.
                                    synchronized (ProgramTuneHolder.this) {
                                        duration = mediaPlayer.getDuration();
                                        prepared = true;
                                    }
                                    mediaPlayer.start();
                                }
                            });
                            mp.prepareAsync();
                        } catch (IOException e) {
                            // A setDataSource failure rolls back the playback state and resets the
                            // button before any completion listener or timer is set up.
                            LOGGER.warning("PTX prepare failed");
                            isPlaying = false;
                            mp.release();
                            mp = null;
                            btnPlayPause.setImageResource(R.drawable.ic_play_small);
                            return;
                        }

                        // On completion the player is released, the button shows the play icon
                        // because isPlaying is now false, and the timer is stopped.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // isPlaying is cleared under the lock before release, so a timer
                                // tick that takes the lock afterwards skips the player.
                                synchronized (ProgramTuneHolder.this) {
                                    isPlaying = false;
                                    mediaPlayer.release();
                                }

                                btnPlayPause.setImageResource(isPlaying ? R.drawable.ic_play_pause : R.drawable.ic_play_small);

                                progressTimer.cancel();
                                progressTimer = null;
                            }
                        });

                        // A timer left from an earlier start is cancelled before a new one
                        // replaces it, so only one task updates the bar.
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }

                        // The Timer runs its task on a background thread, first at once and then
                        // every 100 ms, so the layout change is handed to SensySDK.post rather
                        // than made on that thread.
                        progressTimer = new Timer();

                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                synchronized (ProgramTuneHolder.this) {
                                    // All three checks matter: isPlaying is false after a stop or
                                    // completion, prepared is false until onPrepared, and mp is
                                    // null after a stop.
                                    if (isPlaying && prepared && mp != null) {

                                        // Position and duration are both in milliseconds, e.g.
                                        // 15000 of 60000 ms on a 400 px canvas gives 0.25 × 400 =
                                        // 100 px.
                                        final int viewWidth = (int) (((float) mp.getCurrentPosition() / duration) * progressWidth);
                                        LOGGER.info("PTX p " + viewWidth );

                                        SensySDK.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the width tracks progress.
                                                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
                                            }
                                        });
                                    }
                                }
                            }
                        }, 0, 100);

                    } else {
                        // The timer is cancelled, and the lock keeps a running task from touching
                        // the released player.
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                        synchronized (ProgramTuneHolder.this) {
                            isPlaying = false;
                            mp.release();
                            mp = null;
                        }
                    }

                    // Runs after both branches: the pause icon shows while playing, the play icon
                    // otherwise.
                    btnPlayPause.setImageResource(isPlaying ? R.drawable.ic_play_pause : R.drawable.ic_play_small);
                }
            });
        }
    }

    /**
     * Titled horizontal carousel; the nested RecyclerView keeps one EpisodeListAdapter for the
     * holder's lifetime, and each bind swaps its list.
     */
    private class EpisodeListViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView episodeList;
        EpisodeListAdapter episodeListAdapter;
        List<Episode> episodes;

        EpisodeListViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.show_card_title);
            this.episodeList = (RecyclerView) itemView.findViewById(R.id.show_list);
            // The horizontal list does not take part in nested scrolling with the outer vertical
            // list.
            this.episodeList.setNestedScrollingEnabled(false);

            this.episodeList.setLayoutManager(new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false));

            episodeListAdapter = new EpisodeListAdapter();
            this.episodeList.setAdapter(this.episodeListAdapter);
        }

        /**
         * position is the outer row index; it is passed to every card and sent as the position
         * extra when a card opens an episode.
         */
        public void bindData(String title, List<Episode> episodes, String referrer, int position) {
            this.episodes = episodes;
            this.titleView.setText(title);
            this.episodeListAdapter.setEpisodes(this.episodes, referrer, position);
        }
    }


    /**
     * Card inside the horizontal lists.
     */
    private class EpisodeCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView showTime;
        ImageView showImage;

        /**
         * Episode, referrer and position are saved at bind time for onClick.
         */
        Episode episode;
        String referrer;
        int position;

        EpisodeCardHolder(View itemView) {
            super(itemView);
            this.showImage = (ImageView) itemView.findViewById(R.id.show_image);
            this.titleView = (TextView) itemView.findViewById(R.id.show_title);
            this.showTime = (TextView) itemView.findViewById(R.id.show_time);
            // The holder handles clicks on the whole card.
            itemView.setOnClickListener(this);
        }

        public void bindData(Episode episode, String referrer, int position) {

            this.episode = episode;
            this.referrer = referrer;
            this.position = position;

            // Falls back to the show title when the display title is blank after trimming.
            if (!episode.getDisplayTitle().trim().isEmpty()) {
                this.titleView.setText(episode.getDisplayTitle().trim());
            } else {
                this.titleView.setText(episode.show.title.trim());
            }

            this.showTime.setText(PrettyTime.humanizedLongTime(episode.startsAt));

            String imageURL = episode.getImage();
            // A null URL skips the load and leaves the ImageView as it was.
            if (imageURL != null) {
                picasso.load(imageURL)
                        .resizeDimen(R.dimen.episode_image_size, R.dimen.episode_image_size)
                        .transform(new RoundedTransformation(10, 4))
                        .centerCrop()
                        .into(this.showImage);
            }
        }

        @Override
        public void onClick(View view) {

            // Show details of an Episode in a new Activity
            Intent intent = new Intent(owner, EpisodeDetailsActivity.class);
            // The episode is wrapped in a new EpisodeDetails for the next activity; referrer and
            // position travel as extras.
            intent.putExtra("episodeDetails", new EpisodeDetails(this.episode));
            intent.putExtra("referrer", referrer);
            intent.putExtra("position", position);

            // On API 16 and later the new screen scales up from the tapped card's bounds through
            // an options bundle; older versions start without it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeScaleUpAnimation(itemView, 0, 0, itemView.getWidth(), itemView.getHeight());
                owner.startActivity(intent, options.toBundle());
            } else {
                owner.startActivity(intent);
            }
        }
    }

    /**
     * Adapter behind one carousel; referrer and position are the same for every card it binds.
     */
    private class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeCardHolder> {

        List<Episode> episodes = new ArrayList<>();
        String referrer;
        int position;

        EpisodeListAdapter() {

        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }

        @Override
        public void onBindViewHolder(EpisodeCardHolder holder, final int position) {
            // A position past the current list leaves the card unbound.
            if (position < episodes.size()) {
                holder.bindData(episodes.get(position), this.referrer, this.position);
            }
        }

        @Override
        public EpisodeCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(owner);
            View view = inflater.inflate(R.layout.show_episode_view_holder, parent, false);
            return new EpisodeCardHolder(view);
        }

        /**
         * Keeps the given list reference rather than a copy and redraws all cards.
         */
        void setEpisodes(List<Episode> episodes, String referrer, int position) {
            this.episodes = episodes;
            this.referrer = referrer;
            this.position = position;
            notifyDataSetChanged();
        }

    }

    /**
     * Rows are added in a fixed order: actions, meta, people, next showing, tune, one per
     * deep-link category, similar shows, next on channel, then error. E.g. an episode with three
     * facets, two categories and related episodes, but no next showing or tune, yields actions,
     * meta, people, deep link 0, deep link 1 and related, which is six rows.
     */
    public void updateViewTypes() {

        this.viewCount = 0;
        // New lists replace the old ones; each branch below adds one entry to both lists and one
        // to viewCount, keeping all three the same length.
        this.viewTypes = new ArrayList<>();
        this.viewIDs = new ArrayList<>();


        if (this.episode != null) {
            this.viewCount++;
            this.viewTypes.add(TYPE_EPISODE_ACTIONS);
            this.viewIDs.add(-1);
        }

        if (this.episode != null) {
            this.viewCount++;
            this.viewTypes.add(TYPE_EPISODE_META);
            this.viewIDs.add(-1);
        }

        // The people row needs at least two facets; a single facet shows no row.
        if (this.people != null && this.people.size() > 1) {
            this.viewCount++;
            this.viewTypes.add(TYPE_PEOPLECOLLECTION);
            this.viewIDs.add(-1);
        }

        if ((this.episode != null) && (this.episode.nextShowing != null) && (this.episode.nextShowing.size() > 0)) {
            this.viewCount++;
            this.viewTypes.add(TYPE_EPISODE_NEXTSHOWING);
            this.viewIDs.add(-1);
        }

        // The tune row needs the experimental preference on and a non-empty tune.
        if (AppUtils.isExperimentalPrefEnabled() && (this.programTune != null) && (this.programTune.length() > 0)) {
            this.viewCount++;
            this.viewTypes.add(TYPE_PROGRAM_TUNE);
            this.viewIDs.add(-1);
        }

        for (int i = 0; i < this.deeplinksByCategory.size(); i++) {
            this.viewCount++;
            this.viewTypes.add(TYPE_DEEPLINKCOLLECTION);
            this.viewIDs.add(i);
        }

        if (this.related_episodes != null && this.related_episodes.size() > 0) {
            this.viewCount++;
            this.viewTypes.add(TYPE_RELATEDCOLLECTION);
            this.viewIDs.add(-1);
        }

        if (this.upcoming_episodes != null && this.upcoming_episodes.size() > 0) {
            this.viewCount++;
            this.viewTypes.add(TYPE_UPCOMINGCOLLECTION);
            this.viewIDs.add(-1);
        }

        // The error row is added only when fewer than two rows precede it: e.g. with an episode
        // set, actions and meta already make two, so the error row is left out.
        if (this.viewIDs.size() < 2 && this.error) {
            this.viewCount++;
            this.viewTypes.add(TYPE_ERROR);
            this.viewIDs.add(-1);
        }

    }
}
