/*
 * Specializes the shared icon-and-text loading view for EPG screens. loadingIcon, retryText and
 * both click listeners are inherited, and each method here only changes their image, text,
 * visibility and listener. The failure state shows a retry icon, and its hint depends on whether
 * the network is connected.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

public class EPGLoadingView extends IconTextLoadingView {

    /**
     * When AppConfig.isShowIrFunction() is true, this shows a static hint image with the loading
     * click listener and the epg_loading_hint text. Otherwise it falls back to the parent's
     * showLoading().
     */
    private void showLoadingHint() {
        if (AppConfig.isShowIrFunction()) {
            setVisibility(View.VISIBLE);
            loadingIcon.setImageResource(R.drawable.pic_epg_load_v5);
            loadingIcon.setBackgroundResource(0);
            loadingIcon.setOnClickListener(loadingClickListener);
            retryText.setVisibility(View.VISIBLE);
            retryText.setText(R.string.epg_loading_hint);
        } else {
            showLoading();
        }
    }


    @Override
    public final void showLoadFail() {
        setVisibility(View.VISIBLE);
        // Stops any animation still running on the icon, so the static retry image is not
        // animated.
        loadingIcon.clearAnimation();
        loadingIcon.setImageResource(R.drawable.btn_loading_retry);
        // Resource id 0 removes whatever background the icon had before.
        loadingIcon.setBackgroundResource(0);
        loadingIcon.setOnClickListener(loadFailClickListener);
        retryText.setOnClickListener(loadFailClickListener);
        retryText.setVisibility(View.VISIBLE);
        // The icon and the text share loadFailClickListener. Only the wording changes: tap to
        // retry when connected, connect first when not.
        if (NetworkUtil.isConnected(getContext())) {
            retryText.setText(R.string.click_to_retry);
        } else {
            retryText.setText(R.string.connect_to_retry);
        }
    }

	public EPGLoadingView(Context context) {
		super(context);
	}

	public EPGLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EPGLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
