/*
 * Hosts a search box above two containers, recommendations and program listings. The show methods
 * make one visible, hide the other and record which in currentTab. Typing three or more characters
 * fetches autocomplete suggestions, and clearing the text returns to recommendations. Submitting
 * from the keyboard or picking a recommendation runs performSearch, which hides the keyboard and
 * hands the query to the listing fragment. onCreate adds both fragments, then handles the launch
 * intent: ACTION_SEARCH searches at once, and ACTION_DISPLAY_EPG shows a passed listing after a
 * short delay. Provider changes, from onResume or a subscribed event, are forwarded to the listing
 * fragment.
 */
package co.ralderia.sensy.view;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.ProgramListing;
import co.ralderia.sensy.data.Query;
import co.ralderia.sensy.events.TvProviderChangedEvent;

import com.squareup.otto.Subscribe;

public class EPGSearchActivity extends FragmentActivity {
    private static final Logger LOGGER = new Logger(EPGSearchActivity.class.getName());

    /**
     * Intent action paired with a ProgramListing parcelable under PROGRAM_LISTING, to open
     * straight on that listing.
     */
    public static final String ACTION_DISPLAY_EPG = "ACTION_DISPLAY_EPG";
    public static final String PROGRAM_LISTING = "PROGRAM_LISTING";
    /**
     * Values stored in currentTab by the two show methods.
     */
    public static final int TAB_SEARCH_RECOS = 0;
    public static final int TAB_PROGRAM_LISTING = 1;

    private FragmentManager fragmentManager;
    SearchRecommendationFragment searchRecommendationFragment;
    ProgramListingFragment programListingFragment;
    private EditText searchView;
    ImageView clearSearchView;
    View focusTrapView;

    int currentTab = 0;
    View searchRecommendationsView;
    View programListingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_search_activity);
        searchView = (EditText) findViewById(R.id.show_search);
        searchRecommendationsView = findViewById(R.id.recommendations_view);
        programListingView = findViewById(R.id.program_listing_view);
        focusTrapView = findViewById(R.id.focus_trap);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        programListingFragment = new ProgramListingFragment();
        searchRecommendationFragment = new SearchRecommendationFragment();
        searchRecommendationFragment.setSearchActionListener(new SearchRecommendationFragment.SearchActionListener() {
            @Override
            public void onQuerySet(Query query) {
                performSearch(query);
            }
        });
        // Recommendations are requested here, before the transaction below adds the fragment.
        searchRecommendationFragment.fetchRecommendations();

        searchView = (EditText) findViewById(R.id.show_search);
        clearSearchView = (ImageView) findViewById(R.id.searchbox_clear_btn);
        searchView.setHint(R.string.show_search_queryhint);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = String.valueOf(s);
                int len = text.length();
                // Any nonempty text shows the clear button.
                if(len > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                }
                // Autocomplete starts at three characters: "ab" only shows the clear button, while
                // "abc" fetches suggestions.
                if(len > 2) {
                    searchRecommendationFragment.fetchAutocompleteRecommendations(text);
                } else if(len == 0) {
                    clearSearchView.setVisibility(View.GONE);
                    // Switching back to recommendations on empty text happens only once the
                    // suggestions adapter exists.
                    if(searchRecommendationFragment.searchSuggestionsListAdapter != null) {
                        searchRecommendationFragment.searchSuggestionsListAdapter.clearAutocompleteResults();
                        showRecommendationsFragment();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showRecommendationsFragment();
                }
            }
        });
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchView.setVisibility(View.GONE);
                searchView.setText("");
                // Asks for the keyboard to be shown after clearing, with the window panning rather
                // than resizing.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                searchView.requestFocus();
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LOGGER.info("FCX EACTION "+actionId);
                // Other actions, and an empty query, return false so the editor's default handling
                // runs. Focus is cleared before the empty check, so an empty submission still
                // drops focus.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchView.clearFocus();
                    String queryStr = v.getText().toString();
                    Query query = new Query();
                    query.setQ(queryStr);
                    if(!queryStr.isEmpty()) {
                        performSearch(query);
                        return true;
                    }
                }
                return false;
            }
        });



        fragmentManager = getSupportFragmentManager();
        // Each add commits even if state was already saved; commits run later, so the fragments
        // attach after this method continues.
        fragmentManager.beginTransaction().add(R.id.recommendations_view, searchRecommendationFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().add(R.id.program_listing_view, programListingFragment).commitAllowingStateLoss();

        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            intent.getStringExtra("referrer");
            intent.getStringExtra("action");
            intent.getIntExtra("position", 0);
            searchView.setText(query);
            // Builds the query from the search extra with the Query(String) constructor.
            performSearch(new Query(query));
        } else if(intent != null && ACTION_DISPLAY_EPG.equals(intent.getAction())) {
            ProgramListing programListing = intent.getParcelableExtra(PROGRAM_LISTING);
            String query = programListing.query.getQ();
            searchView.setText(query);
            // setText above runs the text watcher immediately, which may fetch autocomplete. After
            // 100 ms this runnable moves focus to the trap view, hides the keyboard and shows the
            // passed listing.
            SensySDK.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.clearFocus();
                    focusTrapView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                    programListingFragment.setProgramListing(programListing);
                    showProgramListingFragment();
                }
            }, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(programListingFragment != null) {
            programListingFragment.tvProviderChanged();
        }
    }

    public void performSearch(Query query) {
        // Focus goes to the trap view first, so the search box's focus listener, which shows
        // recommendations, does not fire after the listing is shown.
        focusTrapView.requestFocus();
        searchView.clearFocus();

        showProgramListingFragment();
        clearSearchView.setVisibility(View.VISIBLE);
        // Setting the text runs the text watcher, so a query longer than two characters also
        // fetches autocomplete.
        searchView.setText(query.getQ());
        // Logs an analytics event with the query text as its label.
        SensySDK.getAnalytics().sendEvent(EPGSearchActivity.class.getName(), "ShowProgramListing", query.getQ(), 1, false);

        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

        // The query reaches the listing fragment last, after the views have switched and the
        // keyboard is hidden.
        programListingFragment.setQuery(query);
    }

    void showProgramListingFragment() {
        programListingView.setVisibility(View.VISIBLE);
        searchRecommendationsView.setVisibility(View.GONE);
        currentTab = TAB_PROGRAM_LISTING;
    }

    void showRecommendationsFragment() {
        searchRecommendationsView.setVisibility(View.VISIBLE);
        programListingView.setVisibility(View.GONE);
        currentTab = TAB_SEARCH_RECOS;
    }

    /**
     * Called by the Otto bus for each TvProviderChangedEvent while this activity is registered on
     * it.
     */
    @Subscribe
    public void tvProviderChanged(TvProviderChangedEvent event) {
        if(programListingFragment != null) {
            programListingFragment.tvProviderChanged();
        }
    }
}
