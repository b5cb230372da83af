/*
 * Builds the rows of a vertical RecyclerView guide screen: a provider status bar, an optional
 * recents row, one row per on-air group that has episodes, and a closing links row. setOnAirItems
 * or setError calls updateViewTypes, which rebuilds the parallel viewTypes and viewIDs lists and
 * the filtered group list, and then the whole list is redrawn. updateRecents can later insert or
 * refresh the recents row in place. Each group row hosts a horizontal list driven by its own
 * EpisodeMiniAdapter, kept per group in a map and reused across binds; all rows share one view
 * pool and one scroll listener. Episode cards switch the channel on a cover tap or long press and
 * open the details screen on other taps, while the provider bar picks its message and button from
 * the remote and Wi‑Fi state.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.EpisodeDetailsActivity;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.SettingsActivity;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.OnAirItem;
import co.ralderia.sensy.data.TVProviderBrand;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.events.ChannelChangedEvent;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;

import com.squareup.picasso.Picasso;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class EPGShowsAdapter extends RecyclerView.Adapter {

    private static final Logger LOGGER = new Logger(EPGShowsAdapter.class.getName());
    /**
     * View type constants for the outer list. Fixed rows get negative stable IDs in getItemId, so
     * they never clash with group rows, whose IDs are indices of 0 or more.
     */
    private static final int LINKS_ITEM = 26;
    private static final int ON_AIR_ITEM = 2;
    private static final int PADDING_ITEM = 28;
    private static final int ON_AIR_ITEM_RECENTS = 3;
    private static final int TV_PROVIDER_ITEM = 29;
    private static final int TEST_ITEM = 30;

    private Activity owner;
    private List<OnAirItem> onAirItems = new ArrayList<>();
    /**
     * Groups from onAirItems that have at least one episode. An ON_AIR row's viewIDs entry is an
     * index into this list, so it must be rebuilt together with viewTypes and viewIDs.
     */
    private List<OnAirItem> filteredOnAirItems = new ArrayList<>();
    /**
     * Parallel lists with one entry per visible row: the row's view type and its ID. Both must
     * change together, because getItemCount reads one and onBindViewHolder the other.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    private ArrayList<Integer> viewIDs = new ArrayList<>();
    /**
     * One nested adapter per group object, created on first bind and reused afterwards, so a row's
     * horizontal list keeps the same adapter across rebinds.
     */
    private HashMap<OnAirItem, EpisodeMiniAdapter> episodeAdapters = new HashMap<>();
    private Picasso picasso;
    /**
     * Synthetic group labelled "Recent" that holds the recent episodes; it is not part of
     * onAirItems and is bound only through the recents row.
     */
    private OnAirItem recentsItem;

    private ScrollListener groupScrollListener;
    private RecyclerView.RecycledViewPool sharedPool;

    private EPGShowsFragment fragment;

    private EPGShowsAdapter(Activity owner) {
        this.owner = owner;
        // Stable IDs are on, so getItemId must give each row a distinct ID that stays the same
        // while the row's content does.
        setHasStableIds(true);
        recentsItem = new OnAirItem();
        recentsItem.displayable = "Recent";
        recentsItem.episodes = new ArrayList<>();
        picasso = PicassoUtils.getPicasso();
    }

    EPGShowsAdapter(Activity owner, EPGShowsFragment fragment, RecyclerView.RecycledViewPool sharedPool, ScrollListener groupScrollListener) {
        this(owner);
        this.groupScrollListener = groupScrollListener;
        this.sharedPool = sharedPool;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    @Override
    public long getItemId(int position) {

        // Group rows return their index into filteredOnAirItems and fixed rows return fixed
        // negatives. Example: rows [provider, recents, group, group, links] give IDs -29, -25, 0,
        // 1, -26.
        switch (viewTypes.get(position)) {
            case ON_AIR_ITEM:
                return viewIDs.get(position);
            case ON_AIR_ITEM_RECENTS:
                return -25;
            case LINKS_ITEM:
                return -26;
            case PADDING_ITEM:
                return -27;
            case TV_PROVIDER_ITEM:
                return -29;
            case TEST_ITEM:
                return -30;
        }

        // Reached only for a view type not listed above.
        return -5;
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    /**
     * True when no group has episodes, even if the provider bar or the recents row is shown.
     */
    public boolean isEmpty() {
        return filteredOnAirItems.isEmpty();
    }

    @Override
    public synchronized void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ON_AIR_ITEM: {

                // Guards against a position outside the current viewIDs list; the ID found there
                // is then used to look up the group in filteredOnAirItems.
                if (viewIDs.size() > position && position >= 0) {
                    int viewID = viewIDs.get(position);
                    if (viewID >= 0) {
                        OnAirItem item = filteredOnAirItems.get(viewID);
                        EpisodeMiniAdapter episodeMiniAdapter;
                        if (episodeAdapters.get(item) == null) {
                            episodeMiniAdapter = new EpisodeMiniAdapter();
                            episodeAdapters.put(item, episodeMiniAdapter);
                        } else episodeMiniAdapter = episodeAdapters.get(item);
                        ((OnAirItemHolder) holder).bindItem(item, this, episodeMiniAdapter);
                    } else LOGGER.warning("Negative View ID");
                }
                break;
            }
            // The recents row uses the same holder and the same per-group adapter cache, keyed by
            // the synthetic recentsItem.
            case ON_AIR_ITEM_RECENTS: {
                EpisodeMiniAdapter episodeMiniAdapter;
                if (episodeAdapters.get(recentsItem) == null) {
                    episodeMiniAdapter = new EpisodeMiniAdapter();
                    episodeAdapters.put(recentsItem, episodeMiniAdapter);
                } else episodeMiniAdapter = episodeAdapters.get(recentsItem);
                ((OnAirItemHolder) holder).bindItem(recentsItem, this, episodeMiniAdapter);
                break;
            }
            // The provider bar is rebuilt on every bind from the current remote state. Returning
            // here skips setPosition, which applies only to OnAirItemHolder.
            case TV_PROVIDER_ITEM:
                ((ProviderInfoHolder) holder).bindItem();
                return;
            // These rows have nothing to bind, and returning here avoids the OnAirItemHolder cast
            // below.
            case LINKS_ITEM:
            case TEST_ITEM:
            case PADDING_ITEM:
                return;

        }
        ((OnAirItemHolder) holder).setPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(owner);

        // Both ON_AIR_ITEM and ON_AIR_ITEM_RECENTS fall through to the default branch and get an
        // OnAirItemHolder.
        switch (viewType) {
            case TEST_ITEM:
                return new TestItemHolder(inflater.inflate(R.layout.test_item, parent, false));
            case TV_PROVIDER_ITEM:
                return new ProviderInfoHolder(inflater.inflate(R.layout.tv_provider_selected, parent, false));
            case PADDING_ITEM:
                return new TextHolder(inflater.inflate(R.layout.padding_item, parent, false));
            case LINKS_ITEM:
                // The links row needs a FragmentActivity to show its dialog, so this cast requires
                // owner to be one whenever that row exists.
                return new LinksViewHolder((FragmentActivity) owner, inflater.inflate(R.layout.personalize_prompt, parent, false));
            default:
                return new OnAirItemHolder(inflater.inflate(R.layout.on_air_item_view, parent, false));
        }

    }


    /**
     * Rebuilds the rows from the current onAirItems and redraws all of them. With no groups, the
     * list keeps the provider bar and, if it has episodes, the recents row.
     */
    void setError() {
        LOGGER.info("EEE set error - OnAirAdapter");
        updateViewTypes();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole group list, rebuilds the row lists and redraws everything. The list is
     * stored as given and read later by updateViewTypes.
     */
    void setOnAirItems(List<OnAirItem> onAirItems) {
        this.onAirItems = onAirItems;
        updateViewTypes();
        notifyDataSetChanged();
    }

    /**
     * Refreshes the recents episodes and updates the list with a targeted change or insert instead
     * of a full redraw.
     */
    public synchronized void updateRecents() {
        recentsItem.episodes = RemoteManager.getRecents();

        // With no recents, this returns before touching the rows, so a recents row already present
        // stays until the next updateViewTypes.
        if (recentsItem.episodes.size() == 0) return;

        // An existing recents row is only rebound. Otherwise the row is added with -1 in viewIDs,
        // as in updateViewTypes, and when no group row exists yet nothing is added.
        int recentsItemPosition = viewTypes.indexOf(ON_AIR_ITEM_RECENTS);
        if (recentsItemPosition != -1) notifyItemChanged(recentsItemPosition);
        else {
            int cStatusItemPosition = viewTypes.indexOf(ON_AIR_ITEM);

            // insert the recents row before the first on-air row
            if (cStatusItemPosition != -1) {
                viewTypes.add(cStatusItemPosition, ON_AIR_ITEM_RECENTS);
                viewIDs.add(cStatusItemPosition, -1);
                notifyItemInserted(cStatusItemPosition);
            }
        }
    }

    /**
     * Rebuilds all row lists from scratch in a fixed order: provider bar, recents if it has
     * episodes, one row per non-empty group, then the links row. Example: three groups with one
     * empty and recents present give viewTypes [provider, recents, group, group, links] and
     * viewIDs [-29, -1, 0, 1, -26].
     */
    public synchronized void updateViewTypes() {
        viewTypes.clear();
        viewIDs.clear();
        filteredOnAirItems.clear();

        viewTypes.add(TV_PROVIDER_ITEM);
        viewIDs.add(-TV_PROVIDER_ITEM);

        if (recentsItem != null && recentsItem.getEpisodes().size() > 0) {
            viewTypes.add(ON_AIR_ITEM_RECENTS);
            viewIDs.add(-1);
        }

        // remove items with no episodes
        for (int i = 0; i < onAirItems.size(); i++) {
            OnAirItem item = onAirItems.get(i);
            if (item.getEpisodes().size() > 0) filteredOnAirItems.add(item);
        }

        LOGGER.info(String.format(Locale.getDefault(), "OnAir Filtering %d/%d", filteredOnAirItems.size(), onAirItems.size()));

        for (int i = 0; i < filteredOnAirItems.size(); i++) {
            viewTypes.add(ON_AIR_ITEM);
            viewIDs.add(i);
        }

        // The links row is added only when more than two rows come before it: the provider bar
        // plus recents and a group, or two groups. With one group and no recents the size is 2, so
        // no links row is shown.
        if (viewIDs.size() > 2) {
            viewTypes.add(LINKS_ITEM);
            viewIDs.add(-LINKS_ITEM);
        }
    }

    /**
     * Holder for a group row, also used for recents: a title and a horizontal episode list.
     */
    private class OnAirItemHolder extends RecyclerView.ViewHolder {

        OnAirItem onAirItem;
        TextView displayableView;
        LinearLayout defaultItemContainer;
        RecyclerView episodesView;
        EPGShowsAdapter adapter;
        View defaultItemView = null;
        View triggerScan;
        View itemView;
        int position;

        OnAirItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            displayableView = itemView.findViewById(R.id.displayable);
            defaultItemContainer = itemView.findViewById(R.id.default_item_container);

            episodesView = itemView.findViewById(R.id.episodes);
            // All rows take nested item views from one shared pool, and every row reports its
            // horizontal scrolling to the same listener.
            episodesView.setRecycledViewPool(sharedPool);
            // Keeps the inner list from taking part in nested scrolling with the outer list.
            episodesView.setNestedScrollingEnabled(false);
            episodesView.addOnScrollListener(groupScrollListener);

            triggerScan = itemView.findViewById(R.id.trigger_scan);
        }

        public void bindItem(OnAirItem onAirItem, EPGShowsAdapter adapter, EpisodeMiniAdapter episodeMiniAdapter) {

            // A null item leaves the holder showing whatever it last bound.
            if (onAirItem == null) return;

            this.onAirItem = onAirItem;
            this.adapter = adapter;

            displayableView.setText(onAirItem.displayable);
            // A new horizontal layout manager is made on each bind. The cached adapter is attached
            // before its episodes are replaced, and setEpisodes then refreshes it.
            episodesView.setLayoutManager(new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false));

            episodesView.setAdapter(episodeMiniAdapter);
            episodeMiniAdapter.setEpisodes(onAirItem.getEpisodes());

            // The default container is cleared on every bind because holders are recycled. The
            // fallback view is added only for a group with no episodes, and only when
            // defaultItemView is set.
            defaultItemContainer.removeAllViews();
            if (onAirItem.episodes.size() == 0 && defaultItemView != null) {
                defaultItemContainer.addView(defaultItemView);
            }

            triggerScan.setVisibility(View.GONE);
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }


    /**
     * Horizontal list for one group. Item 0 is a leading padding cell, and items 1 onward are
     * episodes shifted by one.
     */
    private class EpisodeMiniAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int EPISODE = 0;
        private static final int PADDING = 1;
        private List<Episode> episodes;

        EpisodeMiniAdapter() {
            episodes = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            // Caps the list at 12 items: the padding cell plus at most 11 episodes. Example: 20
            // episodes give 12 items showing episodes 0 to 10, and no episodes give only the
            // padding cell.
            return Math.min(episodes.size() + 1, 12);
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 ? PADDING : EPISODE);
        }

        /**
         * Each card gets the referrer "Now" and its index in the sorted list, which are later
         * passed to the details screen.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position 0 is the leading padding item
            if (position > 0) {
                ((EpisodeMiniHolder) holder).bindItem(episodes.get(position - 1), "Now", position - 1);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(owner);
            return viewType == PADDING
                    ? new PaddingHolder(inflater.inflate(R.layout.episode_mini_holder_padding, parent, false))
                    : new EpisodeMiniHolder(inflater.inflate(R.layout.episode_mini_holder, parent, false));
        }

        /**
         * Keeps the list returned by AppUtils.sortEpisodesByTime rather than the one passed in,
         * then redraws all items.
         */
        public void setEpisodes(List<Episode> episodes) {
            this.episodes = AppUtils.sortEpisodesByTime(episodes);
            notifyDataSetChanged();
        }
    }

    /**
     * Card for one episode: cover image, title, channel, status badge and progress bar.
     */
    private class EpisodeMiniHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int channelID;
        int position;
        String referrer;
        Episode episode = null;
        Episode alternateEpisode = null;
        TextView titleView;
        TextView channelView;
        ImageView coverImageView;
        View progressView;
        View progressViewContainer;
        TextView episodeStatusView;
        View episodeStatusBgView;
        ImageView remoteIndicator;
        ImageView contentIndicator;
        View episodeView;
        float titleHeight;
        float channelTapHeight;

        EpisodeMiniHolder(View episodeView) {
            super(episodeView);
            titleView = episodeView.findViewById(R.id.episode_card_title);
            channelView = episodeView.findViewById(R.id.episode_channel_name);
            coverImageView = episodeView.findViewById(R.id.episode_cover_image);
            coverImageView.setOnClickListener(this);
            progressView = episodeView.findViewById(R.id.episode_progress);
            progressViewContainer = episodeView.findViewById(R.id.episode_progress_container);
            episodeStatusView = episodeView.findViewById(R.id.episode_status);
            episodeStatusBgView = episodeView.findViewById(R.id.episode_status_bg);
            remoteIndicator = episodeView.findViewById(R.id.icon_remote);
            contentIndicator = episodeView.findViewById(R.id.icon_arrow);
            this.episodeView = episodeView;

            // Reads the display metrics to convert 50dp and 35dp into pixels for titleHeight and
            // channelTapHeight.
            DisplayMetrics metrics = new DisplayMetrics();
            owner.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            titleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
            channelTapHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, metrics);

            // A tap anywhere on the card reaches onClick; the cover image has the same listener,
            // and onClick tells the two apart.
            episodeView.setOnClickListener(this);
            remoteIndicator.setVisibility(View.VISIBLE);
            contentIndicator.setVisibility(View.VISIBLE);
        }

        public void bindItem(Episode episode, String referrer, final int position) {

            this.episode = episode;
            this.referrer = referrer;
            this.position = position;
            this.alternateEpisode = null;
            // episode.channel is read here, so binding requires an episode that has a channel.
            this.channelID = this.episode.channel.id;

            titleView.setText(episode.getDisplayTitle());

            String channelText = episode.channel.getNameWithCode();
            channelView.setText(channelText);

            // Target size in pixels from dimension resources; the image is resized and
            // center-cropped to it.
            int w = (int) owner.getResources().getDimension(R.dimen.episode_mini_width_image);
            int h = (int) owner.getResources().getDimension(R.dimen.episode_mini_height);
            String imUrl = episode.getImage();

            // Cancels any load still targeting this recycled image view before starting the
            // new one. When imUrl is null no load is made and the old image is cleared.
            picasso.cancelRequest(coverImageView);
            if (imUrl != null){
                // Every load carries the scroll listener's tag, so all card requests share one
                // Picasso tag. The corner radius is 5dp in pixels, so at density 2.0 it is 10px.
                picasso.load(Uri.parse(imUrl))
                        .tag(groupScrollListener.getTag())
                        .resize(w, h)
                        .centerCrop()
                        .transform(new RoundedTransformation((int)(5 * SensySDK.getContext().getResources().getDisplayMetrics().density),0))
                        .into(coverImageView);
            } else coverImageView.setImageDrawable(null);

            // The badge views may be absent from the layout, so both are checked. The status text
            // shows only when the episode is not playing; a playing episode hides the badge and
            // its background.
            if(episodeStatusView != null && episodeStatusBgView != null){
                if(!episode.isPlaying()) {
                    episodeStatusView.setVisibility(View.VISIBLE);
                    episodeStatusBgView.setVisibility(View.VISIBLE);
                    episodeStatusView.setText(episode.getPlayingStatus(true));
                } else {
                    episodeStatusView.setVisibility(View.GONE);
                    episodeStatusBgView.setVisibility(View.GONE);
                }
            }

            // The bar width is the card width minus padding on both sides, scaled by progress.
            // Example: a 240px card with 16px padding and progress 0.5 gives (240 − 32) × 0.5 =
            // 104px.
            if(episode.isProgressAvailable()) {
                float width = owner.getResources().getDimension(R.dimen.episode_card_width) - 2*owner.getResources().getDimension(R.dimen.large_padding);
                ViewGroup.LayoutParams params = progressView.getLayoutParams();
                params.width = (int)(width * episode.getProgress());
                progressView.setLayoutParams(params);
                progressViewContainer.setVisibility(View.VISIBLE);
            } else {
                progressViewContainer.setVisibility(View.INVISIBLE);
            }

            // Set on every bind, so a long press acts on the episode now bound to this recycled
            // holder.
            episodeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return changeChannel();
                }
            });
        }

        /**
         * Switches to the bound episode with referrer "Now", then posts ChannelChangedEvent on the
         * SDK event bus. Returns true so the long press counts as handled.
         */
        boolean changeChannel() {
            RemoteManager.switchToEpisode(episode, "Now");
            SensySDK.getEventBus().post(new ChannelChangedEvent());
            return true;
        }

        /**
         * A tap on the cover switches the channel; a tap anywhere else on the card opens the
         * details screen.
         */
        @Override
        public void onClick(View v) {
            if(v == coverImageView) changeChannel();
            else searchAction();
        }

        /**
         * Opens EpisodeDetailsActivity with the episode wrapped in EpisodeDetails, plus the
         * referrer and index. With no episode bound, only referrer and position are sent.
         */
        void searchAction() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(owner, EpisodeDetailsActivity.class);
            if(episode != null) intent.putExtra("episodeDetails", new EpisodeDetails(episode));
            intent.putExtra("referrer", referrer);
            intent.putExtra("position", position);

            // On API 16 and later the screen scales up from the full bounds of this card's view;
            // older versions start it without animation.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                        itemView,
                        0,0,
                        itemView.getWidth(), itemView.getHeight());

                owner.startActivity(intent, options.toBundle());
            } else {
                owner.startActivity(intent);
            }
        }

    }

    private class PaddingHolder extends RecyclerView.ViewHolder {
        PaddingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Closing row with buttons for profile personalization and settings.
     */
    private class LinksViewHolder extends RecyclerView.ViewHolder {

        LinksViewHolder(final FragmentActivity activity, View itemView) {
            super(itemView);

            View personalizeButton = itemView.findViewById(R.id.btn_personalize);
            View settingsButton = itemView.findViewById(R.id.btn_settings);

            personalizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Profile dialog: the back button and completion both dismiss it and ask the
                    // fragment to reload on-air data with updateOnAir(true). The back key only
                    // dismisses, with no reload.
                    UserProfileFragment dialogFragment = UserProfileFragment.newInstance(null,
                        "MainActivity", new UserProfileFragment.UserProfileResultListener() {

                            @Override
                            public void onBackBtnPressed(OverlayDialogFragment fragment) {
                                fragment.dismiss();
                                EPGShowsAdapter.this.fragment.updateOnAir(true);
                            }

                            @Override
                            public void onBackKeyPressed(OverlayDialogFragment fragment) {
                                fragment.dismiss();
                            }

                            @Override
                            public void onComplete(OverlayDialogFragment fragment) {
                               fragment.dismiss();
                               EPGShowsAdapter.this.fragment.updateOnAir(true);
                            }
                        }

                    );
                    dialogFragment.show(activity.getSupportFragmentManager(), "UserProfileFragment");

                    // Runs the pending show transaction at once, so the dialog is added before the
                    // click handler returns.
                    activity.getSupportFragmentManager().executePendingTransactions();
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The intent's target class is resolved against the application context, while
                    // the launch goes through the activity.
                    intent.setClass(activity.getApplicationContext(), SettingsActivity.class);
                    activity.startActivity(intent);
                }
            });

        }
    }

    /**
     * Provider status bar shown at the top of the list.
     */
    private class ProviderInfoHolder extends RecyclerView.ViewHolder {

        Button button;
        private TextView textView;
        View priorityIconView;

        ProviderInfoHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.view_text);
            button = itemView.findViewById(R.id.view_button);
            priorityIconView = itemView.findViewById(R.id.priority_message_icon);
        }

        void bindItem() {

            // Text and listener are reset first because the holder is recycled; each branch below
            // then sets the text, button and icon.
            textView.setText("");
            button.setOnClickListener(null);
            button.setText("");

            TvProvider selectedProvider = RemoteManager.getTvProvider();

            // Cases are checked in order: Wi‑Fi control usable; Wi‑Fi remote configs present but
            // control not usable; no provider chosen; provider chosen. Only the first match
            // applies.
            if (SensySDK.getIrManager().isWifiUsable()) {

                // With a provider, the text names it and the Wi‑Fi device; without one it shows a
                // generic prompt. Setup opens the TV setup screen.
                if (selectedProvider != null)
                    textView.setText("Using " + selectedProvider.title + " on " + IRManager.getInstance().getWifiDeviceName());
                else textView.setText("Your MiTV can control STB");

                button.setVisibility(View.VISIBLE);
                button.setText("Setup");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoteManager.showTVSetupFragment("Provider Change Bar");
                    }
                });
                priorityIconView.setVisibility(View.VISIBLE);
            } else if (RemoteManager.currentWifiRemoteConfigs != null) {

                textView.setText("Could not connect to MiTV");
                button.setVisibility(View.VISIBLE);
                button.setText("Try Again");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows "Connecting..." at once, and the retry goes through
                        // RemoteManager.onTVAppNotFound.
                        textView.setText("Connecting...");
                        RemoteManager.onTVAppNotFound();
                    }
                });
                priorityIconView.setVisibility(View.VISIBLE);
            } else if (selectedProvider == null) {

                // With a brand chosen but no provider, the user is asked for a region, naming the
                // brand when Backend finds it. Without a brand, the user is asked to pick an STB.
                if (RemoteManager.getSelectedBrandId() != null) {
                    TVProviderBrand brand = Backend.getBrand(RemoteManager.getSelectedBrandId());
                    String text = (brand != null ?
                            ("Select your region for " + brand.title) :
                            ("Select your region"));

                    textView.setText(text);
                    button.setVisibility(View.VISIBLE);
                    button.setText("Select");

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RemoteManager.showTVProviderSelectionFragment("EPG Shows Adapter");
                        }
                    });
                    priorityIconView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("Select your STB");
                    button.setVisibility(View.VISIBLE);
                    button.setText("Select");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RemoteManager.onStbSwitchClicked();
                        }
                    });
                    priorityIconView.setVisibility(View.VISIBLE);
                }
            } else {
                // DTH providers get no button and no icon; other providers get a Change button
                // that opens provider selection.
                textView.setText("Using " + selectedProvider.title);
                if (selectedProvider.isDth()) {
                    button.setVisibility(View.GONE);
                    priorityIconView.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setText("Change");
                    if (!selectedProvider.isDth()) {
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RemoteManager.showTVProviderSelectionFragment("EPG Shows Adapter");
                            }
                        });
                    }
                    priorityIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Row of manual controls for the Wi‑Fi host, provider brand, TV setup and provider cache.
     */
    private class TestItemHolder extends RecyclerView.ViewHolder {

        TestItemHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text field is resolved as a host name or IP. If that fails, a message is
                    // shown and an empty list is still passed to setWifiRemoteHosts.
                    String clientIP = ((EditText)itemView.findViewById(R.id.edit_text)).getText().toString();
                    ArrayList<WifiRemoteHost.DeviceConfig> wifiRemoteIPs = new ArrayList<>();
                    try {
                        wifiRemoteIPs.add(new WifiRemoteHost.DeviceConfig(InetAddress.getByName(clientIP),"Living Room MiTV"));
                    } catch (UnknownHostException e) {
                        SensySDK.showMessage("Unknown Host Exception");
                        e.printStackTrace();
                    }
                    RemoteManager.setWifiRemoteHosts(wifiRemoteIPs);
                }
            });

            itemView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the provider brand by a fixed ID; the next two buttons do the same with
                    // other IDs.
                    RemoteManager.setTvProviderBrand(93);
                }
            });

            itemView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.setTvProviderBrand(76);
                }
            });

            itemView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.setTvProviderBrand(-1);
                }
            });

            itemView.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteManager.showTVSetupFragment("TestStub");
                }
            });

            itemView.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the account's provider cache.
                    Account.get().clearProviderCache();
                }
            });

        }
    }

}
