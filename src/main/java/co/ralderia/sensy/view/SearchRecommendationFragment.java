/*
 * Shows a list under the search box that holds either server search suggestions or, once typed
 * text returns matches, the matching entities, which take precedence over the suggestions.
 * fetchRecommendations and fetchAutocompleteRecommendations ask Backend for data asynchronously
 * and push each result into the inner adapter. Suggestions that arrive before onCreateView are
 * kept in a field and applied when the view is built. The adapter rebuilds two parallel lists that
 * map each row position to a row type and to an index into its source list. Taps on either row
 * kind reach the SearchActionListener as a Query, and search history rows also get a button that
 * deletes the entry on the server and then from the local list.
 */
package co.ralderia.sensy.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.EntityUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.Entity;
import co.ralderia.sensy.api.data.EntitySearch;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.Query;
import co.ralderia.sensy.data.SearchSuggestions;
import co.ralderia.sensy.infrared.RemoteManager;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendationFragment extends Fragment {
    RecyclerView searchSuggestionRecyclerView;
    public SearchSuggestionsListAdapter searchSuggestionsListAdapter;
    LinearLayout recommendationsListContainer;

    EntitySearch searchResults;

    String query;

    SearchSuggestions suggestions;

    /**
     * Stores the query before sending, so each response can be checked against the latest text.
     * Assumes onCreateView has run, since the adapter is used here without a null check.
     */
    public void fetchAutocompleteRecommendations(String query) {
        this.query = query;

        Backend.getEntities(query, new Callback<EntitySearch>() {
            @Override
            public void success(EntitySearch entities, Response apiResponse) {
                // Read when the response arrives, so this holds the most recent text passed to
                // fetchAutocompleteRecommendations rather than the text this request was sent for.
                String currentQuery = getQuery();

                // Do not display responses for a query no longer
                // entered in the search box.
                if (entities.query != null && entities.query.equals(currentQuery)) {
                    searchResults = entities;

                    try {
                        // An IllegalStateException, which RecyclerView can raise when notified
                        // during layout or scrolling, is swallowed here.
                        searchSuggestionsListAdapter.setAutoCompleteResults(searchResults.entities);
                    } catch (IllegalStateException ise) {
                        // Ignored
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    public void fetchRecommendations() {
        Backend.getSearchSuggestions(new Callback<SearchSuggestions>() {
            @Override
            public void success(SearchSuggestions searchSuggestionsResponse, Response apiResponse) {
                // Kept even when the adapter does not exist yet, so onCreateView can apply it
                // later.
                suggestions = searchSuggestionsResponse;
                if (searchSuggestionsListAdapter != null) {
                    suggestions = searchSuggestionsResponse;

                    try {
                        searchSuggestionsListAdapter.setSearchSuggestions(suggestions);
                    } catch (IllegalStateException ise) {
                        // Ignored
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    String getQuery() {
        return query;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_recommendation, container, false);

        recommendationsListContainer = (LinearLayout) root.findViewById(R.id.recommendations_list);

        // Instantiate adapter
        searchSuggestionRecyclerView = new RecyclerView(getContext());
        // A new adapter is made each time the view is created, so earlier autocomplete results are
        // not carried over; only the cached suggestions are reapplied below.
        searchSuggestionsListAdapter = new SearchSuggestionsListAdapter();
        searchSuggestionRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchSuggestionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchSuggestionRecyclerView.setAdapter(searchSuggestionsListAdapter);
        // The RecyclerView is built in code and placed inside the layout's container rather than
        // inflated from the layout.
        recommendationsListContainer.addView(searchSuggestionRecyclerView);

        if (suggestions != null) {
            // If we have search suggestions ready, set them
            searchSuggestionsListAdapter.setSearchSuggestions(suggestions);
        }

        return root;
    }

    public void setSearchActionListener(SearchActionListener searchActionListener) {
        this.searchActionListener = searchActionListener;
    }

    /**
     * Shows one source at a time: the autocomplete entities when there are any, otherwise the
     * suggestion queries. It rebuilds its row mapping on every data change.
     */
    public class SearchSuggestionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_SEARCH_SUGGESTION_QUERY = 0;
        /**
         * These are the only two row types the adapter creates or binds.
         */
        private static final int TYPE_SEARCH_SUGGESTION_ENTITY = 2;

        public SearchSuggestions searchSuggestions;
        public List<Entity> autoCompleteResults;

        /**
         * viewTypes and viewIDs always have the same length. Row p has type viewTypes[p] and shows
         * element viewIDs[p] of autoCompleteResults or searchSuggestions.queries, depending on
         * that type.
         */
        public List<Integer> viewTypes = new ArrayList<Integer>();
        public List<Integer> viewIDs = new ArrayList<Integer>();

        public void setSearchSuggestions(SearchSuggestions searchSuggestions) {
            this.searchSuggestions = searchSuggestions;
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * Puts entities that have a current episode first and keeps the original order within each
         * group. For example, [A(no episode), B(episode), C(no episode)] becomes [B, A, C]. It
         * also writes the found episode onto the entity objects passed in. The list must not be
         * null; use clearAutocompleteResults to empty it.
         */
        public void setAutoCompleteResults(List<Entity> autoCompleteResults) {
            List<Entity> availableResults = new ArrayList<>();
            List<Entity> unavailableResults = new ArrayList<>();

            for (Entity entity: autoCompleteResults) {
                // The episode lookup is by entity title. A non-null result both moves the entity
                // up and lets its row show the remote icon.
                Episode episode = Backend.getCurrentEpisode(entity.title);
                if (episode != null) {
                    entity.episode = episode;
                    availableResults.add(entity);
                } else {
                    unavailableResults.add(entity);
                }
            }

            availableResults.addAll(unavailableResults);

            this.autoCompleteResults = availableResults;
            updateViewTypes();
            notifyDataSetChanged();
        }

        /**
         * With no autocomplete results, updateViewTypes falls back to the suggestion queries.
         */
        public void clearAutocompleteResults() {
            this.autoCompleteResults = null;
            updateViewTypes();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The row count comes from the mapping lists, not from either data source directly.
            return this.viewIDs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewTypes.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == TYPE_SEARCH_SUGGESTION_QUERY) {
                SearchSuggestionQueryHolder searchSuggestionQueryHolder = (SearchSuggestionQueryHolder)holder;
                // The adapter is passed in so that the history clear button can remove the query
                // from searchSuggestions and refresh the rows.
                searchSuggestionQueryHolder.bindData(this.searchSuggestions.queries.get(viewIDs.get(position)), this);
            } else if (holder.getItemViewType() == TYPE_SEARCH_SUGGESTION_ENTITY) {
                SearchSuggestionEntityHolder searchSuggestionEntityHolder = (SearchSuggestionEntityHolder) holder;
                searchSuggestionEntityHolder.bindData(this.autoCompleteResults.get(viewIDs.get(position)));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            // Both row types inflate the same layout; the entity holder also looks up an icon and
            // a remote view in it.
            if (viewType == TYPE_SEARCH_SUGGESTION_QUERY) {
                v = layoutInflater.inflate(R.layout.search_suggestion_query_holder, parent, false);
                return new SearchSuggestionQueryHolder(v);
            } else if (viewType == TYPE_SEARCH_SUGGESTION_ENTITY) {
                v = layoutInflater.inflate(R.layout.search_suggestion_query_holder, parent, false);
                return new SearchSuggestionEntityHolder(v);
            }

            return null;
        }

        /**
         * Rebuilds the mapping from scratch, with autocomplete results taking priority. With 3
         * results and 5 queries this gives 3 entity rows with ids 0, 1, 2. With null or empty
         * results it gives 5 query rows, and with both sources empty it gives no rows.
         */
        public void updateViewTypes() {
            viewTypes.clear();
            viewIDs.clear();

            if (autoCompleteResults != null && autoCompleteResults.size() > 0) {
                for (int i = 0; i < autoCompleteResults.size(); i ++) {
                    viewTypes.add(TYPE_SEARCH_SUGGESTION_ENTITY);
                    viewIDs.add(i);
                }
            } else if (searchSuggestions != null && searchSuggestions.queries != null && searchSuggestions.queries.size() > 0) {
                for (int i = 0; i < searchSuggestions.queries.size(); i ++) {
                    viewTypes.add(TYPE_SEARCH_SUGGESTION_QUERY);
                    viewIDs.add(i);
                }
            }
        }
    }

    public interface SearchActionListener {
        public void onQuerySet(Query query);
    }
    /**
     * Set through setSearchActionListener; while it is null, taps on rows do nothing.
     */
    SearchActionListener searchActionListener;


    /**
     * Row for one autocomplete entity, showing its title and icon plus a remote button when an
     * episode can be switched to.
     */
    private class SearchSuggestionEntityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Entity entity;
        View itemView;

        TextView searchFacetName;
        ImageView searchFacetIcon;
        ImageView remoteIcon;

        public SearchSuggestionEntityHolder(final View itemView) {
            super(itemView);

            this.itemView = itemView;

            searchFacetName = (TextView)itemView.findViewById(R.id.search_facet_name);
            searchFacetIcon = (ImageView) itemView.findViewById(R.id.icon);
            remoteIcon = (ImageView) itemView.findViewById(R.id.ic_remote);

            itemView.setOnClickListener(this);
        }

        public void bindData(final Entity entity) {

            this.entity = entity;

            searchFacetName.setText(this.entity.title);

            searchFacetIcon.setVisibility(View.VISIBLE);
            searchFacetIcon.setImageResource(EntityUtils.getIcon(entity));

            // entity.episode is set only by setAutoCompleteResults, so the remote icon appears
            // just for entities that had a current episode at that time.
            if (RemoteManager.isSwitchAvailable() && entity.episode != null) {
                remoteIcon.setVisibility(View.VISIBLE);

                // The listener is replaced on every bind because holders are recycled; it captures
                // the entity bound this time.
                remoteIcon.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoteManager.switchToEpisode(entity.episode, "SearchRecommendations");
                    }
                });
            } else {
                // Hiding the icon here clears state left over from a previous entity bound to this
                // recycled holder.
                remoteIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The query sent to the listener carries only the entity title as its text.
            Query query = new Query();
            query.setQ(this.entity.title);

            if (searchActionListener != null) {
                searchActionListener.onQuerySet(query);
            }
        }
    }


    /**
     * Row for one suggestion query. Rows of the search history type are shown in bold with a
     * button that clears them.
     */
    private class SearchSuggestionQueryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Compared with Query.getQueryType to decide whether a row is a history entry.
         */
        private static final String TYPE_SEARCH_HISTORY = "search_history";
        Query query;
        View itemView;

        TextView searchFacetName;
        ImageView historyClearButton;

        public SearchSuggestionQueryHolder(final View itemView) {
            super(itemView);

            this.itemView = itemView;

            searchFacetName = (TextView)itemView.findViewById(R.id.search_facet_name);
            historyClearButton = (ImageView) itemView.findViewById(R.id.search_facet_clear_btn);

            itemView.setOnClickListener(this);
        }

        public void bindData(final Query query, final SearchSuggestionsListAdapter adapter) {

            this.query = query;

            searchFacetName.setText(this.query.getQ());

            String type = query.getQueryType();
            final String entityId = query.getEntityId();

            // type.equals already returns false for an empty string; the null check keeps a
            // missing type from throwing.
            if (type != null && !type.isEmpty() && type.equals(TYPE_SEARCH_HISTORY)) {
                searchFacetName.setTypeface(null, Typeface.BOLD);

                historyClearButton.setVisibility(View.VISIBLE);
                historyClearButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the entityId captured at bind time, so the request targets the
                        // entry that was shown when the button was wired.
                        Backend.clearSuggestion(entityId, new Callback<OperationResult>() {
                            @Override
                            public void success(OperationResult operationResult, Response apiResponse) {
                                // Removes every query whose id matches, and steps i back after
                                // each removal so the element that slid into that slot is checked
                                // too. With ids [x, y, y] and entityId y: i=1 removes, giving [x,
                                // y]; i returns to 1 and removes again, giving [x].
                                List<Query> queries = adapter.searchSuggestions.queries;
                                for (int i=0; i<queries.size(); i++) {
                                    String id = queries.get(i).getEntityId();
                                    if (id != null && id.equals(entityId)) {
                                        adapter.searchSuggestions.queries.remove(i);
                                        i--;
                                    }
                                }
                                // The row mapping must be rebuilt before notifying, because
                                // getItemCount and getItemViewType read from it.
                                adapter.updateViewTypes();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                            }
                        });
                    }
                });

            } else {
                // Resets bold text and the clear button that a previous history entry may have
                // left on this recycled holder.
                searchFacetName.setTypeface(null, Typeface.NORMAL);
                historyClearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Hides the clear button on tap before passing the query to the listener.
            historyClearButton.setVisibility(View.GONE);

            if (searchActionListener != null) {
                searchActionListener.onQuerySet(query);
            }
        }
    }

}
