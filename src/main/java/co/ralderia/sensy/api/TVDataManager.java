/*
 * Fetches the extended on-air listing once and caches it for later callers. getOnAirExtended
 * answers from the cache when it is filled and fails at once when the SDK is offline. Otherwise it
 * calls the backend, retrying failures by calling itself again.
 */
package co.ralderia.sensy.api;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.EPGOnAirExtendedResult;
import co.ralderia.sensy.data.OnAirExtended;

import retrofit2.Response;

public class TVDataManager {

    // logger
    private static final Logger LOGGER = new Logger(TVDataManager.class.getName());

    private OnAirExtended onAirExtended = null;
    /**
     * Failures since the last success or give-up; reset to 0 on both.
     */
    private int onAirRetries = 0;

    public void getOnAirExtended(final Callback<OnAirExtended> callback) {

        // return existing data
        if (onAirExtended != null) {
            LOGGER.info("TVD-OA Returning from cache");
            if (callback != null)
                callback.success(onAirExtended, null);
            return;
        }

        // will only fetch if online
        if (SensySDK.isOffline) {
            LOGGER.info("TVD-OA Offline. Returning");
            // The failure handler gets a null error here, so callers must not assume one.
            if (callback != null)
                callback.failure(null);
            return;
        }

        // get from server
        LOGGER.info("TVD-OA Backend.getExtendedOnAirItems");
        Backend.getExtendedOnAirItems(new Callback<EPGOnAirExtendedResult>() {
            @Override
            public void failure(RetrofitError error) {
                if (SensySDK.isOffline) {
                    LOGGER.info("TVD-OA Offline. Giving up.");
                    if (callback != null)
                        callback.failure(error);
                } else if (onAirRetries < 3) {
                    onAirRetries++;
                    LOGGER.info("TVD-OA Failure. Will retry. " + error.getMessage());
                    getOnAirExtended(callback);
                } else {
                    onAirRetries = 0;
                    LOGGER.info("TVD-OA Failure. Giving up. " + error.getMessage());
                    if (callback != null)
                        callback.failure(error);
                }
            }

            @Override
            public void success(EPGOnAirExtendedResult epgOnAirExtendedResult, Response response) {
                // A success with no Response caches nothing and only bumps the counter.
                if (response != null) {
                    onAirRetries = 0;
                    onAirExtended = new OnAirExtended(epgOnAirExtendedResult);
                    if (callback != null)
                        callback.success(onAirExtended, response);
                } else {
                    onAirRetries++;
                }
            }
        }, true);
    }
}
