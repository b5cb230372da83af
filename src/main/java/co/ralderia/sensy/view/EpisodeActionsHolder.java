/*
 * Binds the switch-now, remind-me and star buttons for one episode. bindData sets each button's
 * visibility, state and click handler from the episode and from RemoteManager. Any of the three
 * views may be missing from the inflated layout, so each is null-checked before use.
 */
package co.ralderia.sensy.view;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.R;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.infrared.RemoteManager;

class EpisodeActionsHolder extends RecyclerView.ViewHolder {
    private TextView starActionView;
    private TextView remindMeView;
    private TextView switchNowView;
    EpisodeActionsHolder(View view) {
        super(view);
        switchNowView = (TextView) view.findViewById(R.id.switch_now_btn);
        starActionView = (TextView) view.findViewById(R.id.star_action);
        remindMeView = (TextView) view.findViewById(R.id.remind_me_btn);
    }
    public void bindData(final FragmentActivity owner, final Episode episode, final boolean isSearchResultView) {
        // Shown only when switching is available, the episode is playing or starting soon, and its
        // channel can be switched to; episode.channel must be non-null.
        if (switchNowView != null && RemoteManager.isSwitchAvailable() && episode.isPlayingOrStartingSoon() && RemoteManager.canSwitchToChannel(episode.channel.id)) {
            switchNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second argument tags the source screen, "SearchView" or "EpisodeView".
                    RemoteManager.switchToEpisode(episode, isSearchResultView ? "SearchView" : "EpisodeView");
                }
            });
            switchNowView.setVisibility(View.VISIBLE);
            if (RemoteManager.canSwitchToChannel(episode.channel.id)) {
                switchNowView.setEnabled(true);
            } else {
                switchNowView.setEnabled(false);
            }
        } else if (switchNowView != null) {
            switchNowView.setVisibility(View.GONE);
        }
        if (remindMeView != null) {
            if (episode.canSetReminder()) {
                remindMeView.setVisibility(View.VISIBLE);
            } else {
                remindMeView.setVisibility(View.GONE);
            }
            // The selected state follows the reminder even when the button is hidden.
            remindMeView.setSelected(episode.isReminderSet());
            remindMeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemindersDialogFragment fragment = RemindersDialogFragment.newInstance(episode);
                    // Keeps the button's selected state in step once the dialog sets or clears the
                    // reminder.
                    fragment.setOnStateChangedCallback(new RemindersDialogFragment.StateChangedCallback() {
                        @Override
                        public void run(Episode episode, boolean isReminderSet) {
                            remindMeView.setSelected(isReminderSet);
                        }
                    });
                    fragment.show(owner.getSupportFragmentManager(), "dialog");
                }
            });
        }
        if (starActionView != null) {
            // episode.show must be non-null; its starred state sets the initial selection.
            starActionView.setSelected(episode.show.isStarred());
            starActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button flips at once, before the backend toggle, and does not wait for
                    // any result.
                    starActionView.setSelected(!starActionView.isSelected());
                    Backend.favoritesManager.toggleFavoriteShow(episode.show.id);
                }
            });
        }
    }
}
