/*
 * Wraps an extended on-air response. The constructor turns each EPGChannel into a Channel and each
 * result item into an OnAirItem whose episodes are built from its EPG, so both response lists must
 * be non-null. getActiveOnAirItems then makes display copies of every row, trimmed to at most
 * eight episodes after AppUtils.sortEpisodesByTime. It also logs how many episodes there were in
 * total, how many were shown, and how many of each had already expired.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGOnAirExtendedResult;
import co.ralderia.sensy.api.data.EPGOnAirItem;

import java.util.ArrayList;

public class OnAirExtended {
    public ArrayList<Channel> channels = new ArrayList<>();
    public ArrayList<OnAirItem> onAirItems;

    private static final Logger LOGGER = new Logger(OnAirExtended.class.getName());
    /**
     * The upper bound on episodes kept in each display row.
     */
    private static final int MAX_EPISODES_PER_ROW = 8;

    public OnAirExtended(EPGOnAirExtendedResult epgOnAirExtendedResult) {
        for (EPGChannel channel : epgOnAirExtendedResult.channels) {
            channels.add(new Channel(channel));
        }
        onAirItems = new ArrayList<>();
        for (EPGOnAirItem item : epgOnAirExtendedResult.result) {
            onAirItems.add(OnAirItem.fromEPGOnAirItem(item));
        }
    }

    /**
     * Returns new OnAirItem objects and leaves onAirItems unchanged. For example, a row of 12
     * episodes keeps 8 and adds 12 to totalEpisodes and 8 to totalFilteredEpisodes, while a row of
     * 3 keeps all 3.
     */
    public ArrayList<OnAirItem> getActiveOnAirItems() {
        ArrayList<OnAirItem> filteredList = new ArrayList<>();
        int totalEpisodes = 0, totalFilteredEpisodes = 0;
        int expiredEpisodes = 0, expiredFilteredEpisodes = 0;
        for (OnAirItem onAirItem : onAirItems) {
            OnAirItem displayItem = new OnAirItem();
            displayItem.displayable = onAirItem.displayable;
            int len = onAirItem.episodes.size();
            int limit = Math.min(len, MAX_EPISODES_PER_ROW);
            // subList returns a view, so copying it into a new ArrayList gives the display item
            // its own list.
            displayItem.episodes = new ArrayList<>(AppUtils.sortEpisodesByTime(onAirItem.episodes).subList(0, limit));
            filteredList.add(displayItem);
            totalEpisodes += len;
            totalFilteredEpisodes += limit;

            // Find expired episodes.
            int expired = 0, filExpired = 0;
            // Counts episodes that are neither playing nor upcoming, once for the full row and
            // once for the shown part. The counts are used only for the log line.
            for (Episode episode : onAirItem.episodes)
                if (!episode.isPlayingOrInFuture())
                    expired++;
            for (Episode episode : displayItem.episodes)
                if (!episode.isPlayingOrInFuture())
                    filExpired++;
            expiredEpisodes += expired;
            expiredFilteredEpisodes += filExpired;
        }
        LOGGER.info("ep:" + totalEpisodes + ", exp-ep:" + expiredEpisodes + ", shown.ep:" +
                totalFilteredEpisodes + ", exp-shown.ep" + expiredFilteredEpisodes);
        return filteredList;
    }
}
