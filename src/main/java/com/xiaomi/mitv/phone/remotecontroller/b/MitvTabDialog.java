package com.xiaomi.mitv.phone.remotecontroller.b;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.evlerio.flvuk.remotecontroller.R;

public final class MitvTabDialog extends Dialog {
    private MitvTabDialog(Context context) {
        super(context);
        // 1 is FEATURE_NO_TITLE. It must come before setContentView, or the window throws.
        requestWindowFeature(1);
        setContentView(R.layout.popup_show_mitv_tab);
        bindOkButton();
        // 81 is BOTTOM (80) | CENTER_HORIZONTAL (1).
        getWindow().setGravity(81);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // -1 is MATCH_PARENT, and the -2 below is WRAP_CONTENT.
        attributes.width = -1;
        attributes.height = -2;
        setCanceledOnTouchOutside(false);
    }

    private void bindOkButton() {
        findViewById(R.id.show_mitv_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                MitvTabDialog.this.dismiss();
            }
        });
    }
}
