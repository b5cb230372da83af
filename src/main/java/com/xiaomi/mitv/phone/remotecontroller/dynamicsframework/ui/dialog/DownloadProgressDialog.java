package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog of an APK download from a home block: state 0 asks whether to download (OK / cancel),
 * state 1 shows the progress (hide / cancel the download). Each button reports the state and
 * whether it was the cancel button to the callback.
 */
public class DownloadProgressDialog extends Dialog {

    public interface DownloadDialogCallback {
        void onDialogAction(int typeId, boolean cancel);
    }

    public long downloadId;
    public String title;
    public TextView titleView;
    public TextView progressView;
    public DownloadDialogCallback callback;
    private final Button okButton;
    private final Button cancelButton;
    private int state;

    public DownloadProgressDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        progressView = new TextView(context);
        okButton = new Button(context);
        cancelButton = new Button(context);
        root.addView(titleView);
        root.addView(progressView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        okButton.setOnClickListener(v -> onAction(false));
        cancelButton.setOnClickListener(v -> onAction(true));
        setState(0);
    }

    private void onAction(boolean cancel) {
        if (callback != null) {
            callback.onDialogAction(state, cancel);
        }
    }

    public void setState(int state) {
        this.state = state;
        okButton.setText(state == 0 ? "Download" : "Hide");
        cancelButton.setText(android.R.string.cancel);
        progressView.setText(state == 0 ? "" : "0%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
    }
}
