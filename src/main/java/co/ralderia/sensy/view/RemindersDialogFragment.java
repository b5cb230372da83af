/*
 * Shows a dialog with two selectable rows, one for a reminder on this episode and one for the
 * whole series, and syncs the choice with the server when Ok is pressed. onCreateDialog records
 * the starting state of each offered option in before, setListeners keeps the two checkboxes
 * exclusive, and on Ok saveCurrentCheckboxState copies the checkbox states into after. onOk then
 * compares the two maps and calls addReminder or deleteReminder, which run requests on the episode
 * and, on success, update the checkbox, the SDK's local reminder store, analytics and listeners
 * through onStateChanged.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.offline.OfflineUserData;

import com.google.gson.GsonBuilder;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ConstantConditions")
public class RemindersDialogFragment extends DialogFragment {
    private static final Logger LOGGER = new Logger(RemindersDialogFragment.class.getName());

    /**
     * Used both as switch cases in addReminder and deleteReminder and as keys of the before and
     * after maps.
     */
    static final int THIS_EPISODE = 0;
    static final int SERIES = 2;

    /**
     * Set in onCreateDialog and used by the request callbacks to reach the application context for
     * error toasts.
     */
    Activity activity;
    Episode episode;
    /**
     * State of each offered option when the dialog opened; an option gets no key when it is not
     * tracked, and onOk picks its branch from which keys exist.
     */
    Map<Integer, Boolean> before;
    /**
     * Checkbox states captured on Ok, filled only for the keys present in before.
     */
    Map<Integer, Boolean> after;
    RelativeLayout remindThisView;
    RelativeLayout remindSeriesView;
    ImageView remindThisCheckbox;
    ImageView remindSeriesCheckbox;
    /**
     * Optional listener notified after each successful add or delete; may stay null.
     */
    StateChangedCallback onStateChangedCallback;


    /**
     * Passes the episode through the fragment arguments under the same key that onCreate reads
     * back.
     */
    public static RemindersDialogFragment newInstance(Episode episode){
        RemindersDialogFragment reminderFragment = new RemindersDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("episode", episode);
        reminderFragment.setArguments(args);
        return reminderFragment;
    }


    /**
     * Marks the matching checkbox at once, then asks the server for an episode-only (false) or
     * series (true) reminder; any other reminderType does nothing. If the request fails the
     * checkbox stays selected and only a toast is shown.
     */
    public void addReminder(int reminderType){
        switch (reminderType){
            case THIS_EPISODE:
                remindThisCheckbox.setSelected(true);
                episode.addReminder(false, new Callback<EPGEpisodeDetails>() {
                    @Override
                    public void success(EPGEpisodeDetails episodeDetails, Response apiResponse) {
                        try {
                            remindThisCheckbox.setSelected(true);
                            // The returned details are serialized with the date format constant of
                            // OfflineUserData before being handed to SensySDK.addReminder.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                            SensySDK.addReminder(gsonBuilder.create().toJson(episodeDetails));
                            // Analytics are sent only for the single-episode reminder; the series
                            // branch skips this step.
                            SensySDK.getAnalytics().sendEvent("EpisodeDetails", "ReminderSet", episode.getAnalyticsLabel(), 1L);
                            onStateChanged(episode, true);
                        } catch (IllegalStateException exception){
                            try {
                                Toast.makeText(activity.getApplicationContext(), "Error setting reminder", Toast.LENGTH_LONG).show();
                            } catch (IllegalStateException ignored){
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(activity.getApplicationContext(), "Error setting reminder", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case SERIES:
                remindSeriesCheckbox.setSelected(true);
                episode.addReminder(true, new Callback<EPGEpisodeDetails>() {
                    @Override
                    public void success(EPGEpisodeDetails episodeDetails, Response apiResponse) {
                        try {
                            remindSeriesCheckbox.setSelected(true);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                            SensySDK.addReminder(gsonBuilder.create().toJson(episodeDetails));
                            onStateChanged(episode, true);
                        } catch (IllegalStateException exception){
                            try {
                                Toast.makeText(activity.getApplicationContext(), "Error setting reminder", Toast.LENGTH_LONG).show();
                            } catch (IllegalStateException ignored){
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(activity.getApplicationContext(), "Error setting reminder", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }


    /**
     * Asks the server to delete an episode-only or series reminder. When shouldAddOtherReminder is
     * true, the other type is added only after the delete succeeds, so a switch between types runs
     * in order. Example: deleteReminder(THIS_EPISODE, true) removes the episode reminder, then
     * calls addReminder(SERIES).
     */
    public void deleteReminder(int remindType, boolean shouldAddOtherReminder){
        // The ids are read before the request and captured for SensySDK.deleteReminder in the
        // success callback.
        final int channel = episode.channel.id;
        final int show = episode.show.id;
        final int episodeId = episode.id;
        final boolean add = shouldAddOtherReminder;
        switch (remindType){
            case THIS_EPISODE:
                episode.deleteReminder(false, new Callback<OperationResult>() {
                    @Override
                    public void success(OperationResult operationResult, Response apiResponse) {
                        // An IllegalStateException in this block is dropped without a toast,
                        // unlike in addReminder, and the steps after the throwing line are
                        // skipped.
                        try {
                            remindThisCheckbox.setSelected(false);
                            SensySDK.deleteReminder(channel, show, episodeId, false);
                            SensySDK.getAnalytics().sendEvent("EpisodeDetails", "ReminderUnSet", episode.getAnalyticsLabel(), 1L);
                            // Chained add for a type switch; that add reports its own
                            // onStateChanged(episode, true) when it succeeds, separately from the
                            // false reported below.
                            if(add){
                                addReminder(SERIES);
                            }
                            onStateChanged(episode, false);
                        } catch (IllegalStateException ignored){
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            Toast.makeText(activity.getApplicationContext(), "Error deleting reminder", Toast.LENGTH_LONG).show();
                        } catch (IllegalStateException ignored){
                        }
                    }
                });
                break;
            case SERIES:
                episode.deleteReminder(true, new Callback<OperationResult>() {
                    @Override
                    public void success(OperationResult operationResult, Response apiResponse) {
                        try {
                            remindSeriesCheckbox.setSelected(false);
                            SensySDK.deleteReminder(channel, show, episodeId, true);
                            SensySDK.getAnalytics().sendEvent("EpisodeDetails", "ReminderUnSet", episode.getAnalyticsLabel(), 1L);
                            if(add){
                                addReminder(THIS_EPISODE);
                            }
                            onStateChanged(episode, false);
                        } catch (IllegalStateException ignored){
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            Toast.makeText(activity.getApplicationContext(), "Error deleting reminder", Toast.LENGTH_LONG).show();
                        } catch (IllegalStateException ignored){
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        episode = getArguments().getParcelable("episode");
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fresh maps on each dialog creation, so state from an earlier dialog is not carried over.
        before = new HashMap<>();
        after = new HashMap<>();
        activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.reminder_popup, null, false);
        remindThisView = (RelativeLayout) dialogView.findViewById(R.id.remind_this);
        remindSeriesView = (RelativeLayout) dialogView.findViewById(R.id.remind_series);
        remindThisCheckbox = (ImageView) dialogView.findViewById(R.id.remind_this_checkbox);
        remindSeriesCheckbox = (ImageView) dialogView.findViewById(R.id.remind_series_checkbox);
        // before gets a SERIES key only for series shows and a THIS_EPISODE key only when the
        // episode is not playing; for a playing episode of a non-series show neither key is added,
        // so saveCurrentCheckboxState and onOk do nothing.
        if (episode.show.isSeries) {
            before.put(SERIES, episode.isShowReminderSet());
        }
        // A playing episode offers only the series row.
        if (episode.isPlaying()) {
            remindThisView.setVisibility(View.GONE);
            remindSeriesView.setVisibility(View.VISIBLE);
        } else {
            remindThisView.setVisibility(View.VISIBLE);
            // When not playing, the series row appears only for series shows.
            remindSeriesView.setVisibility(episode.show.isSeries?View.VISIBLE:View.GONE);
            before.put(THIS_EPISODE, episode.isEpisodeReminderSet());
        }
        // Both calls read the view fields assigned above, so they must come after the lookups.
        setListeners();
        setCheckBoxes();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // after must be filled before onOk, which reads it.
                saveCurrentCheckboxState();
                onOk();
                onDismiss(dialog);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onDismiss(dialog);
            }
        });
        return builder.create();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * Compares after with before and sends only the requests needed, in three cases by key set:
     * only THIS_EPISODE, both, only SERIES. Example: before {THIS_EPISODE: true, SERIES: false}
     * and after {THIS_EPISODE: false, SERIES: true} reach the last else and call
     * deleteReminder(THIS_EPISODE, true), whose success adds the series reminder.
     */
    public void onOk(){
        if (!after.containsKey(SERIES) && after.containsKey(THIS_EPISODE)) {
            if (after.get(THIS_EPISODE) && !before.get(THIS_EPISODE)) {
                addReminder(THIS_EPISODE);
            } else if(!after.get(THIS_EPISODE) && before.get(THIS_EPISODE)){
                deleteReminder(THIS_EPISODE, false);
            }
        }
        if (after.containsKey(SERIES) && after.containsKey(THIS_EPISODE)){
            if(before.get(THIS_EPISODE).equals(after.get(THIS_EPISODE)) && before.get(SERIES).equals(after.get(SERIES))){
                return;
            }
            else if (before.get(SERIES).equals(after.get(SERIES))){
                if (!before.get(THIS_EPISODE) && after.get(THIS_EPISODE)){
                    addReminder(THIS_EPISODE);
                } else if (before.get(THIS_EPISODE) && !after.get(THIS_EPISODE)) {
                    deleteReminder(THIS_EPISODE, false);
                }
            }
            else if (before.get(THIS_EPISODE).equals(after.get(THIS_EPISODE))) {
                if (!before.get(SERIES) && after.get(SERIES)){
                    addReminder(SERIES);
                }
                else if (before.get(SERIES) && !after.get(SERIES)){
                    deleteReminder(SERIES, false);
                }
            }
            else {
                // Both values changed: delete whatever was turned off and pass the other new value
                // so its success adds that type if it is now selected.
                if ((before.get(SERIES) && !after.get(SERIES))){
                    deleteReminder(SERIES, after.get(THIS_EPISODE));
                }
                if ((before.get(THIS_EPISODE) && !after.get(THIS_EPISODE))){
                    deleteReminder(THIS_EPISODE, after.get(SERIES));
                }
            }
        }
        // Only the series option is tracked, as for a playing episode of a series show.
        if (after.containsKey(SERIES) && !after.containsKey(THIS_EPISODE)){
            if (before.get(SERIES) && !after.get(SERIES)){
                deleteReminder(SERIES, false);
            } else if (!before.get(SERIES) && after.get(SERIES)){
                addReminder(SERIES);
            }
        }
    }


    /**
     * Runs the optional callback, then always posts a TvProviderChangedEvent on the SDK event bus.
     */
    void onStateChanged(Episode episode, boolean hasReminder) {
        if (onStateChangedCallback != null) {
            onStateChangedCallback.run(episode, hasReminder);
        }
        SensySDK.getEventBus().post(new TvProviderChangedEvent(true));
    }


    /**
     * Iterating before's keys gives after exactly the same key set, which onOk's case selection
     * depends on.
     */
    public void saveCurrentCheckboxState() {
        for (int key : before.keySet()) {
            if (key == THIS_EPISODE) {
                after.put(THIS_EPISODE, remindThisCheckbox.isSelected());
            }
            if (key == SERIES) {
                after.put(SERIES, remindSeriesCheckbox.isSelected());
            }
        }
    }


    /**
     * With an existing reminder the checkboxes show it, and a series reminder wins over an episode
     * one so at most one box is ticked. Without one a default is preselected: series for a playing
     * episode, this episode otherwise; if before recorded false for that option, pressing Ok
     * unchanged adds the preselected reminder.
     */
    public void setCheckBoxes(){
        if (episode.isReminderSet()) {
            remindThisCheckbox.setSelected(episode.isEpisodeReminderSet() && !episode.isShowReminderSet());
            remindSeriesCheckbox.setSelected(episode.isShowReminderSet());
        }
        else if (episode.isPlaying()){
            remindSeriesCheckbox.setSelected(true);
        }
        else{
            remindThisCheckbox.setSelected(true);
            remindSeriesCheckbox.setSelected(false);
        }
    }


    /**
     * Each row toggles its own checkbox and selecting one clears the other; nothing is sent to the
     * server until Ok.
     */
    public void setListeners(){
        remindThisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean temp = remindThisCheckbox.isSelected();
                if(!temp){
                    if(remindSeriesCheckbox.isSelected()){
                        remindSeriesCheckbox.setSelected(false);
                    }
                    remindThisCheckbox.setSelected(true);
                }
                else{
                    remindThisCheckbox.setSelected(false);
                }
            }
        });
        remindSeriesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean temp = remindSeriesCheckbox.isSelected();
                if(!temp){
                    if(remindThisCheckbox.isSelected()){
                        remindThisCheckbox.setSelected(false);
                    }
                    remindSeriesCheckbox.setSelected(true);
                }
                else{
                    remindSeriesCheckbox.setSelected(false);
                }
            }
        });
    }


    /**
     * Replaces any earlier callback; passing null turns notifications off.
     */
    public void setOnStateChangedCallback(StateChangedCallback onStateChangedCallback) {
        this.onStateChangedCallback = onStateChangedCallback;
    }


    /**
     * Receives the episode and whether the last successful request added (true) or removed (false)
     * a reminder.
     */
    interface StateChangedCallback{
        void run(Episode episode, boolean hasReminder);
    }
}
