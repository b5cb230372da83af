/*
 * Base dialog fragment that shows its layout as a frameless overlay dialog and shows or hides a
 * separate overlay view along with it. show() clears the one-shot dismissal flag, shows the
 * fragment and makes overlayView visible. Dismissal can come from dismiss() or from the dialog's
 * own onDismiss(DialogInterface); both end in onDismiss(), which hides that view and posts
 * UserProfileChangedEvent(false) on the SDK event bus once per showing. Back presses inside the
 * dialog are routed to onBackPressed(), which dismisses by default and which subclasses may
 * override, and subclasses supply the layout through layoutRes and hook postCreateView().
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.UserProfileChangedEvent;

public abstract class OverlayDialogFragment extends DialogFragment {
    public Activity activity;
    public View overlayView;
    public View fragmentView;
    /**
     * Static, so a value set through one subclass is shared by every instance of every subclass,
     * and onCreateView inflates whichever value was set last.
     */
    protected static int layoutRes;
    DailogCallback callback;
    /**
     * Set by the first onDismiss() after a show() and cleared by the next show(), so the
     * hide-and-post step runs once per showing.
     */
    private boolean dismissHandled;

    public OverlayDialogFragment() {
    }

    @Override
    public void dismiss() {
        // An IllegalStateException from the superclass is swallowed so that the dismissal hook
        // below still runs.
        try {
            super.dismiss();
        }
        catch(IllegalStateException e) {

        }
        onDismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation can only be set in dialog mode, where getDialog() returns the
        // dialog being shown.
        if(getShowsDialog())
            this.getDialog().getWindow().getAttributes().windowAnimations = R.style.RemoteOverlayDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onBackPressed() {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final OverlayDialogFragment that = this;
        // The anonymous Dialog passes back presses to the fragment instead of closing itself, so
        // the fragment's onBackPressed() decides what happens.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                that.onBackPressed();
            }
        };
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(layoutRes, container, false);
        postCreateView();
        return fragmentView;
    }

    public void onDismiss() {
        // Reached from both dismiss() and onDismiss(DialogInterface); only the first call per
        // showing takes effect.
        if(dismissHandled)
            return;
        dismissHandled = true;
        // The overlay view is hidden only in dialog mode, matching the show() logic that made it
        // visible.
        if(getShowsDialog() && overlayView != null)
            overlayView.setVisibility(View.GONE);
        SensySDK.getEventBus().post(new UserProfileChangedEvent(false));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
        }
        catch(IllegalStateException e) {

        }
        onDismiss();
    }

    public void postCreateView() {

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Clearing the flag before showing lets the next dismissal hide the overlay and post its
        // event again.
        dismissHandled = false;
        super.show(manager, tag);
        if(getShowsDialog()) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.RemoteOverlayDialog);
            if(overlayView != null)
                overlayView.setVisibility(View.VISIBLE);
        }

    }

    public interface DailogCallback {
        public void run(int result);
    }
}
