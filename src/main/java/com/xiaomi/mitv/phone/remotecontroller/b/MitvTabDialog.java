/*
 * Builds a title-less dialog from the popup_show_mitv_tab layout, anchored to the bottom of the
 * screen at full width; touches outside it are ignored, so its OK button is the one control shown
 * here that closes it.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evlerio.flvuk.remotecontroller.R;

public final class MitvTabDialog extends Dialog {
    public MitvTabDialog(Context context) {
        super(context);
        // It must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_show_mitv_tab);
        bindOkButton();
        // Combined flags pin the window to the bottom edge and centre it horizontally.
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width fills the parent, while height shrinks to the layout's content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(false);
    }

    private void bindOkButton() {
        // Runs after setContentView, so the button is looked up in the inflated layout; if the id
        // were missing there, findViewById would return null and this call would throw.
        findViewById(R.id.show_mitv_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                MitvTabDialog.this.dismiss();
            }
        });
    }
}
