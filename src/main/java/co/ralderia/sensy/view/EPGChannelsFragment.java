/*
 * Shows electronic programme guide channel groups in a RecyclerView, with a language and genre
 * filter and an SD/HD filter. onAttach stores the owning activity, and every holder and dialog
 * uses it for inflation and resources. onCreateView builds the list and starts
 * refreshChannelGroups. On success, the callback converts the server groups, counts languages and
 * genres, and posts events. It then calls setPersonalizedChannelGroups, which narrows the groups
 * to the selected language and genre and adds a Favorites group. The adapter narrows that result
 * again with activeFilter, through getEpisodes, and decides whether groups start expanded.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGChannelGroup;
import co.ralderia.sensy.data.ChannelGroup;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.ProgramListing;
import co.ralderia.sensy.events.ChannelGroupsAvailableEvent;
import co.ralderia.sensy.events.ChannelStatusAvailableEvent;
import co.ralderia.sensy.infrared.RemoteManager;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EPGChannelsFragment extends Fragment {
    private final static Logger LOGGER = new Logger(EPGChannelsFragment.class.getName());

    /**
     * Holds one of R.id.channels_all, R.id.channels_sd or R.id.channels_hd. getEpisodes and
     * updateFilters read it, and only the three filter buttons change it.
     */
    int activeFilter = R.id.channels_all;

    /**
     * The unpersonalized groups from the last successful refresh. Language and genre changes
     * recompute from this list, so it is null until the first success, and
     * setPersonalizedChannelGroups returns early on null.
     */
    public ArrayList<ChannelGroup> allChannelGroups;
    ChannelGroupsAdapter channelGroupsAdapter;
    EPGPagerAdapter parentAdapter;

    View overlayView;
    View itemView;

    View fabOverlayView;
    FloatingActionButton fabView;
    LinearLayout fabFiltersContainerView;
    View allFilterView;
    View sdFilterView;
    View hdFilterView;

    /**
     * Set in onAttach; holders, the adapter and the facet dialogs use it as the context for
     * inflation and resources.
     */
    private Activity owner = null;

    private class ChannelGroupHolder extends RecyclerView.ViewHolder {
        /**
         * Number of channel rows a group shows before the show-more button; maximizeGroup appends
         * the rest.
         */
        private final static int SHOW_BY_DEFAULT = 3;

        TextView groupTitleView;
        LinearLayout channelListView;
        RelativeLayout showMoreBtn;
        ImageButton surfButton;

        ChannelGroup channelGroup;

        ChannelGroupHolder(View itemView) {
            super(itemView);

            groupTitleView = (TextView) itemView.findViewById(R.id.channel_name);
            channelListView = (LinearLayout) itemView.findViewById(R.id.channel_list);
            showMoreBtn = (RelativeLayout) itemView.findViewById(R.id.show_more);
            surfButton = (ImageButton) itemView.findViewById(R.id.surf_trigger);
        }

        /**
         * Inflates with attachToRoot false because the caller adds the view itself. The index and
         * last flag are passed on to ChannelHolder for that row's binding.
         */
        private View getChannelView(Episode episode, int channelIndex, boolean isLast) {
            LayoutInflater inflater = LayoutInflater.from(owner);

            View channelView = inflater.inflate(R.layout.channel_holder_alt, channelListView, false);

            new ChannelHolder(owner, channelView).bindItem(episode, "ChannelsActivity", channelIndex, true, isLast);
            return channelView;
        }

        /**
         * Appends only the rows from index SHOW_BY_DEFAULT onward, relying on bindItem having
         * already added the first ones. With 5 episodes, bindItem adds rows 0 to 2 and this adds
         * rows 3 and 4, with row 4 flagged last. With 3 or fewer episodes nothing happens and
         * minimized is left unchanged.
         */
        private void maximizeGroup(ChannelGroup channelGroup) {
            List<Episode> episodes = getEpisodes(channelGroup);

            if(episodes.size() > SHOW_BY_DEFAULT) {
                for(int ci = SHOW_BY_DEFAULT; ci < episodes.size(); ci ++) {
                    boolean isLast = ci == (episodes.size() - 1);
                    channelListView.addView(getChannelView(episodes.get(ci), ci, isLast));
                }
                showMoreBtn.setVisibility(View.GONE);
                // The flag lives on the group object, so once a group is expanded it is expanded
                // again when it is rebound or scrolled back into view.
                channelGroup.minimized = false;
            }
        }

        /**
         * Rebuilds the row from scratch because holders are recycled: it clears the old channel
         * views, adds up to SHOW_BY_DEFAULT rows, then expands if the group is not minimized or
         * the adapter says all groups are maximized.
         */
        public void bindItem(final ChannelGroup channelGroup, boolean maximized) {
            this.channelGroup = channelGroup;
            groupTitleView.setText(channelGroup.title);
            channelListView.removeAllViews();

            // The list height comes from a dimension resource, using the smaller one when
            // RemoteManager reports no switch. It is applied only when the layout params are
            // RelativeLayout params.
            ViewGroup.LayoutParams layoutParams = channelListView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                int heightDimenRes = R.dimen.channel_holder_height;
                if (!RemoteManager.isSwitchAvailable())
                    heightDimenRes =  R.dimen.channel_holder_height_small;
                layoutParams.height = (int)owner.getResources().getDimension(heightDimenRes);
                channelListView.setLayoutParams(layoutParams);
            }

            // Episodes arrive already reduced by the SD/HD filter and sorted by channel code.
            List<Episode> episodes = getEpisodes(channelGroup);

            for(int ci = 0; ci < Math.min(SHOW_BY_DEFAULT, episodes.size()); ci ++) {
                // A row is marked last here only when the whole list fits. With 2 episodes row 1
                // is last; with 5 episodes no row is last until maximizeGroup adds row 4.
                boolean isLast = episodes.size() <= SHOW_BY_DEFAULT && ci ==  (episodes.size() - 1);
                channelListView.addView(getChannelView(episodes.get(ci), ci, isLast));
            }
            showMoreBtn.setVisibility(episodes.size() <= SHOW_BY_DEFAULT ? View.GONE: View.VISIBLE);
            showMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    maximizeGroup(channelGroup);
                }
            });

            // Both branches hide the surf button; the else branch also expands the group to its
            // full list.
            if (channelGroup.minimized && !maximized) {
                surfButton.setVisibility(View.GONE);
            } else {
                maximizeGroup(channelGroup);
                surfButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps two parallel lists: viewTypes gives each position's row type, and viewIDs gives the
     * index into filteredChannelGroups. Both must be rebuilt together by updateViewTypes before
     * any notify.
     */
    private class ChannelGroupsAdapter extends RecyclerView.Adapter {
        private final static int TYPE_CHANNEL_GROUP = 1;
        private final static int TYPE_OFFLINE_BAR = 2;

        ArrayList<ChannelGroup> channelGroups = new ArrayList<>();
        ArrayList<ChannelGroup> filteredChannelGroups = new ArrayList<>();

        /**
         * Set by updateFilters; when true every group is bound expanded regardless of its
         * minimized flag.
         */
        boolean maximized = false;

        private ArrayList<Integer> viewTypes = new ArrayList<Integer>();
        private ArrayList<Integer> viewIDs = new ArrayList<Integer>();

        @Override
        public int getItemCount() {
            return viewIDs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The offline-bar row binds no group, so its -8 is never used as an index.
            switch(holder.getItemViewType()) {
                case TYPE_CHANNEL_GROUP:
                    ((ChannelGroupHolder)holder).
                            bindItem(filteredChannelGroups.get(viewIDs.get(position)), maximized);
                    break;
                case TYPE_OFFLINE_BAR:
                    ((ErrorHolder)holder).bindItem();
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The offline bar gets the error_loading layout and an ErrorHolder, every other view
            // type the channel_group layout and a ChannelGroupHolder.
            LayoutInflater inflater = LayoutInflater.from(owner);
            if (viewType == TYPE_OFFLINE_BAR) {
                return new ErrorHolder(inflater.inflate(R.layout.error_loading, parent, false));
            }
            return new ChannelGroupHolder(inflater.inflate(R.layout.channel_group, parent, false));
        }

        /**
         * A null list is ignored, leaving the groups shown before untouched.
         */
        void setChannelGroups(ArrayList<ChannelGroup> channelGroups) {

            if (channelGroups != null) {
                this.channelGroups = channelGroups;
                updateFilters();
            }
        }

        /**
         * With the all filter, filteredChannelGroups becomes the same list object as channelGroups
         * and every episode is counted. With SD or HD, only groups with at least one matching
         * episode are kept, and only matching episodes are counted.
         */
        void updateFilters() {
            int totalItems = 0;
            if (activeFilter == R.id.channels_all) {
                filteredChannelGroups = channelGroups;
                for(ChannelGroup channelGroup : channelGroups) {
                    totalItems += channelGroup.items.episodes.size();
                }
            } else {
                filteredChannelGroups = new ArrayList<>();
                for(ChannelGroup channelGroup : channelGroups) {
                    List<Episode> episodes = getEpisodes(channelGroup);
                    if (episodes.size() > 0) {
                        filteredChannelGroups.add(channelGroup);
                        totalItems += episodes.size();
                    }
                }
            }

            // The group count here is the unfiltered one. For example, 4 groups with 18 rows total
            // gives true because 18 < 20. 5 groups with 40 rows gives false, so groups show 3 rows
            // unless already expanded.
            maximized = channelGroups.size() < 3 || totalItems < 20;

            updateViewTypes();

            notifyDataSetChanged();
        }

        /**
         * The offline bar, when present, is always first and carries -8 as a placeholder id. Each
         * filtered group then gets one position in list order.
         */
        public synchronized void updateViewTypes() {
            viewTypes.clear();
            viewIDs.clear();

            if (SensySDK.isOffline) {
                viewTypes.add(TYPE_OFFLINE_BAR);
                viewIDs.add(-8);
            }

            for (int i = 0; i < filteredChannelGroups.size(); i++) {
                viewTypes.add(TYPE_CHANNEL_GROUP);
                viewIDs.add(i);
            }
        }

    }

    /**
     * Sentinel for selectedLanguage and selectedGenre meaning no restriction. It is also the first
     * title offered in both selection dialogs.
     */
    static String ALL = "All";
    String selectedLanguage;
    String selectedGenre;

    public PoliteSwipeRefreshLayout swipeRefresh;

    /**
     * The parent adapter is set directly on the instance rather than through fragment arguments.
     */
    public static EPGChannelsFragment newInstance(EPGPagerAdapter parentAdapter) {
        EPGChannelsFragment f = new EPGChannelsFragment();
        f.parentAdapter = parentAdapter;
        return f;
    }

    /**
     * Counts how many listed channels use each language and genre. These maps are cleared and
     * counted again on every successful refresh.
     */
    HashMap<String, Integer> channelLanguagesMap = new HashMap<>();
    HashMap<String, Integer> channelGenresMap = new HashMap<>();


    /**
     * Hides both the filter menu and the overlay behind it, so tapping the overlay or the FAB
     * again dismisses the menu.
     */
    void closeFab() {
        fabFiltersContainerView.setVisibility(View.GONE);
        fabOverlayView.setVisibility(View.GONE);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is re-themed with SDKTheme, so the layout takes the SDK's styling rather
        // than the host activity's theme.
        itemView = inflater
                .cloneInContext(new ContextThemeWrapper(getActivity(), R.style.SDKTheme))
                .inflate(R.layout.epg_channels_fragment, container, false);

        // The fragment instance survives configuration changes, keeping fields such as
        // allChannelGroups and the filter state. The views are still recreated through this
        // method.
        this.setRetainInstance(true);

        RecyclerView list = (RecyclerView)itemView.findViewById(R.id.cg_list);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        list.setLayoutParams(layoutParams);

        // A single span makes the grid behave as a one-column list.
        GridLayoutManager glm = new GridLayoutManager(owner, 1);

        channelGroupsAdapter = new ChannelGroupsAdapter();
        list.setLayoutManager(glm);
        list.setAdapter(channelGroupsAdapter);

        // Language and genre selections go back to ALL each time the view is created, matching the
        // freshly inflated filter buttons.
        selectedGenre = ALL;
        selectedLanguage = ALL;

        refreshChannelGroups();


        swipeRefresh = (PoliteSwipeRefreshLayout)itemView.findViewById(R.id.swipe_refresh_layout);

        // Pull to refresh performs a full network reload and recount, not just a re-filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshChannelGroups();
            }
        });

        itemView.findViewById(R.id.remote_action_fab).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoteManager.onRemoteButtonClicked();
                    }
                });
        overlayView = itemView.findViewById(R.id.overlay_view);

        addFabButtons(itemView);

        return itemView;
    }

    /**
     * The FAB toggles the filter menu. Each of the three filter buttons sets activeFilter, closes
     * the menu and re-runs updateFilters on the groups the adapter already holds, without a
     * network request.
     */
    private void addFabButtons(View itemView) {
        fabOverlayView = itemView.findViewById(R.id.fab_overlay);
        fabOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFab();
            }
        });
        fabView = (FloatingActionButton)itemView.findViewById(R.id.fab);
        fabFiltersContainerView = (LinearLayout)itemView.findViewById(R.id.channel_filters);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabFiltersContainerView.getVisibility() == View.VISIBLE) {
                    closeFab();
                } else {
                    fabFiltersContainerView.setVisibility(View.VISIBLE);
                    fabOverlayView.setVisibility(View.VISIBLE);
                }
            }
        });

        allFilterView = itemView.findViewById(R.id.filter_all);
        allFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeFilter = R.id.channels_all;
                closeFab();
                channelGroupsAdapter.updateFilters();
            }
        });

        sdFilterView = itemView.findViewById(R.id.filter_sd);
        sdFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeFilter = R.id.channels_sd;
                closeFab();
                channelGroupsAdapter.updateFilters();
            }
        });
        hdFilterView = itemView.findViewById(R.id.filter_hd);
        hdFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeFilter = R.id.channels_hd;
                closeFab();
                channelGroupsAdapter.updateFilters();
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before the superclass call, so owner is available before
        // onCreateView inflates or builds holders.
        owner = activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        SensySDK.setMessageView(null);
    }

    /**
     * Asynchronous; the view changes only on a successful callback with a non-null list, and both
     * outcomes stop the refresh spinner.
     */
    public void refreshChannelGroups() {

        LOGGER.info("Channels Making request");

        Backend.getChannelGroups(new Callback<ArrayList<EPGChannelGroup>>() {
            @Override
            public void success(ArrayList<EPGChannelGroup> epgChannelGroups, Response response) {

                swipeRefresh.setRefreshing(false);

                LOGGER.info(String.format(Locale.getDefault(), "Channels Response %d items",
                        epgChannelGroups != null ? epgChannelGroups.size() : 0));

                // An IllegalStateException thrown anywhere in this block ends processing there, so
                // any later steps of the update are not run.
                try {
                    if (epgChannelGroups != null) {
                        ArrayList<ChannelGroup> channelGroups = new ArrayList<ChannelGroup>();
                        channelLanguagesMap.clear();
                        channelGenresMap.clear();
                        HashMap<Integer, Episode> channelStatusMap = new HashMap<>();
                        for(EPGChannelGroup epgChannelGroup : epgChannelGroups) {
                            // Server groups typed favorites are dropped;
                            // setPersonalizedChannelGroups builds its own Favorites group instead.
                            if (epgChannelGroup.type == null || !epgChannelGroup.type.equals("favorites")) {
                                ChannelGroup group = new ChannelGroup(epgChannelGroup);
                                channelGroups.add(group);
                                for (Episode episode : group.items.episodes) {
                                    // Keyed by channel id; when a channel appears in several
                                    // groups, the episode seen last wins.
                                    channelStatusMap.put(episode.channel.id, episode);
                                    // Counts are per listed episode, so a channel listed in two
                                    // groups adds 2 to its language and genre. Null and empty
                                    // values are ignored by addToMap.
                                    addToMap(channelLanguagesMap, episode.channel.language);
                                    addToMap(channelGenresMap, episode.channel.genre);
                                }
                            }
                        }

                        // This unfiltered list is replaced shortly after by the personalized list
                        // passed from setPersonalizedChannelGroups.
                        channelGroupsAdapter.setChannelGroups(channelGroups);
                        allChannelGroups = channelGroups;

                        SensySDK.getEventBus().post(new ChannelGroupsAvailableEvent(channelGroups));
                        SensySDK.getEventBus().post(new ChannelStatusAvailableEvent(channelStatusMap));

                        // Click listeners are set again on each successful refresh, replacing the
                        // previous ones.
                        setUpSpinners(itemView);
                        setPersonalizedChannelGroups(allChannelGroups);

                    }
                } catch (IllegalStateException e) {}
            }

            @Override
            public void failure(RetrofitError error) {
                swipeRefresh.setRefreshing(false);
                LOGGER.info("Channels request failed");
            }
        });
    }

    /**
     * Builds, for each group, the episodes matching the selected language and genre, dropping
     * groups left empty. Favourite matches are collected into a Favorites group placed first. The
     * result goes to the adapter, which then applies the SD/HD filter.
     */
    public void setPersonalizedChannelGroups(ArrayList<ChannelGroup> channelGroups) {
        if (channelGroupsAdapter == null  || channelGroups == null)
            return;


        ArrayList<ChannelGroup> personalizedChannelGroups = new ArrayList<ChannelGroup>();

        ArrayList<Episode> favouritesEpisodes = new ArrayList<>();
        Set<Integer> favouriteChannelIds = new HashSet<>();

        for (ChannelGroup channelGroup : channelGroups) {
            ArrayList<Episode> episodes = new ArrayList<>();


            for(Episode episode : channelGroup.items.episodes) {
                if (episode.channel.genre == null || episode.channel.language == null) {
                    // channels without genre or language are left out
                    continue;
                }

                boolean match = false;

                // Four cases. Both values set: both must match. Only language set: language must
                // match. Only genre set: genre must match. Both ALL: every episode passes. For
                // example, genre News with language ALL keeps every News channel in any language.
                if (!selectedGenre.equals(ALL) && episode.channel.genre.equals(selectedGenre) &&
                        !selectedLanguage.equals(ALL) && episode.channel.language.equals(selectedLanguage)) {
                    episodes.add(episode);
                    match = true;
                } else if (selectedGenre.equals(ALL) && !selectedLanguage.equals(ALL) &&
                        episode.channel.language.equals(selectedLanguage)) {
                    episodes.add(episode);
                    match = true;
                } else if (selectedLanguage.equals(ALL) && !selectedGenre.equals(ALL) &&
                        episode.channel.genre.equals(selectedGenre)) {
                    episodes.add(episode);
                    match = true;
                } else if (selectedLanguage.equals(ALL) && selectedGenre.equals(ALL)) {
                    episodes.add(episode);
                    match = true;
                }

                // Favourites taken from a "featured" group are skipped. A favourite channel listed
                // in two other groups appears once in Favorites.
                if (match && episode.channel.isFavourite()) { // add to favourites
                    if (channelGroup.type == null) {
                        if (favouriteChannelIds.add(episode.channel.id)) favouritesEpisodes.add(episode);
                    } else if (channelGroup.type != null && !channelGroup.type.equals("featured")) {
                        if (favouriteChannelIds.add(episode.channel.id)) favouritesEpisodes.add(episode);
                    }
                }

            }

            // Only groups that kept at least one matching episode are shown.
            if (episodes.size() > 0)
                personalizedChannelGroups.add(ChannelGroup.from(channelGroup, episodes));
        }

        if (favouritesEpisodes.size() > 0) {
            // The Favorites group is built locally with no type, and its episodes keep the order
            // in which they were first met across groups.
            ChannelGroup favouritesChannelGroup = new ChannelGroup();
            favouritesChannelGroup.title = "Favorites";
            favouritesChannelGroup.items = new ProgramListing();
            favouritesChannelGroup.items.episodes = favouritesEpisodes;
            personalizedChannelGroups.add(0, favouritesChannelGroup);
        }

        channelGroupsAdapter.setChannelGroups(personalizedChannelGroups);

    }

    /**
     * For the all filter this returns the group's own episode list and sorts it in place. SD and
     * HD get a new list. Ordering is by numeric channel code, ascending; codes that do not parse
     * count as 100000. Codes 12, 7 and abc sort as 7, 12, abc, and equal values keep their order
     * because Collections.sort is stable.
     */
    List<Episode> getEpisodes(ChannelGroup channelGroup) {

        List<Episode> episodes = new ArrayList<>();
        if(activeFilter == R.id.channels_all){
            episodes = channelGroup.items.episodes;
        } else {
            for (Episode episode : channelGroup.items.episodes) {
                if (activeFilter == R.id.channels_hd &&
                        episode.channel.isHD()) {
                    episodes.add(episode);
                } else if (activeFilter == R.id.channels_sd &&
                        !episode.channel.isHD()) {
                    episodes.add(episode);
                }
            }
        }

        Collections.sort(episodes, new Comparator<Episode>() {
            @Override
            public int compare(Episode lhs, Episode rhs) {
                int lhsn = 100000;
                int rhsn = 100000;

                try { lhsn = Integer.parseInt(lhs.channel.getCode()); } catch (NumberFormatException ignored) {}
                try { rhsn = Integer.parseInt(rhs.channel.getCode()); } catch (NumberFormatException ignored) {}

                return  (lhsn > rhsn) ? 1 : (lhsn < rhsn) ? -1 : 0;
            }
        });

        return episodes;
    }

    /**
     * Returns the entries ordered by count, highest first; entries with equal counts keep the
     * map's iteration order.
     */
    public List<Map.Entry<String, Integer>> getSortedList(HashMap<String, Integer> hashMap) {
        Set<Map.Entry<String, Integer>> set = hashMap.entrySet();
        List<Map.Entry<String, Integer>> list = new ArrayList<>(set);
        Collections.sort( list, new Comparator<Map.Entry<String, Integer>>()
        {
            @Override
            public int compare( Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2 )
            {
                return (o2.getValue()).compareTo( o1.getValue() );
            }
        } );
        return list;
    }


    /**
     * Both buttons open a FacetSelectionDialogFragment listing ALL followed by the values, most
     * used first. A selection updates the button label, stores the choice, recomputes the
     * personalized groups from allChannelGroups and sends an analytics event.
     */
    public void setUpSpinners(final View itemView) {

        Button language_filter = (Button) itemView.findViewById(R.id.language_filter);
        Button genre_filter = (Button) itemView.findViewById(R.id.genre_filter);

        language_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The maps are read when the button is clicked, so the list reflects the most
                // recent successful refresh.
                List<Map.Entry<String, Integer>> sortedLanguages = getSortedList(channelLanguagesMap);

                List<String> titles = new ArrayList<>();
                titles.add(ALL);
                for (Map.Entry<String, Integer> language : sortedLanguages) {
                    titles.add(language.getKey());
                }
                FacetSelectionDialogFragment.newInstance(overlayView, owner.getString(R.string.select_language), titles, new FacetSelectionDialogFragment.Callback() {
                    @Override
                    public void onFacetSelected(Facet facet) {
                        Button lang = (Button) itemView.findViewById(R.id.language_filter);
                        // ALL is shown as the localized all-languages string, while the raw ALL
                        // value is what gets stored for filtering.
                        lang.setText(facet.title.equals(ALL) ? owner.getString(R.string.all_languages) : facet.title);
                        selectedLanguage = facet.title;
                        setPersonalizedChannelGroups(allChannelGroups);

                        // send an event

                        SensySDK.getAnalytics().sendEvent(EPGChannelsFragment.class.getName(), "LanguageFilter", facet.title);
                    }
                }).show(getChildFragmentManager(), "LanguageSelectionFragment");
            }
        });

        genre_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Map.Entry<String, Integer>> sortedGenres = getSortedList(channelGenresMap);
                List<String> titles = new ArrayList<>();
                titles.add(ALL);
                for (Map.Entry<String, Integer> genre : sortedGenres) {
                    titles.add(genre.getKey());
                }
                FacetSelectionDialogFragment.newInstance(overlayView, owner.getString(R.string.select_genre), titles, new FacetSelectionDialogFragment.Callback() {
                    @Override
                    public void onFacetSelected(Facet facet) {
                        Button genre = (Button) itemView.findViewById(R.id.genre_filter);
                        genre.setText(facet.title.equals(ALL) ? owner.getString(R.string.all_genres) : facet.title);

                        selectedGenre = facet.title;
                        setPersonalizedChannelGroups(allChannelGroups);

                        // send an event

                        SensySDK.getAnalytics().sendEvent(EPGChannelsFragment.class.getName(), "GenreFilter", facet.title);
                    }
                }).show(getChildFragmentManager(), "GenreSelectionFragment");
            }
        });
    }


    /**
     * Null and empty keys are skipped. Otherwise the count starts at 1 and grows by one per call,
     * so language values en, en, fr give en=2, fr=1.
     */
    public void addToMap(HashMap<String, Integer> hm, String key) {
        if (key != null && !key.equals("")) {
            if (!hm.containsKey(key)) {
                hm.put(key, 1);
            } else {
                hm.put(key, hm.get(key) + 1);
            }
        }
    }

    /**
     * True reloads from the network. False only re-applies the language and genre selection to
     * allChannelGroups, which does nothing more than notify when no refresh has succeeded yet.
     */
    public void update(boolean dataChange) {
        if(dataChange) {
            refreshChannelGroups();
        } else {
            setPersonalizedChannelGroups(allChannelGroups);
            channelGroupsAdapter.notifyDataSetChanged();
        }
    }
}
