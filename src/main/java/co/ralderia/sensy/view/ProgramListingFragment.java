/*
 * Shows TV programme search results as a scrolling list, with a floating button that opens
 * showtime filters and a panel for marking a single matched channel as favourite. setQuery sends
 * the query map to Backend.getSearchEPG; the success callback rebuilds the filter options from the
 * current day and hour, shows the favourite panel, turns the EPG into a ProgramListing and passes
 * it to setProgramListing, which stores it and hands it to the inner adapter. The adapter flattens
 * the listing into two parallel lists of row types and episode indexes, which RecyclerView reads
 * through getItemCount, getItemViewType and onBindViewHolder. A query set before onCreateView is
 * kept in the query field and run once the views exist, because setQuery returns early while
 * loadingView is still null.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPG;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.ProgramListing;
import co.ralderia.sensy.data.Query;
import co.ralderia.sensy.infrared.RemoteManager;

import com.squareup.picasso.Picasso;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ProgramListingFragment extends Fragment {
    private static final Logger LOGGER = new Logger(ProgramListingFragment.class.getName());
    ImageView favButton;
    LinearLayout favButtonArea;
    TextView channelTitle, channelLikeCaption, channelLikeQuestion;
    /**
     * Root view inflated in onCreateView; the filter rows and the filter container are looked up
     * from it on every main button click.
     */
    private View programListingView = null;
    /**
     * Set in onAttach and cleared in onDetach; setProgramListing checks it so results that arrive
     * after detach are dropped.
     */
    private Activity owner = null;
    private Picasso picasso;
    public ProgramListingAdapter programListingAdapter;
    /**
     * Last listing shown; onCreateView rebinds it to a new adapter without a new request when the
     * view is rebuilt.
     */
    private ProgramListing programListing;
    public LinearLayout loadingView;
    public ImageView loadingImageView;
    AnimationDrawable loadingAnimation;
    public TextView loadingTextView;
    /**
     * Current search; set by setQuery, or taken from the first listing given to setProgramListing
     * when no search was set.
     */
    Query query;
    private FloatingActionButton floatingActionButton;
    LinearLayout backgroundTint;
    /**
     * True while the filter rows are expanded; the main button click flips it before the rows are
     * animated.
     */
    boolean areFiltersOpen;
    /**
     * Static, so one list is shared by every instance of this fragment. Its numbers pick which
     * filter rows appear and also form the suffix of the view ids looked up by name, such as
     * fab_filter3, fab_label3 and fab3.
     */
    private static List<Integer> filterTypes;
    /**
     * Each FAB_ACTION number is both a view id suffix and, through getFilterString, a showtime
     * value sent with the search.
     */
    private static final int FAB_ACTION_PLAYING_NOW = 1;
    private static final int FAB_ACTION_STARTING_NEXT = 2;
    private static final int FAB_ACTION_THIS_EVENING = 3;
    private static final int FAB_ACTION_TOMORROW = 4;
    private static final int FAB_ACTION_THIS_WEEKEND = 5;


    /**
     * Empties the list rows only; the adapter must already exist, so this is valid only after
     * onCreateView.
     */
    public void clearProgramListingFragment() {
        programListingAdapter.clearViews();
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is the context for inflating rows, for the layout manager and for setting
        // the title, so it is stored before the view is built.
        owner = activity;
        this.picasso = PicassoUtils.getPicasso();
        super.onAttach(activity);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        programListingView = inflater.inflate(co.ralderia.sensy.R.layout.program_listing_fragment, container, false);

        // This local RecyclerView shares its name with the field; the field keeps the root view,
        // which the other lookups below use.
        RecyclerView programListingView = (RecyclerView) this.programListingView.findViewById(R.id.program_listing);
        programListingAdapter = new ProgramListingAdapter();
        programListingView.setAdapter(programListingAdapter);
        programListingView.setLayoutManager(new LinearLayoutManager(owner));


        loadingView = (LinearLayout) this.programListingView.findViewById(R.id.view_loading);
        loadingImageView = (ImageView) this.programListingView.findViewById(R.id.loader);
        loadingImageView.setBackgroundResource(R.drawable.ic_logo_loader);
        // The cast requires the ic_logo_loader background to be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
        loadingTextView = (TextView) this.programListingView.findViewById(R.id.view_text);
        // The loader animation runs from the start but stays hidden until setQuery shows the
        // loading view.
        loadingAnimation.start();
        loadingView.setVisibility(View.GONE);

        favButton = (ImageView) this.programListingView.findViewById(R.id.button_favourite);
        favButtonArea = (LinearLayout) this.programListingView.findViewById(R.id.fav_button_area);

        floatingActionButton = (FloatingActionButton) this.programListingView.findViewById(R.id.fab);
        channelTitle = (TextView) this.programListingView.findViewById(R.id.channel_title_alt);
        channelLikeCaption = (TextView) this.programListingView.findViewById(R.id.channel_like_caption);
        channelLikeQuestion = (TextView) this.programListingView.findViewById(R.id.channel_like_question);

        backgroundTint = (LinearLayout) this.programListingView.findViewById(R.id.background_tint);

        //Actionbar
        updateSearchView();

        //fab button actions
        addFabButtonActions();

        //FloatingActionButton Color Change for SDK
        if (SdkLifecycleManager.get().isSDK()) {
            // In SDK mode the main button takes the alternate blue tint.
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_blue_alt)));
        }

        // A query set before the view existed is run now; otherwise an already loaded listing is
        // shown again without a new request.
        if (query != null && programListing == null)
            setQuery(query);
        else if (programListing != null)
            programListingAdapter.setProgramListing(programListing);

        return this.programListingView;
    }

    /**
     * Sets up the main filter button; each click toggles the filter rows open or closed and
     * animates every row listed in filterTypes.
     */
    private void addFabButtonActions() {
        // This resets filterTypes to playing-now and starting-next each time the view is built.
        // Each successful search in setQuery resets it the same way and adds the time-based entries.
        filterTypes = new ArrayList<Integer>(Arrays.asList(FAB_ACTION_PLAYING_NOW,FAB_ACTION_STARTING_NEXT));
        // Each new view starts with the filters closed, matching the filter icon.
        areFiltersOpen = false;

        // The button keeps the same layout params; they are read and applied back unchanged.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatingActionButton.getLayoutParams();
        floatingActionButton.setLayoutParams(layoutParams);

        // Opening and closing share this handler: the flag is flipped first, then the same loop
        // runs with the new state.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fabViewMain) {

                // Tapping the dimmed background acts as a second click on the main button, which
                // closes the filters.
                backgroundTint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatingActionButton.performClick();
                    }
                });

                if (!areFiltersOpen) {
                    areFiltersOpen = true;

                    //Background tint mask of the whole acitivity layout
                    backgroundTint.setVisibility(View.VISIBLE);

                    //Changing the fab symbol to close
                    floatingActionButton.setImageResource(R.drawable.filter_close);
                    floatingActionButton.setContentDescription("Close");

                    programListingView.findViewById(R.id.inner_fab_filters).setVisibility(View.VISIBLE);
                }
                else {
                    areFiltersOpen = false;

                    //Background tint mask of the whole acitivity layout
                    backgroundTint.setVisibility(View.GONE);

                    //Changing the fab symbol back to filter
                    floatingActionButton.setImageResource(R.drawable.filter);
                    floatingActionButton.setContentDescription("Filter");

                }

                // The loop runs on both open and close. For example, on a Wednesday at 18:00 after
                // a search, filterTypes is 1, 2, 5, 4, so four rows slide in or out.
                for (final int fabNumber : filterTypes) {
                    //Adding fab_filter views.
                    int fabLabelLayout = getResources().getIdentifier("fab_filter" + fabNumber, "id", owner.getPackageName());
                    final LinearLayout fabFilterView = (LinearLayout) programListingView.findViewById(fabLabelLayout);
                    fabFilterView.setVisibility(View.VISIBLE);

                    int fabLabelId = getResources().getIdentifier("fab_label" + fabNumber, "id", owner.getPackageName());
                    final TextView fabLabelView = (TextView) programListingView.findViewById(fabLabelId);

                    // Takes the query as it is when the main button is clicked; the row listener
                    // below searches from this value.
                    final Query originalQuery = query;

                    // Row listeners are attached only while opening; closing leaves the last
                    // listener in place.
                    if(areFiltersOpen) {
                        fabFilterView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Original query needs to be retained but the fq_showtime needs to be added when clicked.
                                Query queryFromFAB = new Query();
                                // Only the q text is copied into the new Query; the showtime
                                // filter is then set from the row number.
                                queryFromFAB.setQ(originalQuery.getQ());
                                queryFromFAB.fq_showtime = getFilterString(fabNumber);
                                SensySDK.getAnalytics().sendEvent(ProgramListingFragment.class.getName(), queryFromFAB.fq_showtime + "_filter_clicked", queryFromFAB.getQ(), 1l, false);

                                //this takes us back to collapse of the extended fab button
                                setQuery(queryFromFAB);
                                // areFiltersOpen is still true here, so this click closes the
                                // filters. The close loop reads the old filterTypes, because the
                                // search result that resets it arrives later.
                                floatingActionButton.performClick();
                            }
                        });
                    }

                    // Adding fab views.
                    int fabLayout = getResources().getIdentifier("fab" + fabNumber, "id", owner.getPackageName());
                    // Tapping a small button has the same effect as tapping its whole filter row.
                    FloatingActionButton fabFilter = (FloatingActionButton) programListingView.findViewById(fabLayout);

                    //Fab view click
                    fabFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View fabView) {
                            fabFilterView.performClick();
                        }
                    });

                    //slide animation for extending/collapsing of the filters
                    Animation showBackground = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            areFiltersOpen ? Animation.RELATIVE_TO_PARENT : Animation.RELATIVE_TO_SELF, areFiltersOpen ? 1 : 0,
                            areFiltersOpen ? Animation.RELATIVE_TO_SELF : Animation.RELATIVE_TO_PARENT, areFiltersOpen ? 0f : 1);

                    // Opening slides each row up from one parent height below into place; closing
                    // slides it from its place down by one parent height. Fill-after keeps the row
                    // at its end position for the 100 ms animation.
                    showBackground.setDuration(100);
                    showBackground.setFillEnabled(true);
                    showBackground.setFillAfter(true);

                    showBackground.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The label appears only after the slide ends; on close the row is
                            // then removed from layout.
                            fabLabelView.setVisibility(View.VISIBLE);

                            //get back to original alignment
                            if (!areFiltersOpen) {
                                fabFilterView.setVisibility(View.GONE);
                            }

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                        fabFilterView.startAnimation(showBackground);
                    }
                }
        });

    }


    /**
     * Turns a filter number into the fq_showtime value of the search, for example 5 gives
     * "weekend"; any number outside 1 to 5 gives "none".
     */
    private String getFilterString(int fabNumber) {
        String fqShowtime;
        switch (fabNumber) {
            case FAB_ACTION_PLAYING_NOW: {
                fqShowtime = "playing_now";
                break;
            }
            case FAB_ACTION_STARTING_NEXT: {
                fqShowtime = "starting_next";
                break;
            }
            case FAB_ACTION_THIS_EVENING: {
                fqShowtime = "this_evening";
                break;
            }
            case FAB_ACTION_TOMORROW: {
                fqShowtime = "tomorrow";
                break;
            }
            case FAB_ACTION_THIS_WEEKEND: {
                fqShowtime = "weekend";
                break;
            }
            default: {
                fqShowtime = "none";
                break;
            }

        }
        return fqShowtime;
    }

    /**
     * The panel is hidden first and shown again only when the result holds exactly one channel
     * that is not yet a favourite.
     */
    private void showFavoritePanel(EPG epg) {
        favButtonArea.setVisibility(View.GONE);
        if (epg.channels.size() == 1) {
            final EPGChannel epgChannel = epg.channels.get(0);
            final Channel channel = new Channel(epgChannel);
            if (!channel.isFavourite()) {
                channelTitle.setText(channel.name);
                // At this point the channel is not a favourite, so the button starts unselected.
                favButton.setSelected(channel.isFavourite());
                if (!channel.isFavourite()) {
                    channelLikeCaption.setText(R.string.fav_caption);
                    channelLikeQuestion.setVisibility(View.VISIBLE);
                }
                favButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The favourite state is set to the opposite of its current value, which the
                        // panel shows (the stored state follows the server's answer).
                        boolean starred = !channel.isFavourite();
                        // The panel is updated from the computed value at once, without waiting
                        // for the server.
                        channel.setFavourite(starred, "SearchActivity", 0);
                        favButton.setSelected(starred);
                        channelLikeCaption.setText(starred ? R.string.fav_caption_complete : R.string.fav_caption);
                        channelLikeQuestion.setVisibility(starred ? View.GONE : View.VISIBLE);
                        // send analytic event to SDK
                        SensySDK.getAnalytics().sendEvent("MainActivity",  (channel.isFavourite() ? "ChannelFav" : "ChannelUnFav"), channel.name, 0L);
                    }
                });
                favButtonArea.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses "Explore" as the activity title until a listing with a query is shown, then the query's
     * title.
     */
    private void updateSearchView() {
        if (programListing == null || programListing.query == null) {
            owner.setTitle("Explore");
        } else {
            owner.setTitle(programListing.query.getTitle());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, callbacks that reach setProgramListing return without touching the views.
        owner = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Shows a given EPG directly, without a search request: old rows are cleared, the favourite
     * panel is decided, then the listing is shown.
     */
    public void setEPG(final EPG epg) {
        clearProgramListingFragment();
        showFavoritePanel(epg);
        setProgramListing(ProgramListing.from(epg));
    }

    public void setError() {
        programListingAdapter.setError();
    }

    /**
     * Stops when the activity is gone or finishing, so the listing is neither stored nor shown.
     */
    public void setProgramListing(final ProgramListing programListing) {
        if (owner == null || owner.isFinishing()) {
            return;
        }
        this.programListing = programListing;
        programListingAdapter.setProgramListing(programListing);
        // A query set through setQuery takes priority; the listing's query only fills an empty
        // field.
        if (query == null)
            query = programListing.query;

        if (loadingView != null)
            loadingView.setVisibility(View.GONE);

        updateSearchView();
    }

    /**
     * The query is stored before the null check so that onCreateView can run it later if the view
     * is not built yet.
     */
    public void setQuery(Query query) {
        this.query = query;
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        else
            return;

        // Old rows are removed while the request is in flight, leaving only the loader visible.
        clearProgramListingFragment();
        Backend.getSearchEPG(query.getQueryMap(), new Callback<EPG>() {

            @Override
            public void success(EPG epg, Response response) {
                // Any IllegalStateException raised while updating the views ends the update and is
                // discarded.
                try {
                    loadingView.setVisibility(View.GONE);

                    long currentTime = System.currentTimeMillis();

                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(currentTime);

                    // The filter options are rebuilt on each successful search, starting from
                    // playing now and starting next.
                    filterTypes = new ArrayList<Integer>(Arrays.asList(FAB_ACTION_PLAYING_NOW,FAB_ACTION_STARTING_NEXT));

                    // The weekend option is offered only from Monday to Friday.
                    if(!(day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
                        filterTypes.add(FAB_ACTION_THIS_WEEKEND);
                    }

                    Calendar midDay = Calendar.getInstance();
                    midDay.setTimeInMillis(currentTime);
                    midDay.set(Calendar.MILLISECOND, 0);
                    midDay.set(Calendar.SECOND, 0);
                    midDay.set(Calendar.MINUTE, 0);
                    midDay.set(Calendar.HOUR_OF_DAY, 16); // Consider 4pm as evening

                    // Only the hour is compared with 16: at 15:59 the hour is 15, so this evening
                    // is offered; from 16:00 tomorrow is offered instead.
                    if(day.get(Calendar.HOUR_OF_DAY) < midDay.get(Calendar.HOUR_OF_DAY)) {
                        //If it is before 4pm
                        filterTypes.add(FAB_ACTION_THIS_EVENING);
                    } else { //If it is 4pm or later
                        filterTypes.add(FAB_ACTION_TOMORROW);
                    }

                    showFavoritePanel(epg);
                    ProgramListing apl = ProgramListing.from(epg);
                    // A query of digits only is used for the LCN-prefix lookup, and the matching
                    // episodes from RemoteManager go in front of the search results.
                    if(TextUtils.isDigitsOnly(query.getQ())){
                        apl.episodes.addAll(0,RemoteManager.getEpisodesByLCNPrefix(query.getQ()));
                    }
                    setProgramListing(apl);

                    // The filter button is shown only after a successful search.
                    floatingActionButton.setVisibility(View.VISIBLE);

                } catch (IllegalStateException ignore) {

                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // On failure the loader is hidden and the adapter decides between an error row
                    // and a toast.
                    loadingView.setVisibility(View.GONE);
                    setError();
                } catch (IllegalStateException ignore) {

                }
            }
        });
    }

    /**
     * Rebinds all rows without rebuilding them; the null check covers calls that come before
     * onCreateView.
     */
    public void tvProviderChanged() {
        if (programListingAdapter != null)
            programListingAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are held as parallel lists: viewTypes gives each position's row type and viewIDs its
     * episode index, or -1 for a row that is not an episode.
     */
    private class ProgramListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_RESULT = 0;
        private static final int TYPE_ALERTBOX = 1;
        private static final int TYPE_FACETS = 2;
        private ProgramListing programListing;
        private ArrayList<Integer> viewTypes = new ArrayList<Integer>();
        private ArrayList<Integer> viewIDs = new ArrayList<Integer>();
        private boolean error = false;

        /**
         * Empties the rows but keeps the listing and the error flag.
         */
        private void clearViews() {
            viewIDs.clear();
            viewTypes.clear();
            notifyDataSetChanged();
        }

        /**
         * Row order is alert box, the first 10 episodes, the facets row, the remaining episodes,
         * then a possible error row. For example, 25 episodes with the alert shown and 3 facets
         * give 1 + 10 + 1 + 15 = 27 rows.
         */
        private void updateViewTypes() {
            viewIDs.clear();
            viewTypes.clear();


            if (programListing != null && programListing.isAlertSafe()) {
                viewTypes.add(TYPE_ALERTBOX);
                viewIDs.add(-1);
            }
            if (programListing != null) {
                for (int i = 0; i < Math.min(programListing.episodes.size(), 10); i++) {
                    viewTypes.add(TYPE_RESULT);
                    viewIDs.add(i);
                }
            }

            // The facets row needs more than two facets; with exactly two it is left out.
            if (programListing != null && programListing.facets != null && programListing.facets.size() > 2) {
                viewTypes.add(TYPE_FACETS);
                viewIDs.add(-1);
            }

            if (programListing != null && programListing.episodes.size() > 10) {
                for (int i = 10; i < programListing.episodes.size(); i++) {
                    viewTypes.add(TYPE_RESULT);
                    viewIDs.add(i);
                }
            }

            // An error that arrives while other rows exist shows a toast instead, and the error
            // flag is reset.
            if (programListing != null && !error && programListing.episodes.size() == 0) {
                // A listing with no episodes and no error gets a single no-results row.
                viewTypes.add(ErrorHolder.ERROR_NO_RESULTS);
                viewIDs.add(-1);
            } else if (viewIDs.size() == 0 && error) {
                // An error with no rows to show becomes an error row.
                viewTypes.add(ErrorHolder.ERROR);
                viewIDs.add(-1);
            } else if (error) {
                if (owner != null)
                    Toast.makeText(owner.getApplicationContext(), "Error fetching results", Toast.LENGTH_LONG).show();
                error = false;
            }
        }

        @Override
        public int getItemCount() {
            // Counts rows from viewIDs, so viewTypes and viewIDs must always be filled together.
            return viewIDs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        /**
         * Result rows find their episode through viewIDs, so in the 27-row example position 12
         * binds episode 10.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any view type other than result, alert box, facets or ERROR_NO_RESULTS is bound as a plain
            // ErrorHolder.
            if (holder.getItemViewType() == TYPE_RESULT) {
                ((EpisodeViewHolder) holder).bindData(programListing.episodes.get(viewIDs.get(position)), position);
            } else if (holder.getItemViewType() == TYPE_ALERTBOX) {
                ((AlertBoxHolder) holder).bind(programListing.query.getTitle());
            } else if (holder.getItemViewType() == TYPE_FACETS) {
                ((PeopleListHolder) holder).bind(programListing.facets);
            } else if (holder.getItemViewType() == ErrorHolder.ERROR_NO_RESULTS)
                ((ErrorHolder) holder).bindItem(ErrorHolder.ERROR_NO_RESULTS);
            else
                ((ErrorHolder) holder).bindItem();
        }

        /**
         * The holder class follows the view type, and onBindViewHolder's casts depend on this same
         * mapping.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            RecyclerView.ViewHolder viewHolder;
            View v;
            if (viewType == TYPE_RESULT) {
                v = LayoutInflater.from(owner).inflate(R.layout.episode_search_result_holder, viewGroup, false);
                viewHolder = new EpisodeViewHolder(owner, picasso, v, true);
            } else if (viewType == ErrorHolder.ERROR_NO_RESULTS) {
                v = LayoutInflater.from(owner).inflate(R.layout.error_loading, viewGroup, false);
                // The try-again label on the no-results row is shown only when SensySDK.isOffline
                // is true.
                if (!SensySDK.isOffline) {
                    View errorCaptionView = v.findViewById(R.id.error_try_again_label);
                    errorCaptionView.setVisibility(View.GONE);
                }
                viewHolder = new ErrorHolder(v);
            } else if (viewType == TYPE_FACETS) {
                v = LayoutInflater.from(owner).inflate(R.layout.facets_holder, viewGroup, false);
                viewHolder = new PeopleListHolder(owner, picasso, v, "Search");
            } else if (viewType == TYPE_ALERTBOX) {
                v = LayoutInflater.from(owner).inflate(R.layout.alertbox, viewGroup, false);
                viewHolder = new AlertBoxHolder(v);
            } else {
                v = LayoutInflater.from(owner).inflate(R.layout.error_loading, viewGroup, false);
                viewHolder = new ErrorHolder(v);
            }
            return viewHolder;
        }

        /**
         * Keeps the current listing and rebuilds the rows with the error flag set.
         */
        public void setError() {
            error = true;
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * A new listing clears any earlier error before the rows are rebuilt.
         */
        public void setProgramListing(ProgramListing programListing) {
            this.programListing = programListing;
            error = false;
            updateViewTypes();
            notifyDataSetChanged();
        }
    }

    /**
     * An inner class of the fragment, so it uses the fragment's getString and the fragment's
     * programListing field.
     */
    public class AlertBoxHolder extends RecyclerView.ViewHolder {
        private Button alertButtonView;
        private TextView alertMessageView;

        public AlertBoxHolder(View itemView) {
            super(itemView);
            alertButtonView = (Button) itemView.findViewById(R.id.set_alert);
            alertMessageView = (TextView) itemView.findViewById(R.id.notification_text);
        }

        public void bind(String query) {
            // The query title is placed into the alerts_cfa string, which is read as HTML.
            alertMessageView.setText(Html.fromHtml(getString(R.string.alerts_cfa, query)));
            alertButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The alert request sends the query map of the listing the fragment holds when
                    // the button is tapped, not the title passed to bind.
                    Backend.setAlert(programListing.query.getQueryMap(), new Callback<OperationResult>() {

                        @Override
                        public void success(OperationResult operationResult, Response response) {
                            try {
                                // The button text shows the outcome; a view update that throws
                                // IllegalStateException is discarded.
                                alertButtonView.setText("Done !");
                            } catch (IllegalStateException ignore) {

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            try {
                                // After a failure the same button can be tapped again to resend
                                // the request.
                                alertButtonView.setText("Oops! Try Again.");
                            } catch (IllegalStateException ignore) {

                            }
                        }
                    });
                }
            });
        }
    }
}
