/*
 * Runs a two-stage onboarding overlay: the user first marks favorite languages from a fixed list,
 * then marks interest facets in a grid that grows with server suggestions. FacetListAdapter holds
 * the facet list and favorite IDs, and the stage field decides which rows the adapter builds and
 * what taps, the next button and back navigation do. Favorite taps, searches and the magic wand
 * each call a getFacetSuggestions overload. That overload sends the current facet IDs and
 * favorites to Backend and inserts the returned facets into the adapter, while preference changes
 * are sent to Backend as they happen. The flow ends in completeStages, which posts a
 * profile-changed event and then calls UserProfileResultListener or dismisses the overlay.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.FacetUtils;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.FacetList;
import co.ralderia.sensy.data.Query;
import co.ralderia.sensy.events.UserProfileChangedEvent;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserProfileFragment extends OverlayDialogFragment {
    private static Logger LOGGER = new Logger(UserProfileFragment.class.getName());

    /**
     * loaderView is the list spinner shown during suggestion fetches; btnLoaderView takes the
     * place of the next button's label while switchStageToInterests waits for its first results.
     */
    ImageView loaderView;
    ImageView btnLoaderView;
    /**
     * Both are cast from the ImageViews' drawables in onCreateView, so the layout must give those
     * views AnimationDrawables; each start is paired with a stop where the loader is hidden again.
     */
    AnimationDrawable loaderViewDrawable;
    AnimationDrawable btnLoaderDrawable;
    View overlayView;
    View hsView;
    TextView h1View;
    TextView h2View;
    TextView searchIntroView;
    View magicWandView;
    View magicWandIntroView;
    /**
     * True once the next button has been revealed. showNextButton animates only when this flips
     * from false, hideNextButton resets it, and switchStageToLanguages sets it without animation
     * when languages are already chosen.
     */
    boolean isNextButtonShown = false;
    View nextButtonContainer;
    Button nextButtonView;
    TextView skipButtonView;
    View backgroundImageView;
    View magicWandContainerView;
    FacetListAdapter facetListAdapter;
    View backArrowView;
    ImageView clearSearchView;
    AutoCompleteTextView searchView;
    View searchViewContainer;
    /**
     * One-shot guard: collapseSearchView zeroes the container margins only the first time it runs.
     */
    boolean searchViewCollapsed = false;
    RecyclerView recyclerView;
    Activity activity;
    /**
     * Number of grid columns, replaced in onCreateView by getGridColumns; padding and search
     * prompt rows span all of them.
     */
    int gridSize = 3;
    /**
     * May be null; then completeStages calls dismiss, and outside the interests stage the back
     * arrow does nothing and onBackPress returns false.
     */
    UserProfileResultListener userProfileResultListener;
    /**
     * The containerView stored in overlayView here is overwritten when onCreateView looks up
     * R.id.overlay_view in the inflated layout.
     */
    public static UserProfileFragment newInstance(View containerView, String referrer, UserProfileResultListener userProfileResultListener) {
        UserProfileFragment profileFragment = new UserProfileFragment();
        profileFragment.overlayView = containerView;
        profileFragment.referrer = referrer;
        profileFragment.userProfileResultListener = userProfileResultListener;
        return profileFragment;
    }

    /**
     * The activity kept here is used by the adapter, by getGridColumns and by the keyboard height
     * threshold, all of which run from onCreateView after attachment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Category label passed with most ProfileBuilder analytics events.
     */
    String referrer;

    /**
     * Finds the views, builds the grid, wires every listener and then enters the languages stage;
     * switchStageToLanguages runs only after the adapter, header texts and buttons exist because
     * it touches all of them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.user_profile_fragment, container, false);

        overlayView = fragmentView.findViewById(R.id.overlay_view);
        hsView = fragmentView.findViewById(R.id.profile_view_hs);
        h1View = (TextView)fragmentView.findViewById(R.id.view_h1);
        h2View = (TextView)fragmentView.findViewById(R.id.view_h2);

        backgroundImageView = fragmentView.findViewById(R.id.background_image);
        magicWandContainerView = fragmentView.findViewById(R.id.magicwand_container);

        facetListAdapter = new FacetListAdapter(activity);

        // Must run before the GridLayoutManager below is built, since both its span count and
        // getSpanSize read gridSize.
        gridSize = getGridColumns();

        recyclerView = (RecyclerView)fragmentView.findViewById(R.id.facets_list);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);

        recyclerView.setLayoutParams(frameParams);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), gridSize);
        // Facet cells take one span; padding and search prompt rows return gridSize, so each of
        // them fills a whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return facetListAdapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(facetListAdapter);

        searchViewContainer = fragmentView.findViewById(R.id.search_view_container);

        backArrowView = fragmentView.findViewById(R.id.search_back);
        searchView = (AutoCompleteTextView) fragmentView.findViewById(R.id.search);

        searchIntroView = (TextView) fragmentView.findViewById(R.id.profile_search_intro);
        clearSearchView = (ImageView) fragmentView.findViewById(R.id.searchbox_clear_btn);

        // Focus is cleared first, and the field becomes focusable only 500 ms later, from the
        // posted runnable.
        searchView.clearFocus();
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setFocusable(true);
                searchView.setFocusableInTouchMode(true);
            }
        }, 500);

        // Clearing the text also fires onTextChanged below with an empty sequence, which hides
        // this button again.
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText("");
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds at least one character.
                if (s.length() > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The autocomplete adapter reports a picked suggestion as a Facet and free text as a
        // Query, and the callbacks route each to the matching getFacetSuggestions overload.
        EntityQueryAdapter entityQueryAdapter = new EntityQueryAdapter(getActivity());

        searchView.setAdapter(entityQueryAdapter);
        entityQueryAdapter.setQueryCallback(searchView, new EntityQueryAdapter.QueryCallback() {
            @Override
            public Query getQuery() {
                // A new empty Query is returned on every call.
                return new Query();
            }

            @Override
            public void performQuery(Facet facet) {
                // A picked suggestion is handled as a search query: it is marked favorite, its
                // preference is sent, and results go to the top of the list. The keyboard is then
                // closed and the wand and next button restored.
                getFacetSuggestions(facet, 0, true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                searchView.clearFocus();
                SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Search/AutoComplete");
                onKeyboardHidden();
            }

            @Override
            public void performQuery(Query query) {
                // Free text goes to the string overload, which also favorites a listed facet whose
                // title matches the text.
                getFacetSuggestions(query.getQ());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                searchView.clearFocus();
                SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Search/RawQuery");
                onKeyboardHidden();
            }
        });


        // Tapping the field, like focusing it, collapses the search container's margins.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSearchView();
            }
        });


        // Focus drives keyboard-related visibility: gaining focus hides the wand and next button,
        // losing it brings them back.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                collapseSearchView();
                if (hasFocus) {
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                }
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled here; other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchView.clearFocus();
                    String query = v.getText().toString();
                    // An empty query also returns false, so no search is made and the editor keeps
                    // its default handling.
                    if (!query.isEmpty()) {
                        getFacetSuggestions(query);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        searchView.clearFocus();
                        onKeyboardHidden();
                        SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Search/RawQuery");
                        return true;
                    }
                }
                return false;
            }
        });

        // Captured so the anonymous listener can pass this fragment to the result listener.
        final OverlayDialogFragment rootFragment = this;
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the interests stage the arrow returns to languages through onBackPress; in
                // the languages stage it defers to the listener.
                if (stage == STAGE_INTERESTS) {
                    onBackPress();
                    SensySDK.getAnalytics().sendEvent("Splash", "OnboardingBackPressed", "Arrow");
                    SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Nav/Back");
                } else {
                    if (userProfileResultListener != null) {
                        userProfileResultListener.onBackBtnPressed(rootFragment);
                    }
                }
            }
        });

        // The search intro hint disappears on tap; it is also hidden by scrolling, by the keyboard
        // and by a timer set in switchStageToInterests.
        searchIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIntroView.setVisibility(View.GONE);
            }
        });


        loaderView = (ImageView)fragmentView.findViewById(R.id.loader);
        btnLoaderView = (ImageView)fragmentView.findViewById(R.id.icon_loading);
        // These casts throw ClassCastException if the layout's drawables are not
        // AnimationDrawables.
        loaderViewDrawable = (AnimationDrawable) loaderView.getDrawable();
        btnLoaderDrawable = (AnimationDrawable) btnLoaderView.getDrawable();

        magicWandView = fragmentView.findViewById(R.id.magicwand);
        magicWandIntroView = fragmentView.findViewById(R.id.magicwand_intro);
        // The magic wand asks for suggestions based only on the current facets and favorites and
        // puts them at the top of the list.
        magicWandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFacetSuggestions();
                SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "MagicWand");
            }
        });

        magicWandIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magicWandIntroView.setVisibility(View.GONE);
            }
        });

        nextButtonContainer = fragmentView.findViewById(R.id.next_button_container);
        nextButtonView = (Button)fragmentView.findViewById(R.id.splash_next);
        skipButtonView = (Button)fragmentView.findViewById(R.id.profile_view_skip);
        // Skip finishes the whole flow at once, whatever the stage.
        skipButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeStages();
                SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Nav/Skip");
            }
        });

        nextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the languages stage the button advances to interests; in the interests stage
                // it saves and finishes.
                if (stage == STAGE_LANGUAGES) {
                    switchStageToInterests();
                } else {
                    completeStages();
                    SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Nav/Save");
                }
            }
        });

        // Sets stage, headers and the language list; the adapter rows depend on stage being set
        // here first.
        switchStageToLanguages();

        final View activityRootView = fragmentView.getRootView();
        // Keyboard visibility is inferred from layout changes, and only while the interests stage
        // is active.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (stage == STAGE_INTERESTS) {
                    // A height gap of more than 200 dp counts as an open keyboard; isKeyBoardShown
                    // makes the show and hide handlers fire only when that state changes.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > AppUtils.pxFromDp(activity, 200)) {
                        if (!isKeyBoardShown) {
                            isKeyBoardShown = true;
                            onKeyboardShown();
                            LOGGER.info("KKX Keyboard");
                            if (stage == STAGE_INTERESTS) {
                                if (searchIntroView.getVisibility() == View.VISIBLE) {
                                    searchIntroView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        if (isKeyBoardShown) {
                            isKeyBoardShown = false;
                            onKeyboardHidden();
                            LOGGER.info("KKX Not Keyboard");
                        }
                    }
                }
            }
        });

        // View.setOnScrollChangeListener needs API 23, so older devices keep the header background
        // at its normal opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Drawable hsDrawable = hsView.getBackground();
            // The header background starts fully transparent and becomes opaque as the grid
            // scrolls.
            hsDrawable.setAlpha(0);
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The scroll offset is capped at 160 px and mapped to 0–255; an offset of 80
                    // gives 80 / 160 × 255 = 127.5, stored as 127, and any offset of 160 or more
                    // gives 255.
                    int offset = (int) (((double) Math.min(recyclerView.computeVerticalScrollOffset(), 160) / 160.0) * 255);
                    hsDrawable.setAlpha(offset);
                    LOGGER.info("SXC " + offset);
                    if (stage == STAGE_INTERESTS) {
                        // Alpha above 10 means about 7 px of scroll, since 7 / 160 × 255 ≈ 11, and
                        // at that point the search intro is hidden.
                        if (searchIntroView.getVisibility() == View.VISIBLE && (offset > 10)) {
                            searchIntroView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        // When running as an SDK, the screen switches to grey backgrounds and gradients and hides
        // the background image.
        if (SdkLifecycleManager.get().isSDK()) {
            hsView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.grey_gradient));
            searchView.setBackgroundDrawable(null);
            searchView.setBackgroundColor(getResources().getColor(R.color.accent_grey_dark));
            searchView.setDropDownBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.accent_grey_dark)));
            backgroundImageView.setVisibility(View.GONE);
            fragmentView.setBackgroundColor(getContext().getResources().getColor(R.color.accent_grey_dark));
            int darkBottomGreyGradientId = R.drawable.dark_bottom_gradient_grey;
            magicWandContainerView.setBackgroundDrawable(getContext().getResources().getDrawable(darkBottomGreyGradientId));
        }

        return fragmentView;
    }

    /**
     * Tracks the last keyboard state seen by the layout listener, so repeated layout passes do not
     * repeat the callbacks.
     */
    boolean isKeyBoardShown = false;

    /**
     * Hides the wand, its intro and the next button container while typing; onKeyboardHidden
     * restores the wand and container but leaves the intro hidden.
     */
    void onKeyboardShown() {
        magicWandView.setVisibility(View.GONE);
        magicWandIntroView.setVisibility(View.GONE);
        nextButtonContainer.setVisibility(View.GONE);
    }

    void onKeyboardHidden() {
        magicWandView.setVisibility(View.VISIBLE);
        nextButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches facets related to selectedFacet and inserts them at insertResultsAt in the facet
     * list. Favorite taps pass the tapped index + 1 with isSearchQuery false; search picks pass 0
     * with isSearchQuery true, which adds the spinner, preference call, bump to top and
     * empty-result toast.
     */
    void getFacetSuggestions(final Facet selectedFacet, final int insertResultsAt, final boolean isSearchQuery) {
        if (isSearchQuery) {
            loaderView.setVisibility(View.VISIBLE);
            loaderViewDrawable.start();
            // For search picks the preference is sent here, because a pick never goes through the
            // cell click handler that normally sends it.
            setFacetPreference(selectedFacet, true);
        }


        // The facet IDs and the favorites string are computed before the request starts, so the
        // request carries the favorites as they stood before the addFavorite call at the end of
        // this method.
        Backend.getFacetSuggestions(Facet.getIDs(facetListAdapter.facets), facetListAdapter.getFavorites(), selectedFacet.id, selectedFacet.field, isSearchQuery, new Callback<FacetList>() {
            @Override
            public void success(FacetList facetList, Response response) {
                try {
                    // If the user has gone back to languages while the request ran, the results
                    // are dropped and only the spinner is cleared.
                    if (stage != STAGE_INTERESTS) {
                        if (isSearchQuery) {
                            loaderView.setVisibility(View.GONE);
                            loaderViewDrawable.stop();
                        }
                        return;
                    }
                    facetListAdapter.setFacets(facetList.results, insertResultsAt);
                    if (isSearchQuery) {
                        // After insertion the searched facet is moved to index 0 if it is already
                        // in the list, so it sits above its own suggestions.
                        facetListAdapter.bumpToTop(selectedFacet.id);
                        if (facetList.results.size() == 0) {
                            // requireActivity throws IllegalStateException once the fragment is
                            // detached; the catch below discards that case, so a late response
                            // does nothing.
                            Toast.makeText(requireActivity(), R.string.no_suggestions, Toast.LENGTH_LONG).show();
                        }
                        loaderView.setVisibility(View.GONE);
                        loaderViewDrawable.stop();
                        recyclerView.smoothScrollToPosition(0);
                    }
                } catch (IllegalStateException ex) {
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {
                    LOGGER.warning("Facet fetch failed");
                    if (isSearchQuery) {
                        loaderView.setVisibility(View.GONE);
                        loaderViewDrawable.stop();
                    }
                } catch (IllegalStateException ex) {
                }
            }
        });
        // Runs right after the request starts. It adds the ID once, reveals the next button on
        // first use and rebuilds the rows.
        facetListAdapter.addFavorite(selectedFacet.id);
    }

    /**
     * Searches by free text. Results go to the top of the list, and then a listed facet whose
     * title equals the query is favorited.
     */
    void getFacetSuggestions(final String query) {
        loaderView.setVisibility(View.VISIBLE);
        loaderViewDrawable.start();

        Backend.getFacetSuggestions(Facet.getIDs(facetListAdapter.facets), facetListAdapter.getFavorites(), query, new Callback<FacetList>() {
            @Override
            public void success(FacetList facetList, Response response) {
                try {
                    facetListAdapter.setFacets(facetList.results, 0);
                    loaderView.setVisibility(View.GONE);
                    loaderViewDrawable.stop();
                    // Runs after setFacets so that a facet just returned by the search can match
                    // the query text.
                    facetListAdapter.addFavorite(query);
                    recyclerView.smoothScrollToPosition(0);
                } catch (IllegalStateException ex) {
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {
                    LOGGER.warning("Facet fetch failed");
                    loaderView.setVisibility(View.GONE);
                    loaderViewDrawable.stop();
                } catch (IllegalStateException ex) {
                }
            }
        });
    }

    /**
     * Backs the magic wand: it fetches suggestions from the current facets and favorites alone and
     * puts them at index 0.
     */
    void getFacetSuggestions() {

        loaderView.setVisibility(View.VISIBLE);
        loaderViewDrawable.start();

        Backend.getFacetSuggestions(Facet.getIDs(facetListAdapter.facets), facetListAdapter.getFavorites(), true, "", new Callback<FacetList>() {
            @Override
            public void success(FacetList facetList, Response response) {
                try {
                    facetListAdapter.setFacets(facetList.results, 0);
                    // Jumps straight to the top instead of scrolling smoothly as the search paths
                    // do.
                    recyclerView.scrollToPosition(0);
                    loaderView.setVisibility(View.GONE);
                    loaderViewDrawable.stop();
                } catch (IllegalStateException ex) {
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {
                    LOGGER.warning("Facet fetch failed");
                    loaderView.setVisibility(View.GONE);
                    loaderViewDrawable.stop();
                } catch (IllegalStateException ex) {
                }
            }
        });
    }

    /**
     * Holds the fragment's facet list and favorite IDs and turns them into grid rows. Facet order
     * can be changed by setFacets and bumpToTop, while updateViewTypes rebuilds the rows from it.
     */
    private class FacetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Parallel lists indexed by adapter position: viewTypes holds the row type and viewIDs
         * holds a padding ID, -1 for the search prompt, or an index into facets.
         */
        private ArrayList<Integer> viewTypes = new ArrayList<>();
        private ArrayList<Integer> viewIDs = new ArrayList<>();
        /**
         * favorites holds facet IDs with no duplicates; language cells take their favorite state
         * from Account instead of this list.
         */
        List<Facet> facets = new ArrayList<>();
        List<Integer> favorites = new ArrayList<>();
        Activity owner;
        int position;
        String referrer;

        FacetListAdapter(Activity owner) {
            this.owner = owner;
        }

        /**
         * Rebuilds the row lists from stage and facets. In the interests stage with three facets
         * the types are padding, prompt, facet, facet, facet, padding, and the IDs are 0, -1, 0,
         * 1, 2, 1.
         */
        public synchronized void updateViewTypes() {
            viewTypes.clear();
            viewIDs.clear();
            viewTypes.add(TYPE_PADDING);
            viewIDs.add(PADDING_TOP);
            if (stage == STAGE_INTERESTS) {
                viewTypes.add(TYPE_SEARCH_PROMPT);
                viewIDs.add(-1);
            }

            for (int i = 0; i < facets.size(); i++) {
                viewTypes.add(TYPE_FACET);
                viewIDs.add(i);
            }
            viewTypes.add(TYPE_PADDING);
            viewIDs.add(PADDING_BOTTOM);

            // Also refreshes the heading with the favorite count, so every rebuild keeps the title
            // in step with favorites.
            updateFavCount(favorites.size());
        }

        /**
         * Matches by ID with equals, which compares Integer values rather than references.
         */
        boolean isFavorite(Facet facet) {
            for (Integer favorite : favorites) {
                if (favorite.equals(facet.id)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Inserts in reverse so the new facets keep their order: adding [A, B, C] at 2 into [X, Y,
         * Z] inserts C, then B, then A, all at index 2, giving [X, Y, A, B, C, Z].
         */
        void setFacets(List<Facet> facets, int insertAt) {
            for (int i = facets.size(); i > 0; i--) {
                this.facets.add(insertAt, facets.get(i - 1));
            }
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * Moves the first facet with this ID to index 0 and does nothing if none is found. It does
         * not notify the adapter itself.
         */
        void bumpToTop(Integer facetID) {
            Facet existingFacet = null;
            for (Facet facet : facets) {
                if (facetID.equals(facet.id)) {
                    existingFacet = facet;
                    break;
                }
            }
            if (existingFacet != null) {
                facets.remove(existingFacet);
                facets.add(0, existingFacet);
            }
        }

        /**
         * The first favorite also calls showNextButton; rows are rebuilt even when the ID was
         * already present.
         */
        void addFavorite(Integer facetID) {
            if (!facetListAdapter.favorites.contains(facetID)) {
                facetListAdapter.favorites.add(facetID);
            }
            if (!isNextButtonShown) {
                showNextButton();
            }
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * Compares lower-cased titles and acts on the first match only, favoriting it, moving it
         * to the top and sending its preference.
         */
        void addFavorite(String query) {
            for (Facet facet : facets) {
                if (query.toLowerCase().equals(facet.title.toLowerCase())) {
                    facetListAdapter.addFavorite(facet.id);
                    facetListAdapter.bumpToTop(facet.id);
                    setFacetPreference(facet, true);
                    break;
                }
            }
        }

        /**
         * facetID is an Integer, so List.remove(Object) is chosen and removes the matching value,
         * not the element at that index.
         */
        void removeFavorite(Integer facetID) {
            if (facetListAdapter.favorites.contains(facetID)) {
                facetListAdapter.favorites.remove(facetID);
            }
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * viewIDs and viewTypes are always filled together, so either size gives the row count.
         */
        @Override
        public int getItemCount() {
            return viewIDs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        /**
         * Indexed by adapter position, so it must be called only with positions from the current
         * viewTypes.
         */
        int getSpanSize(int position) {
            return viewTypes.get(position) == TYPE_FACET ? 1 : gridSize;
        }

        /**
         * Search prompt rows are not bound, since their layout has nothing to fill.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch(holder.getItemViewType()) {
                case TYPE_PADDING:
                    ((PaddingHolder)holder).bind(stage, viewIDs.get(position));
                    break;
                case TYPE_FACET:
                    int facetIndex = viewIDs.get(position);
                    ((FacetViewHolder)holder).bindItem(facets.get(facetIndex), facetIndex);
                    break;
            }
        }

        /**
         * Padding rows start as bare FrameLayouts; their height is set in PaddingHolder.bind.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            LayoutInflater inflater = LayoutInflater.from(owner);
            if (viewType == TYPE_PADDING) {
                vh = new PaddingHolder(new FrameLayout(owner));
            } else if (viewType == TYPE_SEARCH_PROMPT) {
                View viewFacet = inflater.inflate(R.layout.profile_search_prompt, parent, false);
                vh = new TextHolder(viewFacet);
            } else {
                View viewFacet = inflater.inflate(R.layout.profile_facet_holder, parent, false);
                vh = new FacetViewHolder(viewFacet);
            }

            return vh;
        }


        /**
         * Joins favorite IDs with commas; favorites 12 and 7 give "12,7".
         */
        String getFavorites() {
            return TextUtils.join(",", facetListAdapter.favorites);
        }
    }

    /**
     * Empty spacer row whose height depends on the stage and on whether it is the top or bottom
     * padding.
     */
    private class PaddingHolder extends RecyclerView.ViewHolder {
        PaddingHolder(View itemView) {
            super(itemView);
        }

        /**
         * In the languages stage both paddings use profile_padding_height. In the interests stage
         * the top padding uses profile_padding_search_height and the bottom uses
         * profile_padding_height. Any other combination leaves dimenResource at 0 and the layout
         * params untouched.
         */
        void bind(int stage, int paddingId) {
            int dimenResource = 0;
            if (stage == STAGE_LANGUAGES) {
                dimenResource = R.dimen.profile_padding_height;
            } else if (stage == STAGE_INTERESTS) {
                if (paddingId == PADDING_TOP) {
                    dimenResource = R.dimen.profile_padding_search_height;
                } else if (paddingId == PADDING_BOTTOM) {
                    dimenResource = R.dimen.profile_padding_height;
                }
            }

            if (dimenResource != 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(getResources().getDimension(dimenResource)));
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * A grid cell showing a facet's title and image, its favorite overlay and, for some fields, a
     * language badge. A tap toggles the facet's favorite state.
     */
    private class FacetViewHolder extends RecyclerView.ViewHolder {

        TextView facetName;
        ImageView facetImage;
        View favView;
        int position;
        View languageView;
        TextView languageNameView;
        TextView languageSymbolView;

        FacetViewHolder(View itemView) {
            super(itemView);

            facetName = (TextView) itemView.findViewById(R.id.facet_name);
            facetImage = (ImageView) itemView.findViewById(R.id.facet_image);
            favView = itemView.findViewById(R.id.state_favourite);

            languageView = itemView.findViewById(R.id.language_view);
            // The name and symbol views are found inside language_view, so profile_facet_holder
            // must contain all three.
            languageNameView = (TextView) languageView.findViewById(R.id.language_name);
            languageSymbolView = (TextView) languageView.findViewById(R.id.language_symbol);

            if (SdkLifecycleManager.get().isSDK()) {
                favView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rounded_facet_bg_grey));
            }
        }

        /**
         * position is the facet's index in the facet list, not the adapter position; the click
         * handler uses it to insert follow-up suggestions right after this facet.
         */
        public void bindItem(final Facet facet, final int position) {

            final Account account = Account.get();
            facetName.setText(facet.title);
            // Cancels any load still pending for a recycled cell, so an older facet's image cannot
            // land in it.
            PicassoUtils.getPicasso().cancelRequest(facetImage);
            facetImage.setBackgroundDrawable(null);
            if (facet.image_scaletype != null && facet.image_scaletype.equals("center_inside")) {
                PicassoUtils.getPicasso().load(facet.image)
                        .resize((int)getResources().getDimension(R.dimen.profile_facet_width), (int)getResources().getDimension(R.dimen.profile_facet_height))
                        .centerInside()
                        .into(facetImage);

                facetImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_facet_bg_white));
                int padding = (int) getResources().getDimension(R.dimen.very_large_padding);
                // Facets whose field is not "c" get 2.5 times the padding, truncated to an int: 10
                // px becomes 25 px and 11 px becomes 27 px.
                if (!"c".equals(facet.field)) {
                    padding *= 2.5;
                }
                facetImage.setPadding(padding, padding, padding, padding);
            } else {
                // Other images are center-cropped with RoundedTransformation(10, 0), and the white
                // background and padding from the center_inside branch are cleared.
                PicassoUtils.getPicasso().load(facet.image)
                        .resize((int)getResources().getDimension(R.dimen.profile_facet_width), (int)getResources().getDimension(R.dimen.profile_facet_height))
                        .transform(new RoundedTransformation(10, 0))
                        .centerCrop()
                        .into(facetImage);
                facetImage.setBackgroundDrawable(null);
                facetImage.setPadding(0, 0, 0, 0);
            }

            // Default favorite state comes from the adapter's ID list; for "l" facets it is
            // replaced by Account.isFavoriteLanguage.
            boolean isFavorite = facetListAdapter.isFavorite(facet);
            if (facet.field != null && facet.field.equals("l")) {
                languageView.setVisibility(View.VISIBLE);
                languageNameView.setVisibility(View.VISIBLE);
                languageSymbolView.setVisibility(View.VISIBLE);
                languageNameView.setText(facet.title);
                Integer symbol = FacetUtils.getSymbol(facet);
                if (symbol != null) {
                    languageSymbolView.setBackgroundResource(symbol);
                }

                isFavorite = account.isFavoriteLanguage(facet.title);

            } else if (facet.field != null && (facet.field.equals("s") || facet.field.equals("x"))) {
                languageView.setVisibility(View.VISIBLE);
                languageNameView.setVisibility(View.GONE);
                languageSymbolView.setVisibility(View.GONE);
            } else {
                languageView.setVisibility(View.GONE);
                languageNameView.setVisibility(View.GONE);
                languageSymbolView.setVisibility(View.GONE);
            }

            // Favorite cells show the overlay and dim the title to half opacity.
            if (isFavorite) {
                favView.setVisibility(View.VISIBLE);
                facetName.setAlpha(0.5f);
            } else {
                favView.setVisibility(View.GONE);
                facetName.setAlpha(1.0f);
            }

            // A tap toggles the favorite state by reading the overlay's visibility, updates the
            // adapter and the overlay, syncs the change to Backend, and in the interests stage may
            // fetch related facets.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of what the overlay shows now: visible means
                    // this tap unfavorites.
                    boolean isFavorite = favView.getVisibility() != View.VISIBLE;
                    if (isFavorite) {
                        facetListAdapter.addFavorite(facet.id);
                        SensySDK.getAnalytics().sendEvent(UserProfileFragment.class.getName(), "FacetFav", facet.title);
                    } else {
                        facetListAdapter.removeFavorite(facet.id);
                        SensySDK.getAnalytics().sendEvent(UserProfileFragment.class.getName(), "FacetUnFav", facet.title);
                    }
                    favView.setVisibility(isFavorite ? View.VISIBLE : View.GONE);

                    // Handle languages
                    if ("l".equals(facet.field)) {
                        // Language changes go to Account, and then its full language string is
                        // sent through Backend.setLanguages.
                        if (isFavorite) {
                            account.setFavoriteLanguage(facet.title);
                        } else {
                            account.removeFavoriteLanguage(facet.title);
                        }
                        Backend.setLanguages(account.getLanguagesAsString(), new Callback<OperationResult>() {
                            @Override
                            public void success(OperationResult operationResult, Response response) {
                                LOGGER.info("Sync Languages SUCCESS");
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                LOGGER.info("Sync Languages Fail");
                            }
                        });
                    } else {
                        // Facets of other fields send a facet preference, plus a channel or show
                        // preference for "c" or "t".
                        setFacetPreference(facet, isFavorite);
                    }
                    // Called on every tap, including unfavorites; its animation runs only on the
                    // first reveal.
                    showNextButton();

                    // In the languages stage no suggestions are fetched and no ProfileBuilder
                    // event is sent.
                    if (stage > STAGE_LANGUAGES) {
                        if (isFavorite) {
                            // New suggestions go right after the tapped facet, at its index + 1.
                            getFacetSuggestions(facet, position + 1, false);
                            SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "Fav/" + facet.entity_type);
                        } else {
                            SensySDK.getAnalytics().sendEvent(referrer, "ProfileBuilder", "UnFav/" + facet.entity_type);
                        }
                    }
                }
            });
        }
    }

    /**
     * Always sends the facet preference; field "c" adds a channel preference call and "t" adds a
     * show preference call. Results are only logged.
     */
    void setFacetPreference(final Facet facetToSet, boolean isFav) {
        Backend.setFacetPreference(facetToSet.title, facetToSet.id, isFav, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult operationResult, Response response) {
                LOGGER.info("Facet pref set");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                LOGGER.info("Facet pref set error");
            }
        });
        if ("c".equals(facetToSet.field)) {
            Backend.setChannelPreference(facetToSet.title, isFav, new Callback<OperationResult>() {
                @Override
                public void success(OperationResult operationResult, Response response) {
                    LOGGER.info("Channel Preferences call success. ");
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    LOGGER.info("Channel Preferences call failed. " + retrofitError.getMessage());
                }
            });
        } else if ("t".equals(facetToSet.field)) {
            Backend.setShowPreference(facetToSet.title, isFav, new Callback<OperationResult>() {
                @Override
                public void success(OperationResult operationResult, Response response) {
                    LOGGER.info("Show pref set");
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    LOGGER.info("Show pref set error");
                }
            });
        }
    }

    /**
     * Posts UserProfileChangedEvent(true) before handing off, so subscribers hear of the change
     * whether the listener or dismiss ends the overlay.
     */
    void completeStages() {
        SensySDK.getAnalytics().sendEvent(UserProfileFragment.class.getName(), "UserProfileFragmentClick", "Done");
        SensySDK.getEventBus().post(new UserProfileChangedEvent(true));
        if (userProfileResultListener != null) {
            userProfileResultListener.onComplete(this);
        } else {
            dismiss();
        }
    }

    /**
     * Makes the next button visible and hides skip on every call. The slide and fade animation
     * runs only when isNextButtonShown was false.
     */
    void showNextButton() {
        nextButtonView.setVisibility(View.VISIBLE);
        nextButtonContainer.setVisibility(View.VISIBLE);
        skipButtonView.setVisibility(View.GONE);

        if (!isNextButtonShown) {
            isNextButtonShown = true;
            // In the interests stage the label becomes the save text, and the wand and its intro
            // start transparent so the animation can fade them in.
            if (stage == STAGE_INTERESTS) {
                nextButtonView.setText(R.string.profile_save_loggedin);
                magicWandIntroView.setVisibility(View.VISIBLE);
                // The intro hides 6200 ms after this call; with the 1000 ms start delay and 200 ms
                // animation, it stays fully shown for about 5 seconds.
                magicWandIntroView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        magicWandIntroView.setVisibility(View.GONE);
                    }
                }, 6200);
                magicWandIntroView.setAlpha(0);
                magicWandView.setVisibility(View.VISIBLE);
                magicWandView.setAlpha(0);
            }
            // Each view slides up 100 px to its resting place while fading from 0 to 1.
            float nextButtonHeight = 100;
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(
                    Glider.glide(Skill.Linear, 200, ObjectAnimator.ofFloat(magicWandIntroView, "translationY", nextButtonHeight, 0)),
                    Glider.glide(Skill.Linear, 200, ObjectAnimator.ofFloat(magicWandView, "translationY", nextButtonHeight, 0)),
                    Glider.glide(Skill.Linear, 200, ObjectAnimator.ofFloat(nextButtonView, "translationY", nextButtonHeight, 0)),
                    Glider.glide(Skill.Linear, 200, ObjectAnimator.ofFloat(nextButtonView, "alpha", 0, 1.0f)),
                    Glider.glide(Skill.Linear, 200, ObjectAnimator.ofFloat(magicWandView, "alpha", 0, 1.0f)),
                    Glider.glide(Skill.Linear, 200, ObjectAnimator.ofFloat(magicWandIntroView, "alpha", 0, 1.0f))
            );
            animSet.setDuration(200);
            // The 1000 ms delay holds the reveal back after the tap that caused it.
            animSet.setStartDelay(1000);
            animSet.start();
        }
    }

    /**
     * Resetting isNextButtonShown lets the next favorite replay the reveal animation; alpha 0
     * matches that animation's starting value.
     */
    void hideNextButton() {
        nextButtonView.setVisibility(View.INVISIBLE);
        nextButtonView.setAlpha(0);
        isNextButtonShown = false;

        skipButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the screen to the language list. Through onBackPress it can be entered again from the
     * interests stage, after which the next button leads to switchStageToInterests again.
     */
    void switchStageToLanguages() {
        // Set before setFacets because updateViewTypes reads stage, and in the languages stage it
        // adds no search prompt row.
        stage = STAGE_LANGUAGES;
        h1View.setText(getResources().getString(R.string.profile_languages_h1));
        h2View.setText(getResources().getString(R.string.profile_languages_h2));

        searchViewContainer.setVisibility(View.GONE);
        // Cleared first because setFacets inserts instead of replacing.
        facetListAdapter.facets.clear();
        facetListAdapter.setFacets(FacetUtils.languages, 0);
        nextButtonView.setText(R.string.next);
        skipButtonView.setVisibility(View.GONE);

        // If the account already has languages, the button is shown at once and marked shown, so
        // later taps do not animate it.
        if (Account.get().hasFavoriteLanguages()) {
            isNextButtonShown = true;
            nextButtonContainer.setVisibility(View.VISIBLE);
            nextButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setAlpha(1.0f);
        }

        magicWandView.setVisibility(View.GONE);
        magicWandIntroView.setVisibility(View.GONE);
    }

    /**
     * Zeroes all margins of the search container the first time it is called; later calls do
     * nothing.
     */
    void collapseSearchView() {
        if (!searchViewCollapsed) {
            searchViewCollapsed = true;
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)searchViewContainer.getLayoutParams();
            margin.setMargins(0, 0, 0, 0);
            searchViewContainer.setLayoutParams(margin);
        }
    }


    void switchStageToInterests() {
        // The label is saved and blanked while the spinner runs inside the button, and restored on
        // success.
        final String nextText = nextButtonView.getText().toString();
        nextButtonView.setText("");

        btnLoaderView.setVisibility(View.VISIBLE);
        btnLoaderDrawable.start();

        Backend.getFacetSuggestions(new Callback<FacetList>() {
            @Override
            public void success(FacetList facetList, Response response) {
                try {
                    nextButtonView.setText(nextText);

                    btnLoaderView.setVisibility(View.GONE);
                    btnLoaderDrawable.stop();


                    // The stage changes only after results arrive, so a failed request never
                    // leaves the screen half in the interests stage.
                    stage = STAGE_INTERESTS;
                    h1View.setText(getResources().getString(R.string.profile_interests_h1));
                    h2View.setText(getResources().getString(R.string.profile_interests_h2));
                    searchViewContainer.setVisibility(View.VISIBLE);
                    // A visible search intro is hidden 8 seconds after the switch unless something
                    // hides it sooner.
                    if (searchIntroView.getVisibility() == View.VISIBLE) {
                        searchIntroView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchIntroView.setVisibility(View.GONE);
                            }
                        }, 8000);
                    }

                    // Both lists are cleared so only this response's facets and selections remain.
                    facetListAdapter.facets.clear();
                    facetListAdapter.favorites.clear();
                    facetListAdapter.updateViewTypes();
                    facetListAdapter.notifyDataSetChanged();

                    // Hidden before the selected facets are favorited; the first addFavorite below
                    // reveals it again with the save label.
                    hideNextButton();

                    // Already selected facets are favorited first, then inserted at index 0.
                    if (facetList.selected != null) {
                        for (Facet facet : facetList.selected) {
                            facetListAdapter.addFavorite(facet.id);
                        }
                        facetListAdapter.setFacets(facetList.selected, 0);
                    }

                    // Inserted at index 0 after the selected facets, so new results come first and
                    // the selected facets follow them.
                    facetListAdapter.setFacets(facetList.results, 0);
                    SensySDK.getAnalytics().sendEvent("Splash", "Onboarding", "Profile");
                    SensySDK.getAnalytics().sendPageView("Onboarding/Profile");
                } catch (IllegalStateException ex) {
                    // DO Nothing
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {
                    LOGGER.warning("Facet fetch failed");
                    // If the first interests fetch fails, the flow finishes as if skipped.
                    completeStages();
                } catch (IllegalStateException ex) {
                }
            }
        });
    }

    /**
     * Sets the heading only outside the languages stage. A count of 0 shows the interests heading,
     * 1 shows an encouragement, 2 or 3 show "N favorites, good going!", and 4 or more show the
     * great taste message.
     */
    public void updateFavCount(int favCount) {
        if (stage != STAGE_LANGUAGES) {
            String text;
            if (favCount == 0) {
                text = getResources().getString(R.string.profile_interests_h1);
            } else if (favCount == 1) {
                text = "Good one! Select a few more...";
            } else if (favCount > 1 && favCount < 4) {
                text = String.format(Locale.getDefault(), "%d favorites, good going!", favCount);
            } else {
                text = String.format(Locale.getDefault(), "%d favorites, you've got great taste!", favCount);
            }
            h1View.setText(text);
        }
    }

    /**
     * Returns true when handled: the interests stage goes back to languages, and otherwise the
     * listener is told if there is one. Returns false only in the languages stage with no
     * listener.
     */
    public boolean onBackPress() {
        if (stage == STAGE_INTERESTS) {
            switchStageToLanguages();
            return true;
        } else {
            if (userProfileResultListener != null) {
                userProfileResultListener.onBackKeyPressed(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Tablets get one column per 290 px of display width, using integer division, so 1200 px gives
     * 4 columns; other devices get 3.
     */
    int getGridColumns() {
        if (AppUtils.isTablet(activity)) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            return display.getWidth() / 290;
        }
        return 3;
    }

    /**
     * Implemented by the host to handle the back arrow, the back key in the languages stage, and
     * completion of the flow.
     */
    public interface UserProfileResultListener {
        void onBackBtnPressed(OverlayDialogFragment fragment);
        void onBackKeyPressed(OverlayDialogFragment fragment);
        void onComplete(OverlayDialogFragment fragment);
    }

    /**
     * Ordered values: the click handler's stage > STAGE_LANGUAGES check means the interests stage.
     */
    static final int STAGE_LANGUAGES = 1;
    static final int STAGE_INTERESTS = 2;

    /**
     * Stored in viewIDs for padding rows so PaddingHolder.bind can tell top from bottom.
     */
    static final int PADDING_TOP = 0;
    static final int PADDING_BOTTOM = 1;

    /**
     * Row types stored in viewTypes and returned by getItemViewType.
     */
    static final int TYPE_PADDING = 0;
    static final int TYPE_FACET = 1;
    static final int TYPE_SEARCH_PROMPT = 2;

    /**
     * Starts as languages; only switchStageToLanguages and the success path of
     * switchStageToInterests change it.
     */
    int stage = STAGE_LANGUAGES;
}
