/*
 * Presents a full-screen list that walks the user from a TV provider brand, through state and
 * region, to a single provider, and also offers a free-text provider search. Data arrives through
 * Backend callbacks: update() fetches either brands or one brand's providers, initAdapter() lazily
 * builds the RecyclerView and its ProviderListAdapter on the first result, and the adapter's stage
 * field decides which rows updateViewTypes() lays out. The adapter keeps parallel viewTypes and
 * viewIDs lists, where each id indexes into the list that matches the row's type. Row holders
 * write back into the adapter's selected state and region or into the fragment's brandId, and
 * picking a provider hands its slug to RemoteManager. newInstance() supplies the activity and
 * overlay view before the view is created, and the back button unwinds stages before dismissing.
 */
package co.ralderia.sensy.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGTVProviderBrandResult;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.TVProviderBrand;
import co.ralderia.sensy.data.TVProviderBrandResult;
import co.ralderia.sensy.data.TVProviderSuggestions;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.events.LocationUpdatedEvent;
import co.ralderia.sensy.infrared.RemoteManager;

import com.squareup.otto.Subscribe;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs as an overlay dialog; the fragment holds the outer inputs of the stage machine (brandId,
 * showBrands) while the inner adapter holds the per-stage data, and the adapter reads the
 * fragment's fields directly because it is a non-static inner class.
 */
public class TVProviderSelectionAltFragment extends OverlayDialogFragment {
    /**
     * Stays null until the first successful fetch runs initAdapter(); several public methods check
     * for null because a search, reset or back press can happen before that.
     */
    public ProviderListAdapter providerListAdapter;
    /**
     * Set only through newInstance(); used instead of getActivity() for inflating rows, building
     * the RecyclerView, requesting a permission and changing the soft input mode.
     */
    public Activity activity;

    /**
     * Empty container that receives the RecyclerView built in initAdapter().
     */
    LinearLayout providerListContainer;
    View backgroundImageView;
    View bottomGradientView;
    View btnBack;
    TextView h1View;
    TextView h2View;
    RecyclerView providerRecyclerView;

    /**
     * With showBrands true and brandId null, update() fetches brands and the adapter settles on
     * STAGE_BRAND; once a brand row is tapped brandId is set and later fetches load that brand's
     * providers instead.
     */
    private boolean showBrands;
    Integer brandId;

    Episode episode = null;
    Channel channel = null;
    private boolean isSplash = false;
    /**
     * Passed to RemoteManager.changeTVConfiguration when a provider is chosen, and also run
     * directly by the splash Next button.
     */
    Runnable onTvProviderChanged = null;
    /**
     * Run only when the adapter does not consume a back press, just before the fragment dismisses
     * itself.
     */
    Runnable onBackPressedCallback = null;
    /**
     * Forwarded unchanged to RemoteManager.changeTVConfiguration in setTVProvider().
     */
    private String referrer;

    /**
     * Starts from true, so devices below KitKat and a fragment with no activity both count as
     * having poor location settings. Only a mode other than OFF and SENSORS_ONLY, that is battery
     * saving or high accuracy, makes it return false.
     */
    private boolean hasSubOptimalLocationSettings() {
        boolean hasBadLocationSettings = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                // A missing setting leaves mode at LOCATION_MODE_OFF, so the result stays true.
                e.printStackTrace();
            } catch (NullPointerException ex) {
                // getActivity() is null once the fragment is detached, which throws here; that
                // case is reported as bad settings without reading the mode.
                return hasBadLocationSettings;
            }

