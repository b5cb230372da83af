/*
 * Shows a small popup with one button that opens the Wi-Fi remote-control activity, passing the
 * current device's token as the "mac" extra (an empty string when no device is set). showAtAnchor
 * pins the popup to the bottom-right and remembers the anchor. A global-layout listener on the
 * activity's decor view watches the visible display frame. When the frame shrinks, which is taken
 * as the soft keyboard appearing, the listener dismisses a showing popup and marks it hidden for
 * the keyboard. When the frame is restored, it shows the popup again at the remembered anchor.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

public final class RcEntryPopup extends PopupWindow {
    private static final String TAG = "RCPopup";

    /**
     * Last anchor given to showAtAnchor; the layout listener needs it to re-show the popup and
     * does nothing while it is null.
     */
    private View anchorView;

    /**
     * Set only when the layout listener dismissed a showing popup, so a popup dismissed by the
     * caller is not brought back when the keyboard hides.
     */
    private boolean hiddenForKeyboard;

    /**
     * Constructs a new instance.
     *
     * @param activity Context
     */
    public RcEntryPopup(final Activity activity) {
        final View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_rc_entry, null);
        this.setContentView(popupView);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // bring to front
        final View button = this.getContentView().findViewById(R.id.rc_entry_btn);
        button.bringToFront();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, MiWifiRCActivity.class);

                // Both branches start the same single-top activity; they differ only in whether
                // "mac" carries the device token or an empty string.
                ParcelDeviceData milinkDevice = AssistantConfig.getInstance().getMilinkDevice();
                if (milinkDevice != null) {
                    intent.putExtra("mac", milinkDevice.token);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else {
                    intent.putExtra("mac", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }
        });


        // hide popup when edit text is shown
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each call replaces the whole soft-input mode, so adjust-resize is the value left in
        // effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // One Rect is reused across every layout callback instead of being allocated on each pass.
        final Rect r = new Rect();
        final View decorView = activity.getWindow().getDecorView();
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(r);
                        // A visible frame ending above the decor view's bottom means something
                        // covers part of the window; for example, a frame bottom of 1200 against a
                        // decor bottom of 1920 dismisses the popup.
                        if (r.bottom < decorView.getBottom()) {       // keyboard show
                            if (isShowing()) {
                                hiddenForKeyboard = true;
                                dismiss();
                            }
                        } else {       // keyboard hide
                            // Clearing the flag before showing stops later layout passes from
                            // showing the popup again.
                            if (hiddenForKeyboard && !isShowing() && anchorView != null) {
                                hiddenForKeyboard = false;
                                showAtAnchor(anchorView);
                            }
                        }
                    }
                }
        );

    }

    public void showAtAnchor(View anchor) {
        anchorView = anchor;
        // The anchor only supplies the window; the position is the window's bottom-right corner
        // with zero offset, whatever the anchor's own bounds are.
        this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }
}
