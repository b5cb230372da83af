/*
 * Shows a full-width dialog anchored to the bottom of the screen, with agree and disagree buttons,
 * a title and a content area, and reports the user's choice through one callback. The constructor
 * loads the layout and runs initViews before it styles the window, so the view fields exist before
 * any setter uses them. Agree reports true, while disagree and back report false. Each of these
 * dismisses the dialog first and then calls resultCallback if one is set. Touching outside the
 * dialog does not cancel it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class PopupDialog extends Dialog {
    private TextView agreeButton;
    public TextView contentTextView;
    public View contentGroup;
    private TextView titleTextView;

    public PopupDialog(Context context) {
        // Passes WRAP_CONTENT as the height, so the window takes the height its layout needs.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PopupDialog(Context context, int height) {
        super(context);
        // Android rejects window feature requests made after content is added, so this call has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_popup);
        // findViewById only works once the layout is inflated, and the setters below depend on the
        // fields this call fills in.
        initViews();
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setBackgroundDrawableResource(R.drawable.popup_bg);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;

        // The only ways to close the dialog are the two buttons and back.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        agreeButton = (TextView) findViewById(R.id.agree_button);
        View disagreeButton = findViewById(R.id.disagree_button);
        contentGroup = findViewById(R.id.popup_content_group);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithResult(true);
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithResult(false);
            }
        });
        contentTextView = (TextView) findViewById(R.id.popup_content_textview);
        titleTextView = (TextView) findViewById(R.id.popup_title_textview);
    }

    public final void setTitleRes(int titleRes) {
        // The title view is made visible only when a title is set.
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(titleRes);
    }

    private void setTitleText(CharSequence title) {
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
    }

    private void setContentText(CharSequence content) {
        // Shows the content area and sets its text in a single step.
        contentGroup.setVisibility(View.VISIBLE);
        contentTextView.setText(content);
    }

    private void showMalfunctionText() {
        contentGroup.setVisibility(View.VISIBLE);
        contentTextView.setText(R.string.epg_stb_malfunction);
    }

    public final void setAgreeText() {
        agreeButton.setText(R.string.bind_stb_dlg_agree);
    }

    public ResultCallback resultCallback;

    /**
     * The dialog is dismissed before the callback runs. If no callback is set, the choice is
     * dropped.
     */
    public void dismissWithResult(boolean success) {
        dismiss();
        if (resultCallback != null) {
            resultCallback.onResult(success);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back counts as disagree, so it reports false after the default back handling.
        dismissWithResult(false);
    }

    private void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * Receives true for agree, and false for disagree or back.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
