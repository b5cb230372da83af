/*
 * Forwards loaded episode details, or a load failure, to the deep-links adapter built by the
 * inherited onCreateView.
 */
package co.ralderia.sensy.view;

import co.ralderia.sensy.data.EpisodeDetails;

public class EpisodeDeepLinksListingFragment extends EpisodeInfoFragment {

    public void setEpisodeDetails(EpisodeDetails episodeDetails) {
        deepLinksAdapter.setEpisodeDetails(episodeDetails);
    }

    public void setError() {
        deepLinksAdapter.setError();
    }

}
