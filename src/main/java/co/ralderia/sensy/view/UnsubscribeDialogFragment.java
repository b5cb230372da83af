/*
 * Builds a confirmation dialog for opting out of one kind of notification tied to an episode.
 * newInstance stores the EpisodeDetails in the fragment arguments, and onCreate reads them back.
 * onCreateDialog turns the notification reason type into the text shown next to a checkbox that
 * starts selected. Pressing Ok while the checkbox is still selected calls unsubscribe, which sends
 * the reason type and notification id to Backend; pressing Cancel, or Ok with the box cleared,
 * sends nothing.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.EpisodeDetails;

import retrofit2.Response;

/**
 * Fragment for unsubscribe popups
 */

public class UnsubscribeDialogFragment extends DialogFragment {
    private static final Logger LOGGER = new Logger(UnsubscribeDialogFragment.class.getName());

    ImageView selectionCheckbox;
    Activity activity;
    EpisodeDetails episodeDetails;

    public static UnsubscribeDialogFragment newInstance(EpisodeDetails episodeDetails) {
        UnsubscribeDialogFragment fragment = new UnsubscribeDialogFragment();

        // Pass the episode details to the fragment through its arguments
        Bundle args = new Bundle();
        // Fragment arguments are kept by the framework when the fragment is recreated, so onCreate
        // can read the details back from here.
        args.putParcelable("episodeDetails", episodeDetails);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Assumes the fragment was made through newInstance; otherwise getArguments returns null
        // and this line throws.
        episodeDetails = (EpisodeDetails)getArguments().getParcelable("episodeDetails");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        // A null parent is passed because the view is handed to the AlertDialog builder, not
        // attached to a container.
        View currentView = activity.getLayoutInflater().inflate(R.layout.unsubscribe_popup, null, false);

        String title = episodeDetails.episode.getDisplayTitle();

        // The reason type must not be null, since a switch on a null String throws
        // NullPointerException.
        String reasonType = episodeDetails.notification.reason.type;
        int reasonTypeID = -1;
        String reason = null;
        // Maps the reason type code to a case number. Any unmatched type keeps -1 and falls to the
        // default text below.
        switch (reasonType) {
            case "a":
                reasonTypeID = 1;
                break;
            case "r":
                reasonTypeID = 2;
                break;
            case "s":
                reasonTypeID = 3;
                break;
            case "u":
                reasonTypeID = 0;
                break;
        }

        // Construct the reason
        switch (reasonTypeID) {
            case 0:
                reason = title + " reminders.";
                break;
            case 1:
                reason = episodeDetails.notification.text + " alerts.";
                break;
            case 2:
                reason = title + " recommendations";
                break;
            case 3:
                reason = title + " show alerts.";
                break;
            default:
                reason = title + " reminders.";
                break;
        }

        LOGGER.info("NXN title: Unsubscribe from future  text: " + reason);

        // Show text
        ((TextView)currentView.findViewById(R.id.unsubscribe_type)).setText("Unsubscribe from future ");
        ((TextView)currentView.findViewById(R.id.option_one_text)).setText(reason);

        // Get selection control
        selectionCheckbox = (ImageView) currentView.findViewById(R.id.option_one_checkbox);

        selectionCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the image doubles as the checked flag that the Ok button
                // reads.
                selectionCheckbox.setSelected(!selectionCheckbox.isSelected());
            }
        });

        // Starts selected, so Ok unsubscribes unless the user clears the box first.
        selectionCheckbox.setSelected(true);

        // Construct the actual dialog
        AlertDialog.Builder showNXNUnsubscribeDialogBuilder = new AlertDialog.Builder(getActivity());
        showNXNUnsubscribeDialogBuilder.setView(currentView);

        // Add action buttons
        showNXNUnsubscribeDialogBuilder
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDismiss(dialog);
                    // Reads the checkbox state at the moment Ok is pressed.
                    if (selectionCheckbox.isSelected()) {
                        unsubscribe();
                    }
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDismiss(dialog);
                }
            });

        return showNXNUnsubscribeDialogBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Sends the reason type and notification id; failures are only logged, so the user gets no
     * feedback either way.
     */
    public void unsubscribe() {
        Backend.unsubscribe(
            episodeDetails.notification.reason.type,
            episodeDetails.notification.nid,
            new Callback<OperationResult>() {
                @Override
                public void success(OperationResult operationResult, Response apiResponse) {
                    LOGGER.info("NXN Succesfully unsubscribed " + episodeDetails.notification.reason.type + " " + episodeDetails.notification.nid);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    LOGGER.info("NXN Failed to unsubscribe " + episodeDetails.notification.reason.type + " " + episodeDetails.notification.nid + ": " + retrofitError);
                }
            });
    }
}
