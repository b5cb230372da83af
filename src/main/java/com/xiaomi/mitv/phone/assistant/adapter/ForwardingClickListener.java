/*
 * Passes each click unchanged to the wrapped View.OnClickListener; SearchHistoryAdapter wraps its
 * caller's listener this way for the rank TagsView.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.view.View;

final class ForwardingClickListener implements View.OnClickListener {
    final View.OnClickListener listener;

    ForwardingClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
    }
}