            if (mode != Settings.Secure.LOCATION_MODE_OFF && mode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                hasBadLocationSettings = false;
            }
        }

        return hasBadLocationSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tvprovider_select_fragment, container, false);
        providerListContainer = (LinearLayout) view.findViewById(R.id.provider_list);

        backgroundImageView = view.findViewById(R.id.background_image);
        bottomGradientView = view.findViewById(R.id.bottom_gradient);

        btnBack = view.findViewById(R.id.action_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        final EditText searchView = (EditText) view.findViewById(R.id.provider_search);
        final ImageView clearSearchView = (ImageView) view.findViewById(R.id.searchbox_clear_btn);

        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchView.setVisibility(View.GONE);
                // Setting empty text fires onTextChanged, which sees a query shorter than three
                // characters and clears the complete results.
                searchView.setText("");

                // Asks the window to show the keyboard and pan rather than resize, so the user can
                // type a new query straight after clearing.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                searchView.requestFocus();
            }
        });

        clearSearchView.setVisibility(View.GONE);

        searchView.setHint(R.string.tvprovider_search_hint);

        searchView.addTextChangedListener(new TextWatcher() {

            // Latest text seen by onTextChanged; a response for any other query is dropped. Reads
            // and writes go through sync because the comparison happens inside the network
            // callback.
            private String currentQuery = null;
            private final Object sync = new Object();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                final String query = String.valueOf(charSequence);
                synchronized (sync) {
                    currentQuery = query;
                }

                // Queries of one or two characters never reach the backend and clear the complete
                // results instead; for example typing "ab" clears, while "abc" starts a search.
                if(query.length() > 2) {
                    Backend.getTvProviders(String.valueOf(charSequence), new Callback<TVProviderSuggestions>() {
                        @Override
                        public void success(TVProviderSuggestions tvProviderSuggestions, Response response) {
                            synchronized (sync) {
                                // Drops stale replies: if the user typed "abc" and then "abcd",
                                // the reply for "abc" arrives while currentQuery is "abcd" and is
                                // ignored. The comparison ignores case, so "ABC" and "abc" match.
                                if(currentQuery == null || !query.equalsIgnoreCase(currentQuery)) {
                                    return;
                                }
                            }
                            // Search mode keeps the current stage and the selected state and
                            // region; only the data lists and the rows change.
                            setTVProviderSuggestions(tvProviderSuggestions, true);
                            clearSearchView.setVisibility(View.VISIBLE);
                            // Rebuilds rows in search mode again while the adapter still has no
                            // complete results, so at the provider stage the big help row is laid
                            // out instead of the nearby and recommended sections.
                            if(providerListAdapter != null && providerListAdapter.completed.size() == 0) {
                                providerListAdapter.updateViewTypes(true);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else {
                    clearCompleteResults();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchView.clearFocus();
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setFocusable(true);
                searchView.setFocusableInTouchMode(true);
            }
        }, 500);

        View splashNextView = view.findViewById(R.id.splash_next);
        // This view exists only in some layouts, hence the null check; its visibility is read from
        // isSplash now, so setSplash() has to be called before the view is created to take effect.
        if(splashNextView != null) {
            splashNextView.setVisibility(isSplash ? View.VISIBLE : View.GONE);
            splashNextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SensySDK.getAnalytics().sendEvent(UserProfileFragment.class.getName(), "ProfileFragmentClick", "Done");
                    if(onTvProviderChanged != null) {
                        // Runs the change callback even though no provider is set by this button.
                        onTvProviderChanged.run();
                    }

                    dismiss();
                }
            });
        }

        h1View = (TextView) view.findViewById(R.id.view_h1);
        // Placeholder heading; updatePageTitle() replaces it once the adapter is created and
        // enters its first stage.
        h1View.setText(R.string.loading_dots_title);


        h2View = (TextView) view.findViewById(R.id.view_h2);
        // The second heading line names the current provider when one is set, otherwise shows text
        // that depends on whether the IR manager reports IR support.
        TvProvider provider = RemoteManager.getTvProvider();
        if(provider != null) {
            h2View.setText(String.format(getResources().getString(R.string.selection_label_pre), provider.title));
        } else {
            if (SensySDK.getIrManager().supportsIR()) {
                h2View.setText(R.string.tvprovider_h2_ir);
            } else {
                h2View.setText(R.string.tvprovider_h2_no_ir);
            }
        }

        // Inside the SDK host the search box and decorative background are hidden and a solid grey
        // background is used, so only stage navigation remains.
        if (SdkLifecycleManager.get().isSDK()) {
            searchView.setVisibility(View.GONE);
            backgroundImageView.setVisibility(View.GONE);
            bottomGradientView.setVisibility(View.GONE);

            view.setBackgroundColor(getContext().getResources().getColor(R.color.accent_grey_dark));
        }

        return view;
    }



    /**
     * Maps the adapter's stage to the heading; STAGE_BRAND and STAGE_PROVIDER share the generic
     * provider heading. It dereferences providerListAdapter, so it is only called after the
     * adapter exists.
     */
    private void updatePageTitle() {
        switch(providerListAdapter.currentStage) {
            case ProviderListAdapter.STAGE_REGION:
                h1View.setText(R.string.profile_region_h2);
                break;
            case ProviderListAdapter.STAGE_STATE:
                h1View.setText(R.string.profile_state_h2);
                break;
            default:
                h1View.setText(R.string.tvprovider_h1);
        }
    }



    /**
     * On success the backend result is converted to TVProviderBrandResult, the adapter is created
     * if needed, and the sorted brands are laid out. A null body is ignored and a failure only
     * shows a message.
     */
    public void fetchBrands() {

        Backend.getTvProviderBrands(new Callback<EPGTVProviderBrandResult>() {
            @Override
            public void success(EPGTVProviderBrandResult epgtvProviderBrandResult, Response response) {
                if (epgtvProviderBrandResult != null) {
                    TVProviderBrandResult result = new TVProviderBrandResult(epgtvProviderBrandResult);
                    // On first use initAdapter() settles on STAGE_BRAND because brandId is null;
                    // if the adapter already exists it does nothing and setBrands() just redraws
                    // in the current stage.
                    initAdapter();
                    providerListAdapter.setBrands(result.brands);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                SensySDK.showMessage("Error 501: Cannot fetch operators");
            }
        });
    }

    /**
     * Does nothing when brandId is null, which is what update() passes when brands are disabled
     * and no brand was preset.
     */
    public void fetchProviders(Integer brandId) {

        if (brandId != null) {
            Backend.getTvProvidersByBrand(brandId, new Callback<TVProviderSuggestions>() {
                @Override
                public void success(TVProviderSuggestions tvProviderSuggestions, Response response) {
                    //If the brand has a single provider, select it right away
                    if (tvProviderSuggestions.completed.size() == 1) {
                        setTVProvider(tvProviderSuggestions.completed.get(0));
                    }

                    // The list is still laid out after a single provider is selected, with that
                    // provider under its state.
                    initAdapter();
                    // searchMode false clears the state and region selection and moves the adapter
                    // to STAGE_STATE, because brandId is non-null by now.
                    providerListAdapter.setTVProviderSuggestions(tvProviderSuggestions, false);
                }

                @Override
                public void failure(RetrofitError error) {
                    SensySDK.showMessage("Cannot fetch operators");
                }
            });
        }
    }

    /**
     * Creates the adapter and its RecyclerView once; later calls do nothing. A preset brandId
     * starts the adapter at STAGE_STATE instead of its default STAGE_BRAND, and moveToNextStage()
     * then settles the real stage and sets the heading. providerListContainer must already exist,
     * so onCreateView() has to have run.
     */
    public void initAdapter() {
        if (providerListAdapter == null) {
            providerListAdapter = new ProviderListAdapter();

            if (brandId != null) {
                providerListAdapter.currentStage = ProviderListAdapter.STAGE_STATE;
            }

            providerRecyclerView = new RecyclerView(activity);
            providerRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            providerRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

            providerRecyclerView.setAdapter(providerListAdapter);

            providerListContainer.addView(providerRecyclerView);

            providerListAdapter.moveToNextStage();
        }
    }

    public void clearCompleteResults() {
        if(providerListAdapter != null) {
            providerListAdapter.clearCompleteResults();

        }
    }

    /**
     * Caches the provider's brand id together with its slug in the account, then asks
     * RemoteManager to switch configuration, passing the referrer and the change callback. The
     * provider's brand is dereferenced, so it must be non-null.
     */
    private void setTVProvider(TvProvider action) {
        Account.get().saveToProviderCache(action.brand.id, action.slug);
        RemoteManager.changeTVConfiguration(action.slug, null, null, referrer, onTvProviderChanged);
    }

    public void setOnBackPressedCallback(Runnable backPressedCallback) {
        this.onBackPressedCallback = backPressedCallback;
    }


    @Override
    public void onPause() {
        super.onPause();
        SensySDK.getEventBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        //Pass the back press on to the ProviderListAdapter
        boolean handledByListAdapter = (providerListAdapter != null) && providerListAdapter.moveToPreviousStage();

        if(!handledByListAdapter) {
            if (onBackPressedCallback != null) {
                onBackPressedCallback.run();
            }

            dismiss();
        }
    }

    /**
     * Redraws rows so checkmarks match the current provider, then refetches the data for the
     * current mode through update().
     */
    public void reset() {
        if(providerListAdapter != null) {
            providerListAdapter.updateViewTypes(false);
            providerListAdapter.notifyDataSetChanged();
        }

        update();
    }

    @Override
    public void onResume() {
        super.onResume();

        SensySDK.getEventBus().register(this);
    }

    public void setOnTVProviderChanged(Runnable onTVProviderChanged) {
        this.onTvProviderChanged = onTVProviderChanged;
    }


    /**
     * brandId may be null; together with showBrands it decides whether the first fetch is brands
     * or one brand's providers. The given view becomes the overlay view held by
     * OverlayDialogFragment.
     */
    public static TVProviderSelectionAltFragment newInstance(Integer brandId, View view, Activity activity, boolean showBrands) {
        TVProviderSelectionAltFragment instance = new TVProviderSelectionAltFragment();

        instance.overlayView = view;
        instance.activity = activity;
        instance.showBrands = showBrands;
        instance.brandId = brandId;

        return instance;
    }

    public void setSplash(boolean isSplash) {
        this.isSplash = isSplash;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Called from the search callback; scrolls to the top so new results start in view.
     */
    public void setTVProviderSuggestions(TVProviderSuggestions tvProviderSuggestions, boolean searchMode) {
        if(providerListAdapter != null) providerListAdapter.setTVProviderSuggestions(tvProviderSuggestions, searchMode);

        if(providerRecyclerView != null) {
            providerRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Rebuilding rows with searchMode false re-runs every bindData, which bolds and checks the
     * provider or brand that RemoteManager now reports as current.
     */
    public void tvProviderChanged() {
        if(providerListAdapter != null) {
            providerListAdapter.updateViewTypes(false);
            providerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered by the event bus only between onResume and onPause; it refetches through update().
     */
    @Subscribe
    public void locationUpdatedEvent(LocationUpdatedEvent locationUpdatedEvent) {
        update();
    }

    /**
     * Only redraws the current rows; unlike the other public helpers it does not check for a
     * missing adapter.
     */
    public void showLoading() {
        providerListAdapter.reset();
    }

    /**
     * Entry point for every refetch: the brand list while no brand is chosen and brands are
     * enabled, otherwise that brand's providers, which is a no-op while brandId is null.
     */
    public void update() {
        if (brandId == null && showBrands) {
            fetchBrands();
        } else {
            fetchProviders(brandId);
        }
    }

    /**
     * Drives the selection through STAGE_BRAND, STAGE_STATE, STAGE_REGION and STAGE_PROVIDER. Each
     * rebuild clears viewTypes, viewIDs and aggregate and refills them for the current stage; row
     * i has type viewTypes[i], and viewIDs[i] is its index into titles, aggregate, states, regions
     * or brands, or -1 for rows that carry no data.
     */
    private class ProviderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts at STAGE_BRAND; initAdapter() may switch it to STAGE_STATE before the first
         * moveToNextStage().
         */
        private int currentStage = STAGE_BRAND;

        List<TvProvider> recommended = new ArrayList<>();
        List<TvProvider> nearby = new ArrayList<>();
        /**
         * Providers from a full brand list or a search; whenever non-empty, the provider stage
         * shows only these, filtered by the selected state and region.
         */
        public List<TvProvider> completed = new ArrayList<>();
        List<TVProviderBrand> brands = new ArrayList<>();

        /**
         * Providers actually shown at the provider stage, in row order; provider rows hold indexes
         * into it.
         */
        List<TvProvider> aggregate = new ArrayList<>();

        /**
         * Section headings used by title rows; title rows store their index into this list.
         */
        List<String> titles = new ArrayList<>();

        List<Integer> viewTypes = new ArrayList<>();
        List<Integer> viewIDs = new ArrayList<>();

        /**
         * Stages in order from broad to narrow; moveToNextStage() and moveToPreviousStage() step
         * between neighbouring values.
         */
        static final int STAGE_BRAND = 100;
        static final int STAGE_STATE = 101;
        static final int STAGE_REGION = 102;
        static final int STAGE_PROVIDER = 103;

        /**
         * getItemViewType() returns these values and onCreateViewHolder() chooses the layout and
         * holder from them; a value it does not match, such as TYPE_HELP, gets the small help
         * layout.
         */
        private static final int TYPE_PROVIDER = 0;
        private static final int TYPE_PROVIDER_SEARCH = 1;
        private static final int TYPE_HELP = 2;
        private static final int TYPE_SETTINGS_INFO = 3;
        private static final int TYPE_TITLE = 4;
        private static final int TYPE_PROVIDER_TITLE = 5;
        private static final int TYPE_SPLASH_HELP = 6;
        private static final int TYPE_HELP_BIG = 8;
        private static final int TYPE_LOCATION_SEARCH = 9;
        private static final int TYPE_LOCATION_PRIME = 10;
        private static final int TYPE_PADDING = 12;
        private static final int TYPE_PROVIDER_BRAND = 14;
        private static final int TYPE_REGION = 15;
        private static final int TYPE_STATE = 16;

        /**
         * Distinct, sorted values derived from completed; regions only include those of
         * selectedState.
         */
        List<String> states = new ArrayList<>();
        List<String> regions = new ArrayList<>();

        /**
         * Null means no filter; both are reset whenever a full, non-search provider list arrives.
         */
        String selectedState = null;
        String selectedRegion = null;

        void setBrands(List<TVProviderBrand> brands) {
            //Sort the results
            Collections.sort(brands, new Comparator<TVProviderBrand>() {
                @Override
                public int compare(TVProviderBrand result, TVProviderBrand result2) {
                    return result.title.compareTo(result2.title);
                }
            });

            this.brands = brands;

            updateViewTypes(false);
            notifyDataSetChanged();
        }

        public void setTVProviderSuggestions(TVProviderSuggestions tvProviderSuggestions, boolean searchMode) {
            // Replaces complete results only when the response has some; otherwise it keeps the
            // old complete list and replaces recommended and nearby only if at least one of them
            // is non-empty, so an entirely empty response changes no data.
            if (tvProviderSuggestions.completed.size() > 0) {
                completed = tvProviderSuggestions.completed;
            } else {
                //In all other cases - if something is returned - display it.
                if (tvProviderSuggestions.recommended.size() > 0
                        || tvProviderSuggestions.nearby.size() > 0 ) {
                    recommended = tvProviderSuggestions.recommended;
                    nearby = tvProviderSuggestions.nearby;
                }
            }

            //Then it's a result of a full list query
            if (!searchMode) {
                // A full list invalidates earlier state and region choices; moveToNextStage() then
                // lands on STAGE_STATE, or STAGE_BRAND when brands are shown and no brand is
                // chosen.
                providerListAdapter.selectedState = null;
                providerListAdapter.selectedRegion = null;

                providerListAdapter.moveToNextStage();

                updateStatesAndRegions();
            }

            updateViewTypes(searchMode);
            notifyDataSetChanged();
        }

        /**
         * Recomputes states and regions first so the single-region shortcut sees the regions of
         * the state just tapped. Example: after tapping state "A" whose providers all have region
         * "X", one call moves STATE to REGION to PROVIDER with selectedRegion "X". It does not
         * rebuild rows; the holder clicks and setTVProviderSuggestions call updateViewTypes()
         * afterwards.
         */
        private void moveToNextStage() {
            updateStatesAndRegions();

            if (brandId == null && showBrands) {
                currentStage = STAGE_BRAND;
            } else {
                // With nothing selected the stage is always the state list, whatever it was
                // before.
                if ((selectedState == null) && (selectedRegion == null)) {
                    currentStage = STAGE_STATE;
                } else if (currentStage == STAGE_STATE) {
                    currentStage = STAGE_REGION;
                    if (regions.size() == 1) {
                        selectedRegion = regions.get(0);
                        currentStage = STAGE_PROVIDER;
                    }
                } else if (currentStage == STAGE_REGION) {
                    currentStage = STAGE_PROVIDER;
                }
            }

            updatePageTitle();
        }

        /**
         * Providers without a state are left out of both lists, and a region counts only when its
         * provider's state equals selectedState. Example: providers (A,X), (A,Y), (B,X), (A,X)
         * with selectedState "A" give states [A, B] and regions [X, Y].
         */
        private void updateStatesAndRegions() {
            states.clear();
            for (TvProvider provider : completed) {
                if (provider.state == null) {
                    continue;
                }

                if (states.indexOf(provider.state) == -1) {
                    states.add(provider.state);
                }
            }
            Collections.sort(states);

            regions.clear();
            for (TvProvider provider : completed) {
                if (provider.state == null) {
                    continue;
                }

                if (provider.state.equals(selectedState) &&
                        provider.region != null &&
                        regions.indexOf(provider.region) == -1) {
                    regions.add(provider.region);
                }
            }
            Collections.sort(regions);
        }

        /**
         * One row per brand; each row's id is the brand's index in the sorted list.
         */
        void updateViewTypesBrandStage() {
            for (int i = 0; i< brands.size(); i++) {
                viewTypes.add(TYPE_PROVIDER_BRAND);
                viewIDs.add(i);
            }
        }

        /**
         * One row per distinct state; ids are indexes into the sorted states list.
         */
        void updateViewTypesStateStage() {
            for (int i=0; i<states.size(); i++) {
                viewTypes.add(TYPE_STATE);
                viewIDs.add(i);
            }
        }

        /**
         * Rebuilds regions itself instead of calling updateStatesAndRegions(), adding one
         * TYPE_REGION row the first time each region of the selected state is seen.
         */
        void updateViewTypesRegionStage() {
            regions.clear();

            //First - get the regions relevant for the selected state
            for (TvProvider provider : completed) {
                if (provider.state != null && provider.state.equals(selectedState)) {
                    if (provider.region != null) {
                        int idx = regions.indexOf(provider.region);
                        if (idx == -1) {
                            regions.add(provider.region);

                            viewTypes.add(TYPE_REGION);
                            viewIDs.add(regions.size() - 1);
                        }
                    }
                }
            }

            Collections.sort(regions);
        }

        /**
         * Three layouts: when complete results exist they become search rows filtered by state and
         * region; in search mode with none, a single big help row; otherwise Nearby and
         * Recommended sections, each with a title row, followed by a help row if any provider was
         * added. Example with two nearby and one recommended provider: Nearby title, providers
         * with ids 0 and 1, Recommended title, provider id 2, help row id -1.
         */
        void updateViewTypesProviderStage(boolean searchMode) {
            if (completed.size() > 0) {
                for (int i=0; i<completed.size(); i++) {
                    TvProvider provider = completed.get(i);

                    //Filter based on the criterion that the user has selected

                    {
                        //If we have the state filter on - then filter providers based on the State
                        if (selectedState != null && !selectedState.equals(provider.state)) {
                            continue;
                        }

                        //If we have the region filter on - then filter providers based on the Region
                        if (selectedRegion != null && !selectedRegion.equals(provider.region)) {
                            continue;
                        }
                    }
                    // Only providers passing both filters get an aggregate index, so ids stay
                    // contiguous even when providers are skipped.
                    aggregate.add(provider);
                    viewTypes.add(TYPE_PROVIDER_SEARCH);
                    viewIDs.add(aggregate.size() - 1);
                }
            } else if (searchMode) {
                viewTypes.add(TYPE_HELP_BIG);
                viewIDs.add(-1);
            } else {
                if (nearby.size() > 0) {
                    titles.add("Nearby");
                    viewTypes.add(TYPE_TITLE);
                    viewIDs.add(titles.size() - 1);

                    for (int i=0; i<nearby.size(); i++) {
                        TvProvider provider = nearby.get(i);

                        aggregate.add(provider);
                        viewTypes.add(TYPE_PROVIDER);
                        viewIDs.add(aggregate.size() - 1);
                    }
                }
                if (recommended.size() > 0) {
                    titles.add("Recommended");
                    viewTypes.add(TYPE_TITLE);
                    viewIDs.add(titles.size() - 1);

                    for (int i=0; i<recommended.size(); i++) {
                        TvProvider provider = recommended.get(i);

                        aggregate.add(provider);
                        viewTypes.add(TYPE_PROVIDER);
                        viewIDs.add(aggregate.size() - 1);
                    }
                }

                if(aggregate.size() > 0) {
                    viewTypes.add(TYPE_HELP);
                    viewIDs.add(-1);
                }
            }
        }

        /**
         * Does not notify the RecyclerView; callers pair it with notifyDataSetChanged().
         * searchMode only matters at STAGE_PROVIDER.
         */
        public void updateViewTypes(boolean searchMode) {
            viewTypes.clear();
            viewIDs.clear();

            aggregate.clear();

            switch(currentStage) {
                case STAGE_BRAND:
                    updateViewTypesBrandStage();
                    break;
                case STAGE_REGION:
                    updateViewTypesRegionStage();
                    break;
                case STAGE_STATE:
                    updateViewTypesStateStage();
                    break;
                case STAGE_PROVIDER:
                    updateViewTypesProviderStage(searchMode);
                    break;
            }

        }

        /**
         * Empties the same list object the last response supplied, then redraws with searchMode
         * false, so the provider stage falls back to the nearby and recommended sections.
         */
        void clearCompleteResults() {
            completed.clear();
            updateViewTypes(false);
            notifyDataSetChanged();
        }

        /**
         * Returns true when it consumed the back press. From STAGE_PROVIDER it goes back past the
         * region stage when there was only one region, mirroring the shortcut in
         * moveToNextStage(). Selected state and region are kept rather than cleared.
         */
        boolean moveToPreviousStage() {
            boolean handled = false;

            if (currentStage == STAGE_PROVIDER) {
                handled = true;
                currentStage = STAGE_REGION;
                if (regions.size() == 1) {
                    currentStage = STAGE_STATE;
                }

                updateViewTypes(false);
                this.notifyDataSetChanged();

                updatePageTitle();
            } else if (currentStage == STAGE_REGION) {
                handled = true;
                currentStage = STAGE_STATE;

                updateViewTypes(false);
                this.notifyDataSetChanged();

                updatePageTitle();

            } else if (currentStage == STAGE_STATE && showBrands) {
                handled = true;
                currentStage = STAGE_BRAND;

                // Leaving the state stage refetches brands instead of redrawing here; setBrands()
                // rebuilds the rows when the brands arrive.
                fetchBrands();
                updatePageTitle();
            }

            return handled;
        }

        @Override
        public int getItemViewType(int position) {
            // viewTypes and viewIDs are filled together, so every position below getItemCount()
            // has a type.
            return viewTypes.get(position);
        }

        @Override
        public int getItemCount() {
            // Count comes from viewIDs, which always has one entry per entry in viewTypes.
            return viewIDs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            if (viewHolder.getItemViewType() == TYPE_TITLE) {
                TextHolder pvh = (TextHolder) viewHolder;
                pvh.bindItem(titles.get(viewIDs.get(i)));
            } else if (viewHolder.getItemViewType() == TYPE_PROVIDER) {
                TVProviderHolder pvh = (TVProviderHolder) viewHolder;
                pvh.bindData(aggregate.get(viewIDs.get(i)), false);
            } else if (viewHolder.getItemViewType() == TYPE_STATE) {
                TVRegionStateHolder pvh = (TVRegionStateHolder) viewHolder;
                pvh.bindData(states.get(viewIDs.get(i)));
            }else if (viewHolder.getItemViewType() == TYPE_REGION) {
                TVRegionHolder pvh = (TVRegionHolder) viewHolder;
                pvh.bindData(regions.get(viewIDs.get(i)));
            } else if (viewHolder.getItemViewType() == TYPE_PROVIDER_BRAND) {
                TVProviderBrandHolder holder = (TVProviderBrandHolder) viewHolder;
                holder.bindData(brands.get(viewIDs.get(i)), false);
            } else if (viewHolder.getItemViewType() == TYPE_PROVIDER_SEARCH) {
                TVProviderHolder pvh = (TVProviderHolder) viewHolder;
                pvh.bindData(aggregate.get(viewIDs.get(i)), true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewHolderType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            RecyclerView.ViewHolder viewHolder = null;

            if (viewHolderType == TYPE_PROVIDER || viewHolderType == TYPE_PROVIDER_SEARCH) {
                View view = inflater.inflate(R.layout.tvprovider_holder, parent, false);
                viewHolder = new TVProviderHolder(view);
            } else if (viewHolderType == TYPE_STATE) {
                View view = inflater.inflate(R.layout.tvprovider_holder, parent, false);
                viewHolder = new TVRegionStateHolder(view);
            } else if (viewHolderType == TYPE_REGION) {
                View view = inflater.inflate(R.layout.tvprovider_holder, parent, false);
                viewHolder = new TVRegionHolder(view);
            } else if (viewHolderType == TYPE_SETTINGS_INFO) {
                View view = inflater.inflate(R.layout.help_location_fix, parent, false);
                viewHolder = new HelpSolicitMiniViewHolder(view);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system location settings screen.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            } else if (viewHolderType == TYPE_LOCATION_PRIME) {
                View view = inflater.inflate(R.layout.help_location_prime, parent, false);
                viewHolder = new HelpSolicitMiniViewHolder(view);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requests fine location; on a grant the data is refetched and the rows
                        // redrawn, while a denial changes nothing.
                        PermissionUtils.request(Manifest.permission.ACCESS_FINE_LOCATION, activity, "TVProviderSelectionAltFragment", null,
                                new PermissionUtils.ResultCallback() {
                                    @Override
                                    public void run(int resultCode) {
                                        if(resultCode == PackageManager.PERMISSION_GRANTED) {
                                            update();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                });
            } else if (viewHolderType == TYPE_TITLE) {
                View view = inflater.inflate(R.layout.view_text, parent, false);
                viewHolder = new TextHolder(view);
            } else if (viewHolderType == TYPE_PROVIDER_TITLE) {
                View view = inflater.inflate(R.layout.splash_provider_title, parent, false);
                viewHolder = new TextHolder(view);
            } else if (viewHolderType == TYPE_LOCATION_SEARCH) {
                View view = inflater.inflate(R.layout.tvprovider_location_search, parent, false);
                viewHolder = new TextHolder(view);
            } else if (viewHolderType == TYPE_SPLASH_HELP) {
                View view = inflater.inflate(R.layout.splash_provider_help, parent, false);
                viewHolder = new TextHolder(view);
            } else if (viewHolderType == TYPE_HELP_BIG) {
                View helpview = inflater.inflate(R.layout.help_solicit_service_provider, parent, false);
                viewHolder = new HelpSolicitMiniViewHolder(helpview);
            } else if (viewHolderType == TYPE_PROVIDER_BRAND) {
                View view = inflater.inflate(R.layout.tvprovider_holder, parent, false);
                viewHolder = new TVProviderBrandHolder(view);
            } else if (viewHolderType == TYPE_PADDING) {
                // Padding row is built in code, full width, with its height read from the
                // profile_padding_height dimension.
                FrameLayout layout = new FrameLayout(activity);

                ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.profile_padding_height));
                layout.setLayoutParams(lp);
                viewHolder = new PaddingHolder(layout);
            } else {
                // Fallback for every type not matched above, including TYPE_HELP.
                View helpview = inflater.inflate(R.layout.help_solicit_mini, parent, false);
                viewHolder = new HelpSolicitMiniViewHolder(helpview);
            }

            return viewHolder;
        }
        ProviderListAdapter() {

        }

        /**
         * Redraws the current stage's rows without refetching, with searchMode false.
         */
        public void reset() {
            updateViewTypes(false);
            notifyDataSetChanged();
        }
    }

    private class PaddingHolder extends RecyclerView.ViewHolder {
        PaddingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows one brand, in bold with a checkmark when it is the brand of the provider RemoteManager
     * reports as current.
     */
    private class TVProviderBrandHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

        TVProviderBrand tvProviderBrand;
        View itemView;
        TextView nameView;
        TextView loadingView;
        ImageView checkmarkView;

        public TVProviderBrandHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tvprovider_name);
            loadingView = (TextView) itemView.findViewById(R.id.tvprovider_status);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmark);

            itemView.setOnClickListener(this);
        }

        public void bindData(TVProviderBrand tvProviderBrand, boolean isSearchView) {
            nameView.setText(tvProviderBrand.title);
            this.tvProviderBrand = tvProviderBrand;

            boolean isCurrent = false;

            TvProvider provider = RemoteManager.getTvProvider();
            if(provider != null && provider.brand != null && provider.brand.id == tvProviderBrand.id) {
                isCurrent = true;
            }

            nameView.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
            checkmarkView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            loadingView.setVisibility(View.VISIBLE);
            checkmarkView.setVisibility(View.GONE);
            nameView.setTypeface(null, Typeface.BOLD);

            Account.get().setValue("tvProviderBrand", tvProviderBrand.id);

            brandId = tvProviderBrand.id;
            update();
        }
    }

    private class TVRegionHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        View itemView;

        TextView nameView;

        String region;

        public TVRegionHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tvprovider_name);

            itemView.setOnClickListener(this);
        }

        public void bindData(String region) {
            this.region = region;
            nameView.setText(region);
        }

        @Override
        public void onClick(View view) {
            providerListAdapter.selectedRegion = region;
            providerListAdapter.moveToNextStage();

            providerListAdapter.updateViewTypes(false);
            providerListAdapter.notifyDataSetChanged();
        }
    }

    private class TVRegionStateHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        View itemView;

        TextView nameView;

        String state;

        public TVRegionStateHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tvprovider_name);

            itemView.setOnClickListener(this);
        }

        public void bindData(String state) {
            this.state = state;
            nameView.setText(state);
        }

        @Override
        public void onClick(View view) {
            providerListAdapter.selectedState = state;
            providerListAdapter.moveToNextStage();


            providerListAdapter.updateViewTypes(false);
            providerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for both plain and search provider rows; it shows the provider title and marks the
     * current provider in bold with a checkmark.
     */
    private class TVProviderHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TvProvider tvProvider;
        View itemView;

        TextView nameView;
        TextView loadingView;
        ImageView checkmarkView;

        public TVProviderHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tvprovider_name);
            loadingView = (TextView) itemView.findViewById(R.id.tvprovider_status);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmark);

            itemView.setOnClickListener(this);
        }

        public void bindData(TvProvider provider, boolean searchMode) {
            nameView.setText(provider.title);
            this.tvProvider = provider;

            boolean isCurrent = false;

            TvProvider currProvider = RemoteManager.getTvProvider();
            // Compare id values, not boxed references
            if(currProvider != null && currProvider.id == provider.id) {
                isCurrent = true;
            }

            nameView.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
            checkmarkView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            loadingView.setVisibility(View.VISIBLE);
            checkmarkView.setVisibility(View.GONE);
            nameView.setTypeface(null, Typeface.BOLD);

            setTVProvider(tvProvider);
        }
    }

    /**
     * Plain holder for help layouts that need no binding.
     */
    private class HelpSolicitMiniViewHolder extends RecyclerView.ViewHolder {
        HelpSolicitMiniViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by title rows and several other layouts; only title rows call bindItem().
     */
    public class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View itemView;

        public TextHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.view_text);

        }

        public void bindItem(String text) {
            this.textView.setText(text);
        }
    }
}
