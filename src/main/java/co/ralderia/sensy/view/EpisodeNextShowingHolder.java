/*
 * Builds one tappable reminder row for each upcoming showing of an episode inside a single
 * LinearLayout. bindData clears the container and then inflates a fresh row per entry of
 * nextShowing, so rebinding a recycled holder never piles up old rows. Each row shows the
 * humanized start time and an icon whose selected state mirrors whether a reminder is set. Tapping
 * a row opens a reminders dialog, and the dialog's callback updates that same icon.
 */
package co.ralderia.sensy.view;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.PrettyTime;
import co.ralderia.sensy.R;
import co.ralderia.sensy.data.Episode;

class EpisodeNextShowingHolder extends RecyclerView.ViewHolder {

  private LinearLayout containerView;

  EpisodeNextShowingHolder(View itemView) {
    super(itemView);

    // Looked up once here; every later bind reuses this container.
    containerView = (LinearLayout)itemView.findViewById(R.id.next_showing);
  }

  private FrameLayout getReminderRow(final FragmentActivity owner, LayoutInflater inflater,
      ViewGroup parent, final Episode nextEpisode) {

    // attachToRoot is false, so the row is not added here; bindData adds it, which keeps the row
    // order equal to the nextShowing order.
    final FrameLayout reminder = (FrameLayout) inflater.inflate(R.layout.episode_reminder_row, parent, false);

    TextView timeView = (TextView)reminder.findViewById(R.id.label_reminder);
    final ImageView reminderIcon = (ImageView)reminder.findViewById(R.id.ic_reminder);
    reminderIcon.setSelected(nextEpisode.isReminderSet());
    timeView.setText(PrettyTime.humanizedLongTime(nextEpisode.startsAt));

    reminder.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        //show reminder dialog
        RemindersDialogFragment reminders = RemindersDialogFragment.newInstance(nextEpisode);
        reminders.setOnStateChangedCallback(new RemindersDialogFragment.StateChangedCallback() {
          @Override public void run(Episode currentEpisode, boolean enabled) {
            // Only this row's icon changes; the holder is not rebound, so the other rows keep
            // their state.
            reminderIcon.setSelected(enabled);
          }
        });
        reminders.show(owner.getSupportFragmentManager(), "dialog");
      }
    });

    return reminder;
  }

  public void bindData(FragmentActivity owner, Episode episode) {
    final LayoutInflater inflater = LayoutInflater.from(owner);
    // Rows from an earlier bind are dropped first; an empty nextShowing leaves the container
    // empty.
    containerView.removeAllViews();

    for (Episode reminderEpisode : episode.nextShowing) {
      containerView.addView(getReminderRow(owner, inflater, containerView, reminderEpisode));
    }
  }
}
