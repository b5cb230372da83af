/*
 * Overlay dialog shown before a permission request or a feature tab. It picks its title,
 * description and image from a key, which is either a permission name or a tab key, and shows one
 * button per added action. newInstance() sets the activity, overlay view and key directly on the
 * fragment. onCreateView() inflates its own layout and builds the buttons once through bind(), so
 * addAction() calls must come before the view is created. An unknown key falls back to
 * R.string.empty for both texts and to the audio image.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.R;

import java.util.ArrayList;

public class PrimingDialogFragment extends OverlayDialogFragment {
    TextView titleView;
    TextView descriptionView;
    ImageView imageView;
    LinearLayout actionsContainer;
    /**
     * Each pair holds a button's string resource id and its click listener, in the order
     * addAction() was called.
     */
    ArrayList<Pair<Integer, View.OnClickListener>> actions = new ArrayList<>();
    String permission;

    public PrimingDialogFragment() {
        super();
    }

    public static PrimingDialogFragment newInstance(Activity activity, View overlayView, String permission) {
            PrimingDialogFragment fragment = new PrimingDialogFragment();
            fragment.activity = activity;
            fragment.overlayView = overlayView;
            fragment.permission = permission;
            return fragment;
    }

    public void addAction(int buttonResId, View.OnClickListener clickListener) {
        actions.add(new Pair<>(buttonResId, clickListener));
    }

    void bind(LayoutInflater inflater) {
        titleView.setText(getTitle());
        // The title is hidden when its resolved text has no characters.
        titleView.setVisibility(titleView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        descriptionView.setText(getDescription());
        imageView.setImageResource(getImage());
        // Clearing first stops a repeated bind from duplicating buttons.
        actionsContainer.removeAllViews();
        // Iterates in reverse: with action A added before B, B's button goes into the container
        // first and A's last.
        for (int  i = actions.size() - 1; i >= 0; i--) {
            Pair<Integer, View.OnClickListener> actionData = actions.get(i);
            TextView actionView = (TextView)inflater.inflate(R.layout.action_button, actionsContainer, false);
            actionView.setText(actionData.first);
            actionView.setOnClickListener(actionData.second);
            actionsContainer.addView(actionView);
        }

    }

    @StringRes
    int getDescription() {
        // permission must be non-null, because a switch on a null String throws a
        // NullPointerException.
        switch (permission) {
            case PermissionUtils.PERMISSION_AUDIO:
                return R.string.priming_description_audio;
            case PermissionUtils.PERMISSION_ACCOUNTS:
                return R.string.priming_description_accounts;
            // Besides permission names, the key can be one of these tab keys.
            case "PRIME_TAB_VIDEOS":
                return R.string.priming_description_videos;
            case "PRIME_TAB_ONAIR":
                return R.string.priming_description_onair;
        }
        return R.string.empty;
    }

    @DrawableRes
    int getImage() {
        switch (permission) {
            case PermissionUtils.PERMISSION_AUDIO:
                return R.drawable.priming_audio;
            case PermissionUtils.PERMISSION_ACCOUNTS:
                return R.drawable.priming_accounts;
            case "PRIME_TAB_VIDEOS":
                return R.drawable.intro_videos;
            case "PRIME_TAB_ONAIR":
                return R.drawable.priming_onair;
        }
        return R.drawable.priming_audio;
    }

    @StringRes
    int getTitle() {
        switch (permission) {
            case PermissionUtils.PERMISSION_AUDIO:
                return R.string.priming_title_audio;
            case PermissionUtils.PERMISSION_ACCOUNTS:
                return R.string.priming_title_accounts;
            case "PRIME_TAB_VIDEOS":
                return R.string.priming_title_videos;
            case "PRIME_TAB_ONAIR":
                return R.string.priming_title_onair;
        }
        return R.string.empty;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates priming_overlay instead of the base class's layoutRes and does not call
        // postCreateView().
        View view = inflater.inflate(R.layout.priming_overlay, container, false);
        titleView = (TextView) view.findViewById(R.id.priming_title);
        descriptionView = (TextView) view.findViewById(R.id.priming_description);
        imageView = (ImageView) view.findViewById(R.id.priming_image);
        actionsContainer = (LinearLayout) view.findViewById(R.id.actions_container);
        bind(inflater);
        return view;
    }
}
