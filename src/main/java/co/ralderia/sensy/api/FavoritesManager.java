/*
 * Keeps a local snapshot of the user's favorite channels, facets and shows, and answers membership
 * checks from it. Each toggle reads the current flag from the snapshot and asks Backend to store
 * the opposite value. On success it refetches the whole snapshot through updateFavorites rather
 * than editing it locally. A successful refetch replaces the snapshot, posts a
 * TvProviderChangedEvent and, when the new data has favorites, marks the account as engaged. Until
 * the first refetch lands, every check answers false.
 */
package co.ralderia.sensy.api;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.FavoriteChannels;
import co.ralderia.sensy.data.Favorites;
import co.ralderia.sensy.events.TvProviderChangedEvent;

import retrofit2.Response;

public class FavoritesManager {

    private static final Logger LOGGER = new Logger(FavoritesManager.class.getName());
    /**
     * Replaced whole on each successful fetch. It is null before the first fetch or when the
     * server returns none, and then every isFavorite check is false.
     */
    private Favorites favorites;
    public static co.ralderia.sensy.data.FavoriteChannels favoriteChannels = new co.ralderia.sensy.data.FavoriteChannels();

    /**
     * Linear scan of the snapshot's channel ids; e.g. channels {3, 9} with channelId 9 returns
     * true on the second element.
     */
    public boolean isFavoriteChannel(int channelId) {
        if(favorites != null) {
            for (int i = 0; i < favorites.channels.length; i++) {
                if (favorites.channels[i] == channelId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFavoriteFacet(int facetId) {
        if(favorites != null) {
            for (int i = 0; i < favorites.facets.length; i++) {
                if (favorites.facets[i] == facetId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFavoriteShow(int showId) {
        if(favorites != null) {
            for (int i = 0; i < favorites.shows.length; i++) {
                if (favorites.shows[i] == showId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the inverse of the snapshot's current flag, so a favorite channel is removed and any
     * other is added. The snapshot itself is untouched here; on failure only a log line is written
     * and nothing changes locally.
     */
    public void toggleFavoriteChannel(int channelId) {
        boolean isFavChannel = isFavoriteChannel(channelId);
        Backend.setChannelPreference(channelId, !isFavChannel, new Callback<OperationResult>() {
            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("Channel Favorites update failed");
            }

            @Override
            public void success(OperationResult operationResult, Response response) {
                LOGGER.info("Channel Favorites updated");
                updateFavorites();
            }
        });
    }

    /**
     * Same flow as toggleFavoriteChannel, but the backend call also needs the facet's group; the
     * logged value is the new flag being requested.
     */
    public void toggleFavoriteFacet(int facetId, String facetGroup) {
        boolean isFavFacet = isFavoriteFacet(facetId);
        isFavFacet = !isFavFacet;
        LOGGER.info("Setting fav for " + facetId + " to " + isFavFacet);
        Backend.setFacetPreference(facetGroup, facetId, isFavFacet, new Callback<OperationResult>() {
            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("Facet Favorites update failed");
            }

            @Override
            public void success(OperationResult operationResult, Response response) {
                LOGGER.info("Facet Favorites updated");
                updateFavorites();
            }
        });
    }

    public void toggleFavoriteShow(int showId) {
        boolean isFavShow = isFavoriteShow(showId);
        Backend.setShowPreference(showId, !isFavShow, new Callback<OperationResult>() {
            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("Show Favorites update failed");
            }

            @Override
            public void success(OperationResult operationResult, Response response) {
                LOGGER.info("Show Favorites updated");
                updateFavorites();
            }
        });
    }

    /**
     * Refetch with no follow-up action.
     */
    public void updateFavorites() {
        updateFavorites(null);
    }

    /** Runs then, when given, once the new snapshot is in. */
    public void updateFavorites(final Runnable then) {
        // On failure only a log entry is written: the old snapshot stays and then is never run.
        Backend.getFavorites(new Callback<Favorites>() {
            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("Favorites update failed");
            }

            @Override
            public void success(Favorites favorites, Response response) {
                FavoritesManager.this.favorites = favorites;
                LOGGER.info("Favorites updated");
                // Listeners get the change signal before the engaged-user mark and before then
                // runs.
                SensySDK.getEventBus().post(new TvProviderChangedEvent(true));

                if(FavoritesManager.this.favorites != null && favorites.hasFavorites()) {
                    Account.get().setEngagedUser();
                }
                if (then != null) then.run();
            }
        });
    }
}
