/*
 * Pauses Glide requests for the list's context while the list flings, and resumes them when
 * scrolling stops, through the GlideLoader singleton.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.widget.AbsListView;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide.GlideLoader;

public final class PauseOnScrollListener implements AbsListView.OnScrollListener {

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling falls to default and changes nothing. Requests paused by a fling stay
        // paused until the list goes idle.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Exceptions from Glide are printed and swallowed so that the scroll callback does
                // not throw.
                try {
                    GlideLoader.getInstance().resumeRequests(view.getContext());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case SCROLL_STATE_FLING:
                try {
                    GlideLoader.getInstance().pauseRequests(view.getContext());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
