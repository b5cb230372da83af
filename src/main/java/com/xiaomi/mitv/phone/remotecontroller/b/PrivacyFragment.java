/*
 * Shows a privacy page with one button; the fragment registers itself as that button's click
 * listener, so each tap creates and shows a fresh ConfirmDialog.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;

public final class PrivacyFragment extends BaseTrackingFragment implements View.OnClickListener {
    private TextView privacyButton;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // getContext() comes from the fragment and is null once it is detached, so this relies on
        // clicks arriving only while attached.
        new ConfirmDialog(getContext()).show();
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // With a null parent, layout_ attributes on the layout's root are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        View root = layoutInflater.inflate(R.layout.fragment_privacy, null);
        // The cast requires btn_privacy to be a TextView or a subclass such as Button.
        this.privacyButton = (TextView) root.findViewById(R.id.btn_privacy);
        this.privacyButton.setOnClickListener(this);
        return root;
    }
}
